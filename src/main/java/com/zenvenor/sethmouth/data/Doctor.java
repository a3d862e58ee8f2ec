package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:医生列表(没有界面使用,只读 success)
 */
public class Doctor {
	private boolean success;

	public Doctor parseFroJson(JSONObject json) {
		Doctor data = new Doctor();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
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
}
