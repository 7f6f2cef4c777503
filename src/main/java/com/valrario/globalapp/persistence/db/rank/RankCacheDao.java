package com.valrario.globalapp.persistence.db.rank;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrario.globalapp.persistence.base.cache.ICacheDao;

import java.util.HashMap;

/**
 * The cache of one ranking: its pages in order, each row a page with the offset of its first row
 * ("start"), so the page asked with that start can be given back without a network. The table is
 * cleared before a ranking is loaded again from its first page.
 */
public class RankCacheDao<E extends RankEntity> implements ICacheDao<E> {

    public static final String TODAY_TABLE = "today_rank";
    public static final String WEEK_TABLE = "week_rank";
    public static final String TOTAL_TABLE = "total_rank";

    /** Cache parameter: the offset of the page asked for. */
    public static final String PARAM_START = "start";

    private final RankDbHelper mHelper;
    private final String mTable;
    private final Class<E> mEntityType;

    public RankCacheDao(RankDbHelper helper, String table, Class<E> entityType) {
        mHelper = helper;
        mTable = table;
        mEntityType = entityType;
    }

    @Override
    public E loadCacheData(HashMap<String, String> params) {
        String start = params.get(PARAM_START);
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query(mTable, new String[]{"data", "size"}, "start = ?",
                new String[]{start == null ? "0" : start}, null, null, "_id DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            E entity = mEntityType.newInstance();
            entity.setData(cursor.getString(0));
            entity.setSize(cursor.getInt(1));
            return entity;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Appends a page after the rows already kept.
     */
    @Override
    public synchronized void saveCahceData(E data) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT COALESCE(SUM(size), 0) FROM " + mTable, null);
        int start = 0;
        try {
            if (cursor.moveToFirst()) {
                start = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("start", start);
        values.put("size", data.getSize());
        values.put("data", data.getData());
        db.insert(mTable, null, values);
    }

    public void clear() {
        mHelper.getWritableDatabase().delete(mTable, null, null);
    }

    /**
     * The database of the three ranking caches.
     */
    public static class RankDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "rank_cache.db";
        private static final int DATABASE_VERSION = 1;

        public RankDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[]{TODAY_TABLE, WEEK_TABLE, TOTAL_TABLE}) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, start INTEGER, size INTEGER, data TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
