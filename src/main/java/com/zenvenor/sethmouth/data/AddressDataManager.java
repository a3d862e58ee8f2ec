/*
 * Requests the hospital address with an HTTP GET and logs the reply. It parses the reply into an
 * AddressData through Tool.parseFromJson and stores that in the inherited obj field for the
 * callback to read.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class AddressDataManager extends AsyncJob {

    private static final String TAG = "AddressDataManager";

    Map<String, String> params = new HashMap<String, String>();

    private String url;

    public AddressDataManager(JobCallback jobcallback, Map<String, String> param,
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
        AddressData addressData = new AddressData();
        obj = addressData.parseFromJson(Tool
                .parseFromJson(code));
        // AddressData.parseFromJson returns an object whenever it returns normally, so this flag
        // means the reply was turned into an object; the server's own verdict is
        // AddressData.isSuccess().
        if (obj != null) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }
}
