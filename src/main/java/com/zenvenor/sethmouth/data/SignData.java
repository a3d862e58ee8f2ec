/*
 * Parses a sign-in response into a SignData holding the success flag, the server message and the
 * sign-in count.
 */
package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:签到结果,result 为签到次数
 */
public class SignData {
	private boolean success;
	private String message;
	private int result;

	/**
	 * Returns a new SignData. Here result is a top-level int, so a missing result leaves 0, and a
	 * JSONException on an earlier key leaves it at 0 too.
	 */
	public SignData parseFromJson(JSONObject json) {
		SignData data = new SignData();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("message")) {
				data.setMessage(json.getString("message"));
			}
			if (json.has("result")) {
				data.setResult(json.getInt("result"));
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
