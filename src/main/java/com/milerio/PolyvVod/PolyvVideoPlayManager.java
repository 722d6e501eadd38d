/*
 * A React Native view manager for PolyvVideoPlayer views. It builds the player views and
 * translates named JS commands into integer ids through getCommandsMap. receiveCommand then turns
 * each id into a call on the view. The "playParams" prop starts playback through view.play. While
 * at least one view exists, host resume, pause and destroy are forwarded to JS as
 * "onLifecycleEventListener" device events. The manager's shared state is the last creating
 * context and a live-view count, which together decide when the lifecycle listener is removed.
 */
package com.milerio.PolyvVod;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class PolyvVideoPlayManager extends ViewGroupManager<PolyvVideoPlayer> {
    private static final String MANAGERNAME = "PolyvVideoPlayManager";
    /**
     * These command ids from 811 to 826 only need to be distinct and to match both the values in
     * getCommandsMap and the case labels in receiveCommand.
     */
    private static final int POLYVVODPLAYER_EVENT_PAUSE = 811;
    private static final int POLYVVODPLAYER_EVENT_STOP = 812;
    private static final int POLYVVODPLAYER_EVENT_SUBTITLE = 813;
    private static final int POLYVVODPLAYER_EVENT_SEEKTO = 814;
    private static final int POLYVVODPLAYER_EVENT_PLAYSPEED = 815;
    private static final int POLYVVODPLAYER_EVENT_BITRATE = 816;
    private static final int POLYVVODPLAYER_EVENT_stopOfplaying = 817;
    private static final int POLYVVODPLAYER_EVENT_changeplayermode = 818;
    private static final int POLYVVODPLAYER_EVENT_catalogChange = 819;
    private static final int POLYVVODPLAYER_EVENT_searchbrowse = 820;
    private static final int POLYVVODPLAYER_EVENT_stopbrowse = 821;
    private static final int POLYVVODPLAYER_EVENT_connectdevices = 822;
    private static final int POLYVVODPLAYER_EVENT_disConnectdevices = 823;
    private static final int POLYVVODPLAYER_EVENT_screencastAction = 824;
    private static final int POLYVVODPLAYER_EVENT_BITRATE_SCREENCASE = 825;
    private static final int POLYVVODPLAYER_EVENT_ADVERT = 826;

    /**
     * This is replaced by each createViewInstance call, and the lifecycle listener emits through
     * whichever context was stored last.
     */
    private ThemedReactContext reactContext;
    /**
     * This counts views created minus views dropped, so the lifecycle listener is removed only
     * when the last view goes.
     */
    private int mViewCount;

    /**
     * Each callback sends a fresh map whose "status" is the name of that callback, so JS tells the
     * three apart by that string alone.
     */
    private LifecycleEventListener mLifeListener = new LifecycleEventListener() {
        @Override
        public void onHostResume() {
            WritableMap params = Arguments.createMap();
            params.putString("status", "onHostResume");
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onLifecycleEventListener",params);
        }

        @Override
        public void onHostPause() {
            WritableMap params = Arguments.createMap();
            params.putString("status", "onHostPause");
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onLifecycleEventListener",params);
        }

        @Override
        public void onHostDestroy() {
            WritableMap params = Arguments.createMap();
            params.putString("status", "onHostDestroy");
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onLifecycleEventListener",params);
        }
    };

    @Override
    protected PolyvVideoPlayer createViewInstance(ThemedReactContext reactContext) {
        this.reactContext = reactContext;
        // The listener is added again for every view, and the count below is what pairs these
        // additions with the single removal.
        this.reactContext.addLifecycleEventListener(mLifeListener);
        mViewCount++;
        return new PolyvVideoPlayer(reactContext);
    }

    @Override
    public void onDropViewInstance(PolyvVideoPlayer view) {
        // Playback is stopped, then the listener is removed with the last view, and only then is
        // the view destroyed.
        view.stopPlay();
        // This is a pre-decrement. With two views, the first drop brings the count to 1 and keeps
        // the listener. The second drop brings it to 0 and removes it.
        if (--mViewCount == 0)
            this.reactContext.removeLifecycleEventListener(mLifeListener);
        view.destory();

    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Keys are the names JS sends and values must match the case labels in receiveCommand.
        // Some names differ from their constants: "screencasebit" is 825.
        Map<String, Integer> map = new HashMap<>();
        map.put("pause", POLYVVODPLAYER_EVENT_PAUSE);
        map.put("stop", POLYVVODPLAYER_EVENT_STOP);
        map.put("subtitle", POLYVVODPLAYER_EVENT_SUBTITLE);
        map.put("seekto", POLYVVODPLAYER_EVENT_SEEKTO);
        map.put("speed", POLYVVODPLAYER_EVENT_PLAYSPEED);
        map.put("bitrate", POLYVVODPLAYER_EVENT_BITRATE);
        map.put("stopOfplaying", POLYVVODPLAYER_EVENT_stopOfplaying);
        map.put("changeplayermode", POLYVVODPLAYER_EVENT_changeplayermode);
        map.put("catalogChange", POLYVVODPLAYER_EVENT_catalogChange);
        map.put("searchbrowse", POLYVVODPLAYER_EVENT_searchbrowse);
        map.put("stopbrowse", POLYVVODPLAYER_EVENT_stopbrowse);
        map.put("connectdevices", POLYVVODPLAYER_EVENT_connectdevices);
        map.put("disconnectdevices", POLYVVODPLAYER_EVENT_disConnectdevices);
        map.put("screencastAction", POLYVVODPLAYER_EVENT_screencastAction);
        map.put("screencasebit", POLYVVODPLAYER_EVENT_BITRATE_SCREENCASE);
        map.put("onclickAdvert", POLYVVODPLAYER_EVENT_ADVERT);
        return map;
    }

    @Override
    public void receiveCommand(PolyvVideoPlayer view, int commandType, @Nullable ReadableArray args) {
        // Ids with no case fall through and do nothing. Commands that read arguments do nothing
        // when args is null, and commands without arguments ignore args.
        switch (commandType) {
            case POLYVVODPLAYER_EVENT_screencastAction: {
                if (args != null) {
                    // Actions 1, 2, 4 and 5 pass 0 as the second value, and only action 3 reads a
                    // second argument at index 1. Any other action value is ignored.
                    int action = args.getInt(0);
                    if (action == 1) {
                        view.screencastAction(1, 0);
                    } else if (action == 2) {
                        view.screencastAction(2, 0);
                    } else if (action == 3) {
                        view.screencastAction(3, args.getInt(1));
                    } else if (action == 4) {
                        view.screencastAction(4, 0);

                    } else if (action == 5) {
                        view.screencastAction(5, 0);
                    }
                }
                break;
            }
            case POLYVVODPLAYER_EVENT_BITRATE_SCREENCASE: {
                if (args != null) {
                    int bitrate = args.getInt(0);

                    view.playScreen(bitrate);
                }
                break;
            }
            case POLYVVODPLAYER_EVENT_ADVERT: {
                if (args != null) {
                    // JS must send four strings in this order: course id, user id, token, url.
                    String courseId = args.getString(0);
                    String userId = args.getString(1);
                    String token = args.getString(2);
                    String url = args.getString(3);
                    view.onclickAdvert(courseId, userId, token, url);
                }
                break;
            }
            case POLYVVODPLAYER_EVENT_searchbrowse: {
                view.browse();
                break;
            }
            case POLYVVODPLAYER_EVENT_connectdevices: {
                if (args != null) {
                    // The device arguments are read by position: name, address, service info,
                    // type.
                    String name = args.getString(0);
                    String address = args.getString(1);
                    String serviceInfo = args.getString(2);
                    String type = args.getString(3);
                    view.connect(name, address, serviceInfo, type);
                }
                break;
            }
            case POLYVVODPLAYER_EVENT_disConnectdevices: {
                view.disConnect();
                break;
            }
            case POLYVVODPLAYER_EVENT_changeplayermode: {
                view.changeAudioMode();
                break;
            }
            case POLYVVODPLAYER_EVENT_stopbrowse: {
                view.stopBrowse();
                break;
            }
            case POLYVVODPLAYER_EVENT_catalogChange: {
                if (args != null) {
                    String catalogChange = args.getString(0);
                    view.setCatalogChange(catalogChange);
                }
                break;
            }
            case POLYVVODPLAYER_EVENT_PAUSE: {
                // One command toggles playback, because pauseOrStart is chosen by the view rather
                // than by the caller.
                view.pauseOrStart();
                break;
            }
            case POLYVVODPLAYER_EVENT_STOP: {
                view.stopPlay();
                break;
            }
            case POLYVVODPLAYER_EVENT_stopOfplaying: {
                // "stopOfplaying" calls stopPlay1, a different method from the one the "stop"
                // command calls.
                view.stopPlay1();
                break;
            }
            case POLYVVODPLAYER_EVENT_SUBTITLE: {
                if (args != null) {
                    String subTitle = args.getString(0);
                    view.setSubTitle(subTitle);
                }
                break;
            }
            case POLYVVODPLAYER_EVENT_SEEKTO: {
                if (args != null) {
                    int time = args.getInt(0);
                    view.setSeekTo(time);
                }
                break;
            }
            case POLYVVODPLAYER_EVENT_PLAYSPEED: {
                if (args != null) {
                    // JS numbers arrive as doubles and are narrowed to float here, so 1.25 stays
                    // 1.25 but values like 0.1 lose some precision.
                    float speed = (float) args.getDouble(0);
                    view.setPlaySpeed(speed);
                }
                break;
            }
            case POLYVVODPLAYER_EVENT_BITRATE: {
                if (args != null) {
                    int bitRate = args.getInt(0);
                    view.setBitRate(bitRate);
                }
                break;
            }
        }
    }

    @ReactProp(name = "playParams")
    public void setVid(PolyvVideoPlayer view, ReadableMap playParams) {
        try {
            if (!playParams.hasKey("vid"))
                return;
            String vid = playParams.getString("vid");
            String imagePath = playParams.hasKey("imagePath") ? playParams.getString("imagePath") : null;
            String catalogTitle = playParams.hasKey("catalogTitle") ? playParams.getString("catalogTitle") : null;
            boolean isAutoStart = playParams.hasKey("isAutoStart") ? playParams.getBoolean("isAutoStart") : true;

            boolean isMustFromLocal = playParams.hasKey("isMustFromLocal") ? playParams.getBoolean("isMustFromLocal") : false;
            view.play(vid, isAutoStart, imagePath, catalogTitle, isMustFromLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getName() {
        // JS finds this view manager by the name "PolyvVideoPlayManager".
        return MANAGERNAME;
    }
}
