/*
 * Pairs an integer id with a double distance value, as a plain holder with a getter and setter for
 * each and both an empty and a full constructor.
 */
package com.bluetooth.db.entity;

public class Distance {

    private int id;
    private double toDistance;

    public Distance() {
    }

    public Distance(int id, double toDistance) {
        this.id = id;
        this.toDistance = toDistance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getToDistance() {
        return toDistance;
    }

    public void setToDistance(double toDistance) {
        this.toDistance = toDistance;
    }
}
