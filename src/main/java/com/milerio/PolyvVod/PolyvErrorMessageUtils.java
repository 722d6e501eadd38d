/*
 * Maps a player error code to Chinese text shown to the user: a failed video info load, a missing
 * local file, an unplayable video, and a general playback error for every other code.
 */
package com.milerio.PolyvVod;

import com.easefun.polyvsdk.video.PolyvPlayErrorReason;

public class PolyvErrorMessageUtils {
    /** The user's text for the player's error code. */
    public static String getPlayErrorMessage(int errorCode) {
        switch (errorCode) {
            case PolyvPlayErrorReason.LOADING_VIDEO_ERROR:
                return "视频信息加载失败，请检查网络后重试";
            case PolyvPlayErrorReason.LOCAL_VIEWO_ERROR:
                return "本地视频文件不存在，请重新下载";
            case PolyvPlayErrorReason.VIDEO_NULL:
                return "视频无法播放";
            default:
                return "视频播放异常";
        }
    }
}
