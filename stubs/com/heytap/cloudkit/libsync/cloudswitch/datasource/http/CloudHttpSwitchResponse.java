package com.heytap.cloudkit.libsync.cloudswitch.datasource.http;

/** Stand-in for the sync SDK's answer to a switch report: the switch as the server now keeps it. */
public class CloudHttpSwitchResponse {
    public String switchName;
    public int switchState;
}
