/*
 * Releases cloud space applied for uploads by sending cancelSpace requests, and on a 200 answer
 * clears those space ids from the local store of the matching data type. Every overload funnels
 * into releaseSpace(module, type, List), which sends one request for its id list. The file and
 * batch overloads then clear the database, while the single-applyId overload only sends the
 * request.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload;

import android.text.TextUtils;

import network.ServiceFactory;

import com.heytap.aldator.libcommon.bean.io.CalraDexType;
import com.heytap.aldator.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.aldator.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CancelSpaceRequest;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudSpaceController {
    private static final String TAG = "ApplySpaceController";

    private CloudSpaceController() {
    }

    /**
     * 释放空间
     */
    public static void releaseSpace(CloudDataType cloudDataType, List<CalraDexFile> calraDexFiles) {
        // Groups space ids by module so one request goes out per module; files with no module, no
        // space id or a non-upload type are skipped, and duplicate ids are kept as given.
        Map<String, List<String>> map = new HashMap<>();
        for (CalraDexFile calraDexFile : calraDexFiles) {
            String module = calraDexFile.getModule();
            if (TextUtils.isEmpty(module)
                    || calraDexFile.getType() != CalraDexType.UPLOAD.getType()
                    || TextUtils.isEmpty(calraDexFile.getSpaceId())) {
                continue;
            }
            List<String> spaceIds = map.get(module);
            // The list is created for the first file of a module and reused for later files of
            // that module.
            if (spaceIds == null || spaceIds.isEmpty()) {
                spaceIds = new ArrayList<String>();
                map.put(module, spaceIds);
            }
            spaceIds.add(calraDexFile.getSpaceId());
        }

        CloudDataBase cloudDataBase = CloudDataBase.getInstanceForType(cloudDataType);
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            String module = entry.getKey();
            List<String> spaceIds = entry.getValue();
            // Each module is handled separately: a failed request leaves its ids in the database
            // and does not stop the other modules.
            boolean result = releaseSpace(module, cloudDataType, spaceIds);
            if (result) {
                int clearUploadSpaceIdResult = cloudDataBase.getCloudDataStore().clearUploadSpaceId(spaceIds);
                CalraDexLogger.i(TAG, "releaseSpace1 clearUploadSpaceIdResult:" + clearUploadSpaceIdResult + " spaceIds:" + spaceIds);
            }
        }
    }

    /**
     * 释放空间
     */
    public static boolean releaseSpace(CalraDexFile calraDexFile, CloudDataType cloudDataType) {
        // Non-upload files and files without a space id return false without a request; unlike the
        // batch overload, an empty module is not checked here.
        if (calraDexFile.getType() != CalraDexType.UPLOAD.getType() || TextUtils.isEmpty(calraDexFile.getSpaceId())) {
            return false;
        }
        List<String> spaceIds = new ArrayList<>();
        spaceIds.add(calraDexFile.getSpaceId());
        boolean result = releaseSpace(calraDexFile.getModule(), cloudDataType, spaceIds);
        if (result) {
            CloudDataBase cloudDataBase = CloudDataBase.getInstanceForType(cloudDataType);
            int clearUploadSpaceIdResult = cloudDataBase.getCloudDataStore().clearUploadSpaceId(spaceIds);
            CalraDexLogger.i(TAG, "releaseSpace2 clearUploadSpaceIdResult:" + clearUploadSpaceIdResult + " spaceIds:" + spaceIds + "," + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
        } else {
            CalraDexLogger.i(TAG, "releaseSpace2 fail spaceIds:" + spaceIds + "," + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile));
        }
        return result;
    }

    public static boolean releaseSpace(String module, CloudDataType cloudDataType, String applyId) {
        // Wraps one apply id; this path never clears the database.
        if (TextUtils.isEmpty(applyId)) {
            return false;
        }
        List<String> spaceIds = new ArrayList<>();
        spaceIds.add(applyId);
        return releaseSpace(module, cloudDataType, spaceIds);
    }

    /**
     * 释放空间
     */
    public static boolean releaseSpace(String module, CloudDataType cloudDataType, List<String> spaceIds) {
        // A null or empty list returns false without any network call, the same result callers see
        // for a failed release.
        if (spaceIds == null || spaceIds.isEmpty()) {
            CalraDexLogger.i(TAG, "releaseSpace no need, spaceIds is empty , " + spaceIds);
            return false;
        }
        CancelSpaceRequest cancelSpaceRequest = new CancelSpaceRequest();
        cancelSpaceRequest.setApplyIds(spaceIds);
        // Built with ServiceFactory.create rather than the limit-type service used for uploads;
        // one request carries every id in the list.
        CloudBaseResponse response = CloudHttpProxy.execute(ServiceFactory.create(CloudHostService.class).cancelSpace(module, cloudDataType.getType(), cancelSpaceRequest));
        // Only code 200 counts as released; any other code is logged and returns false.
        if (response.code != 200) {
            CalraDexLogger.e(TAG, "releaseSpace fail spaceIds:" + spaceIds + " code:" + response.code + " errmsg:" + response.errmsg);
            return false;
        }
        return true;
    }
}
