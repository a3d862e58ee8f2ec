/*
 * Parses a list of short prompt texts, hot search terms or option choices into a Tips whose list
 * holds one TipsData per entry, in response order. result is a JSON array at the top level.
 * parseFromJson returns a new Tips and leaves its receiver unchanged.
 */
package com.zenvenor.sethmouth.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:提示语、热门搜索、症状选项等
 */
public class Tips {
	private boolean success;
	private ArrayList<TipsData> list = new ArrayList<TipsData>();

	/**
	 * Reads {success, result:[{detail, rid, remark}]}.
	 */
	public Tips parseFromJson(JSONObject json) {
		Tips data = new Tips();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				JSONArray jsonArray = json.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					TipsData item = new TipsData();
					JSONObject object = jsonArray.getJSONObject(i);
					if (object.has("detail")) {
						item.setDetail(object.getString("detail"));
					}
					if (object.has("rid")) {
						// rid is read with getInt. A non-numeric value throws and ends the loop,
						// dropping this entry and all later ones.
						item.setRid(object.getInt("rid"));
					}
					if (object.has("remark")) {
						item.setRemark(object.getString("remark"));
					}
					// An entry is added only after all three keys were read, so the list never
					// holds a half-filled entry.
					data.getList().add(item);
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

	public ArrayList<TipsData> getList() {
		return list;
	}

	public void setList(ArrayList<TipsData> list) {
		this.list = list;
	}

	public static class TipsData {
		private String detail;// 显示的文字
		private int rid;
		private String remark;

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public int getRid() {
			return rid;
		}

		public void setRid(int rid) {
			this.rid = rid;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}
}
