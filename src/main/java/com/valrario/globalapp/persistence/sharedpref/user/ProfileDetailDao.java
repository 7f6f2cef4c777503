package com.valrario.globalapp.persistence.sharedpref.user;

import android.content.Context;

import com.valrario.globalapp.component.CacheException;
import com.valrario.globalapp.persistence.sharedpref.base.BaseSharedPrefDao;

import java.lang.reflect.Field;

/**
 * The cached profile. dataSave writes each field of the object under its name (with the day
 * suffix, for the rankings), and getUserData reads a ProfileDetail back from those keys.
 */
public class ProfileDetailDao extends BaseSharedPrefDao {

    private static ProfileDetailDao sInstance;
    private final Context mAppContext;

    /** A new application (each Robolectric test makes one) gets a new instance. */
    public static synchronized ProfileDetailDao getInstance(Context context) {
        if (sInstance == null || sInstance.mAppContext != context.getApplicationContext()) {
            sInstance = new ProfileDetailDao(context.getApplicationContext());
        }
        return sInstance;
    }

    private ProfileDetailDao(Context context) {
        mAppContext = context;
        mSharePre = context.getSharedPreferences("profile_detail", Context.MODE_PRIVATE);
    }

    public void dataSave(Object data) {
        saveData(data, data.getClass(), null);
    }

    public void dataSave(Object data, int day) {
        saveData(data, data.getClass(), null, day);
    }

    public ProfileDetail getUserData() throws CacheException {
        return getUserData(-1);
    }

    /** Int fields are stored as texts, except rankLimit (see BaseSharedPrefDao.saveData). */
    public ProfileDetail getUserData(int day) throws CacheException {
        String suffix = day == -1 ? "" : String.valueOf(day);
        ProfileDetail detail = new ProfileDetail();
        boolean found = false;
        try {
            for (Field field : ProfileDetail.class.getDeclaredFields()) {
                String key = field.getName() + suffix;
                if (!mSharePre.contains(key)) {
                    continue;
                }
                found = true;
                if (field.getType() == String.class) {
                    field.set(detail, mSharePre.getString(key, null));
                } else if (field.getName().equals("rankLimit")) {
                    field.setInt(detail, mSharePre.getInt(key, 0));
                } else {
                    field.setInt(detail, Integer.parseInt(mSharePre.getString(key, "0")));
                }
            }
        } catch (IllegalAccessException e) {
            throw new CacheException(e.toString());
        } catch (NumberFormatException e) {
            throw new CacheException(e.toString());
        }
        if (!found) {
            throw new CacheException("no profile cached");
        }
        return detail;
    }
}
