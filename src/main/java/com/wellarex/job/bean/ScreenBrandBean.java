/*
 * Serializable record for one screen-brand entry. It is built either from type, appId and posId,
 * or from type, url, etag, clickUrl, countUrl and time. It is stored as a flat JSON object whose
 * keys match the eight field names.
 */
package com.wellarex.job.bean;

import com.wellarex.job.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenBrandBean implements Serializable{

	private static final long serialVersionUID = 7710761869814990376L;
	public String type;
	public String url;
	public String etag;
	public String clickUrl;
	public String countUrl;
	public String time;
	public String appId;
	public String posId;
	/**
	 * Leaves url, etag, clickUrl, countUrl and time null.
	 */
	public ScreenBrandBean(String type,String appId,String posId) {
		this.type=type;
		this.appId=appId;
		this.posId=posId;
	}
	/**
	 * Leaves appId and posId null.
	 */
	public ScreenBrandBean(String type,String url,String etag,String clickUrl,String countUrl,String time) {
		this.type=type;
		this.url=url;
		this.etag=etag;
		this.clickUrl=clickUrl;
		this.countUrl=countUrl;
		this.time=time;
	}

	/**
	 * Reads all eight keys through JSONUtils.getString, passing an empty string as the last
	 * argument, so it accepts the output of toJsonString.
	 */
	public ScreenBrandBean(JSONObject json){
		try {
			this.type=JSONUtils.getString(json, "type", "");
			this.url=JSONUtils.getString(json, "url", "");
			this.etag=JSONUtils.getString(json, "etag", "");
			this.clickUrl=JSONUtils.getString(json, "clickUrl", "");
			this.countUrl=JSONUtils.getString(json, "countUrl", "");
			this.time=JSONUtils.getString(json, "time", "");
			this.appId=JSONUtils.getString(json, "appId","");
			this.posId=JSONUtils.getString(json, "posId","");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String toJsonString(){
		JSONObject json=new JSONObject();
		try {
			json.put("type", this.type);
			json.put("url", this.url);
			json.put("etag", this.etag);
			json.put("clickUrl", this.clickUrl);
			json.put("countUrl", this.countUrl);
			json.put("time", this.time);
			json.put("appId", this.appId);
			json.put("posId", this.posId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
}
