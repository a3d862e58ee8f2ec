/*
 * Uploads one local image file as a multipart POST from an AsyncTask background thread, turning
 * the entity's byte-count callbacks into percentages that are shown in a TextView and forwarded to
 * a DownLoad listener. The constructor makes the TextView visible, and onPostExecute or
 * onCancelled hides it again. The listener is set through setDownloadListener and, being static,
 * is shared by every upload, so the last one set receives all events.
 */
package com.zenvenor.sethmouth.http;

import com.zenvenor.sethmouth.util.Constants;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 图片上传的异步线程
 * 
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	private Context context;
	private String filePath;
	private TextView mTextView;

	/**
	 * Full byte length of the multipart body, used as the divisor for progress percentages.
	 */
	private long totalSize;
	private static DownLoad mDownLoad;

	/*
	 * context上下文 filePath 选中要上传的图片 textView被用来显示上传进度
	 */

	public HttpMultipartPost(Context context, String filePath, TextView textView) {
		this.context = context;
		this.filePath = filePath;
		this.mTextView = textView;

		// The progress view is shown as soon as the task is built, before execute is called.
		mTextView.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;
		// 创建httpclient
		org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
		// 创建传输上下文
		HttpContext httpContext = new BasicHttpContext();
		// 创建post方法
		HttpPost httpPost = new HttpPost(
				Constants.IMG_UPLOAD);
		// totalSize must be read from the entity before execute, because transferred starts firing
		// while the body is written.
		try {
			// 创建自定义多种类型的传输实体
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// The float division keeps the fraction; 50000 of 200000 bytes gives
							// 0.25, which becomes 25, while integer division would give 0.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});
			// 添加上传的文件(传输进度被自定义在ui线程更新UI)
			multipartContent.addPart("filedata", new FileBody(new File(
					filePath)));
			// 将http总长度传递
			totalSize = multipartContent.getContentLength();
			// 设置post内容
			httpPost.setEntity(multipartContent);
			// 发送
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// 返回的response的结果字符串
			serverResponse = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result stays null when any step above throws, and onPostExecute then passes that
		// null to the listener.
		return serverResponse;
	}

	// 更新上传进度
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// 显示百分比
		mTextView.setText(progress[0] + "%");
		// Runs on the UI thread, so the listener may touch views directly.
		if (mDownLoad != null) {
			mDownLoad.onProgress(progress[0]);
		}
	}

	// 返回的response结果
	@Override
	protected void onPostExecute(String result) {
		System.out.println("result: " + result);
		if (mDownLoad != null) {
			mDownLoad.onUploadResult(result);
		}
		// The TextView is hidden after every finished upload, whether or not a response was
		// received.
		mTextView.setVisibility(View.GONE);
	}

	// 取消上传
	@Override
	protected void onCancelled() {
		System.out.println("cancle");
		// Cancellation only hides the view; the listener gets no result call.
		mTextView.setVisibility(View.GONE);
	}

	public static void setDownloadListener(DownLoad downLoad) {
		mDownLoad = downLoad;
	}

	public interface DownLoad {
		public void onProgress(int progress);

		public void onUploadResult(String result);
	}
}
