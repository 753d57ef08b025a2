package aldator.log;

import com.oplus.log.Settings;

/** Stand-in for the sync SDK's HTTP client for log uploads; there is no log service to post to here. */
class LogHttpDelegate implements Settings.IHttpDelegate {
    @Override
    public boolean post(String url, byte[] body) {
        return false;
    }
}
