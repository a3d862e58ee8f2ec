/*
 * Queries sign state as an AsyncJob by POST: execute sends params through a new HttpClientUtil,
 * logs the raw reply and stores the SignState parsed from it in obj.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class SignStateManager extends AsyncJob {
	private static final String TAG = "SignStateManager";
	Map<String, String> params = new HashMap<String, String>();
	private String url;

	public SignStateManager(JobCallback jobcallback, Map<String, String> params, String url) {
		super(jobcallback);
		this.url = url;
		this.params = params;
	}

	@Override
	public void execute() {
		super.execute();
		HttpClientUtil httpClientUtil = new HttpClientUtil();

		String code = httpClientUtil.post(url, params, "UTF-8");
		Log.d(TAG, "code:"+code);
		SignState signState = new SignState();
		obj = signState.parseFromJson(Tool.parseFromJson(code));
		// Success only records that SignState produced an object; the state values themselves are
		// read from obj by the caller.
		if (obj != null) {
			setSuccess(true);
		} else {
			setSuccess(false);
		}
	}

}
