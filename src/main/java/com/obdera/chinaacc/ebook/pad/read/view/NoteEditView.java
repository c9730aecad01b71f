/*
 * Shows a note in a popup laid over a parent view: a full-size backdrop with a square card in its
 * centre, switching between read-only text and an editable field. Callers attach it with
 * addNoteView, set a listener, then open it with a showOut overload, either from a Note object or
 * from a note id whose content is read from the database. The edit button either saves the text
 * and closes, or turns on editing. Delete is handed to the listener. The animation listeners keep
 * a running flag that stops show and hide animations from overlapping.
 */
package com.obdera.chinaacc.ebook.pad.read.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.read.entity.Note;
import com.obdera.chinaacc.ebook.pad.read.entity.ReadDBHelper;
import com.obdera.chinaacc.ebook.pad.read.entity.Settings;
import com.obdera.lib.utils.StringUtil;

public class NoteEditView {
	/**
	 * Shared by all instances and set only when an animation ends, so during an animation it still
	 * holds the old value.
	 */
	public static boolean isShowing = false;
	private Animation showOutAnimation, hideInAnimation;
	private Context context;
	private FrameLayout backView;
	private LinearLayout noteEditView;
	private Button cancel, delete, edit;
	private EditText editContent;
	private TextView content;
	/**
	 * True from the start to the end of either animation. While it is set, hideIn does nothing and
	 * showOut updates content but starts no animation.
	 */
	private boolean animationIsRuning = false;
	private static final int STATE_OF_SHOW = 1;
	private static final int STATE_OF_EDIT = 2;
	/**
	 * 0 until showOut picks a mode. The edit button treats any value other than STATE_OF_EDIT,
	 * including 0, as a request to start editing.
	 */
	private int state = 0;
	private ReadDBHelper readActionService;
	private OnNoteEvenListener onNoteEvenListener;
	private Note _note;
	private String note_id;
	private String oid;
	private String contentStr;
	private int ShowType = 0;// 展示类型：按笔记ID打开（0），传入Note对象打开（1）

	public static final int ACTION_SHOW_EDIT = 0;
	public static final int ACTION_SHOW_READ = 1;

