package com.welritec.mojie.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritec.mojie.base.BaseApplication;
import com.welritec.mojie.model.Configs;

/**
 * SharedPreferences 工具类：按默认值的类型读写（String、Integer、Long、Boolean、Float）
 */
public class SPUtil {

    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "share_data";

    public static SharedPreferences getSp() {
        return BaseApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，根据 value 的类型选择保存方法
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * 读取数据，根据默认值的类型选择读取方法
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        return null;
    }

    /**
     * 保存登录用户信息：账号、token；密码不保存，已存的明文密码被清除
     */
    public static void saveUserInfo(String account, String password, String token) {
        put(Configs.APP_ACCOUNT, account);
        put(Configs.APP_PASSWORD, null);
        put(Configs.APP_TOKEN, token);
    }

    /**
     * 保存登录用户信息：账号、token、uid（密码不保存）
     */
    public static void saveUserInfo(String account, String password, String token, String uid) {
        saveUserInfo(account, password, token);
        put(Configs.APP_UID, uid);
    }
}
