/*
 * Embeds a Polyv video view in a FrameLayout for React Native and forwards its callbacks to
 * JavaScript as named device events, while the public methods let JavaScript load, play, seek and
 * switch modes. In audio mode it keeps an ongoing notification whose buttons come back as
 * broadcasts to a receiver registered in init. Casting runs through the PolyvScreencastManager:
 * browse starts discovery, the UI listener's state 1 fills infos, connect picks an entry by its
 * string form, and onConnect starts playScreen after a delay. Shared state ties these together:
 * fastForwardPos across swipe callbacks, isQiehuanFinsh gating position events, and CatalogChange
 * and catalogTitle feeding the notification. destory undoes what init registered.
 */
package com.milerio.PolyvVod;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.milerio.MainApplication;
import com.milerio.PolyvVod.cast.PolyvIUIUpdateListener;
import com.milerio.PolyvVod.cast.PolyvScreencastManager;
import com.milerio.R;
import com.milerio.utils.PreferenceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.screencast.PolyvScreencastHelper;
import com.easefun.polyvsdk.srt.PolyvSRTItemVO;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnChangeModeListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGetCurrentPositionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Every constructor casts the context to ThemedReactContext, so creating this view with any other
 * Context throws ClassCastException before init runs.
 */
public class PolyvVideoPlayer extends FrameLayout {
    /**
     * The layout views are looked up once in initView. rl_audio with iv_audio shows the blurred
     * cover in audio mode, and rl_content is the dark overlay shown with it.
     */
    private RelativeLayout viewLayout = null;
    private RelativeLayout rl_audio;
    private ImageView iv_audio;
    private RelativeLayout ll_th;
    private ImageView iv_dx;
    private RelativeLayout rl_content;
    /**
     * Taken from iv_dx's drawable. It is started and stopped only while the player is in audio
     * mode, following play, pause and buffering.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Assigned in initView and never replaced. Most public methods dereference it without
     * checking, so they rely on init having completed.
     */
    private PolyvVideoView videoView = null;

    /**
     * Set from JavaScript through setCatalogChange and read only by initRemoteView, which
     * recognises "3", "isNext", "isPre" and "-3" and treats any other value, including the initial
     * empty string, as the default icon pair.
     */
    private String CatalogChange ="";
    /**
     * Stored by play. showAudioMode loads it as the blurred background, so the cover only changes
     * on the next switch into audio mode.
     */
    private String imagePath;
    /**
     * Stored by play and written into the notification title by getRemoteViews and initRemoteView.
     */
    private String catalogTitle;

    /**
     * Holds the delayed cast start posted by onConnect, so that a later connect callback can
     * remove a start that is still pending before posting its own.
     */
    private Runnable runnable;
    /**
     * Besides choosing whether play loads the vid, this flag gates every brightness, volume and
     * seek gesture listener: while it is false those gestures do nothing.
     */
    private boolean isAutoStart;//是否自动播放

    /**
     * Swipe-seek target in milliseconds, shared by both swipe listeners. 0 means no swipe is in
     * progress, the first callback seeds it from the current position, and the end of a gesture
     * resets it to 0; -1 marks a target that went before the start.
     */
    private int fastForwardPos = 0;
    private int brightness;

    /**
     * False from play or a mode change until onPrepared. While false, position callbacks are not
     * forwarded, so JavaScript gets no times from the stream being replaced.
     */
    private boolean isQiehuanFinsh = false;
    private ThemedReactContext reactContext;//当前上下文
    /**
     * Obtained in init before showNotification runs. The fixed notification id 1 is used for every
     * notify and cancel in this view.
     */
    private NotificationManager manager;//状态栏通知管理器
    /**
     * Created lazily by buildNotification and reused afterwards.
     */
    private NotificationCompat.Builder m_builder;
    /**
     * Stays null when showNotification returns early because the channel is disabled. Every later
     * update checks for null and is then skipped.
     */
    private Notification notification;
    //debug 调试用
    private boolean isDebug = false;

    /**
     * Each constructor keeps the React context before init, because init uses it for the system
     * service, the receiver and the preference lookup.
     */
    public PolyvVideoPlayer(Context context) {
        super(context);
        this.reactContext = (ThemedReactContext) context;
        init();
    }

