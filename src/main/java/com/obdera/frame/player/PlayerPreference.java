/*
 * Lazily created singleton over AppPreference's mSP that stores the paper text size. The size
 * reads as 100 when unset, and each write is committed synchronously.
 */
package com.obdera.frame.player;

import android.content.SharedPreferences;

import com.obdera.frame.db.AppPreference;

public class PlayerPreference extends AppPreference {

	protected static PlayerPreference INSTANCE;
	public static final String PAPER_TEXT_SIZE = "paper_text_size";

	public static PlayerPreference getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PlayerPreference();
		}
		return INSTANCE;
	}

	public int readPaperTextSize() {
		return mSP.getInt(PAPER_TEXT_SIZE, 100);
	}

	public void writePaperTextSize(int size) {
		SharedPreferences.Editor editor = mSP.edit();
		editor.putInt(PAPER_TEXT_SIZE, size);
		editor.commit();
	}

}
