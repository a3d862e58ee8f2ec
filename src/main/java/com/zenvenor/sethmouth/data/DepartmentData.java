/*
 * Parses a department list reply: the top-level "success" flag plus an array under "result" whose
 * objects each become a DepartmentDataItem with id, code and name. Unlike the other parsers in
 * this package, it returns null from parseFromJson when a JSONException occurs.
 */
package com.zenvenor.sethmouth.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:科室数据
 */

public class DepartmentData implements Serializable {
    private boolean success;

    /**
     * Items are appended to the receiver's own list, and that same list is then set on the
     * returned object, so receiver and result share it; parsing twice with one receiver appends to
     * the earlier items.
     */
    private ArrayList<DepartmentDataItem> list = new ArrayList<DepartmentDataItem>();

    public DepartmentData parseFromJson(JSONObject json) {
        DepartmentData data = new DepartmentData();
        try {
            if (json.has("success")) {
                data.setSuccess(json.getBoolean("success"));
            }
            if (json.has("result")) {
                JSONArray jsonArray = json.getJSONArray("result");
                // Keys missing from an element leave that item's fields unset, but a non-object
                // element or an unconvertible value throws and discards the whole result.
                for (int i = 0; i < jsonArray.length(); i++) {
                    DepartmentDataItem item = new DepartmentDataItem();
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("id")) {
                        item.setId(object.getInt("id"));
                    }
                    if (object.has("code")) {
                        item.setCode(object.getInt("code"));
                    }
                    if (object.has("name")) {
                        item.setName(object.getString("name"));
                    }
                    list.add(item);
                }
                // Reached only when every element parsed. A JSONException returns null instead.
                data.setList(list);

            }

        } catch (JSONException e) {
            return null;
        }

        return data;

    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<DepartmentDataItem> getList() {
        return list;
    }

    public void setList(ArrayList<DepartmentDataItem> list) {
        this.list = list;
    }

}
