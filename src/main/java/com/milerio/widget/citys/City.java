package com.milerio.widget.citys;

import java.util.ArrayList;

/** A city with its counties, as the JSON JS sends. */
public class City {
    private String areaId;
    private String areaName;
    private ArrayList<County> counties;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public ArrayList<County> getCounties() {
        return counties == null ? new ArrayList<County>() : counties;
    }
}
