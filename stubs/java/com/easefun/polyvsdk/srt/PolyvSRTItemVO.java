// Replacement for the Polyv player's subtitle item (an outside video SDK): one cue of an srt file,
// its time span in ms and its lines.
package com.easefun.polyvsdk.srt;

import java.util.ArrayList;

public class PolyvSRTItemVO {
    private final int mStart;
    private final int mEnd;
    private final ArrayList<String> mSubLists;

    public PolyvSRTItemVO(int start, int end, ArrayList<String> subLists) {
        mStart = start;
        mEnd = end;
        mSubLists = subLists;
    }

    public int getStartTime() {
        return mStart;
    }

    public int getEndTime() {
        return mEnd;
    }

    public ArrayList<String> getSubLists() {
        return mSubLists;
    }
}
