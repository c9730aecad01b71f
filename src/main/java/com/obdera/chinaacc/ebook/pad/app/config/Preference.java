/*
 * Keeps the app's persistent settings: first-run flag, login and session data, sync and upload
 * state, lists of selected and to-be-deleted book ids, reader display options, usage times and a
 * version number. All callers share one lazily created instance. Each read method asks the
 * inherited mSP handle for one key and returns a fixed default when that key was never written.
 * Each write method opens an editor, puts one value and commits it. Callers need no order of
 * calls: a read before any write just yields the default.
 */
package com.obdera.chinaacc.ebook.pad.app.config;

import android.content.SharedPreferences;

import com.obdera.frame.db.AppPreference;

public class Preference extends AppPreference {

	/**
	 * Holds the shared instance once getInstance has run; it stays null until the first call.
	 */
	protected static Preference INSTANCE;

	/**
	 * Builds the instance on the first call only; every later call returns that same object, so
	 * all parts of the app read and write through one handle.
	 */
	public static Preference getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Preference();
		}
		return INSTANCE;
	}

	/**
	 * 是否第一次启动app
	 */
	private static final String APP_FIRST_START = "app_first_start";
	/**
	 * 存储用户的id
	 */
	private static final String UID = "uid";
	/**
	 * 存取登录时的id
	*/
	private static final String LAST_UID = "uid";
	/**
	 * 存储用户名
	 */
	private static final String NAME = "name";
	/**
	 * 存储用户是否登录
	 */
	private static final String IS_LOGIN = "is_login";
	/**
	 * 存储用户保存密码情况
	 */
	private static final String SAVE_PSW = "save_psw";
	/**
	 * 存储用户的session id
	 */
	private static final String SID = "sid";
	/**
	 * 存储用户是否编辑设置
	 */
	private static final String IS_EDIT_SETTING = "is_edit_setting";
	/**
	 * 存储用户是否自动登录
	 */
	private static final String AUTO_LOGIN = "auto_login";
	/**
	 * Stored as an int; readDownloadSql returns 0 until something is written.
	 */
	private static final String DOWNLOAD_SQL = "download_sql";
	/**
	 * 存储更新时间
	 */
	private static final String WHEN_UPDATE = "WhenUpdate";
	/**
	 * 引导专业ids
	 */
	private static final String LEAD_MAJOR_ID = "lead_major_id";
	/**
	 * 引导 科目 ids
	 */
	private static final String LEAD_TOPIC_IDS = "lead_topic_ids";
	/**
	 * 程序启动的时间
	 */
	private static final String APP_START_TIME = "app_start_time";
	/**
	 * 程序使用的时间
	 */
	private static final String APP_USE_TIME = "app_use_time";
	/**
	 * 是否有书了
	 */
	private static final String HAS_BOOK = "hasBook";
	/**
	 * 是否允许引导用户联网数据对比
	 */
	private static final String READ_DATA_SYNC = "read_data_sync";
	/**
	 * 最后一次上传阅读数据包的时间
	 */
	private static final String LAST_UPLOAD_TIME = "last_upload_time";

	/**
	 * 用户阅读设置中的是否开启夜间模式
	 */
	private static final String READ_NIGHTMODEL = "nightModel";
	/**
	 * 用户阅读设置中的亮度
	 */
	private static final String READ_BRIGHTNESS = "Brightness";
	/**
	 * 用户阅读设置中的主题
	 */
	private static final String READ_THEME = "ReadTheme";
	/**
	 * 用户阅读设置中的文字大小
	 */
	private static final String READ_TEXT_SIZE = "ReadTextSize";
	/**
	 * 用户阅读设置中的文字样式
	 */
	private static final String READ_TEXT_STYLE = "ReadTextStyle";
	/**
	 * 用户阅读设置中的行距
	 */
	private static final String READ_LINE_SPACING = "LineSpacing";
	/**
	 * 用户阅读设置中的自动关闭时间
	 */
	private static final String READ_TIME_OUT = "ReadTimeOut";
	/**
	 * 用户阅读设置中的阅读提醒
	 */
	private static final String REST_REMINDER = "RestReminder";
	/**
	 * 用户阅读设置中的阅读时的上下翻页模式
	 */
	private static final String MODEL_OF_TURN_PAGE = "ModelOfTurnPage";
	/**
	 * 用户阅读时用音量键翻页
	 */
	private static final String VOLUME_BTN_TURN_PAGE = "VolumeBtnTurnPage";
	/**
	 * 用户练习的数量（自由练习）
	 */
	private static final String EXAM_COUNT = "ExamCount";
	/**
	 * 用户是否开启数据同步
	 */
	private static final String OPEN_DATA_SYNC = "opendatasync";
	/**
	 * 阅读免打扰勾选状态
	 */
	private static final String DISTURB_CHECK = "readDisturbCheck";
	/**
	 * Unlike the keys above it is not final, but it is only ever read as the key name for
	 * readVersion and writeVersion.
	 */
	private static String VERSION = "version";
	

	public boolean isAppFirstStart() {
		// Defaults to true, so a fresh install reports a first start until
		// writeAppFirstStart(false) is committed.
		return mSP.getBoolean(APP_FIRST_START, true);
	}

	public void writeAppFirstStart(boolean isFirst) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(APP_FIRST_START, isFirst);
		// commit writes to storage before returning, and its boolean result is not checked here.
		// Because every setter commits its own single key, saving several settings in a row costs
		// one write each.
		editor.commit();
	}

	public String readUID() {
		// Returns an empty string, never null, when no id is stored, so callers test for emptiness
		// rather than null.
		return mSP.getString(UID, "");
	}

	public void writeUID(String uid) {

		SharedPreferences.Editor edit = mSP.edit();
		edit.putString(UID, uid);
		edit.commit();
	}
	
	public String readLastUID() {
		return mSP.getString(LAST_UID, "");
	}

	public void writeLastUID(String uid) {
		SharedPreferences.Editor edit = mSP.edit();
		edit.putString(LAST_UID, uid);
		edit.commit();
	}

	public String readUserName() {
		return mSP.getString(NAME, "");
	}

	public void writeUserName(String name) {
		SharedPreferences.Editor edit = mSP.edit();
		edit.putString(NAME, name);
		edit.commit();
	}

	public boolean readIsLogin() {
		// Defaults to false, so a user counts as logged out until writeIsLogin(true) is committed.
		return mSP.getBoolean(IS_LOGIN, false);
	}

	public void writeIsLogin(boolean islogin) {

		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(IS_LOGIN, islogin);
		editor.commit();
	}

	public String readSID() {
		// Empty string when no session id has been saved.
		return mSP.getString(SID, "");
	}

	public void writeSID(String sid) {
		SharedPreferences.Editor edit = mSP.edit();
		edit.putString(SID, sid);
		edit.commit();
	}

	public boolean readSetting() {
		return mSP.getBoolean(IS_EDIT_SETTING, false);
	}

	public boolean readAutoLogin() {
		// Auto-login defaults to off, while readSavePsw below defaults to on.
		return mSP.getBoolean(AUTO_LOGIN, false);
	}

	public boolean readSavePsw() {
		// Defaults to true, so password saving is on until the user turns it off.
		return mSP.getBoolean(SAVE_PSW, true);
	}

	public void writeSavePsw(boolean save_psw) {
		SharedPreferences.Editor edit = mSP.edit();
		edit.putBoolean(SAVE_PSW, save_psw);
		edit.commit();
	}

	public void writeAutoLogin(boolean autoLogin) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(AUTO_LOGIN, autoLogin);
		editor.commit();
	}

	public int readDownloadSql() {
		return mSP.getInt(DOWNLOAD_SQL, 0);
	}

	public void writeDownloadSql(int sql) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(DOWNLOAD_SQL, sql);
		editor.commit();
	}

	public String readWhenUpdate() {
		// Falls back to a fixed non-empty date-style string, so callers always get a value in that
		// format even before the first write.
		return mSP.getString(WHEN_UPDATE, "2013-04-01");

	}

	public void writeWhenUpdate(String when) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(WHEN_UPDATE, when);
		editor.commit();
	}

	public void writeVersion(int version) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(VERSION, version);
		prefEditor.commit();
	}

	public int readVersion() {
		// Returns 0 when no version has been written yet.
		return mSP.getInt(VERSION, 0);
	}

	/**
	 * Key for writeStartTime and readStartTime. Like END_TIME it is declared beside its accessors
	 * and is not final.
	 */
	private static String START_TIME = "START_TIME";

	public void writeStartTime(String time) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putString(START_TIME, time);
		prefEditor.commit();
	}

	public String readStartTime() {
		// Falls back to a fixed date-style string when nothing has been written.
		return mSP.getString(START_TIME, "2013-07-01");
	}

	private static String END_TIME = "END_TIME";

	public void writeEndTime(String time) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putString(END_TIME, time);
		prefEditor.commit();
	}

	public String readEndTime() {
		// Falls back to a fixed date-style string when nothing has been written.
		return mSP.getString(END_TIME, "2013-08-01");
	}

	public long readAppStartTime() {
		// Stored as a long; 0 means no start time has been recorded.
		return mSP.getLong(APP_START_TIME, 0);
	}

	public long readAppUseTime() {
		// Stored as a long; 0 until writeAppUseTime has been called.
		return mSP.getLong(APP_USE_TIME, 0);
	}

	public void writeAppStartTime(long time) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putLong(APP_START_TIME, time);
		editor.commit();
	}

	public void writeAppUseTime(long time) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putLong(APP_USE_TIME, time);
		editor.commit();
	}

	/**
	 * The ids are kept as one opaque string. Any splitting or format is up to the caller; this
	 * method stores it unchanged.
	 */
	public void writeTopicids(String ids) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(LEAD_TOPIC_IDS, ids);
		editor.commit();
	}

	public String readTopicids() {
		return mSP.getString(LEAD_TOPIC_IDS, "");
	}

	public void writeMajorid(String ids) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(LEAD_MAJOR_ID, ids);
		editor.commit();
	}

	public String readMajorid() {
		return mSP.getString(LEAD_MAJOR_ID, "");
	}

	public String readSelectBookIds() {
		// Uses a literal key rather than a constant, so it must match the string in
		// writeSelectBookIds exactly or the read will always return the empty default.
		return mSP.getString("selected_book_ids", "");
	}

	/** 记录选中书籍的ids，如123,231,321 */
	public void writeSelectBookIds(String bookIds) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString("selected_book_ids", bookIds);
		editor.commit();
	}

	/**
	 * Uses its own key, separate from selected_book_ids, so the online selection and the local
	 * selection can be read and replaced independently.
	 */
	public void writeSelectBookIdsOnNet(String bookIds) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString("selected_book_ids_on_net", bookIds);
		editor.commit();
	}

	public String readSelectBookIdsOnNet() {
		return mSP.getString("selected_book_ids_on_net", "");
	}

	public String readSelectBookIds2delete() {
		// Empty string when nothing is marked for deletion. The key must match
		// writeSelectBookIds2delete.
		return mSP.getString("selected_book_to_delete", "");
	}

	/** 记录要删除书籍的ids，如123,231,321 */
	public void writeSelectBookIds2delete(String bookIds) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString("selected_book_to_delete", bookIds);
		editor.commit();
	}

	public void writeHasBook(boolean hasBook) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(HAS_BOOK, hasBook);
		editor.commit();
	}

	public Boolean readHasBook() {
		// The primitive from getBoolean is autoboxed, so this never returns null despite the
		// Boolean return type.
		return mSP.getBoolean(HAS_BOOK, false);
	}

	public void writeReadDataSync(boolean readSync) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean(READ_DATA_SYNC, readSync);
		editor.commit();
	}

	public boolean readReadDataSync() {
		// Defaults to false. It uses a different key from readDataSync, whose default is true, so
		// the two flags are independent.
		return mSP.getBoolean(READ_DATA_SYNC, false);
	}

	public String readLastUploadTime() {
		// Empty string means no upload time has been recorded.
		return mSP.getString(LAST_UPLOAD_TIME, "");
	}

	public void writeLastUploadTime(String date) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putString(LAST_UPLOAD_TIME, date);
		editor.commit();
	}

	public boolean readReadNightModel() {
		return mSP.getBoolean(READ_NIGHTMODEL, false);
	}

	public void writeReadNightModel(boolean isNightModel) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putBoolean(READ_NIGHTMODEL, isNightModel);
		prefEditor.commit();
	}

	public int readReadBrightness() {
		// A stored brightness is used if present; otherwise the result is 50.
		return mSP.getInt(READ_BRIGHTNESS, 50);
	}

	public void writeReadBrightness(int brightness) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(READ_BRIGHTNESS, brightness);
		prefEditor.commit();
	}

	public int readRreadTheme() {
		// Theme index defaults to 0 when none is stored.
		return mSP.getInt(READ_THEME, 0);
	}

	public void writeReadTheme(int readTheme) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(READ_THEME, readTheme);
		prefEditor.commit();
	}

	public int readReadTextSize() {
		// Text size defaults to 25 until the user changes it.
		return mSP.getInt(READ_TEXT_SIZE, 25);
	}

	public void writeReadTextSize(int readTextSize) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(READ_TEXT_SIZE, readTextSize);
		prefEditor.commit();
	}
	public int readReadTextStyle() {
		// Text style defaults to 1.
		return mSP.getInt(READ_TEXT_STYLE, 1);
	}

	public void writeReadTextStyle(int readLineSpacing) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(READ_TEXT_STYLE, readLineSpacing);
		prefEditor.commit();
	}
	
	public int readReadLineSpacing() {
		// Line spacing defaults to 80.
		return mSP.getInt(READ_LINE_SPACING, 80);
	}

	public void writeReadLineSpacing(int readLineSpacing) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(READ_LINE_SPACING, readLineSpacing);
		prefEditor.commit();
	}

	public int readReadTimeOut() {
		// Auto-close setting defaults to 3.
		return mSP.getInt(READ_TIME_OUT, 3);
	}

	public void writeReadTimeOut(int readTimeOut) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(READ_TIME_OUT, readTimeOut);
		prefEditor.commit();
	}

	public int readRestReminder() {
		// Rest reminder defaults to 1.
		return mSP.getInt(REST_REMINDER, 1);
	}

	public void writeRestReminder(int restReminder) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(REST_REMINDER, restReminder);
		prefEditor.commit();
	}

	public int readModelOfTurnPage() {
		// Page-turn mode defaults to 2.
		return mSP.getInt(MODEL_OF_TURN_PAGE, 2);
	}

	public void writeModelOfTurnPage(int model) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(MODEL_OF_TURN_PAGE, model);
		prefEditor.commit();
	}

	public boolean readVolumeBtnTurnPage() {
		// Defaults to true, so volume-key page turning is on until it is turned off.
		return mSP.getBoolean(VOLUME_BTN_TURN_PAGE, true);
	}

	public void writeVolumeBtnTurnPage(boolean volumeBtnTurnPage) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putBoolean(VOLUME_BTN_TURN_PAGE, volumeBtnTurnPage);
		prefEditor.commit();
	}

	public int readExamCount() {
		// Free-practice count defaults to 0.
		return mSP.getInt(EXAM_COUNT, 0);
	}

	public void writeExamCount(int num) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putInt(EXAM_COUNT, num);
		prefEditor.commit();
	}

	public void writeDataSync(boolean open) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putBoolean(OPEN_DATA_SYNC, open);
		prefEditor.commit();
	}

	public boolean readDataSync() {
		// Data sync defaults to on, unlike the reading-sync prompt flag, which defaults to off.
		return mSP.getBoolean(OPEN_DATA_SYNC, true);
	}

	public boolean readDisturbCheck() {
		// The do-not-disturb checkbox starts unchecked.
		return mSP.getBoolean(DISTURB_CHECK, false);
	}

	public void writeDisturbCheck(boolean bool) {
		SharedPreferences.Editor prefEditor = mSP.edit();
		prefEditor.putBoolean(DISTURB_CHECK, bool);
		prefEditor.commit();
	}

	/**更多应用列表的读取时间*/
	private static final String MoreApp_TIME = "MoreAppTime";
	/**
	 * Returns an empty string when the more-apps list has never been fetched, which callers can
	 * treat as never read.
	 */
	public String readMoreAppTime() {
			return mSP.getString(MoreApp_TIME , "");
	}

	public void writeMoreAppTime(String time) {
				SharedPreferences.Editor prefEditor = mSP.edit();
				prefEditor.putString(MoreApp_TIME, time);
				// Commits the single key at once, the same way as every other setter.
				prefEditor.commit();
		}

	
}
