/*
 * Parses a login or registration response into a RegisterData: the success flag, the server
 * message, and the user profile fields from result. parseFromJson returns a new instance and never
 * changes its receiver. A JSONException leaves the remaining fields at their defaults.
 */
package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:登录、注册返回的用户信息
 */
public class RegisterData {
	private boolean success;
	private String message;

	private int id;
	private String account;
	private String mobile;
	private String nickname;
	private int sex;// 0男 1女
	private String username;
	private String pic;// 头像路径
	private int point;// 积分
	private String address;
	private String cardId;// 身份证后四位
	private int age;
	private String email;

	/**
	 * Returns a new RegisterData built from {success, message, result:{...}}; the user keys are
	 * the column names of the local userInfo table.
	 */
	public RegisterData parseFromJson(JSONObject json) {
		RegisterData data = new RegisterData();
		try {
			if (json.has("success")) {
				data.setSuccess(json.getBoolean("success"));
			}
			// message is stored whatever success holds, and before result is touched, so a
			// malformed result never discards it.
			if (json.has("message")) {
				data.setMessage(json.getString("message"));
			}
			if (json.has("result")) {
				// If result is not an object, this throws and every profile field stays at its
				// default: 0 for numbers and null for strings.
				JSONObject obj = json.getJSONObject("result");
				if (obj.has("id")) {
					data.setId(obj.getInt("id"));
				}
				if (obj.has("account")) {
					data.setAccount(obj.getString("account"));
				}
				if (obj.has("mobile")) {
					data.setMobile(obj.getString("mobile"));
				}
				if (obj.has("nickname")) {
					data.setNickname(obj.getString("nickname"));
				}
				// A missing sex key leaves 0, the same value the field comment gives for male.
				if (obj.has("sex")) {
					data.setSex(obj.getInt("sex"));
				}
				if (obj.has("username")) {
					data.setUsername(obj.getString("username"));
				}
				if (obj.has("pic")) {
					data.setPic(obj.getString("pic"));
				}
				// point, sex, age and id default to 0 when absent, which cannot be told apart from
				// a real 0 sent by the server.
				if (obj.has("point")) {
					data.setPoint(obj.getInt("point"));
				}
				if (obj.has("address")) {
					data.setAddress(obj.getString("address"));
				}
				// cardId is held as a string, which keeps any leading zeros of the digits.
				if (obj.has("cardId")) {
					data.setCardId(obj.getString("cardId"));
				}
				if (obj.has("age")) {
					data.setAge(obj.getInt("age"));
				}
				// Fields are read in this order. An error on one field stops parsing, so every
				// field read after it, down to email, stays unset.
				if (obj.has("email")) {
					data.setEmail(obj.getString("email"));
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
