/*
 * Holds one Bluetooth device's record as plain fields, with a getter and setter for each and no
 * logic beyond storing values. It can be built empty and filled through setters, or built in one
 * call through the fourteen-argument constructor. Location and timing values such as longitude,
 * latitude, soundTime and distance are kept as strings. connect, warning, voice, vibration and
 * reconnection are ints.
 */
package com.bluetooth.db.entity;

public class BlueDevice {

    private int id;
    private String deviceName;
    private String macAddress;
    /**请注意，这里的图片不是真正的图片，仅仅是一个String字符串**/
    private String image;
    /**
     * connect, warning and voice start at 0 explicitly, and vibration and reconnection get 0 from
     * Java's default, so an object from the no-arg constructor has all five at 0.
     */
    private int connect = 0;
    private String longitude;
    private String latitude;
    private int warning = 0;
    private int voice = 0;
    private String soundTime;
    private String distance;
    private int vibration;
    private String addressMap;
    private int reconnection;
    /**
     * Leaves every String field null and every int field at 0 until a setter is called.
     */
    public BlueDevice() {}

    /**
     * Each argument is copied straight into its field, replacing the 0 defaults; nothing is
     * checked, so null strings and any int value are accepted.
     */
    public BlueDevice(int id, String deviceName, String macAddress, String image, int connect, String longitude, String latitude, int warning, int voice, String soundTime, String distance, int vibration, String addressMap, int reconnection) {
        this.id = id;
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.image = image;
        this.connect = connect;
        this.longitude = longitude;
        this.latitude = latitude;
        this.warning = warning;
        this.voice = voice;
        this.soundTime = soundTime;
        this.distance = distance;
        this.vibration = vibration;
        this.addressMap = addressMap;
        this.reconnection = reconnection;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getConnect() {
        return connect;
    }

    public void setConnect(int connect) {
        this.connect = connect;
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

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public String getSoundTime() {
        return soundTime;
    }

    public void setSoundTime(String soundTime) {
        this.soundTime = soundTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getVibration() {
        return vibration;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public String getAddressMap() {

        return addressMap;
    }

    public void setAddressMap(String addressMap) {
        this.addressMap = addressMap;
    }

    public int getReconnection() {
        return reconnection;
    }

    public void setReconnection(int reconnection) {
        this.reconnection = reconnection;
    }
}
