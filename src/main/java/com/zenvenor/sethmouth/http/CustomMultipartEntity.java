/*
 * Extends the multipart entity so that writing its body reports progress. writeTo wraps the target
 * stream in a CountingOutputStream, which forwards every write and then passes the running byte
 * total to the ProgressListener.
 */
package com.zenvenor.sethmouth.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 可以报告上传进度的 MultipartEntity:写出时统计已发送的字节数
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new counter is made on each call, so a repeated writeTo restarts the count at 0.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Writing the whole chunk at once replaces FilterOutputStream's default byte-by-byte
			// copy.
			out.write(b, off, len);
			transferred += len;
			// The listener gets the cumulative total, not the chunk size: writes of 4096 and then
			// 100 bytes report 4096 and then 4196.
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
