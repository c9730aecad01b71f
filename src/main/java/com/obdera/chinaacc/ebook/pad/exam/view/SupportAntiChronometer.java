/*
 * A Chronometer that keeps its own second count instead of using the base time. Each tick moves
 * the count up, or down when count-down mode is set, and redraws the text. In count-down mode it
 * stops and reports completion when the count reaches zero. Only the two-argument constructor
 * attaches the tick handler.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 支持倒计时的Chronometer，以mm:ss格式显示时间，超过一小时时在前面加上小时数
 * 
 * 
 */

public class SupportAntiChronometer extends Chronometer {
	private long elapsedSeconds;
	private long countDownStart;
	private boolean countDown = false;
	private TimeListener completeListener;
	private SimpleDateFormat timeFormat;

	public interface TimeListener {
		void onComplete();

		void onTick(long nowTime);
	}

	Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			// While counting down, a tick at zero stops the clock and calls onComplete. A negative
			// count is clamped to zero without completion, and neither case calls onTick.
			if (countDown) {
				if (elapsedSeconds > 0) {
					elapsedSeconds--;
				} else {
					if (elapsedSeconds == 0) {
						stop();
						if (completeListener != null) {
							completeListener.onComplete();
						}
					}
					elapsedSeconds = 0;
					updateText();
					return;
				}
			} else {
				elapsedSeconds++;
			}
			if (completeListener != null) {
				completeListener.onTick(elapsedSeconds);
			}
			updateText();
		}

	};

	public SupportAntiChronometer(Context context) {
		super(context);
	}

	public SupportAntiChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnChronometerTickListener(tickListener);
	}

	public void setIsCountDown(boolean isCountDown) {
		this.countDown = isCountDown;
	}

	// 传入-1时从上次设置的起始时间重新开始
	public void startFrom(long seconds) {
		// With -1 the count restarts from the value given to the last other call, which is 0 if
		// there was none.
		if (seconds == -1) {
			this.elapsedSeconds = countDownStart;
		} else {
			this.elapsedSeconds = seconds;
			this.countDownStart = seconds;
		}
		start();
	}

	public void resume() {
		start();
	}

	public void pause() {
		stop();
	}

	public void setOnTimeCompleteListener(
			SupportAntiChronometer.TimeListener listener) {
		this.completeListener = listener;
	}

	private void updateText() {
		if (timeFormat == null) {
			timeFormat = new SimpleDateFormat("mm:ss");
			timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		// The seconds are formatted as a GMT time, so mm:ss wraps every hour and the hours are
		// prefixed separately. For example, 3725 seconds gives "02:05" and then "1:02:05".
		Date date = new Date(elapsedSeconds * 1000);
		String text = timeFormat.format(date);
		if (elapsedSeconds >= 3600) {
			text = (elapsedSeconds / 3600) + ":" + text;
		}
		setText(text);
	}

	/**
	 * 返回已经花费的时间
	 * 
	 * @return
	 */
	public long getSpendTime() {
		// In count-down mode, starting from 600 with 450 remaining gives 150 seconds spent.
		return countDown ? countDownStart - elapsedSeconds : elapsedSeconds;
	}

	/**
	 * 返回剩余时间，即距离结束的剩余时间
	 */
	public long getCountDownRemainTime() {
		return elapsedSeconds;
	}

	public long getNowTime() {
		return elapsedSeconds;
	}
}
