package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class FavManager extends AsyncJob {

    /**
     * Log lines from this job appear under the tag KefuManager.
     */
    private static final String TAG = "KefuManager";

    Map<String, String> params = new HashMap<String, String>();

    private String url;

    public FavManager(JobCallback jobcallback, Map<String, String> param,
            String url) {
        super(jobcallback);
        this.url = url;
        this.params = param;
    }

    @Override
    public void execute() {
        super.execute();

        HttpClientUtil httpClientUtil = new HttpClientUtil();
        // Sent as POST, unlike the GET used by most managers here.
        String code = httpClientUtil.post(url, params, "UTF-8");
        Log.d(TAG, "code:" + code);

        Fav fav = new Fav();
        obj = fav.parseFromJson(Tool
                .parseFromJson(code));
        // Fav.parseFromJson never throws and never returns null; a failed request or a reply
        // without a full "result" list leaves getFavItems() null, and that is the failure.
        if (((Fav) obj).getFavItems() != null) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }

    }
}
