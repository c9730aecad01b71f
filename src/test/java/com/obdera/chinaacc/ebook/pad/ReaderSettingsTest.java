package com.obdera.chinaacc.ebook.pad;

import static com.obdera.chinaacc.ebook.pad.ReaderScreens.page;
import static com.obdera.chinaacc.ebook.pad.ReaderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.read.adapter.ThemeAdapter;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The reader's settings panel: a smaller font lays the section out on fewer pages, a theme recolours the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSettingsTest {

	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		Screens.mountSdCardWithLowerCasePath();
	}

	@Test
	public void fontSizeAndThemeChangesRedrawTheBook() throws Exception {
		ReadActivity read = ReaderScreens.startReader("1001", false, "初级会计实务").get();
		assertTrue(Screens.until(() -> page(read).equals("1/10"), 20000));

		read.findViewById(R.id.setting).performClick();
		assertEquals("当前字号：25", text(read, R.id.size_of_text));
		for (int i = 25; i > 15; i--) {
			read.findViewById(R.id.size_minus).performClick();
		}
		assertEquals("当前字号：15", text(read, R.id.size_of_text));
		read.findViewById(R.id.size_minus).performClick();
		assertEquals("已经是最小字体", Screens.toast());
		assertEquals(15, Preference.getInstance().readReadTextSize());
		// the section is laid out again (after the panel's 0.5 s pause) on fewer pages
		assertTrue(Screens.until(() -> page(read).matches("1/[2-8]"), 10000));

		// a theme: stored, and the page's texts take its colour
		((LinearLayout) read.findViewById(R.id.theme_lay)).getChildAt(2).performClick();
		assertEquals(2, Preference.getInstance().readRreadTheme());
		int colour = Color.parseColor(ThemeAdapter.textColors[2]);
		assertTrue(Screens.until(() -> ((TextView) read.findViewById(R.id.chapter_name)).getCurrentTextColor() == colour, 5000));
		assertTrue(page(read).startsWith("1/"));
	}
}
