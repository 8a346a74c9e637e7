/*
 * Holds one quiet-time rule: whether it is on, start and end times and week as text, and a modify
 * value, each kept as given. The id is set by the full constructor but has no getter, so nothing
 * outside the class reads it.
 */
package com.bluetooth.db.entity;

public class Dormancy {

    private int id;
    /**
     * An int rather than a boolean; any value is kept as it is, so its meaning is decided by the
     * code that reads it.
     */
    private int isDormancy;
    private String startTime;
    private String endTime;
    private String week;
    private int modify;

    public Dormancy() {
    }

    public Dormancy(int id, int isDormancy, String startTime, String endTime, String week, int modify) {
        this.id = id;
        this.isDormancy = isDormancy;
        this.startTime = startTime;
        this.endTime = endTime;
        this.week = week;
        this.modify = modify;
    }

    public int getIsDormancy() {
        return isDormancy;
    }

    public void setIsDormancy(int isDormancy) {
        this.isDormancy = isDormancy;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getModify() {
        return modify;
    }

    public void setModify(int modify) {
        this.modify = modify;
    }
}
