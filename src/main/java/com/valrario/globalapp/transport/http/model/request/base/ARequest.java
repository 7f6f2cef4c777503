/*
 * Base for request objects that turn their own fields into request parameters by reflection.
 * getParams() starts at the runtime class and walks up the superclass chain, passing each int,
 * String and long value through the overridable filter() before it goes into a map. Subclasses
 * supply the URL and may supply an error string resource. createMD5 turns a string into a
 * lowercase hex MD5 digest.
 */
package com.valrario.globalapp.transport.http.model.request.base;

import android.util.Log;

import com.valrario.globalapp.transport.http.model.annotation.IgnoreField;
import com.valrario.globalapp.transport.http.model.annotation.NotNecessary;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;

public abstract class ARequest
{

    private static final String TAG = ARequest.class.getSimpleName();

    public abstract String getUrl();

    /**
     * The default of 0 means no error resource; subclasses override it with a string resource id.
     */
    public int getErrorRes()
    {
        return 0;
    }

    /**
     * 参数封装为一个md5的校验字符串
     */
    protected String createMD5(String params)
    {
        // Stays null if hashing fails, including when params is null, because the exception is
        // caught below.
        String result = null;
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(params.getBytes());
            byte digest[] = md5.digest();

            int value;
            StringBuffer buf = new StringBuffer();

            for (int offset = 0; offset < digest.length; ++offset)
            {
                value = digest[offset];

                // Java bytes are signed, so adding 256 maps -1 to 255, which gives "ff". Values
                // under 16 get a leading zero, so 10 becomes "0a". This keeps two hex digits per
                // byte and 32 characters in all.
                if (value < 0)
                    value += 256;
                if (value < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(value));
            }

            result = buf.toString();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 递归获取全部字段的参数（包括父类字段）
     */
    public final HashMap<String, String> getParams(HashMap<String, String> map, Class<?> cls) throws IllegalAccessException, IllegalArgumentException
    {
        if (cls != null)
        {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields)
            {
                // Needed to read the private fields of subclasses.
                field.setAccessible(true);
                if (field.getAnnotation(IgnoreField.class) != null)
                {
                    continue;
                }
                String fieldName = field.getName();
                // Skips the private static TAG name, which getDeclaredFields returns along with
                // any other static field.
                if (fieldName.equals("TAG"))
                {
                    continue;
                }
                // Only int, String and long fields are sent, and fields of other types are skipped
                // silently. An int is always sent, so an unset int goes out as "0".
                if (field.getType() == int.class)
                {
                    String value = filter(fieldName, String.valueOf(field.getInt(this)));
                    if (value != null)
                    {
                        map.put(fieldName, value);
                    }
                } else if (field.getType() == String.class)
                {
                    // String.valueOf turns a null field into "null", which the check below drops;
                    // a field holding the text "null" is dropped too.
                    String value = filter(fieldName, String.valueOf(field.get(this)));

                    // Without NotNecessary, an empty string is sent as an empty parameter.
                    if ((field.getAnnotation(NotNecessary.class) != null) && "".equals(value))
                    {
                        value = null;
                    }
                    if ((value != null) && !"null".equals(value))
                    {
                        map.put(fieldName, value);
                    }
                } else if (field.getType() == long.class)
                {
                    String value = filter(fieldName, String.valueOf(field.getLong(this)));

                    if ((value != null) && !"null".equals(value))
                    {
                        map.put(fieldName, value);
                    }
                }
            }
            // Superclass fields are added after subclass ones, so a same-named field higher up
            // overwrites the entry. The recursion ends when getSuperclass returns null above
            // Object.
            getParams(map, cls.getSuperclass());
        }
        return map;
    }

    public final HashMap<String, String> getParams() throws IllegalAccessException, IllegalArgumentException
    {
        HashMap<String, String> map = new HashMap<String, String>();
        getParams(map, getClass());

        Log.d(TAG, "params = " + map);

        return map;
    }

    /**
     * 过滤器，子类覆盖此方法，来对数据进行过滤与特定的设置这些
     */
    protected String filter(String fieldName, String value)
    {
        // An override that returns null leaves the field out of the map.
        return value;
    }
}
