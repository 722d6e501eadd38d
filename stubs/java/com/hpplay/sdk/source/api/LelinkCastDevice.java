// Plain stand-in for the casting devices the Lebo cast SDK finds and drives (a device): the
// devices on the network are the ones the system property "cast.devices" lists as
// "name@address,name@address"; a connected device "plays" a URL by checking it can be opened,
// then counts its position up each second until the duration it was given, answering pause,
// resume, seek, stop and volume like a player; with no device connected, seek and volume do
// nothing. Everything it reports reaches the Listener on the main thread.
package com.hpplay.sdk.source.api;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LelinkCastDevice {
    public interface Listener {
        void onBrowse(List<LelinkServiceInfo> devices);

        void onLoading();

        void onStart();

        void onPause();

        void onCompletion();

        void onStop();

        void onSeekComplete(int position);

        void onPositionUpdate(long duration, long position);

        void onError(String message);

        void onVolumeChanged(int volume);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Listener mListener;
    private LelinkServiceInfo mConnected;
    private long mDuration;
    private long mPosition;
    private boolean mPlaying;
    private boolean mLoaded;
    private int mVolume = 50;
    private Runnable mBrowse;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) return;
            mPosition += 1;
            if (mDuration > 0 && mPosition >= mDuration) {
                mPosition = mDuration;
                mPlaying = false;
                mListener.onPositionUpdate(mDuration, mPosition);
                mListener.onCompletion();
                return;
            }
            mListener.onPositionUpdate(mDuration, mPosition);
            mHandler.postDelayed(this, 1000);
        }
    };

    public LelinkCastDevice(Listener listener) {
        mListener = listener;
    }

    public void browse() {
        final List<LelinkServiceInfo> devices = new ArrayList<>();
        String setting = System.getProperty("cast.devices", "");
        for (String device : setting.split(",")) {
            int at = device.lastIndexOf('@');
            if (at > 0) devices.add(new LelinkServiceInfo(device.substring(0, at).trim(), device.substring(at + 1).trim()));
        }
        mHandler.removeCallbacks(mBrowse);
        mBrowse = new Runnable() {
            @Override
            public void run() {
                mListener.onBrowse(devices);
            }
        };
        mHandler.postDelayed(mBrowse, 500);
    }

    /** Drops the search result that has not come yet. */
    public void stopBrowse() {
        mHandler.removeCallbacks(mBrowse);
    }

    public void connect(final LelinkServiceInfo device, final IConnectListener listener) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConnected = device;
                listener.onConnect(device, 0);
            }
        }, 500);
    }

    public void disconnect(final LelinkServiceInfo device, final IConnectListener listener) {
        stop();
        mConnected = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnect(device, 212000, 0);
            }
        });
    }

    public LelinkServiceInfo getConnected() {
        return mConnected;
    }

    /** Opens the URL as a device would, then plays it from the start. */
    public void play(final LelinkPlayerInfo info) {
        if (mConnected == null) return;
        mHandler.removeCallbacks(mTick);
        mPlaying = false;
        mListener.onLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try (InputStream in = new URL(info.getUrl()).openStream()) {
                    in.read();
                } catch (FileNotFoundException e) {
                    error = "播放错误";
                } catch (Exception e) {
                    error = "设备无响应";
                }
                final String failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            mListener.onError(failure);
                            return;
                        }
                        mDuration = info.getDuration() / 1000;
                        mPosition = 0;
                        mLoaded = true;
                        mPlaying = true;
                        mListener.onStart();
                        mHandler.postDelayed(mTick, 1000);
                    }
                });
            }
        }).start();
    }

    public void pause() {
        if (!mPlaying) return;
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        mListener.onPause();
    }

    public void resume() {
        if (mPlaying || !mLoaded) return;
        mPlaying = true;
        mListener.onStart();
        mHandler.postDelayed(mTick, 1000);
    }

    public void seekTo(int seconds) {
        if (mConnected == null) return;
        mPosition = Math.max(0, seconds);
        mListener.onSeekComplete(seconds);
        mListener.onPositionUpdate(mDuration, mPosition);
    }

    public void stop() {
        if (!mLoaded) return;
        mLoaded = false;
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        mListener.onStop();
    }

    public void volumeUp() {
        if (mConnected == null) return;
        mVolume = Math.min(100, mVolume + 10);
        mListener.onVolumeChanged(mVolume);
    }

    public void volumeDown() {
        if (mConnected == null) return;
        mVolume = Math.max(0, mVolume - 10);
        mListener.onVolumeChanged(mVolume);
    }
}
