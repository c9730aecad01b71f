package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.activity.GuideActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.LeadMajorActivity;
import com.obdera.chinaacc.ebook.pad.app.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void withoutAServerTheSplashWaitsForMajorsAndTheGuideLeadsToChoosingOne() throws Exception {
		// no server reachable: the majors can't be loaded, the splash says so and waits (the code has no other way on)
		Activity splash = Screens.splash();
		assertTrue(Screens.until(() -> "获取专业信息失败".equals(Screens.toast()), 20000));
		assertEquals(SplashActivity.class, Screens.follow(splash, 1000).getClass());

		// the guide, as the splash opens it on a first run, leads on to choosing a major (the shelf is empty)
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), GuideActivity.class);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		TextView start = (TextView) pager.getChildAt(pager.getChildCount() - 1);
		assertEquals("开始使用", start.getText().toString());
		start.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(LeadMajorActivity.class, Screens.follow(guide, 5000).getClass());
	}
}
