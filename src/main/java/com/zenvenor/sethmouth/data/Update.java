/*
 * Parses a version-check response into an Update holding the success flag and, from the nested
 * result object, the newest version name and its download address.
 */
package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:版本更新
 */
public class Update {
	private boolean success;
	private String version;// 最新版本名
	private String url;// 下载地址

	/**
	 * Returns a new Update. If result is absent or is not an object, version and url stay null.
	 */
	public Update parseFromJson(JSONObject json) {
		Update data = new Update();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				JSONObject obj = json.getJSONObject("result");
				if (obj.has("version")) {
					data.setVersion(obj.getString("version"));
				}
				if (obj.has("url")) {
					data.setUrl(obj.getString("url"));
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
