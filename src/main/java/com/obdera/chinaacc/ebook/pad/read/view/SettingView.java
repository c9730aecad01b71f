/*
 * Builds the reader's settings panel from an inflated layout, shows the stored Preference values
 * in its widgets, and writes each user change back to Preference. The constructor inflates the
 * views and attaches the listeners first, then fills the widgets from stored values. Changes reach
 * the host in two ways: some handlers call refreshBitmapPage at once for a live redraw, and hideIn
 * passes close three flags gathered since the last showOut. Choices backed by a list (timeout,
 * rest reminder, page turn) are stored as indexes into the name arrays below.
 */
package com.obdera.chinaacc.ebook.pad.read.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.read.adapter.ThemeAdapter;
import com.obdera.chinaacc.ebook.pad.read.util.ReadUtil;
import com.obdera.chinaacc.ebook.pad.read.util.UIHelper;

/**
 * 设置面板
 */
public class SettingView {

	private LinearLayout settingView;
	private CheckBox night_mode_check;
	private SeekBar bright_seek;
	private TextView textBrightness;
	private TextView textSizeOfText;
	private TextView minus;
	private TextView plus;
	private Button size_minus;
	private Button size_plus;
	private Button textStyleLTH;
	private Button textStyleNULL;
	private Button spacing_one;
	private Button spacing_two;
	private Button spacing_three;
	private TextView time_out;
	private View time_out_lay;
	private TextView rest_reminder;
	private View rest_reminder_lay;
	private View page_turn_layout;
	private TextView turn_page;
	private View pointLeft;
	private View pointCenter;
	private View pointRight;

	private LinearLayout themeLay;
	private HorizontalScrollView themeScroll;
	/**
	 * One view per ThemeAdapter.bg entry; the array index is the theme number, and each view's tag
	 * holds that same index.
	 */
	private View[] themeItem;

	private Preference preference;
	/**
	 * Stays null until setOnCloseLisenter is called; hideIn and the night-mode checkbox listener
	 * test it before use.
	 */
	OnCloseLisenter onCloseLisenter;
	
	/**
	 * These three flags record what changed since the panel was last opened; showOut clears them
	 * and hideIn reports them through close.
	 */
	private boolean themeChanged = false;
	private boolean textSizeChanged = false;
	private boolean restTimeChanged = false;

	private Context context;

	/**
	 * Timeout lengths in milliseconds, matched by index to READ_TIME_OUT_NAME; for example index 3
	 * gives 60000 ms, shown as "1分钟". Preference stores the index, not the milliseconds.
	 */
	public final static int[] READ_TIME_OUT_TIME = { 15000, 30000, 45000,
			60000, 120000, 600000, Integer.MAX_VALUE };
	public final static String[] READ_TIME_OUT_NAME = { "15秒", "30秒", "45秒", "1分钟",
			"2分钟", "10分钟", "从不关闭" };
	/**
	 * Reminder lengths in milliseconds, matched by index to REST_REMINDER_NAME; the last entry is
	 * -1, paired with the "从不" label.
	 */
	public final static int[] REST_REMINDER_TIME = { 1800000, 3600000, 5400000,
			7200000, -1 };
	public final static String[] REST_REMINDER_NAME = { "30分钟", "1小时", "90分钟",
			"2小时", "从不" };
	/**
	 * Labels for the page-turn modes, indexed by the value from readModelOfTurnPage.
	 */
	public final static String[] TURN_PAGE_NAME = { "无", "平移翻页", "仿真翻页" };
	
	//行距的类型，1.2/1.7/2.2
	public final static String[] LINE_SPACE = {"1.2","1.7","2.2"};

	/**
	 * initView must run before initData, because initData writes into widgets that initView
	 * creates and relies on the listeners already being attached.
	 */
	public SettingView(Context context) {
		this.context = context;
		initView();
		initData();
	}

