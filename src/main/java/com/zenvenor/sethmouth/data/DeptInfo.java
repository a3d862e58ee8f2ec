/*
 * Holds one department's details read from a JSON reply: the top-level "success" flag and, from
 * the nested "result" object, its id, name, specialties, description and team text. parseFromJson
 * returns a new instance and swallows JSON errors, so callers get a partly filled object rather
 * than null or an exception.
 */
package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:科室信息
 */
public class DeptInfo {
    /**
     * Stays false when the reply carries no "success" key.
     */
    private boolean success;

    private int id; // 科室id
    private String name;// 科室名称
    private String goodProfessional;// 擅长治疗的疾病
    private String remark;// 科室简介
    private String teams;// 专家团队

    /**
     * Keys are read in a fixed order, each only when present. If a value cannot be converted, for
     * instance "id" holding "x", the JSONException stops reading there: success keeps what was
     * read, id stays 0, and name, goodProfessional, remark and teams stay null. A null argument
     * throws a NullPointerException, which the JSONException handler does not catch.
     */
    public DeptInfo parseFromJson(JSONObject json) {
        DeptInfo data = new DeptInfo();
        try {
            if (json.has("success")) {
                data.setSuccess(json.getBoolean("success"));
            }
            if (json.has("result")) {
                JSONObject obj = json.getJSONObject("result");
                if (obj.has("id")) {
                    data.setId(obj.getInt("id"));
                }
                if (obj.has("name")) {
                    data.setName(obj.getString("name"));
                }
                if (obj.has("goodProfessional")) {
                    data.setGoodProfessional(obj.getString("goodProfessional"));
                }
                if (obj.has("remark")) {
                    data.setRemark(obj.getString("remark"));
                }
                if (obj.has("teams")) {
                    data.setTeams(obj.getString("teams"));
                }
                // "introduction" takes precedence over "remark"
                if (obj.has("introduction")) {
                    data.setRemark(obj.getString("introduction"));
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

    
    public int getId() {
        return id;
    }

    
    public void setId(int id) {
        this.id = id;
    }

    
    public String getName() {
        return name;
    }

    
    public void setName(String name) {
        this.name = name;
    }

    
    public String getGoodProfessional() {
        return goodProfessional;
    }

    
    public void setGoodProfessional(String goodProfessional) {
        this.goodProfessional = goodProfessional;
    }

    
    public String getRemark() {
        return remark;
    }

    
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTeams() {
        return teams;
    }

    public void setTeams(String teams) {
        this.teams = teams;
    }
     
}
