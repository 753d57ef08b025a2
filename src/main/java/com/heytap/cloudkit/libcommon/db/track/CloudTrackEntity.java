/*
 * Converts tracking events into ContentValues rows for the CloudTrackEntity table and turns such
 * rows back into entities. parseTrackEvent writes the event params as JSON under track_content and
 * the type under track_type, and parseContentValue reads the same two keys back.
 */
package com.heytap.cloudkit.libcommon.db.track;

import aldator.log.AldaTorLog;

import android.content.ContentValues;
import android.text.TextUtils;

import app.cloudtrack.CloudTrackEvent;

import cloud.telmelor.TimeUtil;

import java.util.Map;
import java.util.UUID;

import util.GsonJsonParser;

import androidx.annotation.Keep;

@Keep
public class CloudTrackEntity {
    private static final String KEY_TRACK_CONTENT = "track_content";
    private static final String KEY_TRACK_ID = "track_id";
    private static final String KEY_TRACK_TYPE = "track_type";
    public static final String TABLE_NAME = "CloudTrackEntity";

    private String trackContent;
    private long trackId;
    private int trackType;

    /**
     * Reads only the content and type columns, using the same key constants that parseTrackEvent
     * writes.
     */
    public static CloudTrackEntity parseContentValue(ContentValues contentValues){
        CloudTrackEntity entity = new CloudTrackEntity();
        entity.setTrackContent(contentValues.getAsString(KEY_TRACK_CONTENT));
        entity.setTrackType(contentValues.getAsInteger(KEY_TRACK_TYPE));
        return entity;
    }

    public static ContentValues parseTrackEvent(CloudTrackEvent event){
        ContentValues values = new ContentValues();
        Map<String, Object> param = event.getParams();
        // Puts timestamp and uniqId into the map returned by event.getParams() before serializing
        // it, so both keys end up in the stored JSON.
        param.put("timestamp", TimeUtil.getTimestamp());
        // A UUID string has 36 characters including 4 hyphens; stripping them leaves a
        // 32-character hex id.
        param.put("uniqId", UUID.randomUUID().toString().replaceAll("[-]", ""));
        String eventData = GsonJsonParser.toJson(param);
        // Returns null instead of an empty row when serialization yields nothing, so callers must
        // check for null before inserting.
        if (TextUtils.isEmpty(eventData)) {
            return null;
        }
        AldaTorLog.debug("CloudTrackUtils","insert = " + eventData);
        values.put(KEY_TRACK_CONTENT, eventData);
        // Stores the enum ordinal, so reordering the event type enum would change the meaning of
        // rows already saved.
        values.put(KEY_TRACK_TYPE, event.getType().ordinal());
        return values;
    }

    public String getTrackContent() {
        return trackContent;
    }

    public long getTrackId() {
        return trackId;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackContent(String trackContent) {
        this.trackContent = trackContent;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }
}
