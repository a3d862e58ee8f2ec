/*
 * A cancellable job that hands itself back to its JobCallback; the consumer thread calls
 * asyncJobForResult after execute, even when execute fails.
 */
package com.zenvenor.sethmouth.asyncjob;

public class AsyncJob extends BaseJob {

	private JobCallback callback;

	public AsyncJob(JobCallback cb) {
		super();
		callback = cb;
	}

	public void asyncJobForResult() {
		if (callback != null && !isCancel()) {
			callback.asyncJobForResult(this);
		}
	}

	public JobCallback getCallback() {
		return callback;
	}

	public void setCallback(JobCallback callback) {
		this.callback = callback;
	}
}
