/*
 * Lists every table with its name and its create and drop statements. The managers build their SQL
 * from getTableName and read columns by index, so the column order written here is what those
 * indexes rely on. IF NOT EXISTS lets the create statements run again against an existing database
 * without error.
 */
package com.milerio.SQLiteManager;

public enum TABLES {

    /**
     * Plain INTEGER PRIMARY KEY; UserSQLiteManager always writes id 1, making this a one-row
     * table.
     */
    TABLE_NAME_USER("user",
            "CREATE TABLE IF NOT EXISTS user " +
            "        ( " +
            "                id        INTEGER PRIMARY KEY, " +
            "                openid    TEXT, " +
            "                code      TEXT, " +
            "                last_time INTEGER " +
            "        ) ",
            "DROP TABLE IF EXISTS user"),

    TABLE_NAME_CHECK_CODE("check_code",
            "CREATE TABLE IF NOT EXISTS check_code " +
            "        ( " +
            "                id        INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "                my_auth    TEXT, " +
            "                resource_id  INTEGER, " +
            "                check_code  TEXT, " +
            "                status      INTEGER, " +
            "                status_update_time   INTEGER, " +
            "                start_time  INTEGER, " +
            "                end_time    INTEGER, " +
            "                info      TEXT " +
            "        ) ",
            "DROP TABLE IF EXISTS check_code"),

    /**
     * Holds a single counter row with id 1, which NotificationSQLiteManager updates in place.
     */
    TABLE_NAME_NOTIFICATION("notification",
            "CREATE TABLE IF NOT EXISTS notification " +
            "        ( " +
            "                id               INTEGER PRIMARY KEY, " +
            "                notification_num INTEGER DEFAULT 0 " +
            "        ) ",
            "DROP TABLE IF EXISTS notification"),
    
    /**
     * Keyed by the text vid instead of a numeric id; size is stored as TEXT.
     */
    TABLE_NAME_DOWNLOAD_STATUS("download_status",
            "CREATE TABLE IF NOT EXISTS download_status " +
            "        ( " +
            "                vid             TEXT PRIMARY KEY, " +
            "                size            TEXT, " +
            "                download_status INTEGER DEFAULT 0 " +
            "        ) ",
            "DROP TABLE IF EXISTS download_status"),

    /**
     * AUTOINCREMENT keeps ids from being reused and tracks the last id in sqlite_sequence, which
     * the learning recorder's reset clears.
     */
    TABLE_NAME_LEARNING_RECORDER("learning_recorder",
            "CREATE TABLE IF NOT EXISTS learning_recorder " +
            "        ( " +
            "                id          INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "                resource_id INTEGER, " +
            "                catalog_id  INTEGER, " +
            "                start_time  INTEGER, " +
            "                end_time    INTEGER " +
            "        ) ",
            "DROP TABLE IF EXISTS learning_recorder");

    private String m_tableName = null;
    private String m_createSQL = null;
    private String m_dropSQL = null;

    /**
     * Each constant gets its three strings once; no setters exist, so they don't change
     * afterwards.
     */
    TABLES(String tableName, String createSQL, String dropSQL) {
        m_tableName = tableName;
        m_createSQL = createSQL;
        m_dropSQL = dropSQL;
    }

    public String getTableName() {
        return m_tableName;
    }
    public String getCreateSQL() {
        return m_createSQL;
    }
    public String getDropSQL() {
        return m_dropSQL;
    }
}
