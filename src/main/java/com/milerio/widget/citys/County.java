package com.milerio.widget.citys;

/** A county, as the JSON JS sends. */
public class County {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
