/*
 * Shows a province/city picker dialog from JSON supplied by JS and returns the picked province and
 * city through a callback. show parses the full province list plus the preselected province and
 * city with JsonConvert. It then builds a CityPickerDialog on the current Activity and keeps it so
 * dismiss can close it later.
 */
package com.milerio;

import android.app.Activity;
import android.text.TextUtils;

import com.milerio.module.convert.JsonConvert;
import com.milerio.widget.citys.City;
import com.milerio.widget.citys.CityPickerDialog;
import com.milerio.widget.citys.County;
import com.milerio.widget.citys.Province;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;

/*
*@description:城市级联选择器
*/

public class CityPickerManager extends ReactContextBaseJavaModule {

    @Override
    public String getName() {
        return TAG;
    }
    private static String TAG = "CityPickerManager";

    private ReactApplicationContext mContext;
    private Activity mAcitvity;
    private CityPickerDialog cityPickerDialog;

    public CityPickerManager(ReactApplicationContext reactContext, Activity mAcitvity) {
        super(reactContext);
        mContext = reactContext;
        this.mAcitvity = mAcitvity;

    }

    @ReactMethod
    public void show(final String provincesJson,String provinceJson,String cityJson, final Callback successCallback) {
        // Replaces the Activity given at construction with the current one on every call.
        mAcitvity=getCurrentActivity();
        // An empty province list returns without showing anything or invoking the callback.
        if(TextUtils.isEmpty(provincesJson))
            return;
        ArrayList<Province> provinces = null;
        Province province=null;
        City city=null;
        // Each parse is independent, and a failure only leaves its value null, so the dialog is
        // still built; a bad provincesJson passes a null list.
        try {
            JsonConvert<Province> jsonConvert = new JsonConvert<>();
            province = jsonConvert.fromJson(provinceJson, Province.class);

        } catch (Exception e) {
        }
        try {
            JsonConvert<City> jsonConvert = new JsonConvert<>();
            city = jsonConvert.fromJson(cityJson, City.class);

        } catch (Exception e) {
        }
        try {
            JsonConvert<Province> jsonConvert = new JsonConvert<>();
            provinces= jsonConvert.fromJsonList(provincesJson, Province.class);

        } catch (Exception e) {
        }
        cityPickerDialog = new CityPickerDialog(mAcitvity, provinces,province,city,null,new CityPickerDialog.onCityPickedListener()
        {
            @Override
            public void onPicked(Province selectProvince, City selectCity, County selectCounty)
            {
                // Sends only the province and city ids and names, in that order; the county
                // argument is ignored.
                successCallback.invoke(selectProvince.getAreaId(),selectProvince.getAreaName(), selectCity.getAreaId(),selectCity.getAreaName());
            }

        });
        // A second show replaces the stored dialog reference, so dismiss reaches only the most
        // recent dialog.
        cityPickerDialog.show();
        cityPickerDialog.setCancelable(true);

    }
    @ReactMethod
    public void dismiss() {
        if (cityPickerDialog != null) {
            cityPickerDialog.dismiss();
        }
    }
}
