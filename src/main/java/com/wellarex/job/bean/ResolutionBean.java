/*
 * Describes a screen size and density, stores it as JSON, and gives the height/width and
 * width/height ratios as one-decimal strings.
 */
package com.wellarex.job.bean;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolutionBean {
	public int width;
	public int height;
	public float density;
	private float hw ;
	private float wh;
	private static final String STR_WIDTH = "width";
	private static final String STR_HEIGHT = "height";
	private static final String STR_DENSITY = "density";
	/**
	 * Both ratios are computed once here, so later changes to the public width or height do not
	 * update them. Example: width 1080 and height 1920 give hw 1.777… and wh 0.5625.
	 */
	public ResolutionBean(int width, int height, float density) {
		super();
		this.width = width;
		this.height = height;
		this.density = density;
		hw = this.height * 1.0f / this.width;
		wh = this.width * 1.0f / this.height;
	}
	/**
	 * Returns null when parsing fails or when width or height is absent or zero. Density is read
	 * through toString, so both a number and the string written by toJsonStr parse.
	 */
	public static ResolutionBean createResolutionBean(String jsonStr) {
		ResolutionBean bean = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			int width = 0;
			int height = 0;
			float density = 0;
			if (!json.isNull(STR_WIDTH)) {
				width = json.getInt(STR_WIDTH);
			}
			if (!json.isNull(STR_HEIGHT)) {
				height = json.getInt(STR_HEIGHT);
			}
			if (!json.isNull(STR_DENSITY)) {
				density = Float.parseFloat(json.get(STR_DENSITY).toString());
			}
			if (width != 0 && height != 0) {
				bean = new ResolutionBean(width, height, density);
			}
		} catch (Exception e) {
			e.toString();
		}
		return bean;
	}
	public String toJsonStr() {
		String jsonStr = "{}";
		JSONObject json = new JSONObject();
		try {
			json.put(STR_WIDTH, width);
			json.put(STR_HEIGHT, height);
			json.put(STR_DENSITY, String.valueOf(density));
			jsonStr = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	/**
	 * With the example above this returns "1.8", and getWH returns "0.6".
	 */
	public String getHW() {
		DecimalFormat f = new DecimalFormat("##0.0");
		return f.format(hw);
	}
	public String getWH() {
		DecimalFormat f = new DecimalFormat("##0.0");
		return f.format(wh);
	}
	
}
