package com.heytap.cloudkit.libsync.cloudswitch.datasource.http;

/** Stand-in for the sync SDK's body of a switch report (POST /switch/ocloud_switch/v1/private/set). */
public class CloudHttpSwitchRequest {
    public String switchName;
    public int switchState;
    public long updateTime;
}
