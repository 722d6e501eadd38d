// Replacement for the Polyv VOD SDK's screencast helper (an outside video SDK): turns a video into
// a device play request: the play path and the video's duration.
package com.easefun.polyvsdk.screencast;

import com.easefun.polyvsdk.Video;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;

public class PolyvScreencastHelper {
    private static final PolyvScreencastHelper sInstance = new PolyvScreencastHelper();

    public interface PolyvCastTransformCallback {
        void onSucceed(Object playObject, String videoTitle);

        void onFailed(Throwable e);
    }

    public static PolyvScreencastHelper getInstance() {
        return sInstance;
    }

    public void transformPlayObject(LelinkPlayerInfo info, Video video, int bitRate, String playPath, PolyvCastTransformCallback callback) {
        if (playPath == null) {
            callback.onFailed(new IllegalArgumentException("no play path"));
            return;
        }
        info.setUrl(playPath);
        info.setDuration(video.getDuration());
        callback.onSucceed(info, video.getTitle());
    }
}
