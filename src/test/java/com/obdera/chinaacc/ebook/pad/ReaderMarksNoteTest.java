package com.obdera.chinaacc.ebook.pad;

import static com.obdera.chinaacc.ebook.pad.ReaderScreens.page;
import static com.obdera.chinaacc.ebook.pad.ReaderScreens.row;
import static com.obdera.chinaacc.ebook.pad.ReaderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Notes: selecting words, writing a note on them, finding it in the note list, going back to it, deleting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMarksNoteTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void aNoteOnSelectedWordsIsListedLeadsBackToItsPageAndCanBeDeleted() throws Exception {
		ReadActivity read = ReaderScreens.open("1001", false, "初级会计实务");
		ReaderScreens.turnTo(read, true, "3/10");
		ReaderScreens.selectFirstLine(read);

		read.findViewById(R.id.note_btn).performClick();
		EditText edit = (EditText) read.findViewById(R.id.content_edit);
		assertTrue(edit.isShown());
		read.findViewById(R.id.edit).performClick(); // nothing written yet
		assertEquals("请输入笔记内容", Screens.toast());
		edit.setText("核算是监督的基础");
		read.findViewById(R.id.edit).performClick();
		assertTrue(Screens.until(() -> !read.findViewById(R.id.content_edit).isShown(), 5000));
		ReaderScreens.turnTo(read, false, "1/10");

		// the list of the chapter's notes shows the chapter, the chosen words and the note; choosing it returns to its page
		Activity notes = ReaderScreens.list(read, R.id.note);
		assertEquals("共找到1条笔记", text(notes, R.id.total_num));
		assertEquals("第一章 总论", ((TextView) row(notes, R.id.chapter_list, 0).findViewById(R.id.chapter_name)).getText().toString());
		View item = row(notes, R.id.chapter_list, 1);
		String quoted = ((TextView) item.findViewById(R.id.note_choose_text)).getText().toString();
		assertTrue(quoted, quoted.length() > 1 && "理工作。".startsWith(quoted)); // the page's first line, the end of the first paragraph
		assertEquals("核算是监督的基础", ((TextView) item.findViewById(R.id.note_content)).getText().toString());
		item.findViewById(R.id.note_lay).performClick();
		ReaderScreens.back(read, notes);
		assertTrue(Screens.until(() -> page(read).equals("3/10"), 10000));

		// managing the list: select all, delete; gone from the database too
		notes = ReaderScreens.list(read, R.id.note);
		notes.findViewById(R.id.manager).performClick();
		notes.findViewById(R.id.selsect_all).performClick();
		notes.findViewById(R.id.delete_btn).performClick();
		assertEquals("本章暂无笔记", text(notes, R.id.no_data_text1));
		notes.finish();
		notes = ReaderScreens.list(read, R.id.note);
		assertEquals(View.VISIBLE, notes.findViewById(R.id.no_data_lay).getVisibility());
		assertEquals("本章暂无笔记", text(notes, R.id.no_data_text1));
	}
}
