/*
 * Shared base for the React Native SQLite bridge modules. It keeps the Context that DatabaseHelper
 * is opened with, and falls back to MainActivity.instance when none is passed.
 */
package com.milerio.SQLiteManager;

import android.content.Context;

import com.milerio.MainActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public abstract class BaseSQLiteManager extends ReactContextBaseJavaModule {

    protected Context m_context=null;

    public BaseSQLiteManager(ReactApplicationContext reactContext, Context mContext) {
        super(reactContext);
        m_context=mContext;
        if(mContext==null){
            m_context= MainActivity.instance;
        }
    }
}
