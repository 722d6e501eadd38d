// Stand-in for the Polyv player's play error codes (an outside video SDK).
package com.easefun.polyvsdk.video;

public class PolyvPlayErrorReason {
    /** The video's information could not be loaded. */
    public static final int LOADING_VIDEO_ERROR = 20001;
    /** Only the downloaded file may be played, and there is none. */
    public static final int LOCAL_VIEWO_ERROR = 20002;
    /** The media file could not be opened. */
    public static final int VIDEO_NULL = 20003;
}
