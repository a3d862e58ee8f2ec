/*
 * Sends a sign request as an AsyncJob: execute posts params in UTF-8, logs the reply, parses it
 * into SignData and keeps that object in obj, marking success when it is non-null.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class SignDataManager extends AsyncJob {
	private static final String TAG = "SignDataManager";
	Map<String, String> params = new HashMap<String, String>();
	private String url;

	public SignDataManager(JobCallback jobcallback, Map<String, String> params, String url) {
		super(jobcallback);
		this.url = url;
		// params is stored as given, so the map the caller passes is the one posted when execute
		// runs.
		this.params = params;
	}

	@Override
	public void execute() {
		super.execute();
		HttpClientUtil httpClientUtil = new HttpClientUtil();

		String code = httpClientUtil.post(url, params, "UTF-8");
		Log.d(TAG, "code:"+code);
		SignData signData = new SignData();
		obj = signData.parseFromJson(Tool.parseFromJson(code));
		if (obj != null) {
			setSuccess(true);
		} else {
			setSuccess(false);
		}
	}

}