	/**
	 * Clears the change flags, then shows the panel. It scrolls the theme strip only as far as
	 * needed to bring the selected item fully into view.
	 */
	public void showOut() {
		themeChanged = false;
		restTimeChanged = false;
		textSizeChanged = false;
		
		settingView.setVisibility(View.VISIBLE);
		int targetX = -1;
		int cruX = themeScroll.getScrollX();
		// Each theme item is treated as 100 dp wide, so its left edge is theme × 100 × density.
		// For example, theme 5 at density 2 gives x = 1000.
		int x = (int) (preference.readRreadTheme() * 100 * UIHelper
				.getDensity(context));
		// If the item starts left of the visible area, scroll so that its left edge lines up with
		// the viewport.
		if (x < cruX)
			targetX = x;
		// If the item's right edge passes the viewport, scroll so that this edge sits at the right
		// border. For example, x = 1000, density 2, scroll 0, width 800: 1200 > 800, so targetX =
		// 1200 − 800 = 400.
		if (x + UIHelper.getDensity(context) * 100 > cruX
				+ themeScroll.getWidth())
			targetX = (int) (x + UIHelper.getDensity(context) * 100 - themeScroll
					.getWidth());
		// A targetX of -1 means the item is already fully visible, so no scroll happens.
		if (targetX != -1)
			themeScroll.scrollTo(targetX, 0);
	}

	/**
	 * Uses INVISIBLE, so the panel keeps its layout space; isShowing tests only for VISIBLE.
	 */
	public void hideIn() {

		settingView.setVisibility(View.INVISIBLE);
		if (onCloseLisenter != null) {
			onCloseLisenter.close(themeChanged, textSizeChanged, restTimeChanged);
		}
	}

	/**
	 * Returns the inflated root, which the caller must place in its own view hierarchy.
	 */
	public LinearLayout getSettingView() {
		return settingView;
	}

	/** 初始化视图 */
	private void initView() {
		preference = Preference.getInstance();

		// Inflated with no parent, so the root gets layout params only when the caller adds it.
		settingView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_read_setting, null);
		themeLay = (LinearLayout) settingView.findViewById(R.id.theme_lay);
		themeScroll = (HorizontalScrollView) settingView.findViewById(R.id.theme_scroll);
		themeItem = new View[ThemeAdapter.bg.length];
		// ThemeAdapter.bg, bgNameCN and colors are read with the same index, so they must have at
		// least as many entries as bg.
		for (int i = 0; i < themeItem.length; i++) {
			themeItem[i] = LayoutInflater.from(context).inflate(
					R.layout.item_read_theme, null);
			themeLay.addView(themeItem[i]);
			// The stored theme gets a solid blue highlight, and every other item a fully
			// transparent background.
			if (preference.readRreadTheme() == i)
				themeItem[i].setBackgroundColor(Color.parseColor("#0093db"));
			else
				themeItem[i].setBackgroundColor(Color.parseColor("#00000000"));
			TextView themeName = (TextView) themeItem[i]
					.findViewById(R.id.theme_text);
			themeName.setBackgroundResource(ThemeAdapter.bg[i]);
			themeName.setText(ThemeAdapter.bgNameCN[i]);
			themeName.setTextColor(Color.parseColor(ThemeAdapter.colors[i]));
			themeItem[i].setTag(i);
			themeItem[i].setOnClickListener(ThemeItemClickListener);
		}

		night_mode_check = (CheckBox) settingView
				.findViewById(R.id.night_mode_check);
		textBrightness = (TextView) settingView.findViewById(R.id.brightness);
		textSizeOfText = (TextView) settingView.findViewById(R.id.size_of_text);
		minus = (TextView) settingView.findViewById(R.id.minus);
		plus = (TextView) settingView.findViewById(R.id.plus);
		bright_seek = (SeekBar) settingView.findViewById(R.id.bright_seek);
		size_minus = (Button) settingView.findViewById(R.id.size_minus);
		size_plus = (Button) settingView.findViewById(R.id.size_plus);
		textStyleLTH = (Button) settingView.findViewById(R.id.style_lth);
		textStyleNULL = (Button) settingView.findViewById(R.id.style_null);
		spacing_one = (Button) settingView.findViewById(R.id.spacing_one);
		spacing_two = (Button) settingView.findViewById(R.id.spacing_two);
		spacing_three = (Button) settingView.findViewById(R.id.spacing_three);
		time_out = (TextView) settingView.findViewById(R.id.time_out);
		time_out_lay = (View) settingView.findViewById(R.id.time_out_layout);
		rest_reminder = (TextView) settingView
				.findViewById(R.id.rest_reminder);
		rest_reminder_lay = (View) settingView
				.findViewById(R.id.rest_reminder_layout);
		page_turn_layout = (View) settingView
				.findViewById(R.id.page_turn_layout);
		turn_page = (TextView) settingView.findViewById(R.id.turn_page);
		pointLeft = (View) settingView.findViewById(R.id.point_left);
		pointCenter = (View) settingView.findViewById(R.id.point_center);
		pointRight = (View) settingView.findViewById(R.id.point_right);