    public PolyvVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.reactContext = (ThemedReactContext) context;
        init();
    }

    public PolyvVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.reactContext = (ThemedReactContext) context;
        init();
    }

    /************************************************************投屏部分*******************************************************************/
    /**
     * 搜索到的投屏设备列表
     */
    private List<LelinkServiceInfo> infos;
    /**
     * 当前选择设备
     */
    private LelinkServiceInfo mSelectInfo;

    /**
     * 开始搜索服务
     */
    public void browse() {
        if(isDebug) {
            Log.e("PolyvVideoPlayer", "开始搜索服务");
        }
        //判断设备是否连接上相同局域网（Wi-Fi）
        String netWorkName = NetworkUtil.getNetWorkName(MainApplication.getAppContext());
        if(isDebug) {
            Log.e("PolyvVideoPlayer", netWorkName);
        }
        PolyvNetworkUtils.getNetWorkType(MainApplication.getAppContext());

        // Both names are treated as "not on Wi-Fi", and JavaScript receives a prompt string
        // instead of discovery starting. Otherwise it gets the Wi-Fi name, and the devices found
        // arrive later through iuiUpdateListener state 1, not from this call.
        if ("网络错误".equals(netWorkName) || "有线网络".equals(netWorkName)) {
            sendEvent("onScreenCase_searchBrowse", "请确保手机和设备连接在同一个WiFi下");
        } else {
            sendEvent("onScreenCase_searchBrowse", "WIFI: " + netWorkName);
            PolyvScreencastManager screencastManager = PolyvScreencastManager.getInstance(MainApplication.getAppContext());

            screencastManager.browse();

        }

    }

    /**
     * Also called from onConnect's delayed runnable once casting is about to begin, so discovery
     * stops after a successful connection.
     */
    public void stopBrowse() {
        PolyvScreencastManager screencastManager = PolyvScreencastManager.getInstance(MainApplication.getAppContext());
        screencastManager.stopBrowse();
    }

    /**
     * 连接设备
     *
     * @param name    设备名称，仅用于日志
     * @param strInfo 设备信息字符串，用于从搜索结果中匹配设备
     */
    public void connect(String name, String strInfo, String serviceInfo, String type) {

        if(isDebug) {
            Log.e("PolyvVideoPlayer", "connect --  name：" + name + " strInfo：" + strInfo);
        }

        // When no entry matches, nothing is connected and the device selected before stays;
        // when several match, the last one wins.
        LelinkServiceInfo chosen = null;
        // infos is the list last stored by the state-1 callback. strInfo is expected to be the
        // "strInfo" value sent in onScreenCase_deviceInfos, which is built from the same toString,
        // so an exact equals match works.
        for (LelinkServiceInfo info : infos) {
            if (info != null) {
                if (strInfo.equals(info.toString())) {
                    chosen = info;
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", info.getName() + " " + info.toString());
                    }
                }

            } else {
                if(isDebug) {
                    Log.e("PolyvVideoPlayer", "lelinkServiceInfo is null");
                }

            }
        }
        if(isDebug) {
            Log.e("PolyvVideoPlayer", "connect --  name：" + name + " strInfo：" + strInfo);
        }

        // Status 1 is emitted as soon as a device is chosen, before the connection completes.
        // Status 2 follows later from onConnect's delayed runnable.
        if (chosen != null) {
            mSelectInfo = chosen;
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt("status", 1);
            writableMap.putString("wifi", mSelectInfo.getName());

            sendEvent("onScreenCase_connectStatus", writableMap);
            if(isDebug) {
                Log.e("PolyvVideoPlayer", "连接设备 --");
            }

            // The outcome is reported asynchronously to iConnectListener.onConnect, which waits
            // 3000 ms and then calls playScreen.
            PolyvScreencastManager.getInstance(MainApplication.getAppContext()).connect(mSelectInfo);
        } else {
            if(isDebug) {
                Log.e("PolyvVideoPlayer", "mSelectInfo is null");
            }

        }

    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // Remote playback is stopped before disconnecting the selected device. Any exception is
        // swallowed, so callers such as the state-12 handler continue with their own cleanup.
        try {
            PolyvScreencastManager.getInstance(MainApplication.getAppContext()).stopPlay();
            PolyvScreencastManager.getInstance(MainApplication.getAppContext()).disConnect(mSelectInfo);
        } catch (Exception e) {
            if(isDebug) {
                Log.e("PolyvVideoPlayer", "断开连接 ++ " + e.getMessage());
            }

        }
    }

    /**
     * 开始投屏
     *
     * @param bitRate
     */
    public void playScreen(int bitRate) {
        if (videoView == null) {
            return;
        }
        // Resolves the stream address for the requested bit rate from the local player's loaded
        // video. The checks below return without any event to JavaScript, with only a debug log.
        String playPath = videoView.getPlayPathWithBitRate(bitRate);
        if(isDebug) {
            Log.e("PolyvVideoPlayer", "videoView.getBitRate():  " + bitRate);
        }

        // Casting is refused while the video view reports screen-capture protection.
        if (videoView.isDisableScreenCAP()) {
            if(isDebug) {
                Log.e("PolyvVideoPlayer", "防录屏状态下不能投屏");
            }

            return;
        }
        if(isDebug) {
            Log.e("PolyvVideoPlayer", "playPath  " + playPath);
        }

        if (TextUtils.isEmpty(playPath)) {
            if(isDebug) {
                Log.e("PolyvVideoPlayer", "获取播放地址失败");
            }

            return;
        }
        List<LelinkServiceInfo> connectInfos = PolyvScreencastManager.getInstance(null).getConnectInfos();

        // At least one connected device is required. A connect that has not finished yet leaves
        // this list empty and the cast is dropped.
        if (connectInfos == null || connectInfos.isEmpty()) {
            if(isDebug) {
                Log.e("PolyvVideoPlayer", "请先连接设备");
            }

            return;
        }
        Video video = videoView.getVideo();
        // Video type 3 is converted by PolyvScreencastHelper before casting; other types cast
        // playPath directly. If the conversion fails, nothing is cast and JS hears a play error (4).
        if (video != null && video.getVideoType() == 3) {
            LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();
            PolyvScreencastHelper.getInstance().transformPlayObject(lelinkPlayerInfo, video, bitRate, playPath,
                    new PolyvScreencastHelper.PolyvCastTransformCallback() {

                        @Override
                        public void onSucceed(Object o, String videoTitle) {
                            // The player info filled in by the transform is cast together with the
                            // original playPath. For other video types the plain path is cast
                            // below.
                            PolyvScreencastManager.getInstance(MainApplication.getAppContext()).playNetMedia(lelinkPlayerInfo, playPath, 102, "");
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            sendEvent("onScreenCase_playStatus", "4");
                        }
                    });
        } else {
            PolyvScreencastManager.getInstance(MainApplication.getAppContext()).playNetMedia(playPath, 102, "");
        }
    }

    /**
     * 播屏投屏相关操作
     *
     * @param status
     * @param time
     */
    public void screencastAction(int status, int time) {

        // Status codes come from JavaScript: 1 pause, 2 resume, 3 seek, 4 volume down, 5 volume
        // up. Any other value does nothing.
        switch (status) {
            case 1:
                PolyvScreencastManager.getInstance(null).pause();
                break;
            case 2:
                PolyvScreencastManager.getInstance(null).resume();
                break;
            case 3:
                try {
                    // time is in milliseconds and is clamped to the local video's duration.
                    // Example: duration 60000 and time 70000 give 59000, and 59000 / 1000 seeks
                    // the remote player to 59 s. Integer division drops the remainder, so 59500
                    // also gives 59.
                    if (time < 0) {
                        time = 0;
                    }
                    if (time >= videoView.getDuration()) {
                        time = videoView.getDuration() - 1000;
                    }
                    PolyvScreencastManager.getInstance(MainApplication.getAppContext()).seekTo(time / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                PolyvScreencastManager.getInstance(MainApplication.getAppContext()).voulumeDown();
                break;
            case 5:
                PolyvScreencastManager.getInstance(MainApplication.getAppContext()).voulumeUp();
                break;
        }
    }

    /**
     * LEBOSDK 连接回调
     */
    private IConnectListener iConnectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo lelinkServiceInfo, int i) {

            if(isDebug) {
                Log.e("PolyvVideoPlayer", "connect success:" + mSelectInfo.getName() + "连接成功");
            }
            // A device with an empty name is ignored, and no cast start is scheduled for it.
            if (TextUtils.isEmpty(lelinkServiceInfo.getName())) {
                return;
            }

            // Any pending start from an earlier connect is removed first, so two quick connections
            // cannot start casting twice.
            removeCallbacks(runnable);

            // After 3000 ms the runnable checks mSelectInfo again. A state 11 or 12 callback in
            // between sets it to null, which cancels the cast.
            postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    if (mSelectInfo == null) {
                        return;
                    }
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "connect success:" + mSelectInfo.getName() + "开始投屏");
                    }

                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putInt("status", 2);
                    sendEvent("onScreenCase_connectStatus", writableMap);
                    //停止搜索
                    stopBrowse();
                    // The cast uses the bit rate the local player is currently at, so the remote
                    // stream matches the quality chosen locally.
                    playScreen(videoView.getBitRate());
                }
            }, 3000);

        }

        // Only logs. Selection cleanup happens through iuiUpdateListener states 11 and 12.
        @Override
        public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int i, int i1) {
            if(isDebug) {
                Log.e("PolyvVideoPlayer", "断开连接 -- ");
            }

        }

    };

    /*************************************************************播放器部分********************************************************************/
    @Override
    public void requestLayout() {
        // After the normal request, posts a pass that measures the children with this view's
        // current width and height as exact sizes and lays them out at its current bounds.
        // onPrepared calls this so the player surface and the audio overlay get a real layout.
        super.requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    private void init() {
        // Inflation must come before initView, which finds its views in the inflated layout.
        // manager must be set before showNotification, which reads it.
        LayoutInflater.from(getContext()).inflate(R.layout.videoplay_rn, this);
        initView();

        manager = (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification();

        // 注册通知栏按钮广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("noti_pre");//上一个
        filter.addAction("noti_pause");//播放/暂停
        filter.addAction("noti_next");//下一个
        filter.addAction("noti_close");//关闭
        // The receiver stays registered until destory unregisters it.
        reactContext.registerReceiver(notiBroadcastReceiver, filter);

        //隐私政策已确认后才注册投屏回调
        if (PreferenceUtils.getPrefString(reactContext, "isPOLICYSHOW", "").equals("true")) {
            PolyvScreencastManager.getInstance(MainApplication.getAppContext()).setUIUpdateListener(iuiUpdateListener);
            PolyvScreencastManager.getInstance(MainApplication.getAppContext()).setActivityConenctListener(iConnectListener);
        }

    }

    private void initView() {
        viewLayout = (RelativeLayout) findViewById(R.id.view_layout);
        rl_audio = (RelativeLayout) findViewById(R.id.rl_audio);
        iv_audio = (ImageView) findViewById(R.id.iv_audio);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        iv_dx = (ImageView) findViewById(R.id.iv_dx);
        // Assumes the image in iv_dx is an AnimationDrawable; any other drawable throws
        // ClassCastException here.
        animationDrawable = (AnimationDrawable) iv_dx.getDrawable();
        // Tapping this area of the audio overlay switches back to video mode.
        findViewById(R.id.ll_th).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVideoMode();
            }
        });
        //播放器
        videoView = (PolyvVideoView) findViewById(R.id.polyv_video_view);
        // Turns off ads, teaser, questions, marquee and auto-continue, and turns on subtitles and
        // preload, which the SRT listeners below depend on.
        videoView.setOpenAd(false);
        videoView.setOpenTeaser(false);
        videoView.setOpenQuestion(false);
        videoView.setOpenSRT(true);
        videoView.setOpenPreload(true, 2);
        videoView.setOpenMarquee(false);
        videoView.setAutoContinue(false);

        //设置手势  快进、音量、亮度
        videoView.setNeedGestureDetector(true);

        //加载监听
        videoView.setOnInfoListener(new IPolyvOnInfoListener2() {
            @Override
            public boolean onInfo(int what, int extra) {
                // 701：开始缓冲
                if (what == 701) {
                    sendEvent("buffer_loading", "true");
                    // In audio mode the animation pauses while buffering, and it restarts only
                    // when buffering ends and the player is actually playing.
                    if (animationDrawable != null && animationDrawable.isRunning() && videoView.getCurrentMode().equals("audio")) {
                        animationDrawable.stop();
                    }
                } else {
                    sendEvent("buffer_loading", "false");
                    if (animationDrawable != null && !animationDrawable.isRunning() && videoView.getCurrentMode().equals("audio") && videoView.isPlaying()) {
                        animationDrawable.start();
                    }
                }
                return true;
            }
        });

        //播放准备完成监听
        videoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {

            @Override
            public void onPrepared() {
                // Refreshes the notification for the mode just prepared: in audio mode it posts
                // the title and icons, and otherwise it cancels the notification.
                initRemoteView();
                //显示音频模式
                if (videoView.getCurrentMode().equals("audio")) {
                    showAudioMode();
                }

                requestLayout();
                // The duration is sent as a decimal string of milliseconds, e.g. "125000".
                sendEvent("OnPreparedListener", videoView.getDuration() + "");

                //模式切换完成
                isQiehuanFinsh = true;
                //判断是否是本地播放
                isLocalPlay();
                //获取切换码率列表
                getBitRateList();

                // Tells JavaScript whether an audio track exists, which is what changeAudioMode
                // needs to have something to switch to.
                if (videoView.getVideo() != null && videoView.getVideo().hasAudioPath()) {
                    sendEvent("hasAudioPath", "true");
                } else {
                    sendEvent("hasAudioPath", "false");
                }
            }
        });

        videoView.setOnPlayPauseListener(new IPolyvOnPlayPauseListener() {

            @Override
            public void onPause() {
                // Along with the JavaScript event, audio mode swaps the notification button to
                // icon_player_bf, reposts id 1 and stops the animation. In video mode only the
                // event is sent.
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("status", "onPause");
                sendEvent("onPlayPauseListener", writableMap);
                if (notification != null && manager != null && videoView.getCurrentMode().equals("audio")) {
                    notification.contentView.setImageViewResource(R.id.iv_zt, R.drawable.icon_player_bf);
                    manager.notify(1, notification);
                    if (animationDrawable != null && animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
            }

            @Override
            public void onPlay() {
                // The mirror of onPause: icon_player_zt is shown and the animation starts, but
                // only in audio mode.
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("status", "onPlay");
                sendEvent("onPlayPauseListener", writableMap);
                if (notification != null && manager != null && videoView.getCurrentMode().equals("audio")) {
                    notification.contentView.setImageViewResource(R.id.iv_zt, R.drawable.icon_player_zt);
                    manager.notify(1, notification);
                    if (animationDrawable != null && !animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }

                }
            }

            @Override
            public void onCompletion() {
                // Only reports completion. The notification icon and the animation keep their last
                // state.
                WritableMap map = Arguments.createMap();
                map.putString("status", "onCompletion");
                sendEvent("onPlayPauseListener", map);
            }
        });


        /**
         * 字幕监听器
         */
        videoView.setOnVideoSRTPreparedListener(new IPolyvOnVideoSRTPreparedListener() {
            @Override
            public void onVideoSRTPrepared() {
                // Sends the list of subtitle keys once the SRT data is ready, so JavaScript can
                // offer them to setSubTitle.
                getSubTitle();
            }
        });

        videoView.setOnVideoSRTListener(new IPolyvOnVideoSRTListener() {
            @Override
            public void onVideoSRT(List<PolyvSRTItemVO> srtList) {
                // Fires with the currently visible subtitle items. An empty or null list is
                // reported as type -1 to clear the display.
                handlerSubTitle(srtList);
            }
        });

        videoView.setOnChangeModeListener(new IPolyvOnChangeModeListener() {
            @Override
            public void onChangeMode(String mode) {
                // The mode change shows or hides the overlay, but isQiehuanFinsh stays false until
                // onPrepared fires for the new mode.
                if (mode.equals("audio")) {
                    showAudioMode();
                    sendEvent("setOnChangeModeListener", "audio");
                } else {
                    hideAudioMode();
                    sendEvent("setOnChangeModeListener", "video");
                }
            }
        });

        videoView.setOnVideoStatusListener(new IPolyvOnVideoStatusListener() {
            @Override
            public void onStatus(int status) {
            }
        });

        videoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
            @Override
            public boolean onVideoPlayError(int errorCode) {
                // The SDK code is turned into a message and appended. For example, code 5 becomes
                // "<message for 5>(error code 5)". Returning true marks the error as handled here.
                String message = PolyvErrorMessageUtils.getPlayErrorMessage(errorCode) + "(error code " + errorCode + ")";
                sendEvent("onVideoPlayErrorListener", message);
                return true;
            }
        });

        videoView.setOnGetCurrentPositionListener(new IPolyvOnGetCurrentPositionListener() {
            @Override
            public void onGet(String vid, int position) {
                // Skipped while a load or mode switch is in progress. position is in milliseconds
                // and is sent both raw and formatted.
                if (videoView != null && isQiehuanFinsh) {
                    //获取视频的总时间
                    int totalTime = videoView.getDuration();
                    String currentTimeText = PolyvTimeUtils.generateTime(position);
                    String totalTimeText = PolyvTimeUtils.generateTime(totalTime);
                    //刷新当前播放时间
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putInt("totalTime", totalTime);
                    writableMap.putInt("currentTime", position);
                    writableMap.putString("curTimeText", currentTimeText);
                    writableMap.putString("totalTimeText", totalTimeText);
                    sendEvent("onResetTime", writableMap);
                }
            }
        });

        // Taps are only reported. Play, pause and control visibility are left to JavaScript.
        videoView.setOnGestureDoubleClickListener(new IPolyvOnGestureDoubleClickListener() {
            @Override
            public void callback() {
                sendEvent("GestureClickListener", "doubleClick");

            }
        });

        videoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
            @Override
            public void callback(boolean left, boolean right) {
                sendEvent("GestureClickListener", "singleClick");

            }
        });

        videoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {// 亮度减
            @Override
            public void callback(boolean left, boolean right) {
                if (!isAutoStart) {
                    return;
                }
                // Brightness moves in steps of 5 within 0..100. Example: 3 - 5 = -2 is clamped to
                // 0, and that value is applied and sent.
                int showBrightness = videoView.getBrightness(reactContext.getCurrentActivity()) - 5;
                int newBrightness = showBrightness < 0 ? 0 : showBrightness;
                videoView.setBrightness(reactContext.getCurrentActivity(), newBrightness);
                sendEvent("OnGestureLeft", newBrightness + "");
            }
        });

        videoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener() {// 亮度加
            @Override
            public void callback(boolean left, boolean right) {
                if (!isAutoStart) {
                    return;
                }
                // Example: 98 + 5 = 103 is clamped to 100.
                int showBrightness = videoView.getBrightness(reactContext.getCurrentActivity()) + 5;
                int newBrightness = showBrightness > 100 ? 100 : showBrightness;
                videoView.setBrightness(reactContext.getCurrentActivity(), newBrightness);
                sendEvent("OnGestureLeft", newBrightness + "");
            }
        });

        videoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {// 音量减
            @Override
            public void callback(boolean left, boolean right) {
                if (!isAutoStart) {
                    return;
                }
                // Volume moves in steps of 10 within 0..100. Example: 5 - 10 = -5 is clamped to 0.
                int showVolume = videoView.getVolume() - 10;
                int newVolume = showVolume < 0 ?0: showVolume;
                videoView.setVolume(newVolume);
                sendEvent("OnGestureRight", newVolume + "");
            }
        });
        videoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {// 音量加
            @Override
            public void callback(boolean left, boolean right) {
                if (!isAutoStart) {
                    return;
                }
                int showVolume = videoView.getVolume() + 10;
                // Example: 95 + 10 = 105 is clamped to 100.
                int newVolume = showVolume > 100 ? 100 : showVolume;
                videoView.setVolume(newVolume);
                sendEvent("OnGestureRight", newVolume + "");
            }
        });

        videoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {// 快退
            @Override
            public void callback(boolean isStart, int srcollPosition, boolean isSrcoll) {
                if (!isAutoStart) {
                    return;
                }
                // The first callback of a gesture seeds the target from the real position. Later
                // callbacks keep accumulating from the stored value.
                if (fastForwardPos == 0) {
                    fastForwardPos = videoView.getCurrentPosition();
                }
                // isSrcoll marks the end of the gesture: the stored target is applied once and
                // then reset to 0 for the next gesture.
                if (isSrcoll) {// 手势结束时执行跳转
                    if (fastForwardPos < 0) {
                        fastForwardPos = 0;
                    }
                    videoView.seekTo(fastForwardPos);
                    // A finished video is restarted from the new position, since seeking alone
                    // would leave it in the completed state.
                    if (videoView.isCompletedState()) {
                        videoView.start();
                    }
                    fastForwardPos = 0;
                } else {
                    // srcollPosition is taken as seconds. Example: target 30000 and srcollPosition
                    // 5 give 25000. A result of 0 or less is stored as -1 rather than 0, because 0
                    // would make the next callback reseed from the current position.
                    fastForwardPos = fastForwardPos - srcollPosition * 1000;
                    if (fastForwardPos <= 0) {
                        fastForwardPos = -1;
                    }
                    WritableMap writeMap = Arguments.createMap();
                    int totalTime = videoView.getDuration();
                    // The preview clamps -1 to 0 and caps at the duration only for display. The
                    // stored target is left unchanged.
                    int presentTime = fastForwardPos >= 0 ? fastForwardPos : 0;
                    presentTime = presentTime > totalTime ? totalTime : presentTime;
                    String curTimeText = PolyvTimeUtils.generateTime(presentTime);
                    String totalText = PolyvTimeUtils.generateTime(totalTime);
                    writeMap.putString("curTimeText", curTimeText);
                    writeMap.putString("totalTimeText", totalText);

                    sendEvent("OnGestureSwipe", writeMap);
                }
            }
        });

        videoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {// 快进
            @Override
            public void callback(boolean isStart, int srcollPosition, boolean isSrcoll) {
                if (!isAutoStart) {
                    return;
                }
                if (fastForwardPos == 0) {
                    fastForwardPos = videoView.getCurrentPosition();
                }
                if (isSrcoll) {// 手势结束时执行跳转
                    // The target is capped at the duration before seeking.
                    if (fastForwardPos > videoView.getDuration()) {
                        fastForwardPos = videoView.getDuration();
                    }
                    // A video that is not finished just seeks. A finished one seeks and restarts
                    // only when the target is before the end, so swiping fully right on a finished
                    // video does nothing.
                    if (!videoView.isCompletedState()) {
                        videoView.seekTo(fastForwardPos);
                    } else {
                        if (videoView.isCompletedState() && (fastForwardPos != videoView.getDuration())) {
                            videoView.seekTo(fastForwardPos);
                            videoView.start();
                        }
                    }
                    fastForwardPos = 0;
                } else {
                    // Example: target 50000 and srcollPosition 3 give 53000, which is capped to a
                    // duration of 52000.
                    fastForwardPos = fastForwardPos + srcollPosition * 1000;
                    if (fastForwardPos > videoView.getDuration()) {
                        fastForwardPos = videoView.getDuration();
                    }
                    WritableMap writeMap = Arguments.createMap();
                    int totalTime = videoView.getDuration();
                    int presentTime = fastForwardPos >= 0 ? fastForwardPos : 0;
                    presentTime = presentTime > totalTime ? totalTime : presentTime;
                    String curTimeText = PolyvTimeUtils.generateTime(presentTime);
                    String totalText = PolyvTimeUtils.generateTime(totalTime);
                    writeMap.putString("curTimeText", curTimeText);
                    writeMap.putString("totalTimeText", totalText);

                    sendEvent("OnGestureSwipe", writeMap);
                }
            }
        });
    }


    /**
     * 显示音频模式
     */
    private void showAudioMode() {
        // Shows the cover layer and a black overlay at alpha 55 of 255, which dims the blurred
        // image behind the audio controls. The animation is not started here; onPlay and onInfo
        // start it.
        rl_audio.setVisibility(View.VISIBLE);
        rl_content.setVisibility(View.VISIBLE);
        rl_content.setBackgroundColor(Color.parseColor("#000000"));
        rl_content.getBackground().setAlpha(55); //设置透明度

        // Loads imagePath with a blur of radius 25 followed by a center crop into iv_audio.
        Glide.with(reactContext)
                .load(imagePath)
                .bitmapTransform(new BlurTransformation(reactContext, 25), new CenterCrop(reactContext))// 模糊半径25
                .into(iv_audio);

    }

    /**
     * 隐藏音频模式
     */
    private void hideAudioMode() {
        // Stops the animation and restores full overlay alpha before both layers are hidden, so a
        // later showAudioMode starts from a known state.
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }

        rl_content.setBackgroundColor(Color.parseColor("#000000"));
        rl_content.getBackground().setAlpha(255); //设置透明度
        rl_audio.setVisibility(View.GONE);
        rl_content.setVisibility(View.GONE);

    }

    /**
     * 切换音频模式
     */
    public void changeAudioMode() {
        // Does nothing if the player is already in audio mode. Otherwise it suspends position
        // events until onPrepared and shows loading right away. The overlay appears when
        // onChangeMode reports "audio".
        if (videoView != null && !"audio".equals(videoView.getCurrentMode())) {
            isQiehuanFinsh = false;
            videoView.changeMode("audio");
            sendEvent("buffer_loading", "true");//先加载loading
        }
    }

    /**
     * 切换视频模式
     */
    public void changeVideoMode() {
        // Unlike changeAudioMode, this hides the overlay immediately instead of waiting for
        // onChangeMode. It is also reached from the ll_th tap and the notification close button.
        if (videoView != null && !"video".equals(videoView.getCurrentMode())) {
            isQiehuanFinsh = false;
            hideAudioMode();
            videoView.changeMode("video");
            sendEvent("buffer_loading", "true");//先加载loading
        }

    }

    /*
     *播放或暂停
     * */
    public void pauseOrStart() {
        // Toggles based on the player's current state. Notification icons and JavaScript follow
        // through the play/pause listener.
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    /*
     * 播放前台主动停止事件（切换播放器的时候）
     * */
    public void stopPlay() {
        // Only emits an onStop status to JavaScript. The video keeps its state; stopPlay1 is the
        // method that stops playback.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("status", "onStop");
        sendEvent("onPlayPauseListener", writableMap);

    }


    /*
     * 播放后台主动释放事件（组件界面销毁的时候）
     * */
    public void stopPlay1() {
        // Stops playback without sending any event.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /*
     *字幕切换
     * */
    public void setSubTitle(String subTitle) {
        try {
            // subTitle should be one of the keys sent in videoSubTitles "allSubTitle". Failures
            // are printed and not reported to JavaScript.
            videoView.changeSRT(subTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*拖动
     * */
    public void setSeekTo(int time) {
        // time is in milliseconds, clamped to [0, duration - 1000]. Example: duration 120000 and
        // time 130000 give 119000.
        if (time < 0) {
            time = 0;
        }
        try {
            if (time >= videoView.getDuration()) {
                time = videoView.getDuration() - 1000;
            }
            // A finished video is seeked and restarted; otherwise seeking keeps the current play
            // or pause state.
            if (!videoView.isCompletedState()) {
                videoView.seekTo(time);
            } else {
                if (videoView.isCompletedState()) {
                    videoView.seekTo(time);
                    videoView.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *设置播放倍数
     * */
    public void setPlaySpeed(float value) {
        try {
            videoView.setSpeed(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *设置播放码率
     * */
    public void setBitRate(int num) {
        try {
            // num should be one of the "value" numbers sent in the videoBitRates event.
            videoView.switchLevel(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *播放视频Vid
     * */
    public void play(String vid, boolean isAutoStart, String imagePath, String catalogTitle, boolean isLocal) {
        // The arguments are stored before anything else, because showAudioMode and initRemoteView
        // read them later in this load.
        this.isAutoStart = isAutoStart;
        this.imagePath = imagePath;
        this.catalogTitle = catalogTitle;
        //设置状态栏
        showStatusbar();

        // The current stream is stopped and position events are gated before the new vid is set,
        // so no events from the old video mix with the new one.
        videoView.stopPlayback();
        isQiehuanFinsh = false;
        hideAudioMode();
        // Refreshes the notification title using the mode left over from the previous video.
        // onPrepared refreshes it again for the new one.
        initRemoteView();
        // Only an auto-start call loads the vid, and setVid(vid, true) is used for local playback.
        // Without auto-start nothing is loaded, JavaScript is shown loading, and gestures stay
        // disabled.
        if (isAutoStart) {
            if (isLocal) {
                videoView.setVid(vid, true);
            } else {
                videoView.setVid(vid);
            }
            // Fullscreen and keep-screen-on are applied only when a video is actually loaded; the
            // earlier showStatusbar reset covers the other case.
            hideStatusbar();
        } else {
            sendEvent("buffer_loading", "true");
        }

    }

    public void onclickAdvert(String courseId, String userId, String token, String url) {
        Map<String, String> header = new HashMap<>();
        header.put("courseId", courseId);//课程ID
        header.put("accountId", userId);//用户ID
    }

    /*
     * 初始化通知栏
     * */
    private void initRemoteView() {
        // The notification exists on screen only in audio mode. Every refresh in video mode
        // cancels id 1.
        if (videoView.getCurrentMode().equals("audio")) {
            if (manager != null && notification != null) {
                RemoteViews contentView = notification.contentView;
                contentView.setTextViewText(R.id.tv_pn_title, catalogTitle);//当前标题
                // The playing-state icon is set here because refreshes happen on prepare and load,
                // before onPause or onPlay adjust it.
                contentView.setImageViewResource(R.id.iv_zt, R.drawable.icon_player_zt);
                // Icon pairs by value: "3" gives pre with next_b, "isNext" gives pre_h with
                // next_b, "isPre" gives pre with next, "-3" gives pre_h with next, and anything
                // else gives pre with next. Example: "isNext" dims nothing on next but uses pre_h
                // for previous.
                if (CatalogChange != null && CatalogChange.equals("3")) {
                    contentView.setImageViewResource(R.id.iv_next, R.drawable.icon_player_next_b);
                    contentView.setImageViewResource(R.id.iv_pre, R.drawable.icon_player_pre);
                } else if (CatalogChange != null && CatalogChange.equals("isNext")) {
                    contentView.setImageViewResource(R.id.iv_pre, R.drawable.icon_player_pre_h);
                    contentView.setImageViewResource(R.id.iv_next, R.drawable.icon_player_next_b);
                } else if (CatalogChange != null && CatalogChange.equals("isPre")) {
                    contentView.setImageViewResource(R.id.iv_pre, R.drawable.icon_player_pre);
                    contentView.setImageViewResource(R.id.iv_next, R.drawable.icon_player_next);
                } else if (CatalogChange != null && CatalogChange.equals("-3")) {
                    contentView.setImageViewResource(R.id.iv_pre, R.drawable.icon_player_pre_h);
                    contentView.setImageViewResource(R.id.iv_next, R.drawable.icon_player_next);
                } else {
                    contentView.setImageViewResource(R.id.iv_pre, R.drawable.icon_player_pre);
                    contentView.setImageViewResource(R.id.iv_next, R.drawable.icon_player_next);
                }

                manager.notify(1, notification);//刷新通知栏
            }
        } else {
            if (manager != null) {
                manager.cancel(1);
            }
        }

    }

    /**
     * Takes effect only at the next initRemoteView, i.e. on the next play or onPrepared, not
     * immediately.
     */
    public void setCatalogChange(String catalogChange) {
        this.CatalogChange = catalogChange;
    }

    /**
     * 判断是否是本地播放
     */
    private void isLocalPlay() {
        // Sent as a boolean event, unlike most events here, which carry strings or maps.
        if (videoView.isLocalPlay()) {
            sendEvent("isLocalPlay", true);

        } else {
            sendEvent("isLocalPlay", false);

        }
    }

    /**
     * 获取切换码率列表
     * 子线程中请求，否则阻塞主线程的运行。
     */

    private void getBitRateList() {
        // Runs on a new thread. The video and its bit rate list are read there, and any exception
        // is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoView == null || videoView.getVideo() == null) {
                        return;
                    }
                    int currentBitrate = videoView.getBitRate();
                    String currentBitrateText = PolyvBitRate.getBitRateName(currentBitrate);


                    WritableMap currentBitRate = Arguments.createMap();
                    currentBitRate.putString("name", currentBitrateText);
                    currentBitRate.putInt("value", currentBitrate);

                    WritableArray bitRatesArray = Arguments.createArray();
                    // Builds the selectable list from the video's getDfNum, mapping each entry to
                    // a name and number pair.
                    List<PolyvBitRate> bitrates = PolyvBitRate.getBitRateList(videoView.getVideo().getDfNum());
                    for (PolyvBitRate bitrate : bitrates) {
                        String bitRateText = PolyvBitRate.getBitRateName(bitrate.getNum());
                        int bitRateNum = bitrate.getNum();

                        WritableMap map = Arguments.createMap();
                        map.putString("name", bitRateText);
                        map.putInt("value", bitRateNum);
                        bitRatesArray.pushMap(map);
                    }
                    // Both events are sent only for online playback; for local playback JavaScript
                    // receives no bit rate data.
                    if (!videoView.isLocalPlay()) {
                        //给RN端发消息
                        sendEvent("videoBitRates", bitRatesArray);
                        sendEvent("currentBitRate", currentBitRate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /*
     * 获取字幕的内容
     * */
    public void getSubTitle() {
        try {
            // Sends the subtitle keys plus the current key. A missing video or an empty map sends
            // nothing, so JavaScript keeps its previous list.
            if (videoView != null && videoView.getVideo() != null) {
                Map<String, String> subTitlesItems = videoView.getVideo().getVideoSRT();
                if (subTitlesItems != null && subTitlesItems.size() != 0) {
                    WritableArray writableArray = Arguments.createArray();
                    for (Map.Entry<String, String> stringStringEntry : subTitlesItems.entrySet()) {
                        writableArray.pushString(stringStringEntry.getKey());
                    }

                    WritableMap subTitleMap = Arguments.createMap();
                    subTitleMap.putArray("allSubTitle", writableArray);
                    subTitleMap.putString("currentSubTitle", videoView.getCurrSRTKey());
                    sendEvent("videoSubTitles", subTitleMap);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * 字幕监听配置显示
     * */
    private void handlerSubTitle(List<PolyvSRTItemVO> srtList) {
        if (srtList != null && srtList.size() > 0) {
            WritableMap map = Arguments.createMap();
            StringBuffer buffer = new StringBuffer("");
            int size = srtList.size();
            // Only the last item of the list is shown. Its lines are cleaned and joined with
            // newlines into "content".
            PolyvSRTItemVO polyvSRTItemVO = srtList.get(size - 1);
            ArrayList<String> str = polyvSRTItemVO.getSubLists();
            // Type 1 when any line contains "※", type 2 otherwise. The empty-list branch below
            // sends type -1 with empty content.
            boolean isTip = srtType(str);
            String serialString = getStringST(str);
            if (!TextUtils.isEmpty(buffer.toString())) {
                buffer.append("\n");
            }
            buffer.append(serialString);
            map.putInt("type", isTip ? 1 : 2);
            map.putString("content", buffer.toString());
            sendEvent("nowSubTitle", map);
        } else {
            WritableMap map = Arguments.createMap();
            map.putInt("type", -1);
            map.putString("content", "");
            sendEvent("nowSubTitle", map);
        }
    }

    /**
     * 创建或更新通知栏
     * channelID：Android 8.0 之后用于区分通知渠道的
     */
    private NotificationCompat.Builder buildNotification(String channelID) {
        // The builder is created once and reused, so channelID only matters on the first call. It
        // is ongoing, not auto-cancelled, and alerts only once per notify.
        if (m_builder == null) {
            m_builder = new NotificationCompat.Builder(reactContext, channelID);
            m_builder.setAutoCancel(false).setPriority(Notification.PRIORITY_DEFAULT).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setOnlyAlertOnce(true).setOngoing(true);//常驻通知
        }
        return m_builder;
    }

    /*
     * 发送常驻通知栏
     * */
    private void showNotification() {
        //判断是否能发送通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the "milerioAudio" channel exists but is disabled, the settings screen is opened
            // and notification is never built. Every later notify is then skipped by the null
            // checks. A channel that does not exist yet does not stop the build.
            NotificationChannel channel = manager.getNotificationChannel("milerioAudio");
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {//判断通道是否开启
                //未打开通知
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);

                // Opens this app's settings page for the disabled channel and shows a toast,
                // instead of building the notification.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, reactContext.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());

                reactContext.startActivity(intent);
                Toast.makeText(reactContext, "请手动将通知打开", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //点击通知栏，跳转到原APP
        Intent intent = reactContext.getPackageManager().getLaunchIntentForPackage("com.milerio");
        // Tapping the notification launches the package's start activity. FLAG_UPDATE_CURRENT
        // keeps a single PendingIntent for request code 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(reactContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is only built here. It is first posted by initRemoteView in audio mode.
        notification = buildNotification("milerioAudio").setContent(getRemoteViews()).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())//设置通知栏显示时间
                .build();
        //根据通知栏背景色适配字体颜色
        initColor();
    }

    /**
     * 通知栏标题字体颜色跟随系统通知栏背景色变化
     */
    private void initColor() {
        // Only the title colour is adapted to the system's notification text colour; the button
        // images are left unchanged.
        NotificationColor notificationColor = NotificationColor.AutomationUse(reactContext).byAutomation();//获取系统通知栏标题字体颜色
        RemoteViews rvc = notification.contentView;
        if (rvc != null) {

            rvc.setTextColor(R.id.tv_pn_title, notificationColor.getTitlecolor());
        }
    }

    /**
     * 通知栏按钮自定义
     */
    private RemoteViews getRemoteViews() {
        //布局
        RemoteViews remoteViews = new RemoteViews(reactContext.getPackageName(), R.layout.player_notification);
        //按钮点击事件广播接受者意图

        Intent intent_pre = new Intent("noti_pre");//上一个
        // Each button sends a broadcast with its own action and request code (2 to 5), so the four
        // PendingIntents stay distinct. The actions match the filter registered in init.
        PendingIntent intent_jd_pre = PendingIntent.getBroadcast(reactContext, 2, intent_pre, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_pre, intent_jd_pre);//点击通知栏上一个按钮事件

        Intent intent_pause = new Intent("noti_pause");//播放/暂停
        PendingIntent intent_jd_pause = PendingIntent.getBroadcast(reactContext, 3, intent_pause, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_zt, intent_jd_pause);//点击通知栏播放/暂停按钮事件

        Intent intent_next = new Intent("noti_next");//下一个
        PendingIntent intent_jd_next = PendingIntent.getBroadcast(reactContext, 4, intent_next, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_next, intent_jd_next);//点击通知栏下一个按钮事件

        Intent intent_colse = new Intent("noti_close");//关闭
        PendingIntent intent_jd_close = PendingIntent.getBroadcast(reactContext, 5, intent_colse, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_close, intent_jd_close);//点击通知栏关闭按钮事件
        //初始化事件
        //当前标题
        remoteViews.setTextViewText(R.id.tv_pn_title, catalogTitle);
        // Initial state shows the play icon icon_player_bf. initRemoteView replaces these icons on
        // each refresh in audio mode.
        remoteViews.setImageViewResource(R.id.iv_pre, R.drawable.icon_player_pre);
        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.icon_player_next);
        remoteViews.setImageViewResource(R.id.iv_zt, R.drawable.icon_player_bf);

        return remoteViews;
    }

    //通知栏监听广播
    private BroadcastReceiver notiBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Previous, play/pause and next are only forwarded to JavaScript, which decides what
            // to play.
            if (intent == null) {
                return;
            } else {
                String action = intent.getAction();
                if (action.equals("noti_pre")) {
                    sendEvent("onNotiBroadcastReceiver", "noti_pre");
                } else if (action.equals("noti_pause")) {
                    sendEvent("onNotiBroadcastReceiver", "noti_pause");
                } else if (action.equals("noti_next")) {
                    sendEvent("onNotiBroadcastReceiver", "noti_next");
                } else if (action.equals("noti_close")) {
                    // Close removes the notification and switches the player to video mode, which
                    // hides the overlay. Staying in video mode keeps later refreshes from posting
                    // the notification again.
                    if (manager != null) {
                        manager.cancel(1);
                    }
                    changeVideoMode();//切换视频模式
                    sendEvent("onNotiBroadcastReceiver", "noti_close");
                }

            }

        }
    };

    /**
     * All four overloads emit through the global RCTDeviceEventEmitter, so events carry no view id
     * and any listener for the name receives them.
     */
    private void sendEvent(String eventName, String value) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, value);
    }

    private void sendEvent(String eventName, WritableArray array) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, array);
    }

    private void sendEvent(String eventName, WritableMap array) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, array);
    }

    private void sendEvent(String eventName, Boolean value) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, value);
    }

    /**
     * 隐藏状态栏
     */
    private void hideStatusbar() {
        // Both status-bar methods do nothing without a current activity and window. Hiding also
        // sets keep-screen-on, and showing clears it.
        if (reactContext != null && reactContext.getCurrentActivity() != null && reactContext.getCurrentActivity().getWindow() != null) {
            reactContext.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            reactContext.getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 显示状态栏
     */
    private void showStatusbar() {
        if (reactContext != null && reactContext.getCurrentActivity() != null && reactContext.getCurrentActivity().getWindow() != null) {
            reactContext.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            reactContext.getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        }
    }


    /*---------------------------------------------------立即销毁本页资源 对应RN上的component销毁 -------------------------------------------------------------------*/
    public void destory() {
        // Each cleanup step has its own try so that a failure, such as the receiver already being
        // unregistered, does not skip the later steps.
        if (notiBroadcastReceiver != null) {
            try {
                reactContext.unregisterReceiver(notiBroadcastReceiver);
            } catch (Exception e) {
            }
        }
        //清除通知栏
        if (manager != null) {
            try {
                manager.cancel(1);
            } catch (Exception e) {
            }
        }
        if (videoView != null) {
            try {
                // Brightness is set through the video view before destroy, while the view and the
                // activity are still reachable.
                videoView.setBrightness(reactContext.getCurrentActivity(), -1);
                videoView.destroy();
            } catch (Exception e) {
            }

        }
    }




    /*
     * 字幕类型 判断
     * */
    private boolean srtType(ArrayList<String> strs) {
        // Returns true as soon as a non-null line contains "※". An empty list returns false.
        boolean isTurn = false;
        for (String str : strs) {
            if (str != null && str.contains("※")) {
                isTurn = true;
                break;
            } else {
                isTurn = false;
            }
        }
        return isTurn;
    }

    /*
     * 字幕内容处理（去掉{\an/d{1-9}}）
     * */
    public String getStringST(ArrayList<String> strs) {
        // Each line goes through replaceAll and the results are joined with "\n". Example: ["a",
        // "b"] gives "a\nb".
        StringBuffer buffer = new StringBuffer("");
        for (String str : strs) {
            if (str != null) {
                str = str.replaceAll("\\{\\\\an[/d{1-9}]\\}", "");
            }
            if (!TextUtils.isEmpty(buffer.toString())) {
                buffer.append("\n");
            }
            buffer.append(str);
        }
        return buffer.toString();
    }

    /**
     * 投屏状态回调
     */
    private PolyvIUIUpdateListener iuiUpdateListener = new PolyvIUIUpdateListener() {

        @Override
        public void onUpdateText(String text) {
        }

        // Translates manager states into JavaScript events. The play-status codes sent are 20→"1",
        // 21→"2", 22→"5", 23→"3" and 26→"4", or "6" when the text contains "无响应".
        @Override
        public void onUpdateState(int state, Object text) {
            if(isDebug) {
                Log.e("PolyvVideoPlayer", "state: " + state + " text: " + text);
            }

            switch (state) {
                case 1:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "搜索成功");
                    }

                    // Replaces the list that connect searches. When it is empty no event is sent,
                    // so JavaScript keeps the previous device list.
                    infos = PolyvScreencastManager.getInstance(MainApplication.getAppContext()).getInfos();
                    if (infos.size() > 0) {
                        WritableArray writableArray = Arguments.createArray();
                        for (LelinkServiceInfo lelinkServiceInfo : infos) {
                            if(isDebug) {
                                Log.e("PolyvVideoPlayer: ", lelinkServiceInfo.toString() + " __");
                            }

                            // Null entries are skipped. Each entry sends its name plus its
                            // toString, which connect later matches exactly.
                            if (lelinkServiceInfo != null) {
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putString("name", lelinkServiceInfo.getName());
                                writableMap.putString("strInfo", lelinkServiceInfo.toString());
                                writableArray.pushMap(writableMap);
                                if(isDebug) {
                                    Log.e("PolyvVideoPlayer: ", lelinkServiceInfo.getName() + " " + lelinkServiceInfo.toString());
                                }

                            }
                        }
                        sendEvent("onScreenCase_deviceInfos", writableArray);
                    }
                    break;
                case 2:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "Auth错误");
                    }

                    break;
                case 11:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "断开连接成功：" + text);
                    }

                    // Clearing the selection also makes a pending onConnect runnable return
                    // without casting.
                    mSelectInfo = null;
                    break;
                case 12:
                    // A String text containing "等待" is ignored. Any other state-12 text
                    // disconnects and clears the selection.
                    if (text instanceof String) {
                        if (((String) text).contains("等待")) {
                            return;
                        }
                    }

                    disConnect();
                    mSelectInfo = null;
                    break;
                case 20:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "开始播放");
                    }

                    sendEvent("onScreenCase_playStatus", "1");
                    break;
                case 21:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "暂停播放");
                    }

                    sendEvent("onScreenCase_playStatus", "2");
                    break;
                case 22:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "播放完成");
                    }

                    sendEvent("onScreenCase_playStatus", "5");
                    break;
                case 23:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "播放结束");
                    }

                    sendEvent("onScreenCase_playStatus", "3");
                    break;
                case 24:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "seek完成");
                    }

                    break;
                case 25:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "callback position update:" + text);
                    }

                    // text must be a long[] of two seconds values, [total, current]. Example:
                    // [600, 30] becomes 600000 and 30000 ms. The int casts hold up to 2147483647
                    // ms.
                    long[] textArrays = ((long[]) text);
                    // long[] 长度为2，[0]为总时间，[1]为当前进度（秒）
                    long totalTime = textArrays[0] * 1000;
                    long curentTime = textArrays[1] * 1000;
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "PolyvToastUtil 总长度：" + totalTime + " 当前进度:" + curentTime);
                    }

                    String currentTimeText = PolyvTimeUtils.generateTime(curentTime);
                    String totalTimeText = PolyvTimeUtils.generateTime(totalTime);
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putInt("totalTime_screencase", (int) totalTime);
                    writableMap.putInt("currentTime_screencase", (int) curentTime);
                    writableMap.putString("curTimeText_screencase", currentTimeText);
                    writableMap.putString("totalTimeText_screencase", totalTimeText);

                    sendEvent("onResetTime_screenCase", writableMap);
                    break;
                case 26:
                    // A String text containing "无响应" is reported as "6" and stops there. Every
                    // other state-26 callback is reported as "4".
                    if (text instanceof String && ((String) text).contains("无响应")) {
                        sendEvent("onScreenCase_playStatus", "6");
                        return;
                    }
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "播放错误");
                    }

                    sendEvent("onScreenCase_playStatus", "4");
                    break;
                case 27:
                    if(isDebug) {
                        Log.e("PolyvVideoPlayer", "开始加载");
                    }

                    break;

            }
        }
    };
}
