package com.oplus.app;

/**
 * Stand-in for the vendor framework's app-switch "enter" event: the activity or package that came
 * to the front.
 */
public class OplusAppEnterInfo {
    public String targetName;

    public OplusAppEnterInfo() {
    }

    public OplusAppEnterInfo(String targetName) {
        this.targetName = targetName;
    }
}
