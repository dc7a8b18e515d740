/*
 * Holds one activity row and round-trips it through JSON text. toJsonString writes all ten fields
 * under the same keys the String constructor reads, so a bean can be stored as text and rebuilt
 * later.
 */
package com.wellarex.job.bean;

import com.wellarex.job.util.JSONUtils;

import org.json.JSONObject;

public class ActivityBean {
	private String id;
	private String coverUrl;
	private String title;
	private String place;
	private String url;
	private String state;//"0" open, others ended
	private String detail;
	private String payState;//"0" unpaid, "1" paid
	private String fudou;//price in 福豆, "0" free
	private String orderId;

	/**
	 * Leaves detail, payState, fudou and orderId null. JSONObject.put drops a key whose value is
	 * null, so toJsonString omits them, and parsing that text back gives "" or "0".
	 */
	public ActivityBean(String id, String coverUrl, String title, String place, String url, String state) {
		this.id = id;
		this.coverUrl = coverUrl;
		this.title = title;
		this.place = place;
		this.url = url;
		this.state = state;
	}

	/**
	 * Parses the text from toJsonString. Null or bad text leaves an empty bean.
	 */
	public ActivityBean(String jsonStr) {
		try {
			if (jsonStr != null && jsonStr.length() != 0) {
				JSONObject json = new JSONObject(jsonStr);
				this.id = JSONUtils.getString(json, "id", "");
				this.coverUrl = JSONUtils.getString(json, "coverUrl", "");
				this.title = JSONUtils.getString(json, "title", "");
				this.place = JSONUtils.getString(json, "place", "");
				this.url = JSONUtils.getString(json, "url", "");
				this.state = JSONUtils.getString(json, "state", "");
				this.detail = JSONUtils.getString(json, "detail", "");
				// A missing key reads as unpaid, and a missing fudou as free, because these two
				// default to "0" rather than "".
				this.payState = JSONUtils.getString(json, "payState", "0");
				this.fudou = JSONUtils.getString(json, "fudou", "0");
				this.orderId = JSONUtils.getString(json, "orderId", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, a bean with only id "7" and state "0" set gives text holding just those keys
	 * plus any non-null others. The String constructor restores the defaults for the rest.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", this.id);
			json.put("coverUrl", this.coverUrl);
			json.put("title", this.title);
			json.put("place", this.place);
			json.put("url", this.url);
			json.put("state", this.state);
			json.put("detail", this.detail);
			json.put("payState", this.payState);
			json.put("fudou", this.fudou);
			json.put("orderId", this.orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String getId() {
		return id;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getPlace() {
		return place;
	}

	public String getUrl() {
		return url;
	}

	public String getState() {
		return state;
	}

	public String getDetail() {
		return detail;
	}

	public String getPayState() {
		return payState;
	}

	/**
	 * setPayState and setOrderId are the only setters, so the payment fields are all that can
	 * change after parsing. Call toJsonString again afterwards to keep any stored text current.
	 */
	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getFudou() {
		return fudou;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
