/*
 * Retrieves news data as an AsyncJob: execute sends a GET with params, parses the reply into a
 * NewsData object and stores it in obj, with success set by whether that object exists.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.http.HttpClientUtil;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class NewsDataManager extends AsyncJob {
	private static final String TAG = "NewsDataManager";
	Map<String, String> params = new HashMap<String, String>();
	private String url;

	public NewsDataManager(JobCallback jobcallback, Map<String, String> params, String url) {
		super(jobcallback);
		this.url = url;
		// Replaces the field's initial empty map; the argument is kept by reference, not copied.
		this.params = params;
	}

	@Override
	public void execute() {
		super.execute();

		String code = HttpClientUtil.get(url, params, "UTF-8");
		Log.d(TAG, "code:"+code);
		NewsData newsData = new NewsData();
		obj = newsData.parseFromJson(Tool.parseFromJson(code));
		if (obj != null) {
			setSuccess(true);
		} else {
			setSuccess(false);
		}
	}

}
