package com.heytap.cloudkit.libsync.ext;

/** Stand-in for the sync SDK's callback of a one-off server query. */
public interface ICloudResponseCallback<T> {
    void onResult(T result);
}
