package com.oplus.nearx.track.internal.record;

import org.json.JSONObject;

import java.util.Map;

import track2.NetworkType;
import track2.TrackType;
import track2.UploadMode;

/**
 * One recorded event on its way through the track SDK: group, id, time and properties as the app
 * gave them, and the fields the cloud event rule sets (head switch, track type, upload mode, data
 * type, network type). {@link #toJson} gives the event's body as it is stored and uploaded.
 */
public class TrackBean {
    private final String event_group;
    private final String event_id;
    private final long event_time;
    /** 0 when the event time is the phone's clock, 1 when it is the server-corrected time. */
    private final int time_type;
    private String event_info;
    private String event_access = "";
    private long head_switch = -1L;
    private int track_type = 1;
    private int upload_type = UploadMode.TIMING.getCode();
    private int data_type = TrackType.BIZ.getCode();
    private NetworkType event_net_type = NetworkType.NET_TYPE_ALL_NET;

    public TrackBean(String eventGroup, String eventId, long eventTime, Map<String, ?> properties, int timeType) {
        this.event_group = eventGroup;
        this.event_id = eventId;
        this.event_time = eventTime;
        this.event_info = new JSONObject(properties).toString();
        this.time_type = timeType;
    }

    public String getEvent_group() {
        return event_group;
    }

    public String getEvent_id() {
        return event_id;
    }

    public long getEvent_time() {
        return event_time;
    }

    public String getEvent_info() {
        return event_info;
    }

    public void setEvent_info(String eventInfo) {
        this.event_info = eventInfo;
    }

    public String getEvent_access() {
        return event_access;
    }

    public long getHead_switch() {
        return head_switch;
    }

    public void setHead_switch(long headSwitch) {
        this.head_switch = headSwitch;
    }

    public int getTrack_type() {
        return track_type;
    }

    public void setTrack_type(int trackType) {
        this.track_type = trackType;
    }

    public int getUpload_type() {
        return upload_type;
    }

    public void setUpload_type(int uploadType) {
        this.upload_type = uploadType;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int dataType) {
        this.data_type = dataType;
    }

    public NetworkType getEvent_net_type() {
        return event_net_type;
    }

    public void setEvent_net_type(NetworkType eventNetType) {
        this.event_net_type = eventNetType;
    }

    public boolean is_realtime() {
        return upload_type == UploadMode.REALTIME.getCode();
    }

    /** The body of the event: its fields, with the properties as an object. */
    public static JSONObject toJson(TrackBean bean) {
        JSONObject body = new JSONObject();
        try {
            body.put("event_group", bean.event_group)
                    .put("event_id", bean.event_id)
                    .put("event_time", bean.event_time)
                    .put("time_type", bean.time_type)
                    .put("event_info", new JSONObject(bean.event_info))
                    .put("head_switch", bean.head_switch)
                    .put("track_type", bean.track_type)
                    .put("upload_type", bean.upload_type)
                    .put("data_type", bean.data_type);
            if (!bean.event_access.isEmpty()) {
                body.put("$event_access", bean.event_access);
            }
        } catch (org.json.JSONException e) {
            // event_info always holds an object built from a map
        }
        return body;
    }

    @Override
    public String toString() {
        return "TrackBean{group=" + event_group + ", id=" + event_id + ", time=" + event_time
                + ", info=" + event_info + ", uploadType=" + upload_type + ", dataType=" + data_type + "}";
    }
}
