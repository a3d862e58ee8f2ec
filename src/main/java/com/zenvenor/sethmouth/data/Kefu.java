/*
 * Parses a customer-service roster into a Kefu whose list holds one KefuItem per entry, in
 * response order. Unlike the paged types, "result" here is itself a JSON array. parseFromJson
 * returns a new Kefu and leaves its receiver alone.
 */
package com.zenvenor.sethmouth.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:客服列表
 */
public class Kefu {
	private boolean success;
	private ArrayList<KefuItem> list = new ArrayList<KefuItem>();

	/**
	 * Reads {success, result:[{username, onlineStatus, jid}]}.
	 */
	public Kefu parseFromJson(JSONObject json) {
		Kefu data = new Kefu();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			if (json.has("result")) {
				// If "result" is an object rather than an array, this throws, leaving success set
				// but the list empty.
				JSONArray jsonArray = json.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					KefuItem item = new KefuItem();
					JSONObject object = jsonArray.getJSONObject(i);
					if (object.has("username")) {
						item.setUsername(object.getString("username"));
					}
					if (object.has("onlineStatus")) {
						item.setOnlineStatus(object.getInt("onlineStatus"));
					}
					if (object.has("jid")) {
						item.setJid(object.getString("jid"));
					}
					// An entry is appended only after all its keys were read. An entry with a bad
					// value is therefore dropped, together with every entry after it, while
					// earlier entries are kept.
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

	public ArrayList<KefuItem> getList() {
		return list;
	}

	public void setList(ArrayList<KefuItem> list) {
		this.list = list;
	}

	/**
	 * Only the item type is Serializable; the Kefu wrapper itself is not.
	 */
	public static class KefuItem implements Serializable {
		private String username;
		private int onlineStatus;// 1在线 0离线
		private String jid;// 聊天账号,不含 "@zzidc"

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public int getOnlineStatus() {
			return onlineStatus;
		}

		public void setOnlineStatus(int onlineStatus) {
			this.onlineStatus = onlineStatus;
		}

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}
	}
}
