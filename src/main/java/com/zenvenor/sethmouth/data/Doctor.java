/*
 * Turns a paged doctor-list response into a Doctor that holds the success flag, the total match
 * count and one DoctorItem per list entry. parseFroJson builds and returns a fresh instance and
 * never touches its receiver. A JSONException stops parsing, and whatever was filled so far is
 * returned.
 */
package com.zenvenor.sethmouth.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:科室专家的分页列表
 */
public class Doctor {
	private boolean success;
	private int recordCount;// 符合条件的总条数
	private ArrayList<DoctorItem> list = new ArrayList<DoctorItem>();

	/**
	 * Reads {success, result:{recordCount, list:[{id, name, goodProfessional, teams}]}}.
	 */
	public Doctor parseFroJson(JSONObject json) {
		Doctor data = new Doctor();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				JSONObject obj = json.getJSONObject("result");
				// recordCount has no setter, so the parser assigns the field directly. optInt
				// gives 0 when the key is missing.
				data.recordCount = obj.optInt("recordCount");
				JSONArray jsonArray = obj.optJSONArray("list");
				// The null check covers a missing or non-array "list"; the item list then stays
				// empty instead of throwing.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					DoctorItem item = new DoctorItem();
					// The opt readers leave id at 0 and the strings at "" for absent keys, so a
					// missing key never leaves a null name.
					item.id = object.optInt("id");
					item.name = object.optString("name");
					item.goodProfessional = object.optString("goodProfessional");
					item.teams = object.optString("teams");
					data.list.add(item);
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

	public int getRecordCount() {
		return recordCount;
	}

	public ArrayList<DoctorItem> getList() {
		return list;
	}

	public static class DoctorItem {
		private int id;
		private String name;
		private String goodProfessional;// 擅长
		private String teams;// 所在科室

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getGoodProfessional() {
			return goodProfessional;
		}

		public String getTeams() {
			return teams;
		}
	}
}
