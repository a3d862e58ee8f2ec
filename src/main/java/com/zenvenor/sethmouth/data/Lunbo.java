/*
 * Parses the home-page carousel response into a Lunbo whose list keeps one LunboItem per slide, in
 * response order. "result" is read directly as an array. parseFromJson builds a new Lunbo and
 * returns it, partly filled, if a JSONException is raised.
 */
package com.zenvenor.sethmouth.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:首页轮播图
 */
public class Lunbo {
	private boolean success;
	private ArrayList<LunboItem> list = new ArrayList<LunboItem>();

	/**
	 * Reads {success, result:[{type, biz, name, img_path}]}.
	 */
	public Lunbo parseFromJson(JSONObject json) {
		Lunbo data = new Lunbo();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				JSONArray jsonArray = json.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					LunboItem item = new LunboItem();
					JSONObject object = jsonArray.getJSONObject(i);
					if (object.has("type")) {
						// A missing type or biz stays 0, which is outside the type codes listed on
						// the field.
						item.setType(object.getInt("type"));
					}
					if (object.has("biz")) {
						item.setBiz(object.getInt("biz"));
					}
					if (object.has("name")) {
						item.setName(object.getString("name"));
					}
					if (object.has("img_path")) {
						item.setImg_path(object.getString("img_path"));
					}
					// The item is added only after all four keys were read. A wrong-typed value
					// ends the loop, so earlier slides are kept and later ones are lost.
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

	public ArrayList<LunboItem> getList() {
		return list;
	}

	public void setList(ArrayList<LunboItem> list) {
		this.list = list;
	}

	public static class LunboItem {
		private int type;// 1活动 2新闻图集 4博物馆图集 5展会图集
		private int biz;// 业务数据主键
		private String name;
		private String img_path;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getBiz() {
			return biz;
		}

		public void setBiz(int biz) {
			this.biz = biz;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getImg_path() {
			return img_path;
		}

		public void setImg_path(String img_path) {
			this.img_path = img_path;
		}
	}
}
