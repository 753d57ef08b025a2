package com.heytap.cloudkit.libsync.metadata.repository;

/** Stand-in for the sync SDK's wrapper of a request body. */
public class RequestParam<T> {
    private final T param;

    public RequestParam(T param) {
        this.param = param;
    }

    public T getParam() {
        return param;
    }
}
