/*
 * Base for queued work, with cancel and success flags. Each instance takes its jobId from a static
 * counter bumped in the constructor, so the first job is 1 and the next is 2. execute() here only
 * logs; JobConsumerThread calls it to run the job.
 */
package com.zenvenor.sethmouth.asyncjob;

import android.util.Log;

import java.util.Vector;

public class BaseJob {
	private final String TAG = "BaseJob";

	private boolean isCancel;
	private boolean isSuccess;
	private static int count = 0;
	private int jobId;

	public Vector<Object> vector;
	public String jsonString;
	public Object obj;

	public BaseJob() {
		super();
		count++;
		jobId = count;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public int getJobId() {
		return jobId;
	}

	public void execute() {
		Log.d(TAG, " job id=" + jobId + " end");
	}
}
