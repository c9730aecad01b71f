/*
 * Shows a FaqFragment inside the blank frame layout and passes the launching intent's bookId extra
 * to it in a Bundle.
 */
package com.obdera.chinaacc.ebook.pad.faq.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.ui.base.AppBaseActivity;

public class FaqListAct extends AppBaseActivity {
	private FragmentTransaction transaction;
	private FaqFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blankfram);
	}

	@Override
	protected void onStart() {
		super.onStart();
		transaction = f().a();
		String bookId = getIntent().getStringExtra("bookId");
		// The lookup tag is the fragment's simple class name, the same tag used when adding it
		// below, so a later onStart reuses the existing fragment instead of adding a second one.
		fragment = (FaqFragment) f().a(FaqFragment.class.getSimpleName());
		if (fragment == null) {
			fragment = new FaqFragment();
			Bundle bundle = new Bundle();
			// bookId is null when the intent carries no such extra, and it is passed on unchanged.
			bundle.putString("bookId", bookId);
			fragment.g(bundle);
			transaction.a(R.id.fl_root, fragment, fragment.getClass().getSimpleName());
			transaction.a(fragment.getClass().getName());

		} else {
			transaction.c(fragment);
		}
		transaction.b();
	}

	@Override
	public void onBackPressed() {
		if (f().e() > 1) {
			f().c();
		} else {
			super.onBackPressed();
		}

	}

}
