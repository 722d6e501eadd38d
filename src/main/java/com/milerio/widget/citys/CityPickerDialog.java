/*
 * One cascade keeps the wheels consistent: showCities fills the city wheel for the current
 * province and calls showCounties, which fills the county wheel for the current city. The wheel
 * listeners rerun the cascade from the level that changed, and submit reads the three current
 * indices back into the same lists. Those indices stay in range because each wheel's items are
 * built from the list that is indexed.
 */
package com.milerio.widget.citys;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.milerio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, one of its cities and, where the city has them, one of its counties on three
 * wheels at the bottom of the screen. The given province and city are selected first.
 */
public class CityPickerDialog extends Dialog {
    /**
     * Gets the picked province, never null, with a null city when the province has no cities and a
     * null county when the city has none.
     */
    public interface onCityPickedListener {
        void onPicked(Province selectProvince, City selectCity, County selectCounty);
    }

    private final List<Province> mProvinces;
    private final Province mProvince;
    private final City mCity;
    private final County mCounty;
    private final onCityPickedListener mListener;
    private WheelView mProvinceWheel;
    private WheelView mCityWheel;
    private WheelView mCountyWheel;

    public CityPickerDialog(Activity activity, List<Province> provinces, Province province, City city,
                            County county, onCityPickedListener listener) {
        super(activity);
        // A null list becomes empty; selectedProvince then gives null and the wheels stay empty.
        mProvinces = provinces == null ? new ArrayList<Province>() : provinces;
        mProvince = province;
        mCity = city;
        mCounty = county;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the window rejects feature requests once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_city_picker);
        Window window = getWindow();
        // Anchored to the bottom and full width, with the height taken from the layout.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mProvinceWheel = findViewById(R.id.wv_province);
        mCityWheel = findViewById(R.id.wv_city);
        mCountyWheel = findViewById(R.id.wv_county);

        List<String> names = new ArrayList<>();
        for (Province province : mProvinces) names.add(province.getAreaName());
        mProvinceWheel.setItems(names);
        // indexOf falls back to 0, so a null or unknown province selects the first.
        mProvinceWheel.setCurrentItem(indexOf(mProvinces, mProvince == null ? null : mProvince.getAreaId()));
        showCities(mCity == null ? null : mCity.getAreaId());
        // Listeners are added only after the initial selection, so the setCurrentItem calls above
        // can't rerun the cascade with null ids and lose the given city and county.
        mProvinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showCities(null);
            }
        });
        mCityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showCounties(null);
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Province province = selectedProvince();
                if (province != null && mListener != null) {
                    List<City> cities = province.getCities();
                    City city = cities.isEmpty() ? null : cities.get(mCityWheel.getCurrentItem());
                    List<County> counties = city == null ? new ArrayList<County>() : city.getCounties();
                    // An empty list gives null, which is also the case whenever the county wheel
                    // is hidden.
                    County county = counties.isEmpty() ? null : counties.get(mCountyWheel.getCurrentItem());
                    mListener.onPicked(province, city, county);
                }
                // Dismisses even when nothing could be picked or no listener is set.
                dismiss();
            }
        });
    }

    private Province selectedProvince() {
        return mProvinces.isEmpty() ? null : mProvinces.get(mProvinceWheel.getCurrentItem());
    }

    private void showCities(String cityId) {
        Province province = selectedProvince();
        List<City> cities = province == null ? new ArrayList<City>() : province.getCities();
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < cities.size(); i++) {
            names.add(cities.get(i).getAreaName());
            // A null cityId matches nothing and leaves 0; with repeated ids the last match wins.
            if (cities.get(i).getAreaId() != null && cities.get(i).getAreaId().equals(cityId)) selected = i;
        }
        mCityWheel.setItems(names);
        mCityWheel.setCurrentItem(selected);
        // The given county's id is sought on every call, so after a province change that county is
        // picked again if the new city holds it, otherwise the first county is.
        showCounties(mCounty == null ? null : mCounty.getAreaId());
    }

    private void showCounties(String countyId) {
        Province province = selectedProvince();
        List<City> cities = province == null ? new ArrayList<City>() : province.getCities();
        List<County> counties = cities.isEmpty() ? new ArrayList<County>() : cities.get(mCityWheel.getCurrentItem()).getCounties();
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < counties.size(); i++) {
            names.add(counties.get(i).getAreaName());
            if (counties.get(i).getAreaId() != null && counties.get(i).getAreaId().equals(countyId)) selected = i;
        }
        mCountyWheel.setItems(names);
        mCountyWheel.setCurrentItem(selected);
        // Hidden when the city has no counties, so submit passes a null county.
        mCountyWheel.setVisibility(counties.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static int indexOf(List<Province> provinces, String areaId) {
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getAreaId() != null && provinces.get(i).getAreaId().equals(areaId)) return i;
        }
        // 0 when nothing matches, including an empty list, where setCurrentItem on the empty wheel
        // does nothing.
        return 0;
    }
}
