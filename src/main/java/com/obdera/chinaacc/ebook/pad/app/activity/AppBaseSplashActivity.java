package com.obdera.chinaacc.ebook.pad.app.activity;

import com.obdera.frame.activity.BaseSplashActivity;

/**
 * 本应用的闪屏基类
 */
public abstract class AppBaseSplashActivity extends BaseSplashActivity {
}
