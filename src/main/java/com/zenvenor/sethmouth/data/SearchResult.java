/*
 * Parses a search response into a SearchResult whose list holds one SearchResultItem per hit, in
 * response order. result is a JSON array at the top level. parseFromJson returns a new instance
 * and leaves its receiver unchanged. keyword is never set by the parser, so the returned object
 * holds null there until setKeyword is called.
 */
package com.zenvenor.sethmouth.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:搜索结果
 */
public class SearchResult implements Serializable {
	private boolean success;
	private String keyword;// 搜索词,在手机端设置
	private ArrayList<SearchResultItem> list = new ArrayList<SearchResultItem>();

	/**
	 * Reads {success, result:[{id, title, summary, type}]}.
	 */
	public SearchResult parseFromJson(JSONObject json) {
		SearchResult data = new SearchResult();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				JSONArray jsonArray = json.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					SearchResultItem item = new SearchResultItem();
					JSONObject object = jsonArray.getJSONObject(i);
					// Keys are read only when present, so a hit without a title or summary keeps
					// the "" default rather than null.
					if (object.has("id")) {
						item.setId(object.getInt("id"));
					}
					if (object.has("title")) {
						item.setTitle(object.getString("title"));
					}
					if (object.has("summary")) {
						item.setSummary(object.getString("summary"));
					}
					if (object.has("type")) {
						// A missing type stays 0, which is outside the codes listed on the field.
						item.setType(object.getInt("type"));
					}
					// A hit is added only after all its keys were read. A failing hit and all hits
					// after it are dropped; earlier hits are kept.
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

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public ArrayList<SearchResultItem> getList() {
		return list;
	}

	public void setList(ArrayList<SearchResultItem> list) {
		this.list = list;
	}

	public static class SearchResultItem implements Serializable {
		private int id;
		// 标题和摘要会被包成 SpannableString,不能为 null
		private String title = "";
		private String summary = "";
		private int type;// 1活动 2文章 3前沿 4牙齿知识 5科室 6专家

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

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
