/*
 * Holds one record of where and when a device was looked for, as three strings with getters and
 * setters; it has no id field.
 */
package com.bluetooth.db.entity;

public class Found {

    //找的位置
    private String lookDetailAddress;
    //找的时间
    private String  lookTime;
    //找的设备
    private String deviceName;

    /**
     * Leaves all three strings null until they are set.
     */
    public Found() {
    }

    public Found(String lookDetailAddress, String lookTime, String deviceName) {
        this.lookDetailAddress = lookDetailAddress;
        this.lookTime = lookTime;
        this.deviceName = deviceName;
    }

    public String getLookDetailAddress() {
        return lookDetailAddress;
    }

    public void setLookDetailAddress(String lookDetailAddress) {
        this.lookDetailAddress = lookDetailAddress;
    }

    public String getLookTime() {
        return lookTime;
    }

    public void setLookTime(String lookTime) {
        this.lookTime = lookTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
