/*
 * Uploads a prepared multipart body as an AsyncJob: execute posts it to url with Apache
 * HttpClient, reads the reply as UTF-8 text, parses it into ModifyHeadImgData and stores that in
 * obj. Any exception, from the network call through parsing, is caught and turns into a failed
 * job.
 */
package com.zenvenor.sethmouth.data;

import android.util.Log;

import com.zenvenor.sethmouth.asyncjob.AsyncJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.util.Tool;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ModifyHeadImgManager extends AsyncJob {
	private static final String TAG = "ModifyHeadImgManager";
	private Map<String, String> params = new HashMap<String, String>();
	private MultipartEntity mulentity;
	private String url;

	public ModifyHeadImgManager(JobCallback jobcallback, MultipartEntity mulentity, String url) {
		super(jobcallback);
		this.url = url;
		this.mulentity = mulentity;
	}

	@Override
	public void execute() {
		super.execute();

		try {
			// A new client is built on each run, so no connection state is shared between jobs.
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			httpParams.setParameter("http.protocol.content-charset", "UTF-8");
			
			
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(mulentity);

			HttpResponse response = httpclient.execute(httpPost);

			String code = EntityUtils.toString(response.getEntity(), "utf-8");
			Log.d(TAG, "code:"+code);
			ModifyHeadImgData requestData = new ModifyHeadImgData();
			obj = requestData.parseFromJson(Tool.parseFromJson(code));
			// A non-null result counts as success even when the reply's own success flag is false;
			// that flag is left for the caller to read from obj.
			if (obj != null) {
				setSuccess(true);
			} else {
				setSuccess(false);
			}
		} catch (Exception e) {
			setSuccess(false);
		}

	}

}
