package com.valrario.globalapp.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valrario.globalapp.persistence.db.chat.ChatDaoService;
import com.valrario.globalapp.persistence.db.spots.BleSpotsEntity;

import java.sql.SQLException;

/**
 * The app's database: hands out the ORMLite DAOs of its tables (BLE track points) and the chat
 * DAO. init(Context) is called once when the application starts.
 */
public class PersistenceManager {

    private static final String TAG = PersistenceManager.class.getSimpleName();
    private static final String DATABASE_NAME = "globalapp.db";
    private static final int DATABASE_VERSION = 1;

    private static PersistenceManager sInstance = new PersistenceManager();

    private Context mContext;
    private DatabaseHelper mHelper;
    private ChatDaoService mChatDao;

    private PersistenceManager() {
    }

    public static PersistenceManager getInstance() {
        return sInstance;
    }

    /**
     * Opens the database of the application; a new application (as in tests) gets its own.
     */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (mHelper == null || mContext != app) {
            if (mHelper != null) {
                mHelper.close();
            }
            mContext = app;
            mHelper = new DatabaseHelper(app);
            mChatDao = null;
        }
    }

    /**
     * The DAO of an entity table; for a table declared with its own daoClass (BleSpotsEntity →
     * BleSpotsDao) that class.
     */
    public <T> Dao<T, ?> getDao(Class<T> clazz) throws SQLException {
        return mHelper.getDao(clazz);
    }

    public synchronized ChatDaoService getChatDao() {
        if (mChatDao == null) {
            mChatDao = new ChatDaoService(mContext);
        }
        return mChatDao;
    }

    /**
     * Creates the tables of the entities on first use of the database.
     */
    private static class DatabaseHelper extends OrmLiteSqliteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, BleSpotsEntity.class);
            } catch (SQLException e) {
                Log.e(TAG, "could not create the tables", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                              int oldVersion, int newVersion) {
            onCreate(database, connectionSource);
        }
    }
}
