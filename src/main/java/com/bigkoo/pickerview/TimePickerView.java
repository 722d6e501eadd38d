/*
 * Inflates three WheelViews into a horizontal white row: years 1990 to 2100 ending in 年, months 01
 * to 12 ending in 月, and days that updateDays rebuilds for the selected year and month. One shared
 * change listener serves all three wheels. A year or month change rebuilds the day list; then,
 * unless mSetting is on, the selected date is formatted and passed to the OnTimeChangeListener.
 * setTime places the wheels from a Date under mSetting, so those moves are not reported, and the
 * constructor ends by showing today's date.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnTimeChangeListener;
import com.milerio.R;
import com.milerio.widget.citys.OnWheelChangedListener;
import com.milerio.widget.citys.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Year, month and day wheels. Turning any of them reports the date as "yyyy年MM月dd"; the days
 * follow the month and year shown.
 */
public class TimePickerView extends LinearLayout {
    public enum Type {
        YEAR_MONTH_DAY
    }

    /**
     * Year index 0 is this year, so a wheel index converts to a year as START_YEAR + index, for
     * 111 years in all.
     */
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;
    private final WheelView mYear;
    private final WheelView mMonth;
    private final WheelView mDay;
    private OnTimeChangeListener mListener;
    /**
     * This is true only inside setTime, which keeps the listener quiet while the wheels are moved
     * from code.
     */
    private boolean mSetting;

    public TimePickerView(Context context, Type type) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        LayoutInflater.from(context).inflate(R.layout.pickerview_time, this);
        mYear = findViewById(R.id.year);
        mMonth = findViewById(R.id.month);
        mDay = findViewById(R.id.day);
        mYear.setItems(numbers(START_YEAR, END_YEAR, "%d年"));
        mMonth.setItems(numbers(1, 12, "%02d月"));
        OnWheelChangedListener changed = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only year and month changes alter the number of days; a day change leaves the
                // day list as it is.
                if (wheel != mDay) updateDays();
                if (!mSetting && mListener != null) {
                    mListener.onTimeChanged(new SimpleDateFormat("yyyy年MM月dd", Locale.getDefault()).format(getTime()));
                }
            }
        };
        mYear.addChangingListener(changed);
        mMonth.addChangingListener(changed);
        mDay.addChangingListener(changed);
        setTime(new Date());
    }

    private static List<String> numbers(int from, int to, String format) {
        List<String> items = new ArrayList<>();
        // For example, numbers(1, 12, "%02d月") yields "01月" through "12月", twelve entries.
        for (int i = from; i <= to; i++) items.add(String.format(Locale.getDefault(), format, i));
        return items;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so only the year, month and day set below shape the
        // result.
        calendar.clear();
        // The month index goes in unchanged because Calendar months are zero-based, and day 1
        // keeps the date valid while the maximum is read. For example, year index 10 with month
        // index 1 is February 2000: getActualMaximum gives 29, so the days run from 01日 to 29日.
        calendar.set(START_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1);
        mDay.setItems(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日"));
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day indexes are zero-based, hence the +1; for example, index 0 is the 1st.
        calendar.set(START_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem(), mDay.getCurrentItem() + 1);
        return calendar.getTime();
    }

    public void setCyclic(boolean cyclic) {
        mYear.setCyclic(cyclic);
        mMonth.setCyclic(cyclic);
        mDay.setCyclic(cyclic);
    }

    /** Shows the date without reporting it. */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        mSetting = true;
        // The index is the year minus 1990; for example, 2024 gives index 34.
        mYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
        mMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        // The days are rebuilt for the new month before the day is placed, so a target such as the
        // 31st finds its entry in the list.
        updateDays();
        mDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        // The flag is cleared only after all three wheels are placed, so none of these moves
        // reaches the listener.
        mSetting = false;
    }

    public void setOnTimeChangedListener(OnTimeChangeListener listener) {
        mListener = listener;
    }
}
