// Replacement for the Polyv VOD SDK's bit rates (an outside video service): 0 picks one itself,
// then 1 to 3 from the lowest; a video has the first df_num of 1 to 3.
package com.easefun.polyvsdk;

import java.util.ArrayList;
import java.util.List;

public enum PolyvBitRate {
    ziDong(0, "自动"), liuChang(1, "流畅"), gaoQing(2, "高清"), chaoQing(3, "超清");

    private final int mNum;
    private final String mName;

    PolyvBitRate(int num, String name) {
        mNum = num;
        mName = name;
    }

    public int getNum() {
        return mNum;
    }

    public static String getBitRateName(int num) {
        for (PolyvBitRate bitRate : values()) {
            if (bitRate.mNum == num) return bitRate.mName;
        }
        return "";
    }

    public static List<PolyvBitRate> getBitRateList(int dfNum) {
        List<PolyvBitRate> list = new ArrayList<>();
        for (PolyvBitRate bitRate : values()) {
            if (bitRate.mNum >= 1 && bitRate.mNum <= dfNum) list.add(bitRate);
        }
        return list;
    }

    public static String[] getBitRateNameArray(int dfNum) {
        List<PolyvBitRate> list = getBitRateList(dfNum);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) names[i] = list.get(i).mName;
        return names;
    }
}
