/*
 * Fetches update data as an AsyncJob: execute sends a GET with params, logs the raw reply and
 * stores the Update object parsed from it in obj, with success set by whether parsing returned
 * one.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class UpdateManager extends AsyncJob {
	private static final String TAG = "UpdateManager";
	Map<String, String> params = new HashMap<String, String>();
	private String url;

	public UpdateManager(JobCallback jobcallback, Map<String, String> params, String url) {
		super(jobcallback);
		this.url = url;
		this.params = params;
	}

	@Override
	public void execute() {
		super.execute();

		String code = HttpClientUtil.get(url, params, "UTF-8");
		Log.d(TAG, "code:"+code);
		Update update = new Update();
		obj = update.parseFromJson(Tool.parseFromJson(code));
		// No field of the parsed Update is examined here; what the reply means is left to whoever
		// reads obj.
		if (obj != null) {
			setSuccess(true);
		} else {
			setSuccess(false);
		}
	}

}
