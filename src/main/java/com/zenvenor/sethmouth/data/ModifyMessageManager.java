/*
 * Sends a message-change request as an AsyncJob: execute posts params through a new
 * HttpClientUtil, logs the reply and parses it with GetCodeData, whose result becomes the job's
 * obj.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class ModifyMessageManager extends AsyncJob {
	private static final String TAG = "ModifyMessageManager";
	Map<String, String> params = new HashMap<String, String>();
	private String url;

	public ModifyMessageManager(JobCallback jobcallback, Map<String, String> params, String url) {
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

		GetCodeData getCodeData = new GetCodeData();
		obj = getCodeData.parseFromJson(Tool.parseFromJson(code));
		// Only a null GetCodeData result marks failure; any status inside the reply is left for
		// the caller.
		if (obj != null) {
			setSuccess(true);
		} else {
			setSuccess(false);
		}

	}

}
