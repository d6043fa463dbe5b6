/*
 * SQLite open helper for one router table at schema version 1; the table is built in onCreate.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String TABLE_ROUTER = "RouterInfo";
    public int updated_version = -1;

    public DBHelper(Context context) {
        super(context, "iptime.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; "if not exists" makes a repeat run
        // harmless, and port gets 80 when an insert leaves it out.
        db.execSQL("create table if not exists " + TABLE_ROUTER + " ( _id integer primary key autoincrement, "
                + "serial text, ip text, model text, name text, port integer default 80, up_ip text, up_mac text, supportiux text, desc text, id text, pw text) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
