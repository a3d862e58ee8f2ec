/*
 * Parses an image-set response into an ImageList that carries the success flag, whether the set is
 * already favourited, and an ordered Vector of Atlas entries. parseFromJson fills a new instance
 * rather than its receiver, and returns it even when a JSONException cuts parsing short.
 */
package com.zenvenor.sethmouth.data;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:图集
 */
public class ImageList {
	private boolean success;
	private boolean imgFav;// 图集是否已收藏
	private Vector<Atlas> imgs = new Vector<Atlas>();

	/**
	 * Reads {success, result:{imgFav, imgs:[{path, comment}]}}.
	 */
	public ImageList parseFromJson(JSONObject json) {
		ImageList data = new ImageList();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				JSONObject obj = json.getJSONObject("result");
				// Each key is read only when present, so an absent imgFav stays false. A present
				// imgFav that is not a boolean throws, and the whole imgs array is then skipped.
				if (obj.has("imgFav")) {
					data.setImgFav(obj.getBoolean("imgFav"));
				}
				if (obj.has("imgs")) {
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
						data.getImgs().add(atlas);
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

	public boolean isImgFav() {
		return imgFav;
	}

	public void setImgFav(boolean imgFav) {
		this.imgFav = imgFav;
	}

	public Vector<Atlas> getImgs() {
		return imgs;
	}

	public void setImgs(Vector<Atlas> imgs) {
		this.imgs = imgs;
	}
}
