package com.heytap.nearx.track.event;

import android.util.Log;

import com.heytap.nearx.track.TrackContext;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for an event of the second statistics SDK: its properties are collected and the commit logged. */
public class TrackEvent {
    private final String group;
    private final String id;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public TrackEvent(String group, String id) {
        this.group = group;
        this.id = id;
    }

    public TrackEvent add(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public void commit(TrackContext context) {
        Log.d("NearxTrack", "commit " + context.getAppId() + " " + group + "/" + id + " " + properties);
    }
}
