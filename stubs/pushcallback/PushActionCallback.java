package pushcallback;

/**
 * Stand-in for the push SDK's callback: the results of the calls made through PushApi. Code 0 is
 * success; for onRegisterResult the message is then the registration id.
 */
public interface PushActionCallback {
    void onError(int errorCode, String message);

    void onUnRegister(int code);

    void onSetPushTime(int code, String message);

    void onGetNotificationStatus(int code, int status);

    void onGetPushStatus(int code, int status);

    void onRegisterResult(int code, String message);
}
