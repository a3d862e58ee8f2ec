/*
 * Holds one hospital's address record read from a JSON reply. The top-level "success" flag is
 * kept, and everything else comes from the nested "result" object: name, contact, bus lines, map
 * coordinates, a second address with its own bus line and coordinates, and summer and winter
 * morning and afternoon opening times. parseFromJson builds and returns a new instance rather than
 * filling the receiver, so any instance, even an empty one, can act as the parser. Every field
 * type is serializable, so whole instances can be serialized.
 */
package com.zenvenor.sethmouth.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:医院数据
 */

public class AddressData implements Serializable {
    /**
     * Copied from the top-level "success" key; stays false when that key is absent.
     */
    private boolean success;

    private String name;

    private String remark;

    private String address;

    private String phone;

    private String busLines;

    /**
     * Boxed rather than primitive, so a reply without "longitude" leaves null, which callers can
     * tell apart from a real 0.0 coordinate.
     */
    private Double longitude;

    private Double latitude;

    private String subAddress;

    private String subBusLine;

    private String hotLine;

    /**
     * Opening times are kept as the raw strings from the reply; nothing here parses or checks
     * their format.
     */
    private String summerAmStart;

    private String summerAmEnd;

    private String summerPmStart;

    private String summerPmEnd;

    private String winterAmStart;

    private String winterAmEnd;

    private String winterPmStart;

    private String winterPmEnd;

    /**
     * Stays null when the reply has no "hospitalId", where a primitive int would read as 0.
     */
    private Integer hospitalId;

    private Double subLongitude;
    private Double subLatitude;

