/*
 * Base for DAOs backed by one SharedPreferences file, which each subclass assigns to mSharePre in
 * its constructor. It offers two ways to store data: whole objects as JSON strings through
 * JsonUtil and a TypeToken, and a reflective writer that stores each declared field of a class and
 * its superclasses under the field's name. Getters return a type-specific default for an absent
 * key and a different fallback when mSharePre is null.
 */
package com.valrario.globalapp.persistence.sharedpref.base;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.component.util.JsonUtil;
import com.valrario.globalapp.transport.http.model.annotation.IgnoreField;
import com.valrario.globalapp.transport.http.model.annotation.NotNecessary;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.sub.PageData;
import com.valrario.globalapp.transport.http.model.response.bike.device.DeviceInfo;

import java.lang.reflect.Field;

public class BaseSharedPrefDao {

    /**
     * Set by each subclass constructor. The getters check it for null; the key-based saveData
     * methods call edit() on it directly.
     */
    protected SharedPreferences mSharePre;

    /**
     * Empty or null text gives null without parsing, so a key read with default "" that is absent
     * counts as no cache.
     */
    protected <T> T loadData(String jsonStr, TypeToken<T> typeToken) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            return JsonUtil.fromJson(jsonStr, typeToken);
        }
    }

    /**
     * A day of -1 means no suffix is added to the keys.
     */
    protected void saveData(Object obj, Class<?> cls, Editor edit) {
        saveData(obj, cls, edit, -1);
    }

    protected void saveData(Object obj, Class<?> cls, Editor edit, int day) {
        if (cls != null) {
            if (edit == null && mSharePre != null) {
                edit = mSharePre.edit();
            }

            for (Field field : cls.getDeclaredFields()) {
                field.setAccessible(true);

                if (field.getAnnotation(IgnoreField.class) != null) {
                    continue;
                }

                String keyStr = field.getName();
                // With a day, the number is appended to the field name: field steps and day 3 give
                // the key steps3.
                if (day != -1) {
                    keyStr += String.valueOf(day);
                }

                int intval = 0;
                String strval = null;
                float floatval = 0;

                Long longVal = null;

                if (field.getType() == int.class) {
                    try {
                        intval = field.getInt(obj);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // int fields are stored as decimal strings, so 25 becomes "25". Only rankLimit
                    // is stored as a real int, which is the form getIntData reads.
                    if (!field.getName().equals("rankLimit")) {
                        edit.putString(keyStr, String.valueOf(intval));
                    } else {
                        edit.putInt(keyStr, intval);
                    }

                } else if (field.getType() == String.class) {
                    try {
                        // A null field becomes the text "null" here, and the check below skips it,
                        // so the stored key keeps its old value.
                        strval = String.valueOf(field.get(obj));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // For @NotNecessary fields an empty string is skipped as well.
                    if (field.getAnnotation(NotNecessary.class) != null) {
                        if (strval.isEmpty()) {
                            strval = null;
                        }
                    }

                    if (strval != null && !"null".equals(strval)) {
                        edit.putString(keyStr, strval);
                    }

                } else if (field.getType() == long.class) {
                    try {
                        longVal = field.getLong(obj);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    if (longVal != null && !"null".equals(longVal)) {
                        edit.putLong(keyStr, longVal);
                    }

                } else if (field.getType() == float.class) {
                    try {
                        floatval = field.getFloat(obj);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // float fields are truncated to int and stored as a string under "rank" plus
                    // the key. Field score holding 3.9 becomes rankscore = "3".
                    edit.putString("rank" + keyStr, String.valueOf((int) floatval));
                }
            }

            // Climbs the hierarchy until getSuperclass returns null. At that point the cls check
            // fails and only the commit below runs. Each level commits the shared editor.
            saveData(obj, cls.getSuperclass(), edit, day);

        }
        if (edit != null) {
            edit.commit();
        }
    }

    /**
     * Reads the raw JSON ("" when the key is absent) and always parses it as
     * Data<PageData<DeviceInfo>>, whatever the key.
     */
    public Data<PageData<DeviceInfo>> getObjData(String key) {
        String jsonStr = null;
        if (mSharePre != null) {
            jsonStr = mSharePre.getString(key, "");
        }
        TypeToken<Data<PageData<DeviceInfo>>> typeToke = new TypeToken<Data<PageData<DeviceInfo>>>() {
        };

        return JsonUtil.fromJson(jsonStr, typeToke);
    }

    /**
     * Returns -1 for an absent key and 0 when no preferences are set.
     */
    public int getIntData(String key) {
        if (mSharePre != null) {
            return mSharePre.getInt(key, -1);
        }
        return 0;
    }

    /**
     * Returns "" for an absent key and null when no preferences are set.
     */
    public String getData(String key) {
        if (mSharePre != null) {
            return mSharePre.getString(key, "");
        }
        return null;
    }

    protected float getDataOfFloat(String key) {
        if (mSharePre != null) {
            return mSharePre.getFloat(key, 0);
        }
        return 0;
    }

    /**
     * Returns 0 for an absent key and null when no preferences are set.
     */
    protected Long getDataOfLong(String key) {
        if (mSharePre != null) {
            return mSharePre.getLong(key, 0);
        }
        return null;
    }

    /**
     * commit writes synchronously. The TypeToken overload below uses apply instead, which returns
     * before the disk write finishes.
     */
    public void saveData(String key, String value) {
        Editor editor = mSharePre.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveData(String key, int value) {
        Editor editor = mSharePre.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    protected <T> void saveData(String key, T data, TypeToken<T> typeToken) {
        String jsonStr = JsonUtil.toJson(data, typeToken);
        SharedPreferences.Editor edit = mSharePre.edit();
        edit.putString(key, jsonStr);
        edit.apply();
    }
}
