package track;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the vendor statistics SDK the sync SDK reports through: it takes its configuration
 * and writes each event to the log (there is no statistics server here).
 */
public final class IdentityStore {
    private static boolean logEnabled;
    private final long appId;
    private StatisticsConfig statisticsConfig;

    private IdentityStore(long appId) {
        this.appId = appId;
    }

    public static void init(Context context, TrackConfig config) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogLevel(int level, boolean enabled) {
    }

    public static IdentityStore getInstance(long appId) {
        return new IdentityStore(appId);
    }

    public IdentityStore setStatisticsConfig(StatisticsConfig config) {
        statisticsConfig = config;
        return this;
    }

    public void trackEvent(String category, String eventId, JSONObject properties) {
        if (logEnabled) {
            Log.d("IdentityStore", appId + " " + category + "/" + eventId + " " + properties);
        }
    }

    public static final class TrackConfig {
        private TrackConfig() {
        }

        public static final class TrackConfigBuilder {
            public TrackConfigBuilder(String region) {
            }

            public TrackConfigBuilder setEnableReport(boolean enable) {
                return this;
            }

            public TrackConfigBuilder setDebugMode(boolean debug) {
                return this;
            }

            public TrackConfig build() {
                return new TrackConfig();
            }
        }
    }

    public static final class StatisticsConfig {
        private StatisticsConfig() {
        }

        public static final class StatisticsConfigBuilder {
            public StatisticsConfigBuilder(String appKey, String appSecret) {
            }

            public StatisticsConfig build() {
                return new StatisticsConfig();
            }
        }
    }
}
