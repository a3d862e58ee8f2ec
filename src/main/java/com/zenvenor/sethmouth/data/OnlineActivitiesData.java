/*
 * Parses a paged online-activity list into an OnlineActivitiesData: the success flag, the total
 * match count, and this page's OnlineActivitiesItemData entries. It has the same shape as the
 * article lists but uses the snake_case item keys create_time and is_sign. parseFromJson fills and
 * returns a new instance, leaving its receiver untouched.
 */
package com.zenvenor.sethmouth.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:在线活动分页列表
 */
public class OnlineActivitiesData {
	private boolean success;
	private int recordCount;// 符合条件的总条数
	private ArrayList<OnlineActivitiesItemData> list = new ArrayList<OnlineActivitiesItemData>();

	/**
	 * Reads {success, result:{recordCount, list:[...]}}. Items parsed before an error stay in
	 * the list.
	 */
	public OnlineActivitiesData parseFromJson(JSONObject json) {
		OnlineActivitiesData data = new OnlineActivitiesData();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				JSONObject obj = json.getJSONObject("result");
				// The total is read before the list, so it is kept even when a later item fails to
				// parse.
				if (obj.has("recordCount")) {
					data.setRecordCount(obj.getInt("recordCount"));
				}
				if (obj.has("list")) {
					JSONArray jsonArray = obj.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						OnlineActivitiesItemData item = new OnlineActivitiesItemData();
						// A non-object element makes getJSONObject throw, which ends the loop and
						// drops that element and all later ones.
						JSONObject object = jsonArray.getJSONObject(i);
						if (object.has("id")) {
							item.setId(object.getInt("id"));
						}
						if (object.has("title")) {
							item.setTitle(object.getString("title"));
						}
						if (object.has("summary")) {
							item.setSummary(object.getString("summary"));
						}
						if (object.has("cover")) {
							item.setCover(object.getString("cover"));
						}
						if (object.has("create_time")) {
							// The value is in milliseconds, so it is read with getLong; a missing
							// key leaves 0.
							item.setCreate_time(object.getLong("create_time"));
						}
						if (object.has("is_sign")) {
							// getBoolean accepts a JSON boolean or the strings "true"/"false";
							// anything else throws and ends parsing. A missing key leaves false.
							item.setIs_sign(object.getBoolean("is_sign"));
						}
						// The item is appended only after all its keys were read without error.
						data.getList().add(item);
					}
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

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public ArrayList<OnlineActivitiesItemData> getList() {
		return list;
	}

	public void setList(ArrayList<OnlineActivitiesItemData> list) {
		this.list = list;
	}

	/**
	 * Plain value holder, filled only through its setters.
	 */
	public static class OnlineActivitiesItemData {
		private int id;
		private String title;
		private String summary;
		private String cover;// 封面路径
		private long create_time;// 毫秒
		private boolean is_sign;// 是否可报名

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

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public long getCreate_time() {
			return create_time;
		}

		public void setCreate_time(long create_time) {
			this.create_time = create_time;
		}

		public boolean isIs_sign() {
			return is_sign;
		}

		public void setIs_sign(boolean is_sign) {
			this.is_sign = is_sign;
		}
	}
}
