/*
 * Holds a user record and converts it to and from JSON. Both JSON constructors pass through init.
 * The no-argument constructor runs init on an empty object, so its fields take the last arguments
 * given to JSONUtils.getString, and score stays null.
 */
package com.wellarex.job.bean;

import com.wellarex.job.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean{

	public String uid;
	public String nickname;
	public String score;
	public String fuDou;
	/**
	 * loginType, versionLoginByPhone and remark are never read by init or written by toJSONString.
	 */
	public int loginType;
	public int versionLoginByPhone;
	public String ans;
	public String question;
	public String remark;
	public String token;
	public UserBean(JSONObject json) throws JSONException {
		init(json);
	}
	/**
	 * A null or empty string skips init and leaves every field null, so toJSONString later returns
	 * null.
	 */
	public UserBean(String jsonStr) throws JSONException {
		if (jsonStr != null && jsonStr.length() != 0) {
			JSONObject json = new JSONObject(jsonStr);
			init(json);
		}
	}
	private void init(JSONObject json) throws JSONException {
		if (json != null) {
			this.uid = JSONUtils.getString(json, "uid", "0");
			this.nickname = JSONUtils.getString(json, "nickname", "");
			// Read directly: null when the key is absent or holds JSON null.
			this.score = json.isNull("score") ? null : json.getString("score");
			this.fuDou = JSONUtils.getString(json, "fuDou", "0");
			this.question = JSONUtils.getString(json, "question", "0");
			this.ans = JSONUtils.getString(json, "ans", "0");
			this.token = JSONUtils.getString(json, "token", "");
		}
	}
	public String toJSONString() {
		String json = null;
		if (this.uid != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("uid", this.uid);
				obj.put("nickname", this.nickname);
				obj.put("score", this.score);
				obj.put("fuDou", this.fuDou);
				obj.put("ans", this.ans);
				obj.put("question", this.question);
				obj.put("token", this.token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			json = obj.toString();
		}
		return json;
	}
	public UserBean() {
		try {
			JSONObject empty=new JSONObject();
			init(empty);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
