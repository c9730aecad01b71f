/*
 * Base for the About screen. After the title bar is bound, it binds the icon, name, version and
 * content views so subclasses can fill them. It can also read a text file from assets and
 * optionally place it in the content view.
 */
package com.obdera.frame.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 关于页面：X关于XAPP
 * 
 */
public abstract class BaseAboutActivity extends BaseTitleActivity {
	private ImageView aboutAppIcon;// APP图标
	private TextView aboutAppName; // app名称标题
	private TextView aboutAppVersion; // 版本
	private TextView aboutAppContent; // 内容

	@Override
	protected final void findViews() {
		// Calling super first binds the title bar and applies setTitle. Because this override is
		// final, subclasses cannot skip that step.
		super.findViews();
		aboutAppIcon = (ImageView) findViewById(R.id.about_app_icon);
		aboutAppName = (TextView) findViewById(R.id.about_app_name);
		aboutAppVersion = (TextView) findViewById(R.id.about_app_version);
		aboutAppContent = (TextView) findViewById(R.id.about_app_content);
	}

	/**
	 * 关于页面标题样式
	 */
	@Override
	public void setTitle(TextView middleTextView) {
		middleTextView.setText(R.string.about_title);
	}

	/**
	 * 设置app图标
	 * 
	 * @param resId
	 *            R资源ID
	 */
	protected void setAppIcon(int resId) {
		aboutAppIcon.setImageResource(resId);
	}

	/**
	 * 设置app名称
	 * 
	 * @param name
	 *            名称
	 */
	protected void setAppName(String name) {
		aboutAppName.setText(name);
	}

	/**
	 * 设置app版本
	 * 
	 * @param version
	 *            版本
	 */
	protected void setAppVersion(String version) {
		aboutAppVersion.setText(version);
	}

	/**
	 * 设置app的内容
	 * 
	 * @param content
	 *            内容文本
	 */
	protected void setAppContent(String content) {
		aboutAppContent.setText(content);
	}

	/**
	 * 从asset中加载内容文本
	 * 
	 * @param filePath
	 *            文件路径
	 * 
	 */
	protected String loadAboutContentFromAssert(String filePath, boolean show) {
		String content = "";
		// A null or empty path returns the empty result without touching assets.
		if (StringUtil.isEmpty(filePath))
			return content;
		InputStream in = null;
		try {
			in = getResources().getAssets().open(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Copies the stream one byte at a time into the buffer until read returns -1 at end of
			// stream.
			while (true) {
				int i = in.read();
				if (i == -1) {
					break;
				}
				baos.write(i);
			}
			// Decodes the bytes with the platform default charset.
			content = baos.toString();
			// The text reaches the content view only when show is true; otherwise it is just
			// returned.
			if (show)
				setAppContent(content);
		} catch (IOException e) {
			e.printStackTrace();
			// If opening or reading fails, content was never assigned, so the empty string is
			// returned after logging.
			Logger.e(TAG, getString(R.string.about_error_not_found_file));
		}
		return content;
	}

	/**
	 * Defaults show to false, so this overload only returns the text.
	 */
	protected String loadAboutContentFromAssert(String filePath) {
		return loadAboutContentFromAssert(filePath, false);
	}

	public ImageView getAboutAppIcon() {
		return aboutAppIcon;
	}

	/**
	 * Returns the app-name view.
	 */
	public TextView getAboutAppText() {
		return aboutAppName;
	}

	public TextView getAboutAppVersion() {
		return aboutAppVersion;
	}

	public TextView getAboutAppContent() {
		return aboutAppContent;
	}
}
