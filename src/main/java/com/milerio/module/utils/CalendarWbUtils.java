package com.milerio.module.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.milerio.utils.PreferenceUtils;

import java.util.TimeZone;

/**
 * Course reminders in the system calendar. The reminder chosen for a course is recorded under its
 * title in preferences as "1天前", "2天前" or "1周前" ("" for none).
 */
public class CalendarWbUtils {
    private static final String ACCOUNT_NAME = "milerio";

    /**
     * Adds the course with a reminder of its minutes, in place of the course's earlier event; 0
     * ("暂不提醒") only removes that. Records the reminder text under the title. False when the
     * calendar can't be had or refuses the event.
     */
    public static boolean addCalendarEvent(Context context, DataEntity entity) {
        long calendarId = getCalendarId(context);
        if (calendarId < 0) return false;
        ContentResolver resolver = context.getContentResolver();
        // a course has one reminder, recorded under its title
        resolver.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID + "=? AND "
                + CalendarContract.Events.TITLE + "=?", new String[]{String.valueOf(calendarId), entity.getTitle()});
        if (entity.getMinutes() > 0) {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, entity.getTitle());
            event.put(CalendarContract.Events.EVENT_LOCATION, entity.getAddress());
            event.put(CalendarContract.Events.DTSTART, Long.parseLong(entity.getStartTime()));
            event.put(CalendarContract.Events.DTEND, Long.parseLong(entity.getEndTime()));
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) return false;
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
            reminder.put(CalendarContract.Reminders.MINUTES, entity.getMinutes());
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) return false;
        }
        PreferenceUtils.setPrefString(context, entity.getTitle(), minuteStringfy(entity.getMinutes()));
        return true;
    }

    /** The first calendar there is, or a local one made for the app; -1 when none can be had. */
    private static long getCalendarId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
        }
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = context.getContentResolver().insert(uri, calendar);
        return created == null ? -1 : ContentUris.parseId(created);
    }

    /** Minutes before the start for a picker label; 0 for "暂不提醒" and anything else. */
    public static int minuteParse(String label) {
        switch (label) {
            case "开课前1天":
                return 1440;
            case "开课前2天":
                return 2880;
            case "开课前1周":
                return 10080;
            default:
                return 0;
        }
    }

    /** The reminder text RemindBarView shows for those minutes; "" for none. */
    public static String minuteStringfy(int minutes) {
        switch (minutes) {
            case 1440:
                return "1天前";
            case 2880:
                return "2天前";
            case 10080:
                return "1周前";
            default:
                return "";
        }
    }

    /** The reminder text recorded for the course, "" when none. */
    public static String getEventRecord(Context context, String title) {
        return PreferenceUtils.getPrefString(context, title, "");
    }
}
