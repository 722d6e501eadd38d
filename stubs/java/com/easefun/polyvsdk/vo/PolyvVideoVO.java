// Replacement for the Polyv VOD SDK's video information (an outside video service), read from
// the video's JSON: {"vid", "title", "duration" (ms), "df_num" (number of bit rates),
// "filesize": [size per bit rate], "files": [media file per bit rate], "audio" (audio file),
// "srt": {subtitle name: srt file}, "video_type"}.
package com.easefun.polyvsdk.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PolyvVideoVO {
    private final JSONObject mJson;

    public PolyvVideoVO(String json) throws Exception {
        mJson = new JSONObject(json);
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public long getDuration() {
        return mJson.optLong("duration");
    }

    public int getDfNum() {
        return mJson.optInt("df_num", 1);
    }

    public int getVideoType() {
        return mJson.optInt("video_type", 1);
    }

    private static int index(JSONArray array, int bitRate) {
        return Math.max(0, Math.min(array.length() - 1, bitRate - 1));
    }

    /** The size of the file for that bit rate (1 is the lowest); the nearest one there is. */
    public Long getFileSizeMatchVideoType(int bitRate) {
        JSONArray sizes = mJson.optJSONArray("filesize");
        return sizes == null || sizes.length() == 0 ? 0L : sizes.optLong(index(sizes, bitRate));
    }

    /** The media file for that bit rate; the nearest one there is. */
    public String getFileMatchVideoType(int bitRate) {
        JSONArray files = mJson.optJSONArray("files");
        return files == null || files.length() == 0 ? null : files.optString(index(files, bitRate));
    }

    public boolean hasAudioPath() {
        return mJson.has("audio");
    }

    /** Subtitle names and their srt files. */
    public Map<String, String> getVideoSRT() {
        Map<String, String> srt = new LinkedHashMap<>();
        JSONObject items = mJson.optJSONObject("srt");
        if (items != null) {
            for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
                String key = keys.next();
                srt.put(key, items.optString(key));
            }
        }
        return srt;
    }
}
