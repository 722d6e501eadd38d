package com.milerio.module.entity;

/**
 * The label an enrolment status shows: its text and colour. Field names are the JSON keys.
 */
public class LabelTypeEntity {
    private int status;
    private String text;
    private String color;

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
