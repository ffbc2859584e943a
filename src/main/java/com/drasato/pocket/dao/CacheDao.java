/*
 * Caches a city list in a local SQLite table and returns it either whole, sorted by English
 * initial, or filtered by a substring search. One lazily created instance keeps a CacheOpenHelper
 * and the database handle. Every public method calls openDb first, so callers need no setup order.
 * Only clearCache closes the handle afterwards.
 */
package com.drasato.pocket.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drasato.pocket.db.CacheOpenHelper;
import com.drasato.pocket.model.SearchClassCityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CacheDao {

    /**
     * Must match the table name in CacheOpenHelper's create statement.
     */
    private static String CITY_INFO_TB = "city_info_tb";

    private SQLiteDatabase sqLiteDatabase;

    private static CacheDao manager;

    private Context context;

    private CacheOpenHelper helper;

    //Id、Code、Name、EnglishName
    private static final String ID = "Id";
    /**
     * These are read through getColumnIndex, so each must match a column name in CacheOpenHelper's
     * schema exactly.
     */
    private static final String CODE = "Code";
    private static final String NAME = "Name";
    private static final String ENGLISHNAME = "EnglishName";

    private CacheDao(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation under the class lock; only the first caller's context is kept, and
     * the context passed in later calls is ignored.
     */
    public static CacheDao getInstance(Context context) {
        if(manager==null) {
            synchronized (CacheDao.class) {
                if(manager==null)
                    manager = new CacheDao(context);
            }
        }
        return manager;
    }

    //打开数据库
    public void openDb() {
        // One helper is kept; it hands back its open connection, or reopens it after closeDb, so
        // openDb runs before each query and write.
        if (helper == null)
            helper = new CacheOpenHelper(context);
        sqLiteDatabase = helper.getWritableDatabase();
    }

    //关闭数据库
    public void closeDb() {
        // The null and isOpen checks make a call before openDb, or a second call, do nothing.
        if (sqLiteDatabase!=null&&sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
    }


    //插入数据
    public void insertCityInfo(List<SearchClassCityInfo> list) {
        openDb();
        try {
            // Each call replaces the whole cached list, so all rows are deleted first; if the
            // delete throws, the method returns and the old rows stay.
            sqLiteDatabase.delete(CITY_INFO_TB,null,null);
        }catch (Exception e) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            SearchClassCityInfo searchClassCityInfo = list.get(i);
            // matches needs the whole Code to fit, so only codes made solely of uppercase A–Z are
            // stored: "BJ" is kept, while "bj" or "B1" is skipped. Values bind by position with no
            // column list, so they must follow the column order Id, Code, Name, EnglishName. A
            // repeated Id breaks the primary key and makes execSQL throw, which keeps the rows
            // already written.
            if (searchClassCityInfo.Code.matches("^[A-Z]+"))
                sqLiteDatabase.execSQL("insert into "+CITY_INFO_TB+" values(?,?,?,?)",
                        new Object[]{String.valueOf(searchClassCityInfo.Id),String.valueOf(searchClassCityInfo.Code),
                                String.valueOf(searchClassCityInfo.Name),String.valueOf(searchClassCityInfo.EnglishName)});
        }
    }

    //获取全部城市
    public List<SearchClassCityInfo> getAllCities() {
        openDb();
        // Stays null if the query throws, so callers get null on error but an empty list for an
        // empty table.
        List<SearchClassCityInfo> list = null;
        Cursor cursor = null;
        try {
            String sql = "select * from "+CITY_INFO_TB;
            cursor = sqLiteDatabase.rawQuery(sql, null);
        }catch (Exception e) {
            return list;
        }
        list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(NAME));
            String englishName = cursor.getString(cursor.getColumnIndex(ENGLISHNAME));
            String id = cursor.getString(cursor.getColumnIndex(ID));
            String code = cursor.getString(cursor.getColumnIndex(CODE));

            // The constructor takes (id, name, englishName, code), which is not the column order.
            SearchClassCityInfo  info = new SearchClassCityInfo(id,name,englishName,code);
            list.add(info);
            // The order depends only on the first character of EnglishName; Collections.sort is
            // stable, so cities sharing an initial keep their cursor order.
            Collections.sort(list,new CityComparator());
        }
        cursor.close();
        return list;
    }

    public List<SearchClassCityInfo> searchCity(String condition) {
        List<SearchClassCityInfo> list = null;
        openDb();
        Cursor cursor = null;
        try {
            String sql = "select * from "+CITY_INFO_TB +" where Name like ? or EnglishName like ?";
            // Builds a contains-match on either name: "ei" becomes "%ei%". It is bound as an
            // argument, so quotes in the input cannot alter the SQL, but a % or _ in the input
            // still acts as a wildcard. Results come back unsorted.
            String pattern = "%"+condition+"%";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{pattern, pattern});
        }catch (Exception e) {
            return list;
        }
        list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(NAME));
            String englishName = cursor.getString(cursor.getColumnIndex(ENGLISHNAME));
            String id = cursor.getString(cursor.getColumnIndex(ID));
            String code = cursor.getString(cursor.getColumnIndex(CODE));

            SearchClassCityInfo  info = new SearchClassCityInfo(id,name,englishName,code);
            list.add(info);
        }
        cursor.close();
        return list;
    }

    public void clearCache() {
        openDb();
        sqLiteDatabase.delete(CITY_INFO_TB,null,null);
        closeDb();
    }

    private class CityComparator implements Comparator<SearchClassCityInfo> {

        @Override
        public int compare(SearchClassCityInfo lhs, SearchClassCityInfo rhs) {
            String lhsInitial = lhs.EnglishName.substring(0,1);
            String rhsInitial = rhs.EnglishName.substring(0,1);
            return lhsInitial.compareTo(rhsInitial);
        }
    }
}
