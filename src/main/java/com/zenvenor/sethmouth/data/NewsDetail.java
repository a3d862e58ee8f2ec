/*
 * Parses one article, exhibition or museum detail response into a NewsDetail: the header fields,
 * the picture set as Atlas entries, and two lists of related items. parseFromJson reads the
 * top-level fields first, then imgs, then relationArtcles and relationImgs. It hands both relation
 * arrays to parseRelation, which fills the list it is given. A JSONException anywhere ends parsing
 * and the partly filled object is returned, so a bad picture entry also leaves both relation lists
 * empty.
 */
package com.zenvenor.sethmouth.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:文章、展会、博物馆详情
 */
public class NewsDetail implements Serializable {
	private boolean success;

	private int id;
	private String title;
	private String content;
	private int readCount;// 浏览次数
	private String url;// 分享链接
	private String vedioPath;// 视频路径
	private String cover;// 封面
	private long updateTime;// 毫秒
	private boolean fav;// 文章是否已收藏
	private boolean imgFav;// 图集是否已收藏
	/**
	 * Filled in the order of the imgs array.
	 */
	private Vector<Atlas> vector = new Vector<Atlas>();// 图集
	private ArrayList<RelationItem> relationArtcles = new ArrayList<RelationItem>();// 相关文章
	private ArrayList<RelationItem> relationImgs = new ArrayList<RelationItem>();// 相关图集

	/**
	 * Reads {success, result:{..., imgs:[{path, comment}], relationArtcles:[...],
	 * relationImgs:[...]}}.
	 */
	public NewsDetail parseFromJson(JSONObject json) {
		// The result is a new object; the receiver's own fields, lists included, are never
		// changed.
		NewsDetail data = new NewsDetail();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				// The detail fields sit under result, not at the top level like success.
				JSONObject obj = json.getJSONObject("result");
				if (obj.has("id")) {
					data.setId(obj.getInt("id"));
				}
				if (obj.has("title")) {
					data.setTitle(obj.getString("title"));
				}
				if (obj.has("content")) {
					data.setContent(obj.getString("content"));
				}
				if (obj.has("readCount")) {
					data.setReadCount(obj.getInt("readCount"));
				}
				if (obj.has("url")) {
					data.setUrl(obj.getString("url"));
				}
				if (obj.has("vedioPath")) {
					data.setVedioPath(obj.getString("vedioPath"));
				}
				if (obj.has("cover")) {
					data.setCover(obj.getString("cover"));
				}
				if (obj.has("updateTime")) {
					// Millisecond counts exceed the int range, so updateTime is read with getLong.
					data.setUpdateTime(obj.getLong("updateTime"));
				}
				if (obj.has("fav")) {
					data.setFav(obj.getBoolean("fav"));
				}
				if (obj.has("imgFav")) {
					data.setImgFav(obj.getBoolean("imgFav"));
				}
				if (obj.has("imgs")) {
					// getJSONArray throws when imgs is present but is not an array. The picture
					// list and both relation lists are then all skipped.
					JSONArray jsonArray = obj.getJSONArray("imgs");
					for (int i = 0; i < jsonArray.length(); i++) {
						Atlas atlas = new Atlas();
						JSONObject object = jsonArray.getJSONObject(i);
						if (object.has("path")) {
							atlas.setPath(object.getString("path"));
						}
						if (object.has("comment")) {
							atlas.setComment(object.getString("comment"));
						}
						data.getVector().add(atlas);
					}
				}
				if (obj.has("relationArtcles")) {
					// The getters return the new object's own lists, so parseRelation appends
					// straight into data.
					parseRelation(obj.getJSONArray("relationArtcles"), data.getRelationArtcles());
				}
				if (obj.has("relationImgs")) {
					parseRelation(obj.getJSONArray("relationImgs"), data.getRelationImgs());
				}
			}
		} catch (JSONException e) {
		}

		return data;
	}

	/**
	 * Appends one RelationItem per array element to list, in array order. A JSONException from any
	 * element is passed up, so parseFromJson's catch stops the whole parse. The method reads only
	 * its arguments and never this object's fields, so calling it on the receiver leaves the
	 * receiver unchanged.
	 */
	private void parseRelation(JSONArray jsonArray, ArrayList<RelationItem> list) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			RelationItem item = new RelationItem();
			JSONObject object = jsonArray.getJSONObject(i);
			if (object.has("id")) {
				item.setId(object.getInt("id"));
			}
			if (object.has("type")) {
				item.setType(object.getInt("type"));
			}
			if (object.has("title")) {
				item.setTitle(object.getString("title"));
			}
			if (object.has("cover")) {
				item.setCover(object.getString("cover"));
			}
			// Adding only after all reads keeps half-filled items out of list. Items added before
			// a later element throws stay in list.
			list.add(item);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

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

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVedioPath() {
		return vedioPath;
	}

	public void setVedioPath(String vedioPath) {
		this.vedioPath = vedioPath;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isFav() {
		return fav;
	}

	public void setFav(boolean fav) {
		this.fav = fav;
	}

	public boolean isImgFav() {
		return imgFav;
	}

	public void setImgFav(boolean imgFav) {
		this.imgFav = imgFav;
	}

	public Vector<Atlas> getVector() {
		return vector;
	}

	public void setVector(Vector<Atlas> vector) {
		this.vector = vector;
	}

	public ArrayList<RelationItem> getRelationArtcles() {
		return relationArtcles;
	}

	public void setRelationArtcles(ArrayList<RelationItem> relationArtcles) {
		this.relationArtcles = relationArtcles;
	}

	public ArrayList<RelationItem> getRelationImgs() {
		return relationImgs;
	}

	public void setRelationImgs(ArrayList<RelationItem> relationImgs) {
		this.relationImgs = relationImgs;
	}

	/**
	 * 相关文章或相关图集
	 */
	public static class RelationItem implements Serializable {
		/**
		 * Missing keys leave id and type at 0, and title and cover null.
		 */
		private int id;
		private int type;// 1新闻 2博物馆 3展会 4活动(仅文章)
		private String title;
		private String cover;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}
	}
}
