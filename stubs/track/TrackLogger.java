package track;

/** Stand-in for the sync SDK's hook through which an app may receive the SDK's telemetry events; the app gives none. */
public interface TrackLogger {
    void onTrack(String eventId, java.util.Map<String, String> params);
}
