/*
 * Holds the SQL text for the app's local tables as string constants, each table with a matching
 * DROP. Every CREATE uses IF NOT EXISTS, so running it against an existing table leaves that table
 * and its rows untouched.
 */
package com.milerio.SQLiteManager;

public class DDL {

    /**
     * Times are epoch milliseconds. As CheckCodeSQLiteManager writes them, start_time and
     * status_update_time hold local midnights while end_time is exact, and info holds the whole
     * code entity as JSON.
     */
    public static final String TABLE_CHECK_CODE_CREATE =
            "CREATE TABLE IF NOT EXISTS check_code " +
                    "        ( " +
                    "                 id        INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "                 my_auth    TEXT, " +
                    "                 resource_id  INTEGER, " +
                    "                 check_code  TEXT, " +
                    "                 status      INTEGER, " +
                    "                 status_update_time   INTEGER, " +
                    "                 start_time  INTEGER, " +
                    "                 end_time    INTEGER, " +
                    "                 info      TEXT " +
                    "        ) ";

    public static final String TABLE_CHECK_CODE_DROP = "DROP TABLE IF EXISTS check_code";

    /**
     * 离线学习记录表
     */
    public static final String TABLE_Offline_LearningRecorder_CREATE =
            "CREATE TABLE IF NOT EXISTS learning_recorder " +
                    "        ( " +
                    "                 id          INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "                 resource_id INTEGER, " +
                    "                 catalog_id  INTEGER, " +
                    "                 start_time  INTEGER, " +
                    "                 end_time    INTEGER " +

                    "        ) ";

    public static final String TABLE_Offline_LearningRecorder_DROP = "DROP TABLE IF EXISTS learning_recorder";

    /**
     * id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns a rowid when none is
     * given.
     */
    public static final String TABLE_USER_CREATE =
            "CREATE TABLE IF NOT EXISTS user " +
                    "        ( " +
                    "                 id        INTEGER PRIMARY KEY, " +
                    "                 openid    TEXT, " +
                    "                 code      TEXT, " +
                    "                 last_time INTEGER " +
                    "        ) ";
    public static final String TABLE_USER_DROP = "DROP TABLE IF EXISTS user";


    /**
     * The vid primary key allows only one row per vid, and DownloadStatusSQLiteManager relies on
     * this. insertOrThrow fails on a repeated vid, and getStatus treats more than one row as an
     * error. size is TEXT, so numeric sizes are stored as strings.
     */
    public static final String TABLE_DownloadStatus_CREATE =
            "CREATE TABLE IF NOT EXISTS download_status " +
                    "        ( " +
                    "                 vid             TEXT PRIMARY KEY, " +
                    "                 size            TEXT, " +
                    "                 download_status INTEGER DEFAULT 0 " +
                    "        ) ";
    public static final String TABLE_DownloadStatus_DROP = "DROP TABLE IF EXISTS download_status";


    /**
     * notification_num defaults to 0 when a row is inserted without it.
     */
    public static final String TABLE_Notification_CREATE =
            "CREATE TABLE IF NOT EXISTS notification " +
                    "        ( " +
                    "                 id               INTEGER PRIMARY KEY, " +
                    "                 notification_num INTEGER DEFAULT 0 " +
                    "        ) ";
    public static final String TABLE_Notification_DROP = "DROP TABLE IF EXISTS notification";

}
