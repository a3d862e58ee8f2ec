/*
 * Parses today's sign-in state into a SignState holding the success flag and the boolean result.
 */
package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:今日签到状态,result 为 true 表示今天已签到
 */
public class SignState {
	private boolean success;
	private boolean result;

	/**
	 * Returns a new SignState. A missing or unreadable result stays false, the same value as not
	 * yet signed in.
	 */
	public SignState parseFromJson(JSONObject json) {
		SignState data = new SignState();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				data.setResult(json.getBoolean("result"));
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

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
