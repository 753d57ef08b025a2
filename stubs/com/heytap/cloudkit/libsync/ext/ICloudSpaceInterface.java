package com.heytap.cloudkit.libsync.ext;

import com.heytap.cloudkit.libsync.service.CloudSpaceInfo;

/** Stand-in for the sync SDK's listener of the account's cloud space. */
public interface ICloudSpaceInterface {
    void onResult(CloudSpaceInfo spaceInfo);
}
