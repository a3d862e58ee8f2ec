/*
 * Holds one chat message: sender details, the body, a time in milliseconds, and codes for
 * direction and content kind. It is Serializable, so whole messages can be written out with Java
 * serialization.
 */
package com.zenvenor.sethmouth.data;

import java.io.Serializable;

/**
 * @Description:一条聊天消息
 */
public class ChatMsg implements Serializable {
	private String username;// 发送者名字
	private String headimg;// 发送者头像路径
	private String nickname;// 发送者账号
	private int messageType;// 0文字 1图片
	private String msg;// 文字或图片路径
	/**
	 * Stored as a long so that millisecond times beyond the int range fit.
	 */
	private long time;// 毫秒
	private int type;// 1发送 2接收
	private String ifread;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIfread() {
		return ifread;
	}

	public void setIfread(String ifread) {
		this.ifread = ifread;
	}
}
