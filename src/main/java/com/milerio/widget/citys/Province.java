package com.milerio.widget.citys;

import java.util.ArrayList;

/** A province with its cities, as the JSON JS sends. */
public class Province {
    private String areaId;
    private String areaName;
    private ArrayList<City> cities;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public ArrayList<City> getCities() {
        return cities == null ? new ArrayList<City>() : cities;
    }
}
