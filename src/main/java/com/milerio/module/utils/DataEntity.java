package com.milerio.module.utils;

/**
 * A course to put in the system calendar: times are epoch ms as decimal strings, minutes is how
 * long before the start the reminder goes off.
 */
public class DataEntity {
    private String title;
    private int minutes;
    private String address;
    private int resource_id;
    private String startTime;
    private String endTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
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
}
