/*
 * Stores one object per key as JSON in the private "config" SharedPreferences file, using one
 * ObjectMapper shared by all instances. getObject reads and parses the value at the key given to
 * the constructor, and updateObject writes or removes it. The auto-login and remember-password
 * booleans live under fixed keys in the same file and do not depend on that key.
 */
package com.norsaro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Description: 以 JSON 的形式把对象保存在 SharedPreferences（文件 config）中，每个 key 存一个对象
 * <p>
 * 自动登录、记住密码两个开关与登录页共用 config 中的 autoLogin、rememberPassword 两项
 */
public class BaseConfig<T> {

    private static final String PREFS_NAME = "config";
    private static final String KEY_AUTO_LOGIN = "autoLogin";
    private static final String KEY_REMEMBER_PASSWORD = "rememberPassword";

    // 读取时忽略对象中已没有的字段，保存过的旧数据仍可读出
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private SharedPreferences sharedPre;
    private String key;

    public BaseConfig(Context context, String key) {
        this.sharedPre = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.key = key;
    }

    /**
     * 取出保存的对象，没有保存或无法解析时返回 null
     */
    public T getObject(Class<T> clazz) {
        // A missing key gives null without running the parser.
        String json = sharedPre.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Any parse failure is caught as IOException and also yields null, so callers cannot
            // tell bad data from no data.
            return mapper.readValue(json, clazz);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 取出保存的泛型对象（如 HashMap、List），没有保存或无法解析时返回 null
     */
    public <E> E getObject(TypeReference<E> typeReference) {
        String json = sharedPre.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Same as the Class-based getObject, but the TypeReference keeps generic element types
            // such as the value type of a map.
            return mapper.readValue(json, typeReference);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 保存对象，传 null 则删除
     */
    public void updateObject(T object) {
        SharedPreferences.Editor editor = sharedPre.edit();
        // Passing null deletes the key, after which getObject returns null.
        if (object == null) {
            editor.remove(key);
        } else {
            try {
                editor.putString(key, mapper.writeValueAsString(object));
            } catch (IOException e) {
                // If serialisation fails, the method returns before commit, so the previously
                // stored value stays as it was.
                return;
            }
        }
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    public boolean getAutoLogin() {
        // Returns false until updateAutoLogin has stored a value.
        return sharedPre.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void updateAutoLogin(boolean autoLogin) {
        sharedPre.edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).commit();
    }

    public void updateRemPwd(boolean remember) {
        sharedPre.edit().putBoolean(KEY_REMEMBER_PASSWORD, remember).commit();
    }
}
