package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.activity.GuideActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.LeadMajorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void withoutAServerTheSplashSaysTheMajorsFailedAndTheGuideLeadsToChoosingOne() throws Exception {
		// no server reachable: the majors can't be loaded, the splash says so and goes on to the guide (a first run)
		Activity splash = Screens.splash();
		assertTrue(Screens.until(() -> "获取专业信息失败".equals(Screens.toast()), 20000));
		GuideActivity guide = (GuideActivity) Screens.follow(splash, 1000);

		// the guide leads on to choosing a major (the shelf is empty)
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		TextView start = (TextView) pager.getChildAt(pager.getChildCount() - 1);
		assertEquals("开始使用", start.getText().toString());
		start.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(LeadMajorActivity.class, Screens.follow(guide, 5000).getClass());
	}
}
