/*
 * Holds one question. Both constructors fill it through init, and toJSONString writes the same
 * seven keys init reads, so the text form rebuilds a bean with the same values.
 */
package com.wellarex.job.bean;

import com.wellarex.job.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBean {
	private String qid;
	private String title;
	private String content;
	private String createTime;
	private String ans;//回复数, numeric text
	private String state;//"1" open for answers
	private String timestamp;//paging cursor

	/**
	 * A null json passes through to init and leaves every field null.
	 */
	public QuestionBean(JSONObject json) throws JSONException {
		init(json);
	}

	/**
	 * Parses the text from toJSONString. Null or bad text leaves an empty bean.
	 */
	public QuestionBean(String jsonStr) {
		try {
			if (jsonStr != null && jsonStr.length() != 0) {
				init(new JSONObject(jsonStr));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing keys become "", except ans, which becomes "0" so the reply count reads as zero
	 * rather than blank.
	 */
	private void init(JSONObject json) throws JSONException {
		if (json != null) {
			this.qid = JSONUtils.getString(json, "qid", "");
			this.title = JSONUtils.getString(json, "title", "");
			this.content = JSONUtils.getString(json, "content", "");
			this.createTime = JSONUtils.getString(json, "createTime", "");
			this.ans = JSONUtils.getString(json, "ans", "0");
			this.state = JSONUtils.getString(json, "state", "");
			this.timestamp = JSONUtils.getString(json, "timestamp", "");
		}
	}

	/**
	 * A null field, as after construction from null, is dropped by JSONObject.put. Its key is then
	 * absent from the text and reads back with init's default.
	 */
	public String toJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("qid", this.qid);
			json.put("title", this.title);
			json.put("content", this.content);
			json.put("createTime", this.createTime);
			json.put("ans", this.ans);
			json.put("state", this.state);
			json.put("timestamp", this.timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String getQid() {
		return qid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getAns() {
		return ans;
	}

	public String getState() {
		return state;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
