/*
 * Lazily created singleton over one LelinkCastDevice, which reports to this manager as its
 * listener. A device search replaces mInfos and reports state 1. Connects and disconnects go
 * through a private IConnectListener that forwards to the activity's listener and also reports
 * disconnects as state 11 with the device name. Playback callbacks map to states 20 to 27, while
 * volume changes go to onUpdateText. Both listener slots hold one listener each, so setting one
 * replaces the last, and with none set the updates are dropped.
 */
package com.milerio.PolyvVod.cast;

import android.content.Context;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.LelinkCastDevice;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's one screen-casting manager over the cast SDK: finds devices, connects one, plays a URL
 * on it and reports everything to the PolyvIUIUpdateListener as the states listed there. init
 * takes the cast service's app id and secret, which the cast stand-in needs not.
 */
public class PolyvScreencastManager implements LelinkCastDevice.Listener {
    /**
     * Guarded by the synchronized getInstance; the first caller's context builds the instance.
     */
    private static PolyvScreencastManager sInstance;
    private final Context mContext;
    /**
     * Created with this manager as its listener, so every device callback below lands in this
     * class.
     */
    private final LelinkCastDevice mDevice = new LelinkCastDevice(this);
    private List<LelinkServiceInfo> mInfos = new ArrayList<>();
    private PolyvIUIUpdateListener mUIUpdateListener;
    private IConnectListener mActivityConnectListener;

    private PolyvScreencastManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static void init(String appId, String appSecret) {
    }

    public static synchronized PolyvScreencastManager getInstance(Context context) {
        if (sInstance == null) {
            // Later calls ignore their context argument and return this same instance.
            sInstance = new PolyvScreencastManager(context);
        }
        return sInstance;
    }

    public void setUIUpdateListener(PolyvIUIUpdateListener listener) {
        mUIUpdateListener = listener;
    }

    public void setActivityConenctListener(IConnectListener listener) {
        mActivityConnectListener = listener;
    }

    private void update(int state, Object text) {
        // With no UI listener set, state updates are dropped, not queued.
        if (mUIUpdateListener != null) mUIUpdateListener.onUpdateState(state, text);
    }

    public void browse() {
        mDevice.browse();
    }

    public void stopBrowse() {
        mDevice.stopBrowse();
    }

    /** The devices the last search found. */
    public List<LelinkServiceInfo> getInfos() {
        // This is the live field, replaced rather than changed on each search, so a list fetched
        // earlier keeps the older results.
        return mInfos;
    }

    /** The connected device, if any. */
    public List<LelinkServiceInfo> getConnectInfos() {
        LelinkServiceInfo connected = mDevice.getConnected();
        // Returns an empty list instead of null when nothing is connected, so callers can always
        // iterate.
        return connected == null ? Collections.<LelinkServiceInfo>emptyList() : Collections.singletonList(connected);
    }

    public void connect(LelinkServiceInfo info) {
        mDevice.connect(info, mConnectListener);
    }

    public void disConnect(LelinkServiceInfo info) {
        mDevice.disconnect(info, mConnectListener);
    }

    private final IConnectListener mConnectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo serviceInfo, int extra) {
            // A connect is not reported as a state; it only reaches the activity's listener.
            if (mActivityConnectListener != null) mActivityConnectListener.onConnect(serviceInfo, extra);
        }

        @Override
        public void onDisconnect(LelinkServiceInfo serviceInfo, int what, int extra) {
            // State 11 carries an empty name when the SDK passes no device.
            update(11, serviceInfo == null ? "" : serviceInfo.getName());
            if (mActivityConnectListener != null) mActivityConnectListener.onDisconnect(serviceInfo, what, extra);
        }
    };

    public void playNetMedia(String url, int type, String header) {
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        // A fresh player info carrying the URL is handed to the device.
        info.setUrl(url);
        mDevice.play(info);
    }

    public void playNetMedia(LelinkPlayerInfo info, String url, int type, String header) {
        // A URL already on info wins over the url argument; for example, info holding A with url B
        // plays A.
        if (info.getUrl() == null) info.setUrl(url);
        mDevice.play(info);
    }

    public void pause() {
        mDevice.pause();
    }

    public void resume() {
        mDevice.resume();
    }

    public void stopPlay() {
        mDevice.stop();
    }

    /** To that second of the media. */
    public void seekTo(int seconds) {
        // seconds is a position in the media, in seconds.
        mDevice.seekTo(seconds);
    }

    public void voulumeUp() {
        mDevice.volumeUp();
    }

    public void voulumeDown() {
        mDevice.volumeDown();
    }

    @Override
    public void onBrowse(List<LelinkServiceInfo> devices) {
        // Copied, so later changes to the SDK's list do not alter mInfos.
        mInfos = new ArrayList<>(devices);
        update(1, "搜索成功");
    }

    @Override public void onLoading() { update(27, "开始加载"); }
    @Override public void onStart() { update(20, "开始播放"); }
    @Override public void onPause() { update(21, "暂停播放"); }
    @Override public void onCompletion() { update(22, "播放完成"); }
    @Override public void onStop() { update(23, "播放结束"); }
    /**
     * For example, a position of 42 gives the text "seek完成42".
     */
    @Override public void onSeekComplete(int position) { update(24, "seek完成" + position); }
    /**
     * The array keeps the SDK's order, duration first and position second.
     */
    @Override public void onPositionUpdate(long duration, long position) { update(25, new long[]{duration, position}); }
    @Override public void onError(String message) { update(26, message); }

    @Override
    public void onVolumeChanged(int volume) {
        // Volume goes through onUpdateText with no state code; for example, 30 gives "音量30".
        if (mUIUpdateListener != null) mUIUpdateListener.onUpdateText("音量" + volume);
    }
}
