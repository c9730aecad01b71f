/*
 * Offers the user either to start or to download one recommended app, depending on whether the
 * package manager reports its package as installed. installerApp is the entry point: it checks the
 * item's package name and routes to one of two confirmation dialogs. Each dialog is built once on
 * first use, cached in a field and reshown on later calls. Confirming sends an intent that either
 * opens the installed app's launch activity or views the item's download link. An item must be
 * supplied through the constructor or setItem before installerApp runs.
 */
package com.obdera.chinaacc.ebook.pad.app.uitl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import com.obdera.chinaacc.ebook.pad.app.entity.MoreAppInfo;

import java.io.File;

/**
 * app 推荐 跳转类
 */
public class AppRecommandInstaller {

    // 当前页面上下文
    private Context context;
    // moreAppInfo数据
    private MoreAppInfo item;

    /**
     * Both dialogs keep the context they were first built with, so a later setContext does not
     * affect them, while their listeners read the current item only when clicked.
     */
    private AlertDialog startApp;// 运行当前应用提示
    private AlertDialog downloadApp;// 安装当前应用提示

    public AppRecommandInstaller(Context context) {
        this.context = context;
    }

    public AppRecommandInstaller(Context context, MoreAppInfo item) {
        this.context = context;
        this.item = item;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public MoreAppInfo getItem() {
        return item;
    }

    public void setItem(MoreAppInfo item) {
        this.item = item;
    }

    /**
     * 跳转安装app方法
     */
    public void installerApp() {
        // With a null package name no dialog is shown at all.
        if (item.getPackageName() != null) {
            // 已安装则提示启动
            if (isInstallByread(item.getPackageName())) {
                showStartAppAlrt();
            } else {
                showInstallAppAlert();// 提示安装应用
            }
        }
    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
     * installed, and that exception is the only way this method returns false.
     */
    private boolean isInstallByread(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 运行当前应用提示
     */
    private void showStartAppAlrt() {
        if (startApp == null) {
            // The builder's show() creates the dialog and displays it in one step.
            startApp = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_Holo_Light_Dialog)) .setTitle("提示")
                            .setMessage("检测到您已安装此应用，是否启动 ？")
                            .setPositiveButton("是",
                                    new onClickListener())
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
        }
        // On the first call the dialog is already visible from the builder, so this is skipped; on
        // later calls it redisplays the cached dialog after it was dismissed.
        if (!startApp.isShowing()) {
            startApp.show();
        }
    }

    /**
     * 安装当前应用提示
     */
    private void showInstallAppAlert() {
        // Built lazily and cached exactly like the start dialog above.
        if (downloadApp == null) {
            downloadApp = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_Holo_Light_Dialog)) .setTitle("提示")
                            .setMessage("是否下载此应用 ？")
                            .setPositiveButton("是",
                                    new onInstallListener())
                                    .setNegativeButton("否",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
        }
        if (!downloadApp.isShowing()) {
            downloadApp.show();
        }
    }

    /**
     * 运行当前应用监听
     */
    private class onClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 启动已安装应用的入口activity
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    item.getPackageName());
            // The launch intent is resolved at click time for whatever item is set then.
            context.startActivity(intent);
        }
    }

    /**
     * 安装当前应用监听
     */
    private class onInstallListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 跳转的链接
            Uri uri = Uri.parse(item.getDownloadlink());
            // ACTION_VIEW leaves the system to choose a handler for the link, for example a
            // browser for an http address.
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        }
    }

}
