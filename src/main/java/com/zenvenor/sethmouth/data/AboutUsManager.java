/*
 * Runs one HTTP GET for the about-us content and logs the raw reply. It turns the reply into a
 * JSON object with Tool.parseFromJson and hands that to a fresh AboutUs, whose result goes into
 * the inherited obj field. The job's success flag then records only whether that object is
 * non-null.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class AboutUsManager extends AsyncJob {

    private static final String TAG = "AboutUsManager";

    /**
     * Query parameters sent with the GET; the constructor replaces this empty map with the
     * caller's map.
     */
    Map<String, String> params = new HashMap<String, String>();

    private String url;

    public AboutUsManager(JobCallback jobcallback, Map<String, String> param,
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

        AboutUs aboutUs = new AboutUs();
        obj = aboutUs.parseFromJson(Tool
                .parseFromJson(code));
        if (obj != null) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }
}
