package com.milerio.PolyvVod;

import java.util.Locale;

public class PolyvTimeUtils {
    public static String generateTime(long time) {
        return generateTime(time, false);
    }

    /**
     * ms as "mm:ss", or "HH:mm:ss" from an hour on or whenever withHours is set. For example,
     * 3725000 gives "01:02:05".
     */
    public static String generateTime(long time, boolean withHours) {
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 || withHours
                ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