	private Animation.AnimationListener showOutAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			backView.setVisibility(View.VISIBLE);
			isShowing = true;
		}
	};

	private Animation.AnimationListener hideInAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			animationIsRuning = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animationIsRuning = false;
			// The backdrop is hidden only when the animation ends, so it stays on screen while the
			// hide animation plays.
			backView.setVisibility(View.INVISIBLE);
			isShowing = false;
		}
	};

	/**
	 * Builds and wires the card but attaches nothing; addNoteView must run before the popup can
	 * appear.
	 */
	public NoteEditView(Context context) {
		this.context = context;
		backView = new FrameLayout(context);
		backView.setBackgroundResource(R.drawable.tranimage);
		noteEditView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_note_edit, null);
		cancel = (Button) noteEditView.findViewById(R.id.cancel);
		delete = (Button) noteEditView.findViewById(R.id.delete);
		edit = (Button) noteEditView.findViewById(R.id.edit);
		content = (TextView) noteEditView.findViewById(R.id.content);
		editContent = (EditText) noteEditView.findViewById(R.id.content_edit);
		cancel.setOnClickListener(cancelClickListener);
		delete.setOnClickListener(deleteClickListener);
		edit.setOnClickListener(editClickListener);
		readActionService = new ReadDBHelper();
	}

	public void addNoteView(ViewGroup v) {
		v.addView(backView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// The side is three quarters of the shorter screen dimension, e.g. 1280 by 800 gives
		// 800*3/4 = 600 for both width and height.
		LayoutParams lp3 = new LayoutParams(
				(Settings.deviceWidth > Settings.deviceHeigh ? Settings.deviceHeigh
						: Settings.deviceWidth)
						* 3
						/ 4,
				(Settings.deviceWidth > Settings.deviceHeigh ? Settings.deviceHeigh
						: Settings.deviceWidth)
						* 3
						/ 4);
		lp3.gravity = Gravity.CENTER;
		backView.addView(noteEditView, lp3);
		// A clickable backdrop consumes touches, so views underneath get none while it is visible.
		backView.setClickable(true);
		backView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Loads each animation on the first show or hide and then reuses it.
	 */
	private void initAnimation() {
		if (showOutAnimation == null) {
			showOutAnimation = AnimationUtils.loadAnimation(context,
					R.anim.note_show_out);
			showOutAnimation.setAnimationListener(showOutAnimationListener);
		}

		if (hideInAnimation == null) {
			hideInAnimation = AnimationUtils.loadAnimation(context,
					R.anim.note_hide_in);
			hideInAnimation.setAnimationListener(hideInAnimationListener);
		}
	}

	/**
	 * Text fields and oid are replaced only when the note has an id, and the text only when its
	 * content is also non-empty; otherwise they keep their earlier values, which hideIn blanks.
	 */
	public void showOut(Note note,int action) {
		_note = note;
		ShowType = 1;
		note_id = note.getNote_id();
		if (StringUtil.isNotNull(note.getNote_id())) {
			oid = note.getOid();
			note_id = note.getNote_id();
			if (StringUtil.isNotNull(note.getNote_content())) {
				content.setText(note.getNote_content());
				editContent.setText(note.getNote_content());
			}
		}
		if (action == ACTION_SHOW_EDIT) {
			setEditState();
		} else if (action == ACTION_SHOW_READ) {
			setShowState();
		}

		// While an animation runs, the mode and text above still change, but no new animation
		// starts.
		if (!animationIsRuning) {
			initAnimation();
			backView.clearAnimation();
			backView.startAnimation(showOutAnimation);
			backView.setVisibility(View.VISIBLE);
		}
	}
	
	public void showOut(int action,String note_id) {
		ShowType=0;
		this.note_id = note_id;
		// The same id is used as oid, which the delete button passes to the listener.
		this.oid=note_id;
		if (StringUtil.isNotNull(note_id)) {
			contentStr = readActionService.selectnoteContentByNoteid(note_id);
			if (StringUtil.isNotNull(contentStr)) {
				content.setText(contentStr);
				editContent.setText(contentStr);
			}
		}
		if (action == ACTION_SHOW_EDIT) {
			setEditState();
		} else if (action == ACTION_SHOW_READ) {
			setShowState();
		}

		if (!animationIsRuning) {
			initAnimation();
			backView.clearAnimation();
			backView.startAnimation(showOutAnimation);
			backView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Blanks the text and oid before animating out. note_id, state and ShowType keep their values
	 * until the next showOut.
	 */
	public void hideIn() {
		if (!animationIsRuning) {
			hideSoftInput();
			oid = "";
			contentStr = "";
			content.setText(contentStr);
			editContent.setText(contentStr);
			initAnimation();
			backView.clearAnimation();
			backView.startAnimation(hideInAnimation);
			_note = null;
		}
	}

	private static long lastClickTime;

	/**
	 * Only a false result moves the timestamp, so clicks at 0, 150 and 250 ms give false, true,
	 * false.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();

		if (time - lastClickTime < 200) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}

	}

	private OnClickListener cancelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideIn();
		}
	};
	
	private OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Type 0 passes an empty note id. Type 1 passes the Note's id, or empty once hideIn
			// has cleared _note.
			if(ShowType==0){
				onNoteEvenListener.ondeleteNote(oid,"",ShowType);
			}else{
				String noteidString="";
				if(_note != null){
					noteidString=_note.getNote_id();
				}
				onNoteEvenListener.ondeleteNote(oid,noteidString,ShowType);
			}
			hideIn();
		}
	};
	
	public boolean isClick =false;
	private OnClickListener editClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (state == STATE_OF_EDIT) {
				String content = editContent.getText().toString();

				if (!StringUtil.isNotNull(content)) {
					Toast.makeText(context, "请输入笔记内容", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Removing every newline and space turns input such as " \n " into an empty
				// string, so whitespace-only notes are refused.
				if (!StringUtil.isNotNull(content.replace("\n", "").replace(" ",
						""))) {
					Toast.makeText(context, "请输入有效笔记内容", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
				// With a known id, the stored content is updated directly and the listener is not
				// called; otherwise the listener receives the text to create a note.
				if(StringUtil.isNotNull(note_id)){
					readActionService.updateNoteContent(note_id, content);
				}else {
					onNoteEvenListener.onSaveNote(content);
				}
				
				hideIn();

			} else {
				setEditState();
			}

		}
	};

	private void setShowState() {
		state = STATE_OF_SHOW;
		content.setVisibility(View.VISIBLE);
		editContent.setVisibility(View.INVISIBLE);
		delete.setVisibility(View.VISIBLE);
		edit.setText("编辑");
	}

	private void setEditState() {
		state = STATE_OF_EDIT;
		content.setVisibility(View.INVISIBLE);
		editContent.setVisibility(View.VISIBLE);
		// Delete is hidden while editing and shown again by setShowState.
		delete.setVisibility(View.INVISIBLE);
		edit.setText("保存");
		showSoftInput();
	}

	public interface OnNoteEvenListener {
		 void onSaveNote(String content);
		 /**
		  * type receives the ShowType value: 0 for opening by id, 1 for opening from a Note.
		  */
		 void ondeleteNote(String oid, String noteid,int type);
	}

	public void setOnNoteEvenListener(OnNoteEvenListener onNoteEvenListener) {
		this.onNoteEvenListener = onNoteEvenListener;
	}

	/**
	 * Unlike the static field, this follows the backdrop's visibility, which showOut sets to
	 * visible as soon as the show animation starts.
	 */
	public boolean isShowing() {
		return backView.getVisibility() == View.VISIBLE;
	}
	
	private void hideSoftInput() {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(editContent.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		editContent.requestFocus();
		// Places the cursor after any existing text before the keyboard opens.
		editContent.setSelection(editContent.length());
		imm.showSoftInput(editContent, 0);
	}
}
