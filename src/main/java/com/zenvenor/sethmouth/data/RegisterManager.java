/*
 * Submits registration parameters as an AsyncJob: execute posts params with a new HttpClientUtil,
 * parses the reply into RegisterData for obj, and sets success by whether that object is non-null.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterManager extends AsyncJob {
	private static final String TAG = "RegisterManager";
	Map<String, String> params = new HashMap<String, String>();
	private String url;

	public RegisterManager(JobCallback jobcallback, Map<String, String> params, String url) {
		super(jobcallback);
		this.url = url;
		this.params = params;
	}

	@Override
	public void execute() {
		super.execute();
		HttpClientUtil httpClientUtil = new HttpClientUtil();

		String code = httpClientUtil.post(url, params, "UTF-8");
		RegisterData registerData = new RegisterData();
		obj = registerData.parseFromJson(Tool.parseFromJson(code));
		if (obj != null) {
			setSuccess(true);
		} else {
			setSuccess(false);
		}
		// Logging comes after parsing here, so the raw reply is written only once parseFromJson
		// has returned.
		Log.d(TAG, "code:"+code);
	}

}
