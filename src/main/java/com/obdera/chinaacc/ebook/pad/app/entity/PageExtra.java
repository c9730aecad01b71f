/*
 * Holds the logged-in user's uid, sid, user name, chosen major class and two status flags in
 * static fields shared by the whole process. A PageExtra instance carries no data of its own:
 * writing it to a Parcel copies the current static values, and creating one from a Parcel
 * overwrites those statics. Only setUid also persists its value through Preference, which
 * getLastUid reads back.
 */
package com.obdera.chinaacc.ebook.pad.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.obdera.chinaacc.ebook.pad.app.config.Preference;

public class PageExtra implements Parcelable {
    private static String uid = "";// 用户登录信息中的uid
    private static String sid = "";// 用户登录信息中的sid
    private static String userName = "";// 用户登录信息中的userName
    private static String majorClassID;// 用户选择专业班的ID信息
    private static String majorClassName;// 用户选择专业班的名称信息
    private static boolean isUserData = false;// 是否已获取用户登录全部信息
    private static boolean isLogin = false;// 用户是否已经登录

    /**
     * The loader is ignored because only strings and booleans are read back.
     */
    public static final Parcelable.Creator<PageExtra> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<PageExtra>() {

        @Override
        public PageExtra createFromParcel(final Parcel in, final ClassLoader loader) {
            return new PageExtra(in);
        }

        @Override
        public PageExtra[] newArray(final int size) {
            return new PageExtra[size];
        }

    });

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The strings, then the booleans, must be written in the same order and count that the
        // Parcel constructor reads them.
        dest.writeStringArray(new String[] { uid, sid, userName, majorClassID, majorClassName });
        dest.writeBooleanArray(new boolean[] { isUserData, isLogin });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PageExtra(final Parcel in) {
        // 长度须与writeToParcel写入的字符串个数一致
        final String[] strs = new String[5];
        in.readStringArray(strs);
        // These assignments replace the process-wide login state, so unparcelling any PageExtra
        // changes what every static getter returns.
        PageExtra.uid = strs[0];
        PageExtra.sid = strs[1];
        PageExtra.userName = strs[2];
        PageExtra.majorClassID = strs[3];
        PageExtra.majorClassName = strs[4];

        // Read after the string array, matching the write order; two slots match the two flags
        // written.
        final boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        PageExtra.isUserData = bools[0];
        PageExtra.isLogin = bools[1];
    }

    public static String getUid() {
        // A null uid, such as one restored from a Parcel, is returned as "", while the other
        // getters can return null.
        return uid == null ? "" : uid;
    }

    /**
     * Unlike the other setters, this one also saves the value locally; restoring from a Parcel
     * skips this step.
     */
    public static void setUid(final String uid) {
        PageExtra.uid = uid;
        // 写入本地
        Preference.getInstance().writeUID(uid);
    }

    /**
     * Reads the saved value, which can differ from getUid after a Parcel restore.
     */
    public static String getLastUid() {
        return Preference.getInstance().readUID();
    }

    public static String getSid() {
        return sid;
    }

    public static void setSid(final String sid) {
        PageExtra.sid = sid;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(final String userName) {
        PageExtra.userName = userName;
    }

    /**
     * Starts as null until set or restored.
     */
    public static String getMajorClassID() {
        return majorClassID;
    }

    public static void setMajorClassID(final String majorClassID) {
        PageExtra.majorClassID = majorClassID;
    }

    public static String getMajorClassName() {
        return majorClassName;
    }

    public static void setMajorClassName(final String majorClassName) {
        PageExtra.majorClassName = majorClassName;
    }

    public static boolean isUserData() {
        return isUserData;
    }

    public static void setUserData(final boolean isUserData) {
        PageExtra.isUserData = isUserData;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    public static void setLogin(final boolean isLogin) {
        PageExtra.isLogin = isLogin;
    }

}
