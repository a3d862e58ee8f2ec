/*
 * Holds the parsed reply of a head-image change: success and result are copied from a JSON object
 * when those keys are present, and otherwise keep false and null.
 */
package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyHeadImgData {
	private boolean success=false;
	private String result;

	public ModifyHeadImgData parseFromJson(JSONObject object) {
		ModifyHeadImgData requestData = null;
		try {
			// The object is created before any key is read, so a JSONException leaves a partly
			// filled object that is still returned, not null.
			requestData = new ModifyHeadImgData();
			if (object.has("success")) {
				requestData.setSuccess(object.getBoolean("success"));
			}
			if (object.has("result")) {
				requestData.setResult(object.getString("result"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestData;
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
