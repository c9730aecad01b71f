/*
 * Keeps a study log for the paper view, one StudyBehavior per paragraph keyed by divID.
 * timeOfCrurretDivID accumulates time in the current paragraph; syncPaper zeroes it when a ready
 * paper gets a cut time, and recordStudyAction adds it to the stored entry and then zeroes it.
 */
package com.obdera.frame.player.paper;

import android.app.Activity;

import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.DateUtil;
import com.obdera.lib.utils.StringUtil;

import java.util.Date;
import java.util.Hashtable;

public class PaperUIForClass extends PaperUI {
	private final static String TAG = PaperUIForClass.class.getSimpleName();
	// 当前段落的停留总时长
	public int timeOfCrurretDivID = 0;
	// 课件学习轨迹
	public Hashtable<String, StudyBehavior> studyBehaviors = new Hashtable<String, StudyBehavior>();

	public PaperUIForClass(Activity context, String cwareID, String cwareUrl, String videoid,
			IPaperSuccessListener oldPaperSuccessListener) {
		super(context, cwareID, cwareUrl, videoid, oldPaperSuccessListener);
	}

	@Override
	public void syncPaper(String cutTime) {
		super.syncPaper(cutTime);
		if (paper.isReady && StringUtil.isNotNull(cutTime)) {
			// 切换段落时重置当前段落停留时长
			timeOfCrurretDivID = 0;
		}
	}

	public void recordStudyAction(int currentDuration, String uid) {
		// Without a divID or uid nothing is logged, and the pending time is kept for a later call.
		if (StringUtil.isNotNull(divID) && StringUtil.isNotNull(uid)) {
			StudyBehavior sb = studyBehaviors.get(divID);
			if (sb != null) {
				// If the stored duration isn't an integer, the total falls back to just the
				// pending time, so "abc" with 5 pending becomes "5".
				int result = timeOfCrurretDivID;
				try {
					// For example, a stored "30" plus 12 pending gives "42".
					result = Integer.parseInt(sb.duration) + timeOfCrurretDivID;
				} catch (Exception e) {
					Logger.e(TAG, e.toString());
				}
				sb.duration = result + "";
				sb.studyTime = DateUtil.getString(new Date());
				sb.position = currentDuration + "";
			} else {
				sb = new StudyBehavior();
				sb.cwareID = paper.cwareID;
				sb.duration = timeOfCrurretDivID + "";
				sb.divID = divID;
				sb.position = currentDuration + "";
				sb.studyTime = DateUtil.getString(new Date());
				sb.uid = uid;
				sb.videoID = paper.videoid;
				studyBehaviors.put(divID, sb);
			}
			// Zeroed after each record so the next call doesn't add the same time again.
			timeOfCrurretDivID = 0;
		}
	}
}
