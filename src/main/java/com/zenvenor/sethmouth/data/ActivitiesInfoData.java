/*
 * Parses a detail reply into a plain holder read through getters; its fields sit in a nested
 * "result" object beside a top-level success flag.
 */
package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:活动、前沿、牙齿知识详情
 */
public class ActivitiesInfoData {
	private boolean success;

	private int id;
	private String title;
	private String content;// HTML
	private String url;// 分享链接
	private boolean sign;// 是否可报名

	/**
	 * Returns a new instance and leaves this one untouched. Every key is optional, and an absent
	 * one keeps its default of 0, null or false. A value of the wrong type throws a JSONException,
	 * which is swallowed: the fields parsed before it remain and the rest keep their defaults. For
	 * example, a non-object "result" leaves only success set.
	 */
	public ActivitiesInfoData parseFromJson(JSONObject json) {
		ActivitiesInfoData data = new ActivitiesInfoData();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				JSONObject obj = json.getJSONObject("result");
				if (obj.has("id")) {
					data.setId(obj.getInt("id"));
				}
				if (obj.has("title")) {
					data.setTitle(obj.getString("title"));
				}
				if (obj.has("content")) {
					data.setContent(obj.getString("content"));
				}
				if (obj.has("url")) {
					data.setUrl(obj.getString("url"));
				}
				if (obj.has("sign")) {
					data.setSign(obj.getBoolean("sign"));
				}
			}
		} catch (JSONException e) {
		}

		return data;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSign() {
		return sign;
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}
}
