/*
 * Binds the sync service over AIDL against a test sync server and walks one account and zone
 * through a recovery, a version report, a backup and a failed recovery. Binder callbacks write the
 * response file path or the error into two shared AtomicReference fields. The test thread polls
 * those fields with HostSync.waitUntil and then parses the file through MetaDataFileHelper. The
 * steps depend on each other. The server record seeded at the start is what the recovery returns
 * and what the refused replace must leave untouched. responseFile is cleared between steps so that
 * each wait sees only the new answer.
 */
package com.heytap.cloudkit.libsync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudBizError;
import com.heytap.cloudkit.libsync.metadata.helper.MetaDataFileHelper;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;
import com.heytap.usercenter.accountsdk.AccountAgent;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSync.App.class)
public class CloudSyncServiceTest {
    /**
     * Module, account and zone are used both to seed the server and to address the service calls,
     * so the server finds the record only if they agree.
     */
    private static final String MODULE = "emergency_sos";
    private static final String ACCOUNT = "20240006";
    private static final String ZONE = "zone_settings";

    /**
     * Written on the binder callback thread and read by the polling test thread; null means no
     * answer has arrived yet.
     */
    private final AtomicReference<String> responseFile = new AtomicReference<>();
    /**
     * Holds the last error any callback reported; the final step waits for it to become non-null.
     */
    private final AtomicReference<AldaTorError> error = new AtomicReference<>();

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /**
     * Each call builds a fresh recovery callback, but every instance writes the same two fields,
     * so a later answer overwrites an earlier one.
     */
    private ICloudRecoveryMetaDataInterface recovery() {
        return new ICloudRecoveryMetaDataInterface.Stub() {
            @Override
            public void onSuccess(String module, String zone, String file, CloudDataType type, boolean more, long total, long remain) {
                responseFile.set(file);
            }

            @Override
            public void onError(String module, String zone, AldaTorError e, CloudDataType type) {
                error.set(e);
            }
        };
    }

    /**
     * Builds a settings record whose fields JSON repeats the id as settingKey; for example,
     * record("KEY_B", "create", 0, "2") gives {"settingKey":"KEY_B","settingValue":"2"}.
     */
    private static CloudMetaDataRecord record(String id, String operator, long version, String value) {
        CloudMetaDataRecord record = new CloudMetaDataRecord();
        record.setSysRecordId(id);
        record.setSysRecordType("settings");
        record.setOperatorType(operator);
        record.setSysVersion(version);
        record.setSysDataType(1);
        record.setFields("{\"settingKey\":\"" + id + "\",\"settingValue\":\"" + value + "\"}");
        return record;
    }

    @Test
    public void theBoundServiceFetchesReportsAndUploadsRecordsOfAZone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncServer server = HostSync.server();
        // The account is signed in before binding so the service has an account to sync for.
        AccountAgent.signIn(app, ACCOUNT, "Mia");
        // Seeds KEY_A with settingValue "1", the value the refused replace must leave in place.
        server.putRecord(ACCOUNT, MODULE, ZONE, "KEY_A", "settings", "{\"settingKey\":\"KEY_A\",\"settingValue\":\"1\"}");
        AtomicReference<ICloudSyncInterface> bound = new AtomicReference<>();
        // An explicit package makes the action resolve to this app's own service; BIND_AUTO_CREATE
        // starts the service if it is not running.
        app.bindService(new Intent("com.heytap.cloudkit.libsync.service").setPackage(app.getPackageName())
                .putExtra("key_enable_request", true), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound.set(ICloudSyncInterface.Stub.asInterface(binder));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // bindService returns before onServiceConnected is called, so the stub is waited for.
        HostSync.waitUntil("the bound sync service", () -> bound.get() != null);
        ICloudSyncInterface service = bound.get();

        // Recovery: the zone's records in a response file, then the version is reported.
        service.startRecoveryMetaData(MODULE, ZONE, "manual", CloudDataType.PRIVATE, 1, recovery());
        HostSync.waitUntil("the recovered page", () -> responseFile.get() != null);
        List<CloudMetaDataRecord> records = new ArrayList<>();
        // The service returns a file path instead of the records, and the helper parses that file
        // into the list.
        MetaDataFileHelper.loadRecoveryResponseFromFile(records, responseFile.get());
        assertEquals(1, records.size());
        assertEquals("KEY_A", records.get(0).getSysRecordId());
        service.completeRecoveryMetaData(MODULE, ZONE, true, CloudDataType.PRIVATE, 1);
        // Long.valueOf(1).equals(...) stays false while reportedVersion returns null, so the wait
        // needs no null check.
        HostSync.waitUntil("the reported version", () -> Long.valueOf(1).equals(server.reportedVersion(ACCOUNT, MODULE, ZONE)));

        // Backup: a new record is taken; a replace based on an older version is refused.
        String request = MetaDataFileHelper.saveBackupRequest2File(app, MODULE, ZONE, Arrays.asList(
                record("KEY_B", "create", 0, "2"), record("KEY_A", "replace", 0, "3")), CloudDataType.PRIVATE);
        // Without this reset the next wait would pass at once on the recovery's file path.
        responseFile.set(null);
        service.startBackupMetaData(MODULE, ZONE, "manual", CloudDataType.PRIVATE, 1, request,
                new ICloudBackupMetaDataInterface.Stub() {
                    @Override
                    public void onSuccess(String module, String zone, String file, CloudDataType type) {
                        responseFile.set(file);
                    }

                    @Override
                    public void onError(String module, String zone, AldaTorError e, CloudDataType type) {
                        error.set(e);
                    }
                });
        HostSync.waitUntil("the backup answer", () -> responseFile.get() != null);
        List<CloudBackupResponseRecord> taken = new ArrayList<>();
        List<CloudBackupResponseError> refused = new ArrayList<>();
        MetaDataFileHelper.loadBackupResponseFromFile(taken, refused, responseFile.get());
        assertEquals(1, taken.size());
        assertEquals("KEY_B", taken.get(0).getSysRecordId());
        // The created record was sent with version 0 and comes back with version 2.
        assertEquals(2, taken.get(0).getSysVersion());
        assertEquals(1, refused.size());
        assertEquals("KEY_A", refused.get(0).getSysRecordId());
        // The conflict is reported per record, as sub-server error code 409 on that record's
        // AldaTorError.
        assertEquals(409, refused.get(0).getAldaTorError().getSubServerErrorCode());
        // The server still holds "1" for KEY_A, not the "3" the refused replace carried.
        assertEquals("1", server.fields(ACCOUNT, MODULE, ZONE, "KEY_A").get("settingValue").getAsString());

        // With the server gone, a recovery ends with a network error (which the sync retries).
        server.close();
        service.startRecoveryMetaData(MODULE, "zone_settings_encrypt", "manual", CloudDataType.PRIVATE, 1, recovery());
        HostSync.waitUntil("the recovery error", () -> error.get() != null);
        assertNotNull(error.get());
        assertEquals(CloudBizError.NETWORK.getCode(), error.get().getBizErrorCode());
        // A negative inner code goes with the NETWORK business code when the request never reached
        // a server.
        assertTrue(error.get().getInnerErrorCode() < 0);
    }
}
