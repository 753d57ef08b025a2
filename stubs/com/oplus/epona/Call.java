package com.oplus.epona;

/**
 * Stand-in for the vendor IPC library's call: one request, executed on the calling thread or, with
 * a callback, on the library's background thread.
 */
public final class Call {
    /** Receives the response of an asynchronous call. */
    public interface Callback {
        void onReceive(Response response);
    }

    private final Request request;

    Call(Request request) {
        this.request = request;
    }

    public Request request() {
        return request;
    }

    public Response execute() {
        return Epona.dispatch(request);
    }

    public void asyncExecute(Callback callback) {
        Epona.EXECUTOR.execute(() -> callback.onReceive(execute()));
    }
}
