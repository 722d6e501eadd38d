/*
 * Opens the shared SQLite database behind the manager modules through a single process-wide
 * SQLiteOpenHelper. onCreate builds every table that TABLES lists, while onUpgrade only makes sure
 * the check_code table exists.
 */
package com.milerio.SQLiteManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for a persistent, SQLite-backed data cache.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper m_instance;

    // 内部数据库的名称。
    private static final String DATABASE_NAME = "linkedf.db";
    // 内部数据库的版本，如果这个版本和原来的版本不一致，onUpgrade方法将会被调用。
    private static final int DATABASE_VERSION = 3;

    /**
     * The first caller's Context is kept and later contexts are ignored. The method is
     * synchronized so that concurrent first calls cannot create two helpers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new DatabaseHelper(context);
        }
        return m_instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try{
            db.beginTransaction();
            TABLES arr[] = TABLES.values();
            for (TABLES tables : arr) {
                String strSql = tables.getCreateSQL();
                if(null != strSql){
                    db.execSQL(strSql);
                }
            }
            // Without this call, endTransaction rolls back. A failed statement is caught, so
            // onCreate still returns normally and the database is left without its tables.
            db.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try{
            db.beginTransaction();

            // Only an upgrade to version 3 does any work. It creates check_code if it is absent
            // and leaves the other tables and all existing rows as they are.
            if(DATABASE_VERSION==newVersion){
                TABLES arr[] = TABLES.values();
                for (TABLES tables : arr) {
                    if(tables.getTableName().equals("check_code")){
                        String strSql = tables.getCreateSQL();
                        if(null != strSql){
                            db.execSQL(strSql);
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

    }
}
