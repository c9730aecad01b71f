package com.obdera.chinaacc.ebook.pad.app.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.bookshelf.activity.BookshelfActivity;
import com.obdera.chinaacc.ebook.pad.bookshelf.service.BookshelfService;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版本第一次启动时的引导页，最后一页点击进入书架或专业选择
 * (版本号已由SplashActivity写入，引导页只显示一次)
 */
public class GuideActivity extends AppBaseActivity {
	/** 引导页数 */
	private static final int PAGE_COUNT = 3;

	private ViewPager viewPager;
	private List<View> pages;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void init() {
		pages = new ArrayList<View>();
		for (int i = 0; i < PAGE_COUNT - 1; i++) {
			pages.add(new View(mContext));
		}
		TextView last = new TextView(mContext);
		last.setGravity(Gravity.CENTER);
		last.setText("开始使用");
		pages.add(last);
	}

	@Override
	protected void findViews() {
		viewPager = (ViewPager) findViewById(R.id.guide_pager);
	}

	@Override
	protected void setListeners() {
		pages.get(pages.size() - 1).setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		startMain();
	}

	/**
	 * 书架有书进入书架，否则进入专业选择
	 */
	private void startMain() {
		Intent intent = new Intent();
		if (new BookshelfService(mContext).isNollBookShelf(PageExtra.getUid())) {
			intent.setClass(mContext, BookshelfActivity.class);
		} else {
			intent.setClass(mContext, LeadMajorActivity.class);
		}
		startActivity(intent);
		finish();
		mContext.overridePendingTransition(R.anim.activity_left_out, R.anim.activity_anim);
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
