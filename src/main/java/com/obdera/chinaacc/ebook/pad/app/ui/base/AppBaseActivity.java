/*
 * Supplies empty defaults for the frame's lifecycle hooks, so subclasses override only the ones
 * they need. When destroyed, it removes the activity from the application's activity manager. It
 * also keeps one loading dialog that subclasses show and dismiss around slow work.
 */
package com.obdera.chinaacc.ebook.pad.app.ui.base;

import com.obdera.chinaacc.ebook.pad.app.util.LoadingDialog;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

public class AppBaseActivity extends BaseActivity {

    @Override
    protected void initContentView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void loadContent() {
    }

    @Override
    protected void release() {
    }

    /**
     * Activity销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((BaseApplication) getApplication()).getActivityManager().removeActivity(this);
    }

    /**
     * Created on the first showLoadingDialog call with that call's title; later calls reuse it, so
     * any new title passed then is ignored.
     */
    private LoadingDialog progressDialog;

    public void showLoadingDialog(String title) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context,title);
        }
        // Skipped while the activity is finishing or the dialog is already up, so repeated calls
        // never stack a second show.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissLoadingDialog() {

        // Safe to call before any show, because the dialog may still be null then.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
