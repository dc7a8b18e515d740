/*
 * Holds one job posting as twelve string fields and converts it to and from a flat JSON object.
 * The full constructor and the string constructor are the two ways to build one. toJsonString
 * writes every field under a key equal to its name, and the string constructor reads the same
 * twelve keys, so the output of one is valid input for the other. Setters let each field change
 * afterwards.
 */
package com.wellarex.job.bean;

import org.json.JSONObject;

public class JobBean {
	private String title;//职位名称
	private String place;//地点
	private String range;//薪资
	private String exp;//经验
	private String edu;//学历
	private String companyName;//公司名称
	private String companyTag;//公司类型
	private String pubTime;//发布时间
	private String jobExtTag;//职位标签
	private String jobDetail;//职位详情
	private String workPlace;//工作地址
	private String pubUsername;//发布人
	/**
	 * Takes all twelve fields in declaration order; any of them may be null.
	 */
	public JobBean(String title, String place, String range, String exp,
			String edu, String companyName, String companyTag, String pubTime,
			String jobExtTag, String jobDetail, String workPlace,
			String pubUsername) {
		super();
		this.title = title;
		this.place = place;
		this.range = range;
		this.exp = exp;
		this.edu = edu;
		this.companyName = companyName;
		this.companyTag = companyTag;
		this.pubTime = pubTime;
		this.jobExtTag = jobExtTag;
		this.jobDetail = jobDetail;
		this.workPlace = workPlace;
		this.pubUsername = pubUsername;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public String getEdu() {
		return edu;
	}
	public void setEdu(String edu) {
		this.edu = edu;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyTag() {
		return companyTag;
	}
	public void setCompanyTag(String companyTag) {
		this.companyTag = companyTag;
	}
	public String getPubTime() {
		return pubTime;
	}
	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}
	public String getJobExtTag() {
		return jobExtTag;
	}
	public void setJobExtTag(String jobExtTag) {
		this.jobExtTag = jobExtTag;
	}
	public String getJobDetail() {
		return jobDetail;
	}
	public void setJobDetail(String jobDetail) {
		this.jobDetail = jobDetail;
	}
	public String getWorkPlace() {
		return workPlace;
	}
	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}
	public String getPubUsername() {
		return pubUsername;
	}
	public void setPubUsername(String pubUsername) {
		this.pubUsername = pubUsername;
	}
	/**
	 * Null fields are omitted, since org.json's put removes the key for a null value. If put
	 * reports an exception, it is printed and the partly filled object is still returned as a
	 * string.
	 */
	public String toJsonString(){
		JSONObject json=new JSONObject();
		try {
			json.put("title", title);
			json.put("place", place);
			json.put("range", range);
			json.put("exp", exp);
			json.put("edu", edu);
			json.put("companyName", companyName);
			json.put("companyTag", companyTag);
			json.put("pubTime", pubTime);
			json.put("jobExtTag", jobExtTag);
			json.put("jobDetail", jobDetail);
			json.put("workPlace", workPlace);
			json.put("pubUsername", pubUsername);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	/**
	 * optString yields an empty string for a missing key, so a field that was null when written
	 * comes back empty. Invalid JSON leaves every field null once the stack trace is printed.
	 */
	public JobBean(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			this.title = json.optString("title");
			this.place = json.optString("place");
			this.range = json.optString("range");
			this.exp = json.optString("exp");
			this.edu = json.optString("edu");
			this.companyName = json.optString("companyName");
			this.companyTag = json.optString("companyTag");
			this.pubTime = json.optString("pubTime");
			this.jobExtTag = json.optString("jobExtTag");
			this.jobDetail = json.optString("jobDetail");
			this.workPlace = json.optString("workPlace");
			this.pubUsername = json.optString("pubUsername");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
