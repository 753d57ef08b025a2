/*
 * Orders executor queue items so that higher file priority comes first. Each item's task must be
 * an ICloudIOTransferTask, or the cast throws.
 */
package com.heytap.cloudkit.libsync.io.scheduler;

import com.heytap.cloudkit.libsync.io.transfer.ICloudIOTransferTask;

import java.io.Serializable;
import java.util.Comparator;

import executor.BackgroundExecutor;

class CalraDexComparator implements Comparator<BackgroundExecutor.Item<?>>, Serializable {

    private static final long serialVersionUID = 1L;

    // Higher priority first
    @Override
    public int compare(BackgroundExecutor.Item<?> lhs, BackgroundExecutor.Item<?> rhs) {
        // With priorities lhs 3 and rhs 7, this returns 7 - 3 = 4, so the priority-7 item sorts
        // first.
        return ((ICloudIOTransferTask) rhs.getTask()).getCalraDexFile().getPriority() - ((ICloudIOTransferTask) lhs.getTask()).getCalraDexFile().getPriority();
    }
}
