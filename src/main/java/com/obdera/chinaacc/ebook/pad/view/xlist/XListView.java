package com.obdera.chinaacc.ebook.pad.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.obdera.chinaacc.ebook.pad.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView
 */
public class XListView extends ListView {

	private final static int SCROLL_DURATION = 400;
	/** 拖动阻尼 */
	private final static float OFFSET_RADIO = 1.8f;
	/** 超过此高度(dp)松手即刷新/加载 */
	private final static int PULL_THRESHOLD_DP = 60;

	private Scroller mScroller;
	private float mLastY = -1;
	private int mPullThreshold;

	private IXListViewListener mListViewListener;
	/** 回调监听前的延时(毫秒) */
	private int mDelay;

	private XListViewHeader mHeaderView;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private float mFooterPull;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mPullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部视图只加一次，且要在setAdapter之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderView.setVisiableHeight(0);
			mHeaderHeight = 0;
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * @param enable
	 *            false表示已全部加载，底部显示text且不能再加载
	 * @param text
	 *            底部文字，null时用默认文字
	 */
	public void setPullLoadEnableOver(boolean enable, String text) {
		if (enable) {
			setPullLoadEnable(true);
			mFooterView.setNormalText(text != null ? text : getContext().getString(R.string.xlistview_footer_hint_normal));
		} else {
			showFooterOnly();
			if (text != null) {
				mFooterView.setNormalText(text);
			}
		}
	}

	/**
	 * 搜索用：over为true表示已搜索完，底部保留当前文字且不能再加载
	 */
	public void setPullLoadEnableOver4Search(boolean over) {
		if (over) {
			showFooterOnly();
		} else {
			setPullLoadEnable(true);
		}
	}

	private void showFooterOnly() {
		mEnablePullLoad = false;
		mPullLoading = false;
		mFooterView.show();
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
		mFooterView.setOnClickListener(null);
	}

	public void setFootText(String text) {
		mFooterView.setNormalText(text);
	}

	/**
	 * 显示顶部的刷新进度(不回调onRefresh)
	 */
	public void showProgressTitle() {
		mPullRefreshing = true;
		mScroller.forceFinished(true);
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisiableHeight();
		mHeaderHeight = mPullThreshold;
		setSelection(0);
	}

	/**
	 * 隐藏顶部的刷新进度
	 */
	public void hiddenProgressTitle() {
		mPullRefreshing = false;
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		resetHeaderHeight();
	}

	/**
	 * 顶部显示"已是最新"
	 */
	public void showOver() {
		mScroller.forceFinished(true);
		mHeaderView.setVisiableHeight();
		mHeaderHeight = mPullThreshold;
		mHeaderView.showOver();
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			hiddenProgressTitle();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void updateHeaderHeight(float delta) {
		mHeaderHeight = Math.max(0, (int) (mHeaderHeight + delta));
		mHeaderView.setVisiableHeight(mHeaderHeight);
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderHeight > mPullThreshold ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height <= 0) {
			height = mHeaderHeight;
		}
		mHeaderHeight = 0;
		if (height <= 0) {
			mHeaderView.setVisiableHeight(0);
			return;
		}
		mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
		invalidate();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisiableHeight();
		mHeaderHeight = mPullThreshold;
		if (mListViewListener != null) {
			postDelayed(new Runnable() {
				public void run() {
					mListViewListener.onRefresh();
				}
			}, mDelay);
		}
	}

	private void startLoadMore() {
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			postDelayed(new Runnable() {
				public void run() {
					mListViewListener.onLoadMore();
				}
			}, mDelay);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mFooterPull -= deltaY / OFFSET_RADIO;
				mFooterView.setState(mFooterPull > mPullThreshold ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > 0) {
				if (mHeaderHeight > mPullThreshold) {
					startRefresh();
				} else {
					resetHeaderHeight();
				}
			}
			if (mEnablePullLoad && !mPullLoading) {
				if (mFooterPull > mPullThreshold) {
					startLoadMore();
				} else {
					mFooterView.setState(XListViewFooter.STATE_NORMAL);
				}
			}
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public void setXListViewListener(IXListViewListener l) {
		setXListViewListener(l, 0);
	}

	/**
	 * @param delay
	 *            松手后延时多少毫秒再回调
	 */
	public void setXListViewListener(IXListViewListener l, int delay) {
		mListViewListener = l;
		mDelay = delay;
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
