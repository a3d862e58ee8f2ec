/*
 * Sends the code request as an HTTP POST and keeps the raw reply in the inherited jsonString
 * field. It stores the GetCodeData parsed from that reply in obj for the callback.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class GetCodeManager extends AsyncJob {

    private static final String TAG = "GetCodeManager";

    Map<String, String> params = new HashMap<String, String>();

    private String url;

    public GetCodeManager(JobCallback jobcallback, Map<String, String> param,
                          String url) {
        super(jobcallback);
        this.url = url;
        this.params = param;
    }

    @Override
    public void execute() {
        super.execute();

        HttpClientUtil httpClientUtil = new HttpClientUtil();
        String code = httpClientUtil.post(url, params, "UTF-8");
        Log.d(TAG, "code:" + code);
        // Set before parsing, so jsonString holds the exact reply text next to the parsed obj.
        jsonString = code;


        GetCodeData getCodeData = new GetCodeData();
        obj = getCodeData.parseFromJson(Tool
                .parseFromJson(code));
        // GetCodeData.parseFromJson returns an object whenever it returns normally; the server's
        // verdict is GetCodeData.isSuccess().
        if (obj != null) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }
}
