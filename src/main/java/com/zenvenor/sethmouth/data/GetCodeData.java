/*
 * Reads a code-request reply: the top-level "success" flag and one text field taken from "message"
 * or "result". Parsing returns a new instance and swallows JSON errors, leaving unread fields at
 * false or null.
 */
package com.zenvenor.sethmouth.data;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeData {
    private boolean success;


    /**
     * Null when the reply has neither "message" nor "result".
     */
    private String result;

    public GetCodeData parseFromJson(JSONObject json) {
        GetCodeData data = new GetCodeData();
        try {
            if (json.has("success")) {
                data.setSuccess(json.getBoolean("success"));
            }
            // "result" overrides "message" when both are present
            if (json.has("message")) {
                data.setResult(json.getString("message"));
            }
            if (json.has("result")) {
                data.setResult(json.getString("result"));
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


    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
