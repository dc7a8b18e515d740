/*
 * Holds one course entry and converts it to and from a flat JSON object. Several constructors fill
 * different subsets of fields and leave the rest at their declared defaults. The string
 * constructor and toJsonString use the same sixteen keys, each named after its field, so a string
 * written by toJsonString can be passed back in to rebuild the course. Plain accessors expose
 * every field.
 */
package com.wellarex.job.bean;

import org.json.JSONObject;

public class CourseBean {
	private String id;
	private int bannerImgId;
	private int coverImgId;
	private String title;
	private String desc;
	private String desc2;
	/**
	 * Fields a constructor does not set keep these defaults: type 0, both flags false and
	 * learningTime 0; the other numbers are 0 and the strings null.
	 */
	private int type = 0;
	private boolean isRecommand = false;
	private boolean isLearning = false;
	private long viewCount;
	private long replyCount;
	private String lastReplyTime;
	private long learningTime = 0;
	private String price;
	private String url;
	private String bannerImgUrl;

	/**
	 * Sets only id, bannerImgId and title; coverImgId stays 0, and desc, price, url and
	 * bannerImgUrl stay null.
	 */
	public CourseBean(String id, int bannerImgId, String title) {
		this.id = id;
		this.bannerImgId = bannerImgId;
		this.title = title;
	}

	/**
	 * Same as the previous constructor but takes an image URL instead of an id, so bannerImgId
	 * stays 0.
	 */
	public CourseBean(String id, String bannerImgUrl, String title) {
		this.id = id;
		this.bannerImgUrl = bannerImgUrl;
		this.title = title;
	}

	public CourseBean(String id, int type, int bannerImgId, int coverImgId,
			String title, String desc, String desc2, String price) {
		this.id = id;
		this.type = type;
		this.bannerImgId = bannerImgId;
		this.coverImgId = coverImgId;
		this.title = title;
		this.desc = desc;
		this.desc2 = desc2;
		this.price = price;
	}

	public CourseBean(String id, int type, int bannerImgId, int coverImgId,
			String title, String desc, String desc2, String price, String url) {
		this.id = id;
		this.type = type;
		this.bannerImgId = bannerImgId;
		this.coverImgId = coverImgId;
		this.title = title;
		this.desc = desc;
		this.desc2 = desc2;
		this.price = price;
		this.url = url;
	}

	/**
	 * Leaves type and bannerImgId at 0 and url null.
	 */
	public CourseBean(String id, int coverImgId, String title, String desc,
			String desc2, String price) {
		this.id = id;
		this.coverImgId = coverImgId;
		this.title = title;
		this.desc = desc;
		this.desc2 = desc2;
		this.price = price;
	}

	/**
	 * Missing keys come back from optString, optInt, optBoolean and optLong as an empty string, 0
	 * or false rather than null. Only the JSONObject constructor can throw here; if the text is
	 * not valid JSON the trace is printed and every field keeps its declared default.
	 */
	public CourseBean(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			this.id = json.optString("id");
			this.bannerImgId = json.optInt("bannerImgId");
			this.coverImgId = json.optInt("coverImgId");
			this.title = json.optString("title");
			this.desc = json.optString("desc");
			this.desc2 = json.optString("desc2");
			this.price = json.optString("price");
			this.url = json.optString("url");
			this.type = json.optInt("type");
			this.isRecommand = json.optBoolean("isRecommand");
			this.isLearning = json.optBoolean("isLearning");
			this.learningTime = json.optLong("learningTime");
			this.viewCount = json.optLong("viewCount");
			this.replyCount = json.optLong("replyCount");
			this.lastReplyTime = json.optString("lastReplyTime");
			this.bannerImgUrl = json.optString("bannerImgUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null string field is left out of the output, because org.json's put removes the key when
	 * the value is null; reading that string back through the JSON constructor then gives an empty
	 * string instead of null.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", this.id);
			json.put("bannerImgId", this.bannerImgId);
			json.put("coverImgId", this.coverImgId);
			json.put("title", this.title);
			json.put("desc", this.desc);
			json.put("desc2", this.desc2);
			json.put("price", this.price);
			json.put("url", this.url);
			json.put("type", this.type);
			json.put("isRecommand", this.isRecommand);
			json.put("isLearning", this.isLearning);
			json.put("learningTime", this.learningTime);
			json.put("viewCount", this.viewCount);
			json.put("replyCount", this.replyCount);
			json.put("lastReplyTime", this.lastReplyTime);
			json.put("bannerImgUrl", this.bannerImgUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getBannerImgId() {
		return bannerImgId;
	}

	public void setBannerImgId(int bannerImgId) {
		this.bannerImgId = bannerImgId;
	}

	public int getCoverImgId() {
		return coverImgId;
	}

	public void setCoverImgId(int coverImgId) {
		this.coverImgId = coverImgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getPrice() {
		return price;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isRecommand() {
		return this.isRecommand;
	}

	public void setRecommand(boolean isRecommand) {
		this.isRecommand = isRecommand;
	}

	public boolean isLearning() {
		return this.isLearning;
	}

	public void setLearning(boolean isLearning) {
		this.isLearning = isLearning;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Long getLearningTime() {
		return learningTime;
	}

	public void setLearningTime(long learningTime) {
		this.learningTime = learningTime;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	public long getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(long replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * Kept as a string, unlike learningTime, which is a long.
	 */
	public String getLastReplyTime() {
		return lastReplyTime;
	}

	public void setLastReplyTime(String lastReplyTime) {
		this.lastReplyTime = lastReplyTime;
	}

	public void setBannerImgUrl(String bannerImgUrl) {
		this.bannerImgUrl = bannerImgUrl;
	}

	public String getBannerImgUrl() {
		return this.bannerImgUrl;
	}

}
