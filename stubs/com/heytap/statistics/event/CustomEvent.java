package com.heytap.statistics.event;

import java.util.Map;

/** Stand-in for an event of the vendor's first statistics SDK: category, id and properties. */
public class CustomEvent {
    private final String categoryId;
    private final String eventId;
    private final Map<String, String> params;

    public CustomEvent(String categoryId, String eventId, Map<String, String> params) {
        this.categoryId = categoryId;
        this.eventId = eventId;
        this.params = params;
    }

    @Override
    public String toString() {
        return categoryId + "/" + eventId + " " + params;
    }
}
