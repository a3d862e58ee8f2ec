/*
 * Fetches Kefu data as an AsyncJob: execute issues a GET to url with params in UTF-8, logs the raw
 * reply, and passes the parsed Kefu object to the job through the inherited obj field.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class KefuManager extends AsyncJob {
	private static final String TAG = "KefuManager";
	Map<String, String> params = new HashMap<String, String>();
	private String url;

	public KefuManager(JobCallback jobcallback, Map<String, String> params, String url) {
		super(jobcallback);
		this.url = url;
		// The caller's map is stored by reference, so changes made to it before execute runs are
		// sent with the request.
		this.params = params;
	}

	@Override
	public void execute() {
		super.execute();

		String code = HttpClientUtil.get(url, params, "UTF-8");
		Log.d(TAG, "code:"+code);
		Kefu kefu = new Kefu();
		obj = kefu.parseFromJson(Tool.parseFromJson(code));
		if (obj != null) {
			setSuccess(true);
		} else {
			setSuccess(false);
		}
	}

}
