package com.obdera.frame.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * SharedPreferences存储基类
 */
public class AppPreference {

    private static final String PREFERENCE_NAME = "app_preference";

    protected SharedPreferences mSP;

    protected AppPreference() {
        mSP = BaseApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取字符串，没有时返回空串
     */
    public String read(String key) {
        return mSP.getString(key, "");
    }

    /**
     * 保存字符串
     */
    public void write(String key, String value) {
        SharedPreferences.Editor editor = mSP.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
