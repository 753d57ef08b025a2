package com.heytap.cloudkit.libsync.metadata.repository;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/** Stand-in for the sync SDK's callback of an asynchronous metadata request. */
public interface IResultCallback<T> {
    void onResponse(T data);

    void onFailure(AldaTorError error);
}
