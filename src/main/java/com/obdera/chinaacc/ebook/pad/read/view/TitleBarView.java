/*
 * Builds the reader's top bar from R.layout.view_titlebar, wires its buttons and text tabs, and
 * slides it in or out with a shared pair of translate animations. Back, bookmark, settings and buy
 * clicks go to an OnTitleBarClick callback supplied by the host. Search and the catalog, bookmark,
 * note, highlight, wavy-line and FAQ tabs start reader screens directly through the host Activity
 * with request code 1987, so results come back to that Activity's onActivityResult. The tab
 * handlers call onBackTitleClick first. A flag set by the animation listeners blocks a new slide
 * while one is running, and the bar's visibility changes only when a slide ends.
 */
package com.obdera.chinaacc.ebook.pad.read.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.ReadBuyActivity;
import com.obdera.chinaacc.ebook.pad.faq.ui.BookListFaqAct;
import com.obdera.chinaacc.ebook.pad.read.ui.BookmarkActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.CatalogActivity2;
import com.obdera.chinaacc.ebook.pad.read.ui.NoteListActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.SeachActivity;
import com.obdera.chinaacc.ebook.pad.read.ui.SignListActivity;

public class TitleBarView {
	/**
	 * Must be an Activity, because the click handlers cast it to start screens and to set
	 * transitions.
	 */
	private Context context;
	private RelativeLayout titleBarView;
	private TranslateAnimation showOutAnimation;
	private TranslateAnimation hideInAnimation;

	/**
	 * Set true when either slide starts and false when it ends; while true, showOut and hideIn
	 * return without doing anything.
	 */
	private boolean animationIsRuning = false;

	/**
	 * Must be set before the bar receives touches or tab clicks, because the touch listener and
	 * the tab handlers call it directly.
	 */
	private OnTitleBarClick titleBarClick;
	private Button back, seach, addMark, setting,buy;
	private TextView catalog, bookMark, note, highLight, wavyLines, txt_faq;
	private PopupWindow popupWindow;

	/**
	 * Inflated once in the constructor and reused as the content of every popup that
	 * showPopupWindow creates.
	 */
	private View view;

	public TitleBarView(Context context) {
		this.context = context;

		// Inflated without a parent, so the host has to add getTitleBarView() to its own layout.
		titleBarView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_titlebar, null);

