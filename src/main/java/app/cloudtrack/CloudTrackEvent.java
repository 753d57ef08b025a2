/*
 * A tracking event with final fields, built through TrackEventBuilder. The builder collects
 * category, event id, type, the reporting flag and parameters, and build copies them into a
 * CloudTrackEvent. The params map is handed over by reference, so the built event and its builder
 * share one mutable map.
 */
package app.cloudtrack;

import java.util.HashMap;
import java.util.Map;

public class CloudTrackEvent {

    private final String eventId;
    private final String category;
    /**
     * Same HashMap instance as the builder's. getParams returns it directly, and TrackV3Agent adds
     * keys to it before sending.
     */
    private final Map<String, Object> params;
    private final boolean reportable;
    private final TrackType type;

    public String getEventId() {
        return eventId;
    }

    public String getCategory() {
        return category;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public TrackType getType() {
        return type;
    }

    public boolean isReportable() {
        return reportable;
    }

    private CloudTrackEvent(TrackEventBuilder builder) {
        params = builder.params;
        eventId = builder.eventId;
        category = builder.category;
        reportable = builder.reportable;
        type = builder.type;

    }

    public static class TrackEventBuilder {

        private final Map<String, Object> params;
        private final String eventId;
        private final String category;
        private boolean reportable;
        /**
         * NORMAL by default, which CloudTrackManager routes to the SDK agent. Set LOG to have the
         * event stored and uploaded by CloudTrackAgent.
         */
        private TrackType type = TrackType.NORMAL;

        /**
         * Leaves category and event id as empty strings.
         */
        public TrackEventBuilder() {
            params = new HashMap<>();
            eventId = "";
            category = "";
            reportable = false;
        }

        public TrackEventBuilder addParam(String key, Object value) {
            // A repeated key overwrites the earlier value. Params added after build also appear in
            // events already built from this builder.
            params.put(key, value);
            return this;
        }

        public CloudTrackEvent build() {
            return new CloudTrackEvent(this);
        }

        public TrackEventBuilder setType(TrackType type) {
            this.type = type;
            return this;
        }

        public TrackEventBuilder(String category, String eventId) {
            this.eventId = eventId;
            this.category = category;
            params = new HashMap<>();
            reportable = false;
        }

        public TrackEventBuilder(String category, String eventId, boolean reportable) {
            this.eventId = eventId;
            this.category = category;
            params = new HashMap<>();
            this.reportable = reportable;
        }
    }
}
