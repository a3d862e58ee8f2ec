/*
 * Sends form-encoded GET and POST requests over HttpURLConnection and returns the whole response
 * body as a string, or null on any exception. Both paths build the parameter string through
 * encode, apply the same connect and read timeouts, and hand the connection to read. read drains
 * the body and always disconnects.
 */
package com.zenvenor.sethmouth.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET 和 POST 请求,返回响应正文,失败时返回 null
 */
public class HttpClientUtil {

	/**
	 * The value is in milliseconds and is used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public HttpClientUtil() {
	}

	/**
	 * GET:参数经 URL 编码后附加在地址后面
	 */
	public static String get(String url, Map<String, String> params, String charset) {
		try {
			String query = encode(params, charset);
			if (query.length() > 0) {
				// The parameters are joined with '?' when the address has no query yet, otherwise
				// with '&'. For example, a path ending in /a becomes /a?k=v, and one ending in
				// /a?x=1 becomes /a?x=1&k=v.
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST:参数以 application/x-www-form-urlencoded 表单发送
	 */
	public String post(String url, Map<String, String> params, String charset) {
		try {
			// The body is encoded before the connection opens, so an unsupported charset fails
			// before any network traffic.
			byte[] body = encode(params, charset).getBytes(charset);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			// setDoOutput(true) is required before getOutputStream can carry the request body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return read(conn, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 值为 null 的参数不发送
	private static String encode(Map<String, String> params, String charset) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// A separator is added only between emitted pairs, so skipped null values never
				// leave a stray '&'; null params give "".
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
		}
		return sb.toString();
	}

	// 状态码不是 2xx 时 getInputStream 抛出 IOException
	private static String read(HttpURLConnection conn, String charset) throws Exception {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The bytes are collected first and decoded once, so a multi-byte character split
			// across two 4096-byte reads is not broken.
			return out.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
