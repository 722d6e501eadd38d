// Plain stand-in for the Polyv player view (a renderer: it decodes and shows nothing). It keeps a
// player's state and calls the listeners where a player would: setVid loads the video's
// information (see PolyvSDKUtil) and prepares it, playing from the downloaded file when there is
// one; it then plays, ticking the position each second by the speed, with the subtitle cues of
// that moment, and completes at the duration; pause, seek, bit rate, speed, subtitle and
// audio/video mode act on that state. Touches on it are the player's gestures: taps, vertical
// drags on the left (brightness) or right (volume) half, horizontal swipes (seek).
package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.srt.PolyvSRTItemVO;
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
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Nothing is decoded or played here. The position is a counter that a main-thread Handler advances
 * once a second. Each setVid loads on a background thread, and its result is applied on the main
 * thread only if no later setVid or stopPlayback has bumped mLoad in the meantime.
 */
public class PolyvVideoView extends PolyvVideoViewListenerEvent {
    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, PLAYING = 3, PAUSED = 4, COMPLETED = 5;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IPolyvOnPlayPauseListener mPlayPauseListener;
    private IPolyvOnVideoSRTPreparedListener mSRTPreparedListener;
    private IPolyvOnVideoSRTListener mSRTListener;
    private IPolyvOnChangeModeListener mChangeModeListener;
    private IPolyvOnVideoStatusListener mStatusListener;
    private IPolyvOnVideoPlayErrorListener2 mErrorListener;
    private IPolyvOnGetCurrentPositionListener mPositionListener;
    private IPolyvOnGestureClickListener mClickListener;
    private IPolyvOnGestureDoubleClickListener mDoubleClickListener;
    private IPolyvOnGestureLeftUpListener mLeftUpListener;
    private IPolyvOnGestureLeftDownListener mLeftDownListener;
    private IPolyvOnGestureRightUpListener mRightUpListener;
    private IPolyvOnGestureRightDownListener mRightDownListener;
    private IPolyvOnGestureSwipeLeftListener mSwipeLeftListener;
    private IPolyvOnGestureSwipeRightListener mSwipeRightListener;
    private GestureDetector mGestureDetector;
    private int mState = IDLE;
    private int mLoad;
    private String mVid;
    private Video mVideo;
    private boolean mLocalPlay;
    private int mBitRate;
    private int mPosition;
    private float mSpeed = 1f;
    private String mMode = "video";
    private String mSRTKey;
    private List<PolyvSRTItemVO> mSRTItems = new ArrayList<>();
    private int mBrightness = -1;
    private int mVolume = -1;
    private int mSwipe;

