/*
 * Shows a dialog that lists BookClose entries through a CloseBookAdapter built from the given
 * context, uid and list. The confirm button only dismisses the dialog. Callers construct it, then
 * call show(). The list and uid are fixed at construction.
 */
package com.obdera.chinaacc.ebook.pad.shopping.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.entity.BookClose;
import com.obdera.chinaacc.ebook.pad.bookshelf.adapter.CloseBookAdapter;

import java.util.List;

public class CloseTimeDialog {
	private Context context;
	private Dialog dialog;
	private ListView clostbookList;
	private TextView successButton;
	private String uid = "";
	private List<BookClose> closeList;
	private CloseBookAdapter adapter;

	public CloseTimeDialog(Context _context, String _uid, List<BookClose> _closeList) {
		context = _context;
		uid = _uid;
		closeList = _closeList;
		// setContentView must come before the findViewById calls, because the dialog has no
		// content views to find until its layout is set.
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.activity_colsetime_dialog);

		clostbookList = (ListView) dialog.findViewById(R.id.clostbook_list);
		successButton = (TextView) dialog.findViewById(R.id.successbutton);
		successButton.setOnClickListener(successButtonListener);

		// Must run after clostbookList is looked up, since setAdapter sets the adapter on that
		// view.
		setAdapter();
	}

	/**
	 * 设置数据适配器
	 */
	private void setAdapter() {
		adapter = new CloseBookAdapter(context, closeList, uid);
		clostbookList.setAdapter(adapter);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it to successButton.
	 */
	private View.OnClickListener successButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Stores the callback in dialogcallback; it can be replaced at any time.
	 */
	public void setDialogCallback(CloseTimeDialogcallback _dialogcallback) {
		dialogcallback = _dialogcallback;
	}

	private CloseTimeDialogcallback dialogcallback = null;

	public interface CloseTimeDialogcallback {
		public void dialogdo(int flag);

	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void show() {
		dialog.show();
	}

}