		titleBarView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any press that reaches the bar itself asks the host to dismiss it; returning
				// false leaves the event unconsumed, so normal touch handling still runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					titleBarClick.onBackTitleClick(v);
				}
				return false;
			}
		});
		back = (Button) titleBarView.findViewById(R.id.back);
		seach = (Button) titleBarView.findViewById(R.id.seach);
		buy = (Button) titleBarView.findViewById(R.id.buy);
		addMark = (Button) titleBarView.findViewById(R.id.addmark);
		setting = (Button) titleBarView.findViewById(R.id.setting);
		// Read once from the static purchase flag, so the buy button keeps this state until a new
		// bar is built; INVISIBLE keeps the button's space in the layout.
		if(ReadActivity.isBuy)
		{
			buy.setVisibility(View.INVISIBLE);
		}
		else
		{
			buy.setVisibility(View.VISIBLE);
		}

		back.setOnClickListener(backClickListener);
		seach.setOnClickListener(seachClickListener);
		addMark.setOnClickListener(addMarkClickListener);
		setting.setOnClickListener(settingClickListener);
		buy.setOnClickListener(buyClickListener);

		catalog = (TextView) titleBarView.findViewById(R.id.catalog);
		bookMark = (TextView) titleBarView.findViewById(R.id.bookmark);
		note = (TextView) titleBarView.findViewById(R.id.note);
		view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_read_seach_result, null);
		highLight = (TextView) titleBarView.findViewById(R.id.highlight);
		wavyLines = (TextView) titleBarView.findViewById(R.id.wavylines);
		txt_faq = (TextView) titleBarView.findViewById(R.id.title_faq);

		catalog.setOnClickListener(catalogClickListener);
		bookMark.setOnClickListener(bookmarkClickListener);
		note.setOnClickListener(noteClickListener);
		highLight.setOnClickListener(highLightClickListener);
		wavyLines.setOnClickListener(wavyLinesClickListener);
		txt_faq.setOnClickListener(faqClickListener);

	}

	public RelativeLayout getTitleBarView() {
		return titleBarView;
	}

	// 动画
	private void initAnimation() {
		// Both animations are created on first use and then reused for every later slide.
		if (showOutAnimation == null) {
			// The bar starts 80 px above its place and slides down to it over 300 ms.
			showOutAnimation = new TranslateAnimation(0, 0, -80, 0);
			showOutAnimation.setDuration(300);
			showOutAnimation.setAnimationListener(showOutAnimationListener);
		}
		if (hideInAnimation == null) {
			// The reverse move, from its place to 80 px above it.
			hideInAnimation = new TranslateAnimation(0, 0, 0, -80);
			hideInAnimation.setDuration(300);
			hideInAnimation.setAnimationListener(hideInAnimationListener);
		}
	}

	public void showOut() {
		if (!animationIsRuning) {
			initAnimation();
			// Clears any animation still attached before the new one starts.
			titleBarView.clearAnimation();
			titleBarView.startAnimation(showOutAnimation);
		}
	}

	public void hideIn() {
		if (!animationIsRuning) {
			initAnimation();
			titleBarView.clearAnimation();
			titleBarView.startAnimation(hideInAnimation);
		}
	}

	// 点击后的pop
	public void showPopupWindow() {
		// A new window is made on each call and replaces the previous reference.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow外部区域是否可触摸
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景，不然没有办法dismiss
		popupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
		// 获取焦点
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
		// Drops the popup below the search button, shifted 10 px right and 50 px down.
		popupWindow.showAsDropDown(seach, 10, 50);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.update();

	}

	private Animation.AnimationListener showOutAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			// Visibility is set only at the end, so the bar stays shown once the slide-in
			// finishes.
			titleBarView.setVisibility(View.VISIBLE);
		}
	};

	private Animation.AnimationListener hideInAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			// The slide does not hold its end position, so the bar would snap back into view
			// unless it is made invisible here.
			titleBarView.setVisibility(View.INVISIBLE);
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onBackBtnClick(v);
			}
		}
	};
	/**
	 * Starts the search screen itself and passes the current book id under "bookId", without going
	 * through the callback.
	 */
	private View.OnClickListener seachClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SeachActivity.class);
			intent.putExtra("bookId", ReadActivity.cruBookId);
			((Activity) context).startActivityForResult(intent, 1987);
		}
	};

	private View.OnClickListener addMarkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onMarkBtnClick(v);
			}
		}
	};
	private View.OnClickListener settingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onSettingBtnClick(v);
			}
		}
	};
	private View.OnClickListener buyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (titleBarClick != null) {
				titleBarClick.onbuyClick(v);
			}
		}
	};
	/**
	 * Hides the bar, opens the catalog for the current book, then slides the new screen in from
	 * the left with no exit animation.
	 */
	private View.OnClickListener catalogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			titleBarClick.onBackTitleClick(v);
			Intent i = new Intent(context, CatalogActivity2.class);
			i.putExtra("bookId", ReadActivity.cruBookId);
			((Activity) context).startActivityForResult(i, 1987);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
		}
	};

	private View.OnClickListener bookmarkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			titleBarClick.onBackTitleClick(v);
			// Unlike the catalog, this launch passes no book id; the note list is started the same
			// way.
			Intent i = new Intent(context, BookmarkActivity.class);
			((Activity) context).startActivityForResult(i, 1987);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
		}
	};

	private View.OnClickListener noteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			titleBarClick.onBackTitleClick(v);

			Intent i = new Intent(context, NoteListActivity.class);
			((Activity) context).startActivityForResult(i, 1987);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
		}
	};

	private View.OnClickListener highLightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			titleBarClick.onBackTitleClick(v);
			Intent i = new Intent(context, SignListActivity.class);
			// Both this handler and the wavy-line handler start SignListActivity; the "result"
			// extra tells them apart, 3 here and 2 there.
			i.putExtra("result", 3);
			((Activity) context).startActivityForResult(i, 1987);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
		}
	};

	private View.OnClickListener wavyLinesClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			titleBarClick.onBackTitleClick(v);
			Intent i = new Intent(context, SignListActivity.class);
			i.putExtra("result", 2);
			((Activity) context).startActivityForResult(i, 1987);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
		}
	};
	
	private View.OnClickListener faqClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opening the FAQ needs the book to be bought; otherwise the user sees a toast and
			// goes to the purchase screen.
			if(ReadActivity.isBuy)
			{
				titleBarClick.onBackTitleClick(v);
				Intent i = new Intent(context, BookListFaqAct.class);
				i.putExtra("result", 11);
				((Activity) context).startActivityForResult(i, 1987);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);	
			}
			else
			{
				Toast.makeText(context, R.string.please_buy_book, Toast.LENGTH_SHORT).show();
				//购买
				Intent i = new Intent(context,ReadBuyActivity.class);
				// This key is "bookid" in lower case, not the "bookId" that the other launches
				// use.
				i.putExtra("bookid", ReadActivity.cruBookId);
				((Activity)context).startActivity(i);
			}
			

		}
	};
	
	private View.OnClickListener hideClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			titleBarClick.onBackTitleClick(v);
		}
	};

	public void setOnTitleBarClick(OnTitleBarClick titleBarClick) {
		this.titleBarClick = titleBarClick;
	}

	/**
	 * The host implements this interface to handle the bar's callbacks; onBackTitleClick is the
	 * request to dismiss the bar.
	 */
	public interface OnTitleBarClick {
		public void onBackBtnClick(View view);

		public void onMarkBtnClick(View view);

		public void onSeachBtnClick(View view);

		public void onSettingBtnClick(View view);

		public void onBackTitleClick(View view);
		
		public void onbuyClick(View view);

	}

	/**
	 * Switches the bookmark button's background so it shows whether the current page is marked.
	 */
	public void setMarkBtnState(boolean isSelected) {
		if (isSelected) {
			addMark.setBackgroundResource(R.drawable.btn_read_bookmarker_highlight);
		} else {
			addMark.setBackgroundResource(R.drawable.btn_read_bookmarker_normal);
		}
	}

}
