/*
 * Holds a department's id, code and name; it is Serializable, so it can travel as an Intent extra,
 * as the department detail screen expects under "obj".
 */
package com.zenvenor.sethmouth.data;

import java.io.Serializable;

/**
 * @Description:科室
 */
public class DepartmentDataItem implements Serializable {
	private int id;
	private int code;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
