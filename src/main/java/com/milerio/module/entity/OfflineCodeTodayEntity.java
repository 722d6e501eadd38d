package com.milerio.module.entity;

/**
 * Today's check code for the home page reminder: the code, the course, its venue, times (epoch
 * ms) and address. Field names are the JSON keys.
 */
public class OfflineCodeTodayEntity {
    private String checkcode;
    private String title;
    private String site;
    private long start_time;
    private long end_time;
    private String address;

    public String getCheckcode() {
        return checkcode;
    }

    public String getTitle() {
        return title;
    }

    public String getSite() {
        return site;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getAddress() {
        return address;
    }
}