		bright_seek.setOnSeekBarChangeListener(onSeekBarChangeListener);
		// A tap on the root_setting view closes the panel through hideIn.
		settingView.findViewById(R.id.root_setting).setOnClickListener(
				closeClickListener);

		// Toggling the checkbox stores night mode, asks for a redraw without reindexing, and marks
		// the theme as changed.
		night_mode_check
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							preference.writeReadNightModel(true);
						} else {
							preference.writeReadNightModel(false);
						}
						if (onCloseLisenter != null)
							onCloseLisenter.refreshBitmapPage(true, false);
						themeChanged = true;
					}
				});
		minus.setOnClickListener(minusClickListener);
		plus.setOnClickListener(plusClickListener);
		size_minus.setOnClickListener(sizeMinusClickListener);
		size_plus.setOnClickListener(sizePlusClickListener);
		textStyleLTH.setOnClickListener(textStyleBtnClickListener);
		textStyleNULL.setOnClickListener(textStyleBtnClickListener);
		spacing_one.setOnClickListener(spacingOneClickListener);
		spacing_two.setOnClickListener(spacingTwoClickListener);
		spacing_three.setOnClickListener(spacingThreeClickListener);
		time_out_lay.setOnClickListener(timeOutClickListener);
		rest_reminder_lay.setOnClickListener(restReminderClickListener);
		page_turn_layout.setOnClickListener(turnPageClickListener);
	}

	/** 初始化数据 */
	private void initData() {

		// 从preference中读取数据
		int progress = preference.readReadBrightness();
		// The label shows the raw stored value; only onProgressChanged maps 0 to 1 in the text.
		textBrightness.setText("当前亮度：" + progress);
		bright_seek.setProgress(progress);

		int textSize = preference.readReadTextSize();
		textSizeOfText.setText("当前字号：" + textSize);

		int spacing = preference.readReadLineSpacing();
		setLineSpacing(spacing);

		int textStyle = preference.readReadTextStyle();
		setTextStyle(textStyle);
		// The stored values are array indexes: the timeout must lie in 0–6, the rest reminder in
		// 0–4 and the page-turn mode in 0–2.
		time_out.setText(READ_TIME_OUT_NAME[preference.readReadTimeOut()]);
		rest_reminder.setText(REST_REMINDER_NAME[preference.readRestReminder()]);
		turn_page.setText(TURN_PAGE_NAME[preference.readModelOfTurnPage()]);

		// Picks which page dot is marked. With 8 themes, half is 4, so themes 0–4 mark the left
		// dot and themes 5–7 mark the right one; pointCenter is not changed here.
		if (preference.readRreadTheme() <= ThemeAdapter.bg.length / 2) {
			pointLeft.setBackgroundResource(R.drawable.icon_read_smallpoint);
			pointRight.setBackgroundResource(R.drawable.icon_read_whitepoint);
		} else {
			pointLeft.setBackgroundResource(R.drawable.icon_read_whitepoint);
			pointRight.setBackgroundResource(R.drawable.icon_read_smallpoint);
		}

		// setChecked runs the listener from initView when the state changes. Since onCloseLisenter
		// is still null here, the listener only rewrites the preference and sets themeChanged,
		// which showOut clears again.
		if (preference.readReadNightModel()) {
			night_mode_check.setChecked(true);
		} else {
			night_mode_check.setChecked(false);
		}
	}

	/**
	 * Style 1 highlights the style_lth button and style 2 the style_null button; any other value
	 * leaves both backgrounds as they are.
	 */
	private void setTextStyle(int number) {
		switch (number) {
		case 1:
			textStyleLTH.setBackgroundResource(R.drawable.btn_read_surebox_highlight);
			textStyleNULL.setBackgroundResource(R.drawable.btn_read_surebox_normal);
			break;
		case 2:
			textStyleNULL.setBackgroundResource(R.drawable.btn_read_surebox_highlight);
			textStyleLTH.setBackgroundResource(R.drawable.btn_read_surebox_normal);
			break;
		}
	}

	/**
	 * The line-spacing values 60, 80 and 120 map to the first, second and third buttons; any other
	 * value changes no highlight.
	 */
	private void setLineSpacing(int number) {
		switch (number) {
		case 60:
			spacing_one.setBackgroundResource(R.drawable.btn_read_surebox_highlight);
			spacing_two.setBackgroundResource(R.drawable.btn_read_surebox_normal);
			spacing_three.setBackgroundResource(R.drawable.btn_read_surebox_normal);
			break;
		case 80:
			spacing_one.setBackgroundResource(R.drawable.btn_read_surebox_normal);
			spacing_two.setBackgroundResource(R.drawable.btn_read_surebox_highlight);
			spacing_three.setBackgroundResource(R.drawable.btn_read_surebox_normal);
			break;
		case 120:
			spacing_one.setBackgroundResource(R.drawable.btn_read_surebox_normal);
			spacing_two.setBackgroundResource(R.drawable.btn_read_surebox_normal);
			spacing_three.setBackgroundResource(R.drawable.btn_read_surebox_highlight);
			break;
		}
	}

	/** 隐藏面板的点击事件 */
	private OnClickListener closeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideIn();
		}
	};
	private OnClickListener nightModeCheckClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	/** 切换夜间模式并隐藏面板 */
	private OnClickListener nightModeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (preference.readReadNightModel()) {
				preference.writeReadNightModel(false);
			} else {
				preference.writeReadNightModel(true);
			}
			themeChanged = true;
			// themeChanged is set before hideIn so that the close call reports it.
			hideIn();
		}
	};

	/** 亮度改变事件 */
	private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The brightness is saved only when the drag ends, while onProgressChanged applies it
			// to the screen on every step.
			preference.writeReadBrightness(bright_seek.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// A progress of 0 is labelled as 1, but the raw 0 is still passed on. The context must
			// be an Activity for this cast to succeed.
			textBrightness.setText("当前亮度：" + (progress == 0 ? 1 : progress));
			ReadUtil.setScreenBrightness((Activity) context, progress);
		}
	};

	/**
	 * Reads the theme index from the tag and does nothing if it is already the stored theme. Every
	 * step runs inside a try, and any exception is caught and ignored.
	 */
	private OnClickListener ThemeItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
			int n = (Integer) v.getTag();
			if (preference.readRreadTheme() == n)
				return;
			
			// This must run before writeReadTheme(n), because it looks up the previous theme's
			// view through the stored index.
			themeItem[preference.readRreadTheme()].setBackgroundColor(Color
					.parseColor("#00000000"));
			themeItem[n]
					.setBackgroundColor(Color.parseColor("#0093db"));
			themeItem[n].requestFocus();
			
			themeChanged = true;
			preference.writeReadTheme(n);
			// This scroll logic is the same as in showOut, applied to the newly stored theme.
			int targetX = -1;
			int cruX = themeScroll.getScrollX();
			int x = (int) (preference.readRreadTheme() * 100 * UIHelper
					.getDensity(context));
			if (x < cruX)
				targetX = x;
			if (x + UIHelper.getDensity(context) * 100 > cruX
					+ themeScroll.getWidth())
				targetX = (int) (x + UIHelper.getDensity(context) * 100 - themeScroll
						.getWidth());
			if (targetX != -1)
				themeScroll.scrollTo(targetX, 0);
			
			// A theme change redraws the page with reset but without reindexing.
			onCloseLisenter.refreshBitmapPage(true, false);
			} catch (Exception e) {
			}
		}

	};

	private OnClickListener minusClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private OnClickListener plusClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	/** 缩小字体 */
	private OnClickListener sizeMinusClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int size = preference.readReadTextSize();
			// The text size stays within 15–40. Here 16 becomes 15, while at 15 only a toast
			// appears and nothing is stored.
			if (size > 15) {
				textSizeChanged = true;
				preference.writeReadTextSize(size - 1);
				textSizeOfText.setText("当前字号：" + (size - 1));
				// The size changes where text breaks, so the page is reindexed rather than reset.
				onCloseLisenter.refreshBitmapPage(false, true);
			} else
				Toast.makeText(context, "已经是最小字体", Toast.LENGTH_SHORT).show();
		}
	};
	/** 放大字体 */
	private OnClickListener sizePlusClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int size = preference.readReadTextSize();
			// At 39 the size becomes 40; at 40 only a toast appears.
			if (size < 40) {
				textSizeChanged = true;
				preference.writeReadTextSize(size + 1);
				textSizeOfText.setText("当前字号：" + (size + 1));
				onCloseLisenter.refreshBitmapPage(false, true);
			} else
				Toast.makeText(context, "已经是最大字体", Toast.LENGTH_SHORT).show();
		}
	};
	/** 字体字风 点击事件 */
	private OnClickListener textStyleBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A font style change is reported as a theme change and redrawn with reset, not with a
			// reindex.
			themeChanged = true;
			if (v.getId() == R.id.style_lth) {
				preference.writeReadTextStyle(1);
				setTextStyle(1);
			} else if (v.getId() == R.id.style_null) {
				preference.writeReadTextStyle(2);
				setTextStyle(2);
			}
			onCloseLisenter.refreshBitmapPage(true, false);
		}
	};
	/** 行距——60 */
	private OnClickListener spacingOneClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Line spacing changes pagination, so it counts as a text size change and triggers a
			// reindex.
			textSizeChanged = true;
			preference.writeReadLineSpacing(60);
			setLineSpacing(60);
			onCloseLisenter.refreshBitmapPage(false, true);
		}
	};
	/** 行距——80 */
	private OnClickListener spacingTwoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			textSizeChanged = true;
			preference.writeReadLineSpacing(80);
			setLineSpacing(80);
			onCloseLisenter.refreshBitmapPage(false, true);
		}
	};
	/** 行距——120 */
	private OnClickListener spacingThreeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			textSizeChanged = true;
			preference.writeReadLineSpacing(120);
			setLineSpacing(120);
			onCloseLisenter.refreshBitmapPage(false, true);
		}
	};

	/** 屏幕超时 */
	private OnClickListener timeOutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog preselects the stored index. A choice applies the timeout in milliseconds
			// to the Activity, stores the index and updates the label; cancelling changes nothing
			// and sets no flag.
			new AlertDialog.Builder(context)
					.setTitle("屏幕待机")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(READ_TIME_OUT_NAME,
							Preference.getInstance().readReadTimeOut(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ReadUtil.saveTimeout(
											(Activity) context,
											READ_TIME_OUT_TIME[whichButton]);
									Preference.getInstance().writeReadTimeOut(
											whichButton);
									time_out.setText(READ_TIME_OUT_NAME[whichButton]);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		}
	};
	/** 休息提醒 */
	private OnClickListener restReminderClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is set as soon as the dialog opens, so close reports a change even if the
			// user cancels.
			restTimeChanged = true;
			new AlertDialog.Builder(context)
					.setTitle("休息提醒")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(REST_REMINDER_NAME,
							Preference.getInstance().readRestReminder(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Preference.getInstance().writeRestReminder(
											whichButton);
									rest_reminder.setText(REST_REMINDER_NAME[whichButton]);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		}
	};
	/** 翻页模式 */
	private OnClickListener turnPageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A choice only stores the mode index and updates the label; no flag is set and no
			// refresh is requested.
			new AlertDialog.Builder(context)
					.setTitle("翻页方式")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(TURN_PAGE_NAME,
							Preference.getInstance().readModelOfTurnPage(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Preference.getInstance()
											.writeModelOfTurnPage(whichButton);
									turn_page.setText(TURN_PAGE_NAME[whichButton]);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		}
	};

	public void setOnCloseLisenter(OnCloseLisenter onCloseLisenter) {
		this.onCloseLisenter = onCloseLisenter;
	}

	/**
	 * This tests for VISIBLE only, so the INVISIBLE state that hideIn sets counts as not showing.
	 */
	public boolean isShowing() {
		return settingView.getVisibility() == View.VISIBLE;
	}

	/** 设置面板关闭监听 */
	public interface OnCloseLisenter {
		/**
		 * Receives the flags gathered between showOut and hideIn.
		 */
		public void close(boolean ifThemeChanged, boolean ifTextSizeChanged, boolean ifRestTimeChanged);
		/**
		 * ifReset is passed as true for theme, style and night-mode changes; ifReIndex is passed
		 * as true for text size and line spacing changes.
		 */
		public void refreshBitmapPage(boolean ifReset, boolean ifReIndex);
	}
}
