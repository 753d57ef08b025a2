/*
 * Hook that CloudNearLogger.upload calls just before flushing and sending logs.
 */
package aldator.log;

interface UploadCallback {
    void onBeforeUpload();
}
