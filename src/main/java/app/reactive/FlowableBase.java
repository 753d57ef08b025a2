/*
 * Supplies backpressure operators for a publisher: each method wraps this flowable in an operator
 * object and returns whatever AssemblyHooks.onFlowableAssembly gives back. Buffer sizes are
 * checked first and default to one static value.
 */
package app.reactive;

import app.flowable.FlowableOnBackpressureBuffer;
import app.flowable.FlowableOnBackpressureDrop;
import app.flowable.FlowableOnBackpressureLatest;
import app.plugins.AssemblyHooks;
import app.streams.Publisher;
import app.util.Functions;
import app.util.ReportUtils;

public abstract class FlowableBase<T> implements Publisher<T> {
    /**
     * Read once at class load from the rx2.buffer-size system property, defaulting to 128 when
     * unset and floored at 16. A value of 8 gives 16; 500 gives 500.
     */
    static final int defaultBufferSize = Math.max(16, Integer.getInteger("rx2.buffer-size", 128));

    public static int getDefaultBufferSize() {
        return defaultBufferSize;
    }

    public final FlowableBase<T> buffer() {
        return bufferWith(getDefaultBufferSize(), false, true);
    }

    /**
     * The constructor takes delayError before unbounded, the reverse of this method's parameter
     * order.
     */
    public final FlowableBase<T> bufferWith(int bufferSize, boolean unbounded, boolean delayError) {
        ReportUtils.verifyPositive(bufferSize, "bufferSize");
        return AssemblyHooks.onFlowableAssembly(new FlowableOnBackpressureBuffer<>(this, bufferSize, delayError, unbounded, Functions.EMPTY_ACTION));
    }

    public final FlowableBase<T> onBackpressureDrop() {
        return AssemblyHooks.onFlowableAssembly(new FlowableOnBackpressureDrop<>(this));
    }

    public final FlowableBase<T> onBackpressureLatest() {
        return AssemblyHooks.onFlowableAssembly(new FlowableOnBackpressureLatest<>(this));
    }
}
