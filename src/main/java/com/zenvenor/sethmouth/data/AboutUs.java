/*
 * Holds the about-us reply, parsed from JSON into a success flag and a result string.
 */
package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:关于我们,result 为 HTML
 */
public class AboutUs {
	private boolean success;
	private String result;

	/**
	 * Fills a new AboutUs, not this one. Missing keys keep false and null, and a JSONException
	 * stops parsing and returns what was set so far.
	 */
	public AboutUs parseFromJson(JSONObject json) {
		AboutUs data = new AboutUs();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				data.setResult(json.getString("result"));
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

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
