/*
 * Holds one quiet place: its id, its longitude and latitude as text, and its address, which
 * DisturbAdapter shows in each row. Every field has a getter and a setter.
 */
package com.bluetooth.db.entity;

public class Disturb {

    /**
     * 0 after the empty constructor until setId is called.
     */
    private int id;
    private String longitude;
    private String latitude;
    private String dormancyAddress;

    public Disturb() {
    }

    public Disturb(int id, String longitude, String latitude, String dormancyAddress) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.dormancyAddress = dormancyAddress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDormancyAddress() {
        return dormancyAddress;
    }

    public void setDormancyAddress(String dormancyAddress) {
        this.dormancyAddress = dormancyAddress;
    }
}
