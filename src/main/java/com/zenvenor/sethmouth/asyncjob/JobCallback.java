/*
 * Receives a job back from the consumer thread after it runs or fails.
 */
package com.zenvenor.sethmouth.asyncjob;

public interface JobCallback {
	public void asyncJobForResult(BaseJob job);
}