    /**
     * This is a simulated clock, not a media clock. Each tick adds 1000 ms times the speed, so at
     * speed 1.5 the position goes 0, 1500, 3000, and it is clamped to the duration, where
     * completion stops the loop.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState != PLAYING) return;
            mPosition = Math.min(getDuration(), mPosition + (int) (1000 * mSpeed));
            if (mPositionListener != null) mPositionListener.onGet(mVid, mPosition);
            if (mSRTListener != null) {
                List<PolyvSRTItemVO> showing = new ArrayList<>();
                for (PolyvSRTItemVO item : mSRTItems) {
                    if (item.getStartTime() <= mPosition && mPosition < item.getEndTime()) showing.add(item);
                }
                mSRTListener.onVideoSRT(showing);
            }
            if (mPosition >= getDuration()) {
                mState = COMPLETED;
                if (mPlayPauseListener != null) mPlayPauseListener.onCompletion();
                return;
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    public PolyvVideoView(Context context) {
        this(context, null);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Settings the stand-in has nothing to do with.
    public void setOpenAd(boolean open) { }
    public void setOpenTeaser(boolean open) { }
    public void setOpenQuestion(boolean open) { }
    public void setOpenSRT(boolean open) { }
    public void setOpenPreload(boolean open, int count) { }
    public void setOpenMarquee(boolean open) { }
    public void setAutoContinue(boolean autoContinue) { }

    public void setNeedGestureDetector(boolean need) {
        mGestureDetector = need ? new GestureDetector(getContext(), new Gestures()) : null;
    }

    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener l) { mPlayPauseListener = l; }
    public void setOnVideoSRTPreparedListener(IPolyvOnVideoSRTPreparedListener l) { mSRTPreparedListener = l; }
    public void setOnVideoSRTListener(IPolyvOnVideoSRTListener l) { mSRTListener = l; }
    public void setOnChangeModeListener(IPolyvOnChangeModeListener l) { mChangeModeListener = l; }
    public void setOnVideoStatusListener(IPolyvOnVideoStatusListener l) { mStatusListener = l; }
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 l) { mErrorListener = l; }
    public void setOnGetCurrentPositionListener(IPolyvOnGetCurrentPositionListener l) { mPositionListener = l; }
    public void setOnGestureClickListener(IPolyvOnGestureClickListener l) { mClickListener = l; }
    public void setOnGestureDoubleClickListener(IPolyvOnGestureDoubleClickListener l) { mDoubleClickListener = l; }
    public void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener l) { mLeftUpListener = l; }
    public void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener l) { mLeftDownListener = l; }
    public void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener l) { mRightUpListener = l; }
    public void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener l) { mRightDownListener = l; }
    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener l) { mSwipeLeftListener = l; }
    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener l) { mSwipeRightListener = l; }

    public void setVid(String vid) {
        setVid(vid, false);
    }

    /** Loads and prepares the video, then plays it; mustFromLocal plays only a downloaded file. */
    public void setVid(final String vid, final boolean mustFromLocal) {
        stopPlayback();
        mVid = vid;
        mState = PREPARING;
        final int load = ++mLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                Video video = null;
                int bitRate = 0;
                boolean local = false;
                List<PolyvSRTItemVO> items = new ArrayList<>();
                String srtKey = null;
                try {
                    video = (Video) PolyvSDKUtil.loadVideoJSON2Video(vid);
                    for (int rate = video.getDfNum(); rate >= 1 && !local; rate--) {
                        if (PolyvSDKClient.getInstance().getDownloadedFile(vid, rate) != null) {
                            local = true;
                            bitRate = rate;
                        }
                    }
                    if (!local) {
                        bitRate = video.getDfNum();
                        if (mustFromLocal) error = PolyvPlayErrorReason.LOCAL_VIEWO_ERROR;
                        else if (!opens(video.getFileMatchVideoType(bitRate))) error = PolyvPlayErrorReason.VIDEO_NULL;
                    }
                    Map<String, String> srt = video.getVideoSRT();
                    if (error == 0 && !srt.isEmpty()) {
                        srtKey = srt.keySet().iterator().next();
                        items = loadSRT(srt.get(srtKey));
                    }
                } catch (Exception e) {
                    error = PolyvPlayErrorReason.LOADING_VIDEO_ERROR;
                }
                final int failure = error;
                final Video loaded = video;
                final int rate = bitRate;
                final boolean isLocal = local;
                final List<PolyvSRTItemVO> cues = items;
                final String key = srtKey;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != mLoad) return;
                        if (failure != 0) {
                            mState = IDLE;
                            if (mErrorListener != null) mErrorListener.onVideoPlayError(failure);
                            return;
                        }
                        mVideo = loaded;
                        mBitRate = rate;
                        mLocalPlay = isLocal;
                        mSRTItems = cues;
                        mSRTKey = key;
                        mPosition = 0;
                        prepared(true);
                        if (key != null && mSRTPreparedListener != null) mSRTPreparedListener.onVideoSRTPrepared();
                    }
                });
            }
        }).start();
    }

    private void prepared(boolean play) {
        mState = PREPARED;
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared();
        if (play) {
            start();
            // 3 is the value of MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START. It is sent right
            // after start, although no frame is ever rendered.
            if (mOnInfoListener != null) mOnInfoListener.onInfo(3, 0);
        }
    }

    private static boolean opens(String name) {
        try {
            // This only checks that the file's URL opens. The stream is closed unread, since
            // nothing here reads media.
            new URL(PolyvSDKUtil.urlOf(name)).openStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The cues of an srt file: number, "00:00:01,000 --> 00:00:02,500", then its lines. */
    private static List<PolyvSRTItemVO> loadSRT(String name) throws Exception {
        List<PolyvSRTItemVO> items = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(PolyvSDKUtil.urlOf(name)).openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.contains("-->")) continue;
                String[] span = line.split("-->");
                ArrayList<String> lines = new ArrayList<>();
                while ((line = reader.readLine()) != null && !line.trim().isEmpty()) lines.add(line);
                items.add(new PolyvSRTItemVO(millis(span[0]), millis(span[1]), lines));
            }
        }
        return items;
    }

    private static int millis(String time) {
        String[] parts = time.trim().replace(',', ':').split(":");
        return ((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60 + Integer.parseInt(parts[2])) * 1000
                + Integer.parseInt(parts[3]);
    }

    public Video getVideo() {
        return mVideo;
    }

    public int getDuration() {
        return mVideo == null ? 0 : (int) mVideo.getDuration();
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    public boolean isLocalPlay() {
        return mLocalPlay;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public String getCurrentMode() {
        return mMode;
    }

    public boolean isPlaying() {
        return mState == PLAYING;
    }

    public boolean isCompletedState() {
        return mState == COMPLETED;
    }

    public boolean isDisableScreenCAP() {
        return false;
    }

    /** The URL of the media file for that bit rate; null when there is none. */
    public String getPlayPathWithBitRate(int bitRate) {
        if (mVideo == null || mVideo.getFileMatchVideoType(bitRate) == null) return null;
        try {
            return PolyvSDKUtil.urlOf(mVideo.getFileMatchVideoType(bitRate));
        } catch (Exception e) {
            return null;
        }
    }

    public void start() {
        if (mState != PREPARED && mState != PAUSED && mState != COMPLETED) return;
        if (mState == COMPLETED && mPosition >= getDuration()) mPosition = 0;
        mState = PLAYING;
        if (mPlayPauseListener != null) mPlayPauseListener.onPlay();
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, 1000);
    }

    public void pause() {
        if (mState != PLAYING) return;
        mState = PAUSED;
        mHandler.removeCallbacks(mTick);
        if (mPlayPauseListener != null) mPlayPauseListener.onPause();
    }

    public void seekTo(int position) {
        if (mVideo == null) return;
        mPosition = Math.max(0, Math.min(getDuration(), position));
    }

    public void stopPlayback() {
        mLoad++;
        mHandler.removeCallbacks(mTick);
        mState = IDLE;
        mPosition = 0;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    /** Plays the other bit rate from where it is, as a reload does. */
    public void switchLevel(int bitRate) {
        // No file is fetched for the new bit rate. Only mBitRate changes, and prepared fires
        // onPrepared again and resumes ticking from the same position.
        if (mVideo == null || bitRate < 1 || bitRate > mVideo.getDfNum() || bitRate == mBitRate) return;
        final boolean playing = isPlaying();
        mHandler.removeCallbacks(mTick);
        mBitRate = bitRate;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                prepared(playing);
            }
        });
    }

    /** "audio" plays the video's audio file and "video" the picture again, from where it is. */
    public void changeMode(final String mode) {
        // No audio file is opened. Only mMode changes, then the listener is told and ticking
        // resumes from the same position, as in switchLevel.
        if (mVideo == null || mode.equals(mMode) || ("audio".equals(mode) && !mVideo.hasAudioPath())) return;
        final boolean playing = isPlaying();
        mHandler.removeCallbacks(mTick);
        mMode = mode;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mChangeModeListener != null) mChangeModeListener.onChangeMode(mMode);
                prepared(playing);
            }
        });
    }

    public String getCurrSRTKey() {
        return mSRTKey;
    }

    public void changeSRT(final String key) {
        if (mVideo == null || !mVideo.getVideoSRT().containsKey(key)) return;
        final String file = mVideo.getVideoSRT().get(key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<PolyvSRTItemVO> items = loadSRT(file);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSRTKey = key;
                            mSRTItems = items;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** The screen brightness in 0 to 100, 50 while the system's own applies. */
    public int getBrightness(Activity activity) {
        return mBrightness < 0 ? 50 : mBrightness;
    }

    /** 0 to 100 sets the window's brightness; below 0 gives it back to the system. */
    public void setBrightness(Activity activity, int brightness) {
        mBrightness = brightness;
        if (activity == null) return;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 100f;
        activity.getWindow().setAttributes(params);
    }

    private AudioManager audio() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The music volume in 0 to 100. */
    public int getVolume() {
        if (mVolume < 0) {
            int max = Math.max(1, audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mVolume = audio().getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
        }
        return mVolume;
    }

    public void setVolume(int volume) {
        mVolume = volume;
        int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, volume * max / 100, 0);
    }

    public void destroy() {
        stopPlayback();
        mVideo = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector == null) return super.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && mSwipe != 0) {
            if (mSwipe < 0 && mSwipeLeftListener != null) mSwipeLeftListener.callback(false, 0, true);
            if (mSwipe > 0 && mSwipeRightListener != null) mSwipeRightListener.callback(false, 0, true);
            mSwipe = 0;
        }
        return true;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        private boolean mFirst;

        @Override
        public boolean onDown(MotionEvent e) {
            mFirst = true;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mClickListener != null) mClickListener.callback(true, false);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mDoubleClickListener != null) mDoubleClickListener.callback();
            return true;
        }

        /** Each scroll step turns one notch: up or down on either half, or a second left or right. */
        @Override
        public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
            boolean start = mFirst;
            mFirst = false;
            if (mSwipe != 0 || Math.abs(distanceX) > Math.abs(distanceY)) {
                mSwipe = distanceX > 0 ? -1 : 1;
                if (mSwipe < 0 && mSwipeLeftListener != null) mSwipeLeftListener.callback(start, 1, false);
                if (mSwipe > 0 && mSwipeRightListener != null) mSwipeRightListener.callback(start, 1, false);
            } else if (down.getX() < getWidth() / 2f) {
                if (distanceY > 0 && mLeftUpListener != null) mLeftUpListener.callback(start, false);
                if (distanceY < 0 && mLeftDownListener != null) mLeftDownListener.callback(start, false);
            } else {
                if (distanceY > 0 && mRightUpListener != null) mRightUpListener.callback(start, false);
                if (distanceY < 0 && mRightDownListener != null) mRightDownListener.callback(start, false);
            }
            return true;
        }
    }
}
