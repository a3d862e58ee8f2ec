/*
 * Loads online activities as an AsyncJob: execute issues a GET with the stored parameters in
 * UTF-8, logs the raw text, parses it into OnlineActivitiesData and keeps the result in obj.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class OnlineActivitiesDataManager extends AsyncJob {
	private static final String TAG = "OnlineActivitiesDataManager";
	Map<String, String> params = new HashMap<String, String>();
	private String url;

	public OnlineActivitiesDataManager(JobCallback jobcallback, Map<String, String> params, String url) {
		super(jobcallback);
		this.url = url;
		this.params = params;
	}

	@Override
	public void execute() {
		super.execute();

		String code = HttpClientUtil.get(url, params, "UTF-8");
		Log.d(TAG, "code:"+code);
		OnlineActivitiesData onlineActivitiesData = new OnlineActivitiesData();
		obj = onlineActivitiesData.parseFromJson(Tool.parseFromJson(code));
		// A null result from OnlineActivitiesData is the only case that fails the job here; the
		// reply's content is not inspected.
		if (obj != null) {
			setSuccess(true);
		} else {
			setSuccess(false);
		}
	}

}
