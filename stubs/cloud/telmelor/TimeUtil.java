package cloud.telmelor;

/**
 * Stand-in for the sync SDK's clock: the device time corrected by the offset to the server's
 * time that the server reports when the two differ too much.
 */
public final class TimeUtil {
    private static volatile long offset;

    private TimeUtil() {
    }

    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    public static long currentTime() {
        return now();
    }

    public static long getTimestamp() {
        return now();
    }

    /** Takes the server's time (and the request's round trip) as the new reference. */
    public static void setOffset(long serverTime, long roundTrip) {
        offset = serverTime + roundTrip / 2 - System.currentTimeMillis();
    }
}
