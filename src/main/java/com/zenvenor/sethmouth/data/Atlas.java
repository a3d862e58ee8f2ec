/*
 * Holds one image's path and caption; it is Serializable, so it can be written out with Java
 * serialization.
 */
package com.zenvenor.sethmouth.data;

import java.io.Serializable;

/**
 * @Description:图集中的一张图片
 */
public class Atlas implements Serializable {
	private String path;// 图片路径,以 "/" 开头
	private String comment;// 图片说明

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