    /**
     * Each key is read only when present, so missing keys leave fields at their defaults. A
     * JSONException, such as a value that cannot be converted to the requested type, is swallowed
     * and the partly filled object is still returned. For example, if "longitude" held the text
     * "abc", name, remark, address, phone and busLines would already be set, while longitude,
     * latitude and every later field would stay null. A null argument throws a
     * NullPointerException, which the JSONException handler does not catch.
     */
    public AddressData parseFromJson(JSONObject json) {
        AddressData data = new AddressData();
        try {
            if (json.has("success")) {
                data.setSuccess(json.getBoolean("success"));
            }
            // Everything but the flag lives in the nested "result" object; if "result" is not an
            // object, getJSONObject throws and only success is kept.
            if (json.has("result")) {
                JSONObject jsonObject = json.getJSONObject("result");
                if (jsonObject.has("name")) {
                    data.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("remark")) {
                    data.setRemark(jsonObject.getString("remark"));
                }
                if (jsonObject.has("address")) {
                    data.setAddress(jsonObject.getString("address"));
                }
                if (jsonObject.has("phone")) {
                    data.setPhone(jsonObject.getString("phone"));
                }
                // JSON keys mix snake_case ("bus_lines", "sub_address", "sub_bus_line",
                // "hot_line") with camelCase while the properties are all camelCase; a key spelled
                // differently in the reply is silently skipped by the has check.
                if (jsonObject.has("bus_lines")) {
                    data.setBusLines(jsonObject.getString("bus_lines"));
                }
                if (jsonObject.has("longitude")) {
                    data.setLongitude(jsonObject.getDouble("longitude"));
                }
                if (jsonObject.has("latitude")) {
                    data.setLatitude(jsonObject.getDouble("latitude"));
                }
                if (jsonObject.has("summerAmStart")) {
                    data.setSummerAmStart(jsonObject.getString("summerAmStart"));
                }
                if (jsonObject.has("summerAmEnd")) {
                    data.setSummerAmEnd(jsonObject.getString("summerAmEnd"));
                }
                if (jsonObject.has("summerPmStart")) {
                    data.setSummerPmStart(jsonObject.getString("summerPmStart"));
                }
                if (jsonObject.has("summerPmEnd")) {
                    data.setSummerPmEnd(jsonObject.getString("summerPmEnd"));
                }
                if (jsonObject.has("winterAmStart")) {
                    data.setWinterAmStart(jsonObject.getString("winterAmStart"));
                }
                if (jsonObject.has("winterAmEnd")) {
                    data.setWinterAmEnd(jsonObject.getString("winterAmEnd"));
                }
                if (jsonObject.has("winterPmStart")) {
                    data.setWinterPmStart(jsonObject.getString("winterPmStart"));
                }
                if (jsonObject.has("winterPmEnd")) {
                    data.setWinterPmEnd(jsonObject.getString("winterPmEnd"));
                }
                if (jsonObject.has("hospitalId")) {
                    data.setHospitalId(jsonObject.getInt("hospitalId"));
                }
                // The second address block is read after hospitalId, so a conversion failure
                // earlier in the sequence also leaves subAddress, subBusLine, hotLine and the sub
                // coordinates null.
                if (jsonObject.has("sub_address")) {
                    data.setSubAddress(jsonObject.getString("sub_address"));
                }
                if (jsonObject.has("sub_bus_line")) {
                    data.setSubBusLine(jsonObject.getString("sub_bus_line"));
                }
                if (jsonObject.has("hot_line")) {
                    data.setHotLine(jsonObject.getString("hot_line"));
                }
                if (jsonObject.has("subLongitude")) {
                    data.setSubLongitude(jsonObject.getDouble("subLongitude"));
                }
                if (jsonObject.has("subLatitude")) {
                    data.setSubLatitude(jsonObject.getDouble("subLatitude"));
                }

            }

        } catch (JSONException e) {
        }

        // Returns the new object, never the receiver, on every path that reaches here.
        return data;

    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBusLines() {
        return busLines;
    }

    public void setBusLines(String busLines) {
        this.busLines = busLines;
    }

    /**
     * Null when the reply lacked "longitude" or parsing stopped before reaching it.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getSummerAmStart() {
        return summerAmStart;
    }

    public void setSummerAmStart(String summerAmStart) {
        this.summerAmStart = summerAmStart;
    }

    public String getSummerAmEnd() {
        return summerAmEnd;
    }

    public void setSummerAmEnd(String summerAmEnd) {
        this.summerAmEnd = summerAmEnd;
    }

    public String getSummerPmStart() {
        return summerPmStart;
    }

    public void setSummerPmStart(String summerPmStart) {
        this.summerPmStart = summerPmStart;
    }

    public String getSummerPmEnd() {
        return summerPmEnd;
    }

    public void setSummerPmEnd(String summerPmEnd) {
        this.summerPmEnd = summerPmEnd;
    }

    public String getWinterAmStart() {
        return winterAmStart;
    }

    public void setWinterAmStart(String winterAmStart) {
        this.winterAmStart = winterAmStart;
    }

    public String getWinterAmEnd() {
        return winterAmEnd;
    }

    public void setWinterAmEnd(String winterAmEnd) {
        this.winterAmEnd = winterAmEnd;
    }

    public String getWinterPmStart() {
        return winterPmStart;
    }

    public void setWinterPmStart(String winterPmStart) {
        this.winterPmStart = winterPmStart;
    }

    public String getWinterPmEnd() {
        return winterPmEnd;
    }

    public void setWinterPmEnd(String winterPmEnd) {
        this.winterPmEnd = winterPmEnd;
    }

    public Integer getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Integer hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getSubAddress() {
        return subAddress;
    }

    public void setSubAddress(String subAddress) {
        this.subAddress = subAddress;
    }

    public String getSubBusLine() {
        return subBusLine;
    }

    public void setSubBusLine(String subBusLine) {
        this.subBusLine = subBusLine;
    }

    public String getHotLine() {
        return hotLine;
    }

    public void setHotLine(String hotLine) {
        this.hotLine = hotLine;
    }


    public Double getSubLongitude() {
        return subLongitude;
    }

    public void setSubLongitude(Double subLongitude) {
        this.subLongitude = subLongitude;
    }

    public Double getSubLatitude() {
        return subLatitude;
    }

    public void setSubLatitude(Double subLatitude) {
        this.subLatitude = subLatitude;
    }
}
