/*
 * Worker loop that keeps taking jobs from the JobQueue. It runs execute() only when the job is not
 * cancelled and the AsyncQueue validRequest flag is set. It then passes the job to its callback
 * even when execute was skipped, and marks the job unsuccessful if execute threw.
 */
package com.zenvenor.sethmouth.asyncjob;

import android.util.Log;

public class JobConsumerThread extends Thread {
	private static final String TAG = "JobConsumerThread";

	private JobQueue queue; // must be thread safe
	private boolean isCanceled = false;
	private boolean isIdle = false;

	public JobConsumerThread(JobQueue queue) {
		this.queue = queue;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public boolean isIdle() {
		return isIdle;
	}

	public void run() {
		while (true) {
			if (isCanceled)
				break;

			isIdle = true;
			AsyncJob job = null;
			try {
				job = queue.getJob();
				// A null job means getJob was interrupted; the loop restarts and exits if
				// setCanceled(true) was called.
				if (job == null) {
					// 没有取到job，回到循环开头重新检查是否已取消
					continue;
				}

				// 检测是否是有效的job
				if (job != null && !job.isCancel() && AsyncQueue.isValidRequest()) {
					isIdle = false;
					job.execute();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d(TAG, "thread " + Thread.currentThread().getId() + " exception " + ex.getMessage());
				if(job != null){
					job.setSuccess(false);
				}
			} finally {
				if(job != null)
					job.asyncJobForResult();
			}
		}
		Log.d(TAG, "thread " + Thread.currentThread().getId() + " canceled");
	}

}
