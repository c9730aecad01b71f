package com.obdera.frame.player.paper;

/**
 * 课程学习行为实体类
 *
 */
public class StudyBehavior {
	public String uid;// 用户ID
	public String cwareID;// 课程ID
	public String videoID;// 视屏ID
	public String duration;// 时长
	public String studyTime;// 开始学习时间
	public String position;// 视频当前所播放的位置，0为开始点，为秒
	public String divID;// 当前课件的ID，形如：node12
}
