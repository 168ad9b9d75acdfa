/*
 * Opens a single SQLite database of app records, each holding a package name and a start time, and
 * deletes records by that time.
 */
package com.android.btgame.model;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.btgame.app.App;

public class DataInfoDaoHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "data_info.db";
    private static final String TABLE_APP = "app_info";
    private static final String COLUMN_START_TIME = "start_time";

    /**
     * Created lazily under the class lock, and the constructor uses App's context, so App.onCreate
     * must have run first.
     */
    private static DataInfoDaoHelper instance;

    private DataInfoDaoHelper() {
        super(App.getContext(), DB_NAME, null, 1);
    }

    public static synchronized DataInfoDaoHelper getInstance() {
        if (instance == null) {
            instance = new DataInfoDaoHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_APP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT, " + COLUMN_START_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes every row whose start_time equals the given value, so several rows that share one
     * time all go.
     */
    public void deleteAppByStartTime(long startTime) {
        getWritableDatabase().delete(TABLE_APP, COLUMN_START_TIME + " = ?",
                new String[]{String.valueOf(startTime)});
    }
}
