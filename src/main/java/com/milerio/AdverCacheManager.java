/*
 * Exposes to React Native JS a store for one cached advertisement. setCacheInfo downloads the
 * image through Glide and saves the local file path and the link URL in preferences. getCacheInfo
 * reads both back into a map, and clearCacheInfo blanks them. All three share the preference keys
 * "img_url" and "linked_url", so a get after a clear returns empty strings.
 */
package com.milerio;

import android.util.Log;

import com.milerio.utils.PreferenceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class AdverCacheManager extends ReactContextBaseJavaModule {
    /**
     * Also the module name JS uses to find this module, returned by getName.
     */
    private final String TAG="AdverCacheManager";
    private ReactApplicationContext _reactContext;
    public AdverCacheManager(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext=reactContext;
    }

    @ReactMethod
    public void setCacheInfo(ReadableMap map, Callback callback){
        Log.i("AdverCache","设置广告也缓存");
        String url=  map.getString("img_url");
        String linked_url=   map.getString("linked_url");
        //远程获取数据的方法
        FutureTarget<File> future = Glide.with(_reactContext)
                .load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        // future.get() blocks the calling thread until the full-size original is downloaded; the
        // path stored under img_url is the local file Glide returns, not the remote URL.
        try {
            File imageFile= future.get();
            String filePath= imageFile.getPath();
            Log.i("AdverCache","setCacheInfo filePath:"+filePath+" linked_url:"+linked_url);
            PreferenceUtils.setPrefString(_reactContext,"img_url",filePath);
            PreferenceUtils.setPrefString(_reactContext,"linked_url",linked_url);
            // Invoked with no arguments and reached only after a successful download; an
            // interrupted or failed download is only logged.
            callback.invoke();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getCacheInfo(Callback callback){
        WritableMap map = Arguments.createMap();
        // Empty string is the default when nothing was stored or after clearCacheInfo, so "" in
        // either field means no cached ad.
        String filePath=  PreferenceUtils.getPrefString(_reactContext,"img_url","");
        String linked_url=   PreferenceUtils.getPrefString(_reactContext,"linked_url","");
        map.putString("img_url",filePath);
        map.putString("linked_url",linked_url);
        Log.i("AdverCache","getCacheInfo filePath:"+filePath+" linked_url:"+linked_url);
        callback.invoke(map);
    }

    @ReactMethod
    public void clearCacheInfo(){
        // Overwrites the keys rather than removing them; getCacheInfo then yields empty strings.
        PreferenceUtils.setPrefString(_reactContext,"img_url","");
        PreferenceUtils.setPrefString(_reactContext,"linked_url","");
    }

    @Override
    public String getName() {
        return TAG;
    }
}
