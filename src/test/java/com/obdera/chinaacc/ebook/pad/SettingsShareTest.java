package com.obdera.chinaacc.ebook.pad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;

import com.obdera.chinaacc.ebook.pad.read.label.VideoLabel;
import com.obdera.chinaacc.ebook.pad.read.service.LaunchOhterAppService;
import com.obdera.chinaacc.ebook.pad.read.view.SharePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reader's share popup and video links, called as ReadView calls them (its last page, a tapped video label). */
@RunWith(RobolectricTestRunner.class)
public class SettingsShareTest {

	private static void install(Activity reader, String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		shadowOf(reader.getPackageManager()).installPackage(info);
	}

	@Test
	public void sharingWithoutWeChatSaysSoAndAVideoWithoutTheClassAppOffersItsDownload() throws Exception {
		Activity reader = Robolectric.buildActivity(Activity.class).setup().get();

		SharePopupWindow share = new SharePopupWindow(reader);
		share.showAtLocation(reader.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		for (int id : new int[] { R.id.weixin_share, R.id.friend_share }) {
			share.getContentView().findViewById(id).performClick();
			assertEquals("抱歉，您未安装微信应用，不能分享到微信朋友圈", Screens.toast());
		}
		share.getContentView().findViewById(R.id.root_view).performClick();
		assertFalse(share.isShowing());

		VideoLabel video = new VideoLabel();
		video.cwid = "c1";
		video.videoId = "v1";
		video.pointId = "p1";
		String[] prompts = { "您好，是否下载移动班听课 ？", "移动班版本过低，是否立即更新？" };
		for (String prompt : prompts) {
			new LaunchOhterAppService(reader).launchOhterApp(video);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(prompt, shadowOf(ask).getMessage().toString());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent download = shadowOf(reader).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("http://downloads.example/android/mobile-class-pad.apk", download.getDataString());
			install(reader, "com.obdera.chinaacc.mobileClass.pad", 3); // then an old version is installed
		}
		// a recent enough version is started at the video's point
		install(reader, "com.obdera.chinaacc.mobileClass.pad", 4);
		new LaunchOhterAppService(reader).launchOhterApp(video);
		Intent play = shadowOf(reader).getNextStartedActivity();
		assertEquals("android.intent.action.chinaacc.ebook.pad", play.getAction());
		assertArrayEquals(new String[] { "c1", "v1", "p1" }, play.getStringArrayExtra("extra_string_array"));
	}
}
