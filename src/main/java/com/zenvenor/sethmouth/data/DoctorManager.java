/*
 * Requests doctor data with an HTTP GET and logs the raw reply. It passes the parsed JSON to
 * Doctor.parseFroJson and keeps the result in the inherited obj field.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class DoctorManager extends AsyncJob {

    private static final String TAG = "DoctorManager";

    Map<String, String> params = new HashMap<String, String>();

    private String url;

    public DoctorManager(JobCallback jobcallback, Map<String, String> param,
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

        Doctor doctor = new Doctor();
        obj = doctor.parseFroJson(Tool
                .parseFromJson(code));
        // Success here only means parseFroJson gave back a non-null object; whether that object
        // also carries the server's own status depends on Doctor.
        if (obj != null) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }
}
