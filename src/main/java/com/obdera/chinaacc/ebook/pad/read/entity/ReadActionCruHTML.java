/*
 * Keeps the reader annotations (notes, waves, importants and asks) for one book page in up to
 * three static slots chosen through getInstance, and answers which annotation covers a given word.
 * setHtmlIndex and refresh first run UpdateAction to re-map each ask's page from its FAQ's section
 * or chapter. They then reload every list from ReadDBHelper for the stored page and
 * ReadActivity.cruBookId. The lookup methods test a word's label and offset against each
 * annotation's start and end, and use compareTo to order dash-separated labels. recyleAll empties
 * every slot and resets its page to -1, so a later setHtmlIndex with any other index reloads.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.read.ui.ReadActivity;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadActionCruHTML {

	public List<ReadAction> notes = new ArrayList<ReadAction>();
	public List<ReadAction> waves = new ArrayList<ReadAction>();
	public List<ReadAction> importants = new ArrayList<ReadAction>();
	public List<ReadAction> asks = new ArrayList<ReadAction>();
	public List<Faq> faqs = new ArrayList<Faq>();

	/**
	 * Page this instance holds, where -1 means none loaded; setHtmlIndex does no work when asked
	 * for the page it already holds.
	 */
	private int htmlIndex = -1;
	/**
	 * getInstance() and getInstance(2) both hand out the object in this slot.
	 */
	private static ReadActionCruHTML mCruReadActionCruHTML;
	private static ReadActionCruHTML mPreReadActionCruHTML;
	private static ReadActionCruHTML mNexReadActionCruHTML;

	private ReadActionCruHTML() {

	}

	/**
	 * Clears the four annotation lists of each slot that exists and resets its page to -1, while
	 * the slots and their faqs lists are kept. Because copy shares list objects, clearing here
	 * also empties any instance those lists were copied into.
	 */
	public static void recyleAll() {
		if (mPreReadActionCruHTML != null) {
			if (mPreReadActionCruHTML.notes != null) {
				mPreReadActionCruHTML.notes.clear();
			}
			if (mPreReadActionCruHTML.waves != null) {
				mPreReadActionCruHTML.waves.clear();
			}
			if (mPreReadActionCruHTML.importants != null) {
				mPreReadActionCruHTML.importants.clear();
			}
			if (mPreReadActionCruHTML.asks != null) {
				mPreReadActionCruHTML.asks.clear();
			}
			mPreReadActionCruHTML.htmlIndex = -1;
		}
		if (mCruReadActionCruHTML != null) {
			if (mCruReadActionCruHTML.notes != null) {
				mCruReadActionCruHTML.notes.clear();
			}
			if (mCruReadActionCruHTML.waves != null) {
				mCruReadActionCruHTML.waves.clear();
			}
			if (mCruReadActionCruHTML.importants != null) {
				mCruReadActionCruHTML.importants.clear();
			}
			if (mCruReadActionCruHTML.asks != null) {
				mCruReadActionCruHTML.asks.clear();
			}
			mCruReadActionCruHTML.htmlIndex = -1;
		}
		if (mNexReadActionCruHTML != null) {
			if (mNexReadActionCruHTML.notes != null) {
				mNexReadActionCruHTML.notes.clear();
			}
			if (mNexReadActionCruHTML.waves != null) {
				mNexReadActionCruHTML.waves.clear();
			}
			if (mNexReadActionCruHTML.importants != null) {
				mNexReadActionCruHTML.importants.clear();
			}
			if (mNexReadActionCruHTML.asks != null) {
				mNexReadActionCruHTML.asks.clear();
			}
			mNexReadActionCruHTML.htmlIndex = -1;
		}
	}

	public static ReadActionCruHTML getInstance() {
		if (mCruReadActionCruHTML == null) {
			mCruReadActionCruHTML = new ReadActionCruHTML();
		}
		return mCruReadActionCruHTML;
	}

	/**
	 * Picks a slot by the numbers 1, 2 or 3 and creates it on first use. Any other number returns
	 * the mCru slot as it stands, which is null if neither getInstance() nor case 2 has created it
	 * yet.
	 */
	public static ReadActionCruHTML getInstance(int witchPage) {
		switch (witchPage) {
		case 1:
			if (mPreReadActionCruHTML == null) {
				mPreReadActionCruHTML = new ReadActionCruHTML();
			}
			return mPreReadActionCruHTML;
		case 2:
			if (mCruReadActionCruHTML == null) {
				mCruReadActionCruHTML = new ReadActionCruHTML();
			}
			return mCruReadActionCruHTML;
		case 3:
			if (mNexReadActionCruHTML == null) {
				mNexReadActionCruHTML = new ReadActionCruHTML();
			}
			return mNexReadActionCruHTML;
		}
		return mCruReadActionCruHTML;
	}

	/**
	 * Takes over the other instance's page and list references rather than their elements, so a
	 * later clear on either instance affects both; faqs is not taken over.
	 */
	public void copy(ReadActionCruHTML readActionCruHTML) {
		this.htmlIndex = readActionCruHTML.htmlIndex;
		this.notes = readActionCruHTML.notes;
		this.waves = readActionCruHTML.waves;
		this.importants = readActionCruHTML.importants;
		this.asks = readActionCruHTML.asks;
	}

	/**
	 * Reloads all four lists for the page already stored, without checking its range; UpdateAction
	 * runs first so asks whose FAQ location changed are read with their new page index.
	 */
	public void refresh(String user_id) {
		UpdateAction(user_id, ReadActivity.cruBookId);
		this.notes = new ReadDBHelper().selectReadActionForHtml(user_id, htmlIndex, ReadActivity.cruBookId, "4");

		this.waves = new ReadDBHelper().selectReadActionForHtml(user_id, htmlIndex, ReadActivity.cruBookId, "2");

		this.importants = new ReadDBHelper().selectReadActionForHtml(user_id, htmlIndex, ReadActivity.cruBookId, "3");

		this.asks = new ReadDBHelper().selectReadActionForHtml(user_id, htmlIndex, ReadActivity.cruBookId, "11");
	}

	public void setHtmlIndex(String user_id, int htmlIndex) {
		if (htmlIndex == this.htmlIndex)
			return;
		// Only an index inside the catalog's section list is loaded. Otherwise the index is still
		// stored and the lists are emptied, so a repeat call with the same index returns at once.
		if (htmlIndex >= 0 && htmlIndex < BookCatalog.getInstance().getAllSection().size()) {
			this.htmlIndex = htmlIndex;
			UpdateAction(user_id, ReadActivity.cruBookId);
			this.notes = new ReadDBHelper().selectReadActionForHtml(user_id, htmlIndex, ReadActivity.cruBookId, "4");

			this.waves = new ReadDBHelper().selectReadActionForHtml(user_id, htmlIndex, ReadActivity.cruBookId, "2");

			this.importants = new ReadDBHelper().selectReadActionForHtml(user_id, htmlIndex, ReadActivity.cruBookId, "3");

			this.asks = new ReadDBHelper().selectReadActionForHtml(user_id, htmlIndex, ReadActivity.cruBookId, "11");
		} else {
			this.htmlIndex = htmlIndex;
			notes.clear();
			waves.clear();
			importants.clear();
			asks.clear();
		}

	}

	// Re-resolves the page index of every question from the section (or chapter) of its FAQ
	private void UpdateAction(String user_id, String book_id) {
		// Queries asks with -1 in place of a page index; each ask found is then given its page
		// from the catalog.
		List<ReadAction> asks = new ReadDBHelper().selectReadActionForHtml(user_id, -1, book_id, "11");
		if (asks == null)
			return;
		for (ReadAction readAction : asks) {
			List<Faq> faqs = new ReadDBHelper().selectfaq(readAction.oid);
			if (faqs == null || faqs.size() <= 0)
				continue;
			// Only the first FAQ linked to the ask is used, and a section id of "0" falls back to
			// the chapter id.
			String SectionId = faqs.get(0).getSectionId();
			if (SectionId.equalsIgnoreCase("0")) {
				SectionId = faqs.get(0).getChapterId();
			}
			int index = BookCatalog.getInstance().FindIndex(SectionId);
			// Ids the catalog cannot place are skipped, leaving that ask's stored page index
			// unchanged.
			if (index == -1)
				continue;
			readAction.htmlIndex = index;
			// Written back before the per-page queries in refresh and setHtmlIndex, so those
			// queries see the new index.
			new ReadDBHelper().updataActionPageIndex(readAction);
		}
	}

	/**
	 * Returns the oid of the first covering note, or null. A note spanning several labels covers
	 * its start label from startOffSet on, its end label up to endOffSet, and every label strictly
	 * between. A one-label note covers startOffSet to endOffSet inclusive. Example: start 3-1 at 5
	 * and end 3-4 at 2 covers 3-2 and 3-3 at any offset, and 3-4 up to offset 2.
	 */
	public String getNoteId(String labelId, int wordOffSet) {
		if (notes != null)
			for (ReadAction note : notes) {
				if ((note.startLabel.equals(labelId) && note.startOffSet <= wordOffSet && !note.startLabel
						.equals(note.endLabel))
						|| (note.endLabel.equals(labelId) && note.endOffSet >= wordOffSet && !note.startLabel
						.equals(note.endLabel))
						|| (compareTo(note.startLabel, labelId) < 0 && compareTo(note.endLabel, labelId) > 0)) {
					return note.oid;
				}
				if (note.startLabel.equals(note.endLabel) && note.startLabel.equals(labelId)
						&& note.startOffSet <= wordOffSet && note.endLabel.equals(labelId)
						&& note.endOffSet >= wordOffSet) {
					return note.oid;
				}
			}
		return null;
	}

	/**
	 * Same coverage rules as getNoteId(String, int), applied to the waves list.
	 */
	public String getWaveId(String labelId, int wordOffSet) {
		if (waves != null)
			for (ReadAction wave : waves) {
				if ((wave.startLabel.equals(labelId) && wave.startOffSet <= wordOffSet && !wave.startLabel
						.equals(wave.endLabel))
						|| (wave.endLabel.equals(labelId) && wave.endOffSet >= wordOffSet && !wave.startLabel
						.equals(wave.endLabel))
						|| (compareTo(wave.startLabel, labelId) < 0 && compareTo(wave.endLabel, labelId) > 0)) {
					return wave.oid;
				}
				if (wave.startLabel.equals(wave.endLabel) && wave.startLabel.equals(labelId)
						&& wave.startOffSet <= wordOffSet && wave.endLabel.equals(labelId)
						&& wave.endOffSet >= wordOffSet) {
					return wave.oid;
				}
			}
		return null;
	}

	/**
	 * Same coverage rules as getNoteId(String, int), applied to the importants list.
	 */
	public String getImportantId(String labelId, int wordOffSet) {
		if (importants != null)
			for (ReadAction important : importants) {
				if ((important.startLabel.equals(labelId) && important.startOffSet <= wordOffSet && !important.startLabel
						.equals(important.endLabel))
						|| (important.endLabel.equals(labelId) && important.endOffSet >= wordOffSet && !important.startLabel
						.equals(important.endLabel))
						|| (compareTo(important.startLabel, labelId) < 0 && compareTo(important.endLabel, labelId) > 0)) {
					return important.oid;
				}
				if (important.startLabel.equals(important.endLabel) && important.startLabel.equals(labelId)
						&& important.startOffSet <= wordOffSet && important.endLabel.equals(labelId)
						&& important.endOffSet >= wordOffSet) {
					return important.oid;
				}
			}
		return null;
	}

	/**
	 * Same coverage rules as getNoteId(String, int), applied to the asks list.
	 */
	public String getAskId(String labelId, int wordOffSet) {
		if (asks != null)
			for (ReadAction ask : asks) {
				if ((ask.startLabel.equals(labelId) && ask.startOffSet <= wordOffSet && !ask.startLabel
						.equals(ask.endLabel))
						|| (ask.endLabel.equals(labelId) && ask.endOffSet >= wordOffSet && !ask.startLabel
						.equals(ask.endLabel))
						|| (compareTo(ask.startLabel, labelId) < 0 && compareTo(ask.endLabel, labelId) > 0)) {
					return ask.oid;
				}
				if (ask.startLabel.equals(ask.endLabel) && ask.startLabel.equals(labelId) && ask.startOffSet <= wordOffSet
						&& ask.endLabel.equals(labelId) && ask.endOffSet >= wordOffSet) {
					return ask.oid;
				}
			}
		return null;
	}

	// Compares two dash-separated numeric labels part by part
	public static int compareTo(String s, String s0) {
		// Equal strings return 0 before any splitting.
		if (!s.equals(s0)) {
			String[] st = s.split("-");
			String[] st0 = s0.split("-");
			for (int i = 0; i < st.length; i++) {
				if (i >= st0.length)
					break;
				if (st[i].equals(st0[i]))
					continue;
				else if (StringUtil.isNotNull(st[i]) && StringUtil.isNotNull(st0[i])) {
					// The first differing part decides by numeric value, so "2-10" against "2-3"
					// gives 10 - 3 = 7 rather than a text order. A part that is not an integer
					// throws NumberFormatException, and a pair that StringUtil.isNotNull rejects
					// is skipped.
					return Integer.parseInt(st[i]) - Integer.parseInt(st0[i]);
				}
			}
			// When all shared parts tie, the label with more parts is greater: "2" against "2-1"
			// gives 1 - 2 = -1.
			return st.length - st0.length;
		} else {
			return 0;
		}
	}

	/**
	 * Unlike the String version, this checks every note, so the last covering note wins and its
	 * oid goes into wordRect.lineId. isLineEnd is set when the word sits on the note's end label
	 * at exactly endOffSet. Nothing is reset first, so values from earlier calls stay when no note
	 * matches.
	 */
	public void getNoteId(WordRect wordRect) {
		if (notes != null && wordRect != null)
			for (ReadAction note : notes) {
				if ((note.startLabel.equals(wordRect.labelId) && note.startOffSet <= wordRect.wordOffSet && !note.startLabel
						.equals(note.endLabel))
						|| (note.endLabel.equals(wordRect.labelId) && note.endOffSet >= wordRect.wordOffSet && !note.startLabel
						.equals(note.endLabel))
						|| (compareTo(note.startLabel, wordRect.labelId) < 0 && compareTo(note.endLabel,
						wordRect.labelId) > 0)) {
					wordRect.lineId = note.oid;
					if (wordRect.labelId.equalsIgnoreCase(note.endLabel) && wordRect.wordOffSet == note.endOffSet) {
						wordRect.isLineEnd = true;
					}
				}
				// One-label case. It never fires for the same note as the block above, because
				// that block needs distinct start and end labels or a label strictly between them.
				if (note.startLabel.equals(note.endLabel) && note.startLabel.equals(wordRect.labelId)
						&& note.startOffSet <= wordRect.wordOffSet && note.endLabel.equals(wordRect.labelId)
						&& note.endOffSet >= wordRect.wordOffSet) {
					wordRect.lineId = note.oid;
					if (wordRect.labelId.equalsIgnoreCase(note.endLabel) && wordRect.wordOffSet == note.endOffSet) {
						wordRect.isLineEnd = true;
					}
				}

			}
	}

	/**
	 * Same matching as getNoteId(WordRect): the last covering wave wins and goes into
	 * wordRect.waveId, with no end flag.
	 */
	public void getWaveId(WordRect wordRect) {
		if (waves != null && wordRect != null)
			for (ReadAction wave : waves) {
				if ((wave.startLabel.equals(wordRect.labelId) && wave.startOffSet <= wordRect.wordOffSet && !wave.startLabel
						.equals(wave.endLabel))
						|| (wave.endLabel.equals(wordRect.labelId) && wave.endOffSet >= wordRect.wordOffSet && !wave.startLabel
						.equals(wave.endLabel))
						|| (compareTo(wave.startLabel, wordRect.labelId) < 0 && compareTo(wave.endLabel,
						wordRect.labelId) > 0)) {
					wordRect.waveId = wave.oid;
				}
				if (wave.startLabel.equals(wave.endLabel) && wave.startLabel.equals(wordRect.labelId)
						&& wave.startOffSet <= wordRect.wordOffSet && wave.endLabel.equals(wordRect.labelId)
						&& wave.endOffSet >= wordRect.wordOffSet) {
					wordRect.waveId = wave.oid;
				}
			}
	}

	/**
	 * Same matching as getNoteId(WordRect): the last covering important wins and goes into
	 * wordRect.ImportantId, with no end flag.
	 */
	public void getImportantId(WordRect wordRect) {
		if (importants != null && wordRect != null)
			for (ReadAction important : importants) {
				if ((important.startLabel.equals(wordRect.labelId) && important.startOffSet <= wordRect.wordOffSet && !important.startLabel
						.equals(important.endLabel))
						|| (important.endLabel.equals(wordRect.labelId) && important.endOffSet >= wordRect.wordOffSet && !important.startLabel
						.equals(important.endLabel))
						|| (compareTo(important.startLabel, wordRect.labelId) < 0 && compareTo(important.endLabel,
						wordRect.labelId) > 0)) {
					wordRect.ImportantId = important.oid;
				}
				if (important.startLabel.equals(important.endLabel) && important.startLabel.equals(wordRect.labelId)
						&& important.startOffSet <= wordRect.wordOffSet && important.endLabel.equals(wordRect.labelId)
						&& important.endOffSet >= wordRect.wordOffSet) {
					wordRect.ImportantId = important.oid;
				}
			}
	}

	/**
	 * Same matching as getNoteId(WordRect): the last covering ask goes into wordRect.AskId, and
	 * isAskEnd is set at that ask's end label and endOffSet.
	 */
	public void getAskId(WordRect wordRect) {
		if (asks != null && wordRect != null)
			for (ReadAction ask : asks) {
				if ((ask.startLabel.equals(wordRect.labelId) && ask.startOffSet <= wordRect.wordOffSet && !ask.startLabel
						.equals(ask.endLabel))
						|| (ask.endLabel.equals(wordRect.labelId) && ask.endOffSet >= wordRect.wordOffSet && !ask.startLabel
						.equals(ask.endLabel))
						|| (compareTo(ask.startLabel, wordRect.labelId) < 0 && compareTo(ask.endLabel, wordRect.labelId) > 0)) {
					wordRect.AskId = ask.oid;
					if (wordRect.labelId.equalsIgnoreCase(ask.endLabel) && wordRect.wordOffSet == ask.endOffSet) {
						wordRect.isAskEnd = true;
					}
				}
				if (ask.startLabel.equals(ask.endLabel) && ask.startLabel.equals(wordRect.labelId)
						&& ask.startOffSet <= wordRect.wordOffSet && ask.endLabel.equals(wordRect.labelId)
						&& ask.endOffSet >= wordRect.wordOffSet) {
					wordRect.AskId = ask.oid;
					if (wordRect.labelId.equalsIgnoreCase(ask.endLabel) && wordRect.wordOffSet == ask.endOffSet) {
						wordRect.isAskEnd = true;
					}
				}
			}
	}

}
