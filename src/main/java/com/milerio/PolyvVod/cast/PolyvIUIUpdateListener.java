package com.milerio.PolyvVod.cast;

/**
 * What the casting reports. States: 1 devices found, 2 auth error, 11 disconnected, 12 connect
 * failed, 20 playing, 21 paused, 22 completed, 23 stopped, 24 seek done, 25 position
 * (long[]{duration, position} in seconds), 26 error (its message), 27 loading.
 */
public interface PolyvIUIUpdateListener {
    void onUpdateText(String text);

    void onUpdateState(int state, Object text);
}
