/*
 * Holds one answer parsed from a JSON object. Every field is read as text through JSONUtils, so a
 * numeric good count arrives as its digits.
 */
package com.wellarex.job.bean;

import com.wellarex.job.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnsBean {
	private String aid;
	private String nickname;
	private String createTime;
	private String content;
	private String good;//点赞数, numeric text

	/**
	 * A null json leaves every field null. An object gives "" for missing keys, and "0" when good
	 * is missing.
	 */
	public AnsBean(JSONObject json) throws JSONException {
		if (json != null) {
			this.aid = JSONUtils.getString(json, "aid", "");
			this.nickname = JSONUtils.getString(json, "nickname", "");
			this.createTime = JSONUtils.getString(json, "createTime", "");
			this.content = JSONUtils.getString(json, "content", "");
			this.good = JSONUtils.getString(json, "good", "0");
		}
	}

	public String getAid() {
		return aid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}
}
