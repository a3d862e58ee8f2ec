/*
 * Holds one province or city entry with its name, administrative code and latitude and longitude
 * strings. It is Serializable, so a selection can be returned in an Intent extra.
 */
package com.zenvenor.sethmouth.data;

import java.io.Serializable;

/**
 * @Description:城市,来自 assets 表格和本地数据库 province 表
 */
public class City implements Serializable {
	private String city;// 名称
	private long cityCode;// 行政区划代码,如 110000
	private String lat;
	private String lon;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getCityCode() {
		return cityCode;
	}

	public void setCityCode(long cityCode) {
		this.cityCode = cityCode;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
