/*
 * Count-down timer that records the time elapsed since it started as an HH:mm:ss string, read
 * through getSpendTime; finishing just cancels it.
 */
package com.obdera.chinaacc.ebook.pad.exam.uitl;

import android.os.CountDownTimer;

public class PaperCountDownTimer extends CountDownTimer {
	private long totalTime;
	private String costTime;

	private long spendTime;

	public PaperCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		totalTime = millisInFuture;
	}

	/**
	 * Defaults to one hour, ticking every second.
	 */
	public PaperCountDownTimer() {
		this(3600000, 1000);
	}

	/**
	 * Elapsed time is total minus remaining: with 3600000 total and 3534000 left, 66000 ms gives
	 * 00:01:06. Before the first tick the string is null.
	 */
	public void onTick(long millisUntilFinished) {
		long time = (totalTime - millisUntilFinished);
		int h = (int) (time / 3600000);
		int m = (int) (time / 60000 % 60);
		int s = (int) ((time % 60000) / 1000);

		String hour = h < 10 ? "0" + h : "" + h;
		String minuts = m < 10 ? "0" + m : "" + m;
		String second = s < 10 ? "0" + s : "" + s;
		costTime = hour + ":" + minuts + ":" + second;
	}

	public void onFinish() {
		release();
	}

	public void release() {
		cancel();
	}

	public String getSpendTime() {
		return costTime;
	}

}
