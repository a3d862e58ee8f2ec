/*
 * Parses a paged list of articles, exhibitions, museums or frontier items into a NewsData: the
 * success flag, the server's total match count, and this page's NewsItemData entries.
 * parseFromJson fills a new instance and returns it; its receiver is never modified. recordCount
 * is the total across all pages, while list holds only the entries of this one response.
 */
package com.zenvenor.sethmouth.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:文章、展会、博物馆、前沿的分页列表
 */
public class NewsData {
	private boolean success;
	private int recordCount;// 符合条件的总条数
	private ArrayList<NewsItemData> list = new ArrayList<NewsItemData>();

	/**
	 * Reads {success, result:{recordCount, list:[...]}}. Items parsed before an error stay in
	 * the list.
	 */
	public NewsData parseFromJson(JSONObject json) {
		NewsData data = new NewsData();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				JSONObject obj = json.getJSONObject("result");
				// recordCount is stored before the list is read, so a malformed list still leaves
				// the total in place.
				if (obj.has("recordCount")) {
					data.setRecordCount(obj.getInt("recordCount"));
				}
				if (obj.has("list")) {
					JSONArray jsonArray = obj.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						NewsItemData item = new NewsItemData();
						// getJSONObject throws if an element is not an object, which ends the loop
						// at that index.
						JSONObject object = jsonArray.getJSONObject(i);
						if (object.has("id")) {
							item.setId(object.getInt("id"));
						}
						if (object.has("title")) {
							item.setTitle(object.getString("title"));
						}
						if (object.has("content")) {
							item.setContent(object.getString("content"));
						}
						if (object.has("summary")) {
							item.setSummary(object.getString("summary"));
						}
						if (object.has("cover")) {
							item.setCover(object.getString("cover"));
						}
						if (object.has("createTime")) {
							// createTime is read as a long because it holds milliseconds. A
							// current epoch value, about 1.7e12, is far above the int limit of
							// 2^31-1 (about 2.1e9).
							item.setCreateTime(object.getLong("createTime"));
						}
						if (object.has("vedio")) {
							item.setVedio(object.getBoolean("vedio"));
						}
						// Each item is appended only after every key was read, so the list never
						// holds a half-filled entry.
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

	public ArrayList<NewsItemData> getList() {
		return list;
	}

	public void setList(ArrayList<NewsItemData> list) {
		this.list = list;
	}

	public static class NewsItemData {
		private int id;
		private String title;
		private String content;
		private String summary;
		private String cover;// 封面路径
		private long createTime;// 毫秒
		private boolean vedio;// 是否含视频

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

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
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

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public boolean isVedio() {
			return vedio;
		}

		public void setVedio(boolean vedio) {
			this.vedio = vedio;
		}
	}
}
