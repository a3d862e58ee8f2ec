/*
 * Fetches the department list with an HTTP GET and logs the raw reply. It stores the
 * DepartmentData parsed from that reply in the inherited obj field, where null marks a reply that
 * could not be parsed.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class DepartmentDataManager extends AsyncJob {

    private static final String TAG = "DepartmentDataManager";

    Map<String, String> params = new HashMap<String, String>();

    private String url;

    public DepartmentDataManager(JobCallback jobcallback, Map<String, String> param,
            String url) {
        super(jobcallback);
        this.url = url;
        this.params = param;
    }

    @Override
    public void execute() {
        super.execute();

        HttpClientUtil httpClientUtil = new HttpClientUtil();
        String code = httpClientUtil.get(url, params, "UTF-8");
        Log.d(TAG, "code:" + code);
        // A fresh DepartmentData acts as parser on each run; since parsing appends to the parser's
        // own list, reusing one instance across runs would carry over earlier departments.
        DepartmentData departmentData = new DepartmentData();
        obj = departmentData.parseFromJson(Tool
                .parseFromJson(code));
        // DepartmentData.parseFromJson returns null for a reply that does not parse, and an object
        // otherwise. Read DepartmentData.isSuccess() for the server's flag.
        if (obj != null) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }
}
