package com.oplus.app;

/**
 * Stand-in for the vendor framework's app-switch "exit" event: the activity or package that left
 * the front.
 */
public class OplusAppExitInfo {
    public String targetName;

    public OplusAppExitInfo() {
    }

    public OplusAppExitInfo(String targetName) {
        this.targetName = targetName;
    }
}
