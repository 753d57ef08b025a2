/*
 * Declares the backup SDK plugin service subclass and adds no behavior of its own.
 */
package com.oplus.sos.backup;

import com.heytap.backup.sdk.component.BRPluginService;

public class SettingBRPluginService extends BRPluginService {
}
