/*
 * Holds one record of a lost tag: its MAC address and name, the longitude and latitude where it
 * was lost, the time of loss and a telephone, all kept as text. The id is set only through the
 * full constructor and has no getter.
 */
package com.bluetooth.db.entity;

public class LoseDevice {

    /**
     * No getter or setter, so it holds only what the seven-argument constructor was given, else 0.
     */
    private int id;
    private String macAddress;
    private String deviceName;
    /**
     * Coordinates are strings, so any conversion to numbers falls to the caller.
     */
    private String longitude;
    private String latitude;
    private String loseTime;
    private String telephone;

    public LoseDevice() {
    }

    public LoseDevice(int id, String macAddress, String deviceName, String longitude, String latitude, String loseTime, String telephone) {
        this.id = id;
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.loseTime = loseTime;
        this.telephone = telephone;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLoseTime() {
        return loseTime;
    }

    public void setLoseTime(String loseTime) {
        this.loseTime = loseTime;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
