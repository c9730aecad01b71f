/*
 * Mutable holder for one courseware entry's config.xml values, filled by ConfigParser.parseConfig.
 * A field stays null, or 0 for type, when its tag is missing. parseConfig stores the CwareID tag
 * in cwId and the cwid tag in cwareId, so field names and tag names are crossed.
 */
package com.obdera.frame.cwarepackage.activate;

public class Config {
	/**
	 * Set from the PlayType tag, parsed as an int.
	 */
	private int type;
	private String cwareName;
	private String videoName;
	private String cwareId;
	private String cwId;
	private String videoId;
	private String cwareUrl;
	private String videoUrl;
	private String audioUrl;
	/**
	 * partid, demotype and audioUrl are never set by parseConfig, so they stay null after parsing.
	 */
	private String partid;
	private String demotype;

	public String getDemotype() {
		return demotype;
	}

	public void setDemotype(String demotype) {
		this.demotype = demotype;
	}

	public String getPartid() {
		return partid;
	}

	public void setPartid(String partid) {
		this.partid = partid;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getCwId() {
		return cwId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

}
