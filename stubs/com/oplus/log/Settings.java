package com.oplus.log;

/** Stand-in for the vendor log SDK's settings: the host's open ids and the HTTP client used to upload logs. */
public final class Settings {
    private Settings() {
    }

    public interface IOpenIdProvider {
        String getDuid();

        String getGuid();

        String getOuid();
    }

    public interface IHttpDelegate {
        boolean post(String url, byte[] body);
    }
}
