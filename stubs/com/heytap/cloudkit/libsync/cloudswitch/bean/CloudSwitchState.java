package com.heytap.cloudkit.libsync.cloudswitch.bean;

/** Stand-in for the sync SDK's stored switch: name, state and the time it was set. */
public class CloudSwitchState implements CloudKitSwitch {
    private String switchName;
    private int switchState;
    private long switchUpdateTime;

    public String getSwitchName() {
        return switchName;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    @Override
    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    public long getSwitchUpdateTime() {
        return switchUpdateTime;
    }

    public void setSwitchUpdateTime(long switchUpdateTime) {
        this.switchUpdateTime = switchUpdateTime;
    }

    @Override
    public String toString() {
        return "CloudSwitchState{" + switchName + "=" + switchState + " at " + switchUpdateTime + '}';
    }
}
