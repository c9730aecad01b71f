/*
 * Stores a type-11 reading mark from the server after widening it to absorb stored marks of the
 * same user, book and section whose ranges overlap or touch it. AddReadActionFromServer loads
 * candidates through ReadDBHelper and calls CheckAction until it returns false. CheckAction asks
 * CheckIn about each candidate and adopts the union that CheckIn leaves in the shared jsonText
 * field. Each absorbed oid is appended to deleteOid before the widened mark is inserted.
 */
package com.obdera.chinaacc.ebook.pad.read.entity;

import com.obdera.lib.utils.StringUtil;

import java.util.List;

public class ReadActionHelper {

	private ReadDBHelper readActionService;

	public ReadActionHelper() {
		readActionService = new ReadDBHelper();
	}

	public void AddReadActionFromServer(ReadAction readAction) {

		if (readAction == null)
			return;
		// A blank or "0" section_id is replaced by chapter_id, or failing that by piece_id. The
		// query below passes the result to Integer.valueOf, so a blank or non-numeric id throws
		// NumberFormatException.
		if (readAction.section_id == null || readAction.section_id.equalsIgnoreCase("") || readAction.section_id.equalsIgnoreCase("0")) {
			if (readAction.chapter_id == null || readAction.chapter_id.equalsIgnoreCase("") || readAction.chapter_id.equalsIgnoreCase("0")) {
				if (readAction.piece_id != null) {
					readAction.section_id = readAction.piece_id;
				}
			} else {
				readAction.section_id = readAction.chapter_id;
			}
		}
		readAction.type = 11;
		// Uses the same "label:offset;label:offset" form that CheckAction parses back into the
		// four range fields after a merge.
		readAction.jsonText = readAction.startLabel + ":" + readAction.startOffSet + ";" + readAction.endLabel + ":" + readAction.endOffSet;
		readAction.htmlIndex = -1;

		List<ReadAction> results = readActionService.selectReadActionForHtmlBySection_id(readAction.user_id,
				Integer.valueOf(readAction.section_id), readAction.book_id, "11");
		if (results != null) {

			// Keep merging with overlapping actions until nothing changes
			boolean isCheck = true;
			while (isCheck) {
				isCheck = CheckAction(readAction, results);
			}
			readActionService.insertReadAction(readAction);
		} else {
			readActionService.insertReadAction(readAction);
		}
	}

	/**
	 * Returns true after absorbing one overlapping candidate and false when none is left. It
	 * re-reads the range from readAction on every call, so the next call tests candidates against
	 * the widened range.
	 */
	private boolean CheckAction(ReadAction readAction, List<ReadAction> results) {
		int StartLabel = Integer.valueOf(readAction.startLabel);
		int StartOffSet = readAction.startOffSet;

		int EndLabel = Integer.valueOf(readAction.endLabel);
		int EndOffSet = readAction.endOffSet;

		for (int i = 0; i < results.size(); i++) {

			if (!results.get(i).book_id.equalsIgnoreCase(readAction.book_id) || !results.get(i).chapter_id.equalsIgnoreCase(readAction.chapter_id)
					|| !results.get(i).section_id.equalsIgnoreCase(readAction.section_id))
				continue;

			int mStartLabel = Integer.valueOf(results.get(i).startLabel);
			int mStartOffSet = results.get(i).startOffSet;

			int mEndLabel = Integer.valueOf(results.get(i).endLabel);
			int mEndOffSet = results.get(i).endOffSet;

			boolean isBeInclude = CheckIn(StartLabel, StartOffSet, EndLabel, EndOffSet, mStartLabel, mStartOffSet, mEndLabel, mEndOffSet);

			if (!isBeInclude)
				continue;
			// An oid already listed in deleteOid was merged on an earlier pass. Skipping it lets
			// the while loop in AddReadActionFromServer end.
			if (StringUtil.isNotNull(readAction.deleteOid) && readAction.deleteOid.contains(results.get(i).oid))
				continue;
			if (!jsonText.equalsIgnoreCase(""))
				readAction.jsonText = jsonText;

			String[] texts = readAction.jsonText.split(";");
			String[] text1 = texts[0].split(":");
			String[] text2 = texts[1].split(":");
			readAction.startLabel = text1[0];
			readAction.startOffSet = Integer.parseInt(text1[1]);

			readAction.endLabel = text2[0];
			readAction.endOffSet = Integer.parseInt(text2[1]);

			if (StringUtil.isNotNull(readAction.deleteOid) && !readAction.deleteOid.equalsIgnoreCase("")) {
				readAction.deleteOid = readAction.deleteOid + ";" + results.get(i).oid;
			} else {
				readAction.deleteOid = results.get(i).oid;
			}
			return true;
		}
		return false;
	}

	/**
	 * CheckIn writes this on each overlap and CheckAction reads it right after. It keeps its last
	 * value between calls and between marks.
	 */
	private String jsonText = "";

	// Positions are encoded as label * 1000 + offset; on overlap the merged range is stored in jsonText
	private boolean CheckIn(int StartLabel, int StartOffSet, int EndLabel, int EndOffSet, int mStartLabel, int mStartOffSet, int mEndLabel,
			int mEndOffSet) {
		boolean isInclude = false;
		// Ordering by these points is exact only while offsets stay below 1000. For example, 2:50
		// becomes 2050 and 3:0 becomes 3000.
		int StartPoint = StartLabel * 1000 + StartOffSet;
		int EndPoint = EndLabel * 1000 + EndOffSet;
		int mStartPoint = mStartLabel * 1000 + mStartOffSet;
		int mEndPoint = mEndLabel * 1000 + mEndOffSet;

		// For example, a new range 2:50 to 3:10 (2050 to 3010) against a stored 3:0 to 4:5 (3000
		// to 4005) starts earlier and reaches 3000, so the union is "2:50;4:5".
		if (StartPoint < mStartPoint) {
			if (EndPoint >= mStartPoint) {
				isInclude = true;

				jsonText = StartLabel + ":" + StartOffSet + ";";
				if (EndPoint <= mEndPoint) {
					jsonText += (mEndLabel + ":" + mEndOffSet);
				} else {
					jsonText += (EndLabel + ":" + EndOffSet);
				}
			}
		} else if (StartPoint == mStartPoint) {
			isInclude = true;

			jsonText = StartLabel + ":" + StartOffSet + ";";
			if (EndPoint <= mEndPoint) {
				jsonText += (mEndLabel + ":" + mEndOffSet);
			} else {
				jsonText += (EndLabel + ":" + EndOffSet);
			}
		} else if (StartPoint <= mEndPoint) {
			isInclude = true;
			jsonText = mStartLabel + ":" + mStartOffSet + ";";
			if (EndPoint <= mEndPoint) {
				jsonText += (mEndLabel + ":" + mEndOffSet);
			} else {
				jsonText += (EndLabel + ":" + EndOffSet);
			}
		}
		return isInclude;
	}
}
