/*
 * Opens the cache database file at schema version 1 and creates the city table with a text Id
 * primary key. An upgrade only empties the table and leaves its columns unchanged.
 */
package com.drasato.pocket.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheOpenHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "aio_cache_data.db";

    public CacheOpenHelper(Context context) {
        super(context,DB_NAME,null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table if not exists city_info_tb(Id text primary key,Code text,Name text,EnglishName text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("delete from city_info_tb");
    }
}
