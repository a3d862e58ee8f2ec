/*
 * Singleton front end that feeds AsyncJobs into the shared JobQueue and owns the consumer threads
 * that drain it. The constructor starts NUM_THREADS JobConsumerThreads. submitJob enqueues a job
 * and sets the static validRequest flag, and consumers check that flag before executing.
 * removeAllJobFromQueue cancels queued jobs and clears the flag. shutdown stops and joins the
 * threads, empties the queue and drops the instance.
 */
package com.zenvenor.sethmouth.asyncjob;

import android.util.Log;

public class AsyncQueue {
	private static final String TAG = "AsyncQueue";
	private static final int NUM_THREADS = 1; // Processing thread number
	private static volatile AsyncQueue instance;
	private static boolean validRequest = false;

	// Queue for objects
	private JobQueue q = null;

	private Thread[] threads = new Thread[NUM_THREADS];

	public AsyncQueue() {
		// setup the queue;
		q = JobQueue.getInstance();

		// spawn the threads
		for (int i = 0; i < NUM_THREADS; i++) {
			threads[i] = new JobConsumerThread(q);
			threads[i].start();
		}

	}

	public static AsyncQueue getInstance() {
		if (instance == null) {
			synchronized (AsyncQueue.class) {
				if (instance == null) {
					instance = new AsyncQueue();
				}
			}
		}
		return instance;
	}

	public static boolean isValidRequest() {
		return validRequest;
	}

	public void removeAllJobFromQueue() {
		q.removeAllJobs();
		validRequest = false;
	}

	public void cancelJob(AsyncJob job) {
		if (job != null) {
			job.setCancel(true);
		}
	}

	public void shutdown() {
		for (int i = 0; i < NUM_THREADS; i++) {
			((JobConsumerThread) threads[i]).setCanceled(true);
			// The interrupt wakes a thread blocked in getJob's wait, so it can see the cancel flag
			// and exit before join returns.
			threads[i].interrupt();
			try {
				threads[i].join();
			} catch (Exception ex) {
				// ignored
			}
			threads[i] = null;
		}
		removeAllJobFromQueue();
		instance = null;
	}

	public void submitJob(AsyncJob job) {
		if (job != null) {
			Log.d(TAG, " submit job id " + job.getJobId());
			if (!validRequest) {
				validRequest = true;
			}
			q.addJob(job);
		}
	}

	public void status() {
		Log.d(TAG, " there have total " + NUM_THREADS);

		for (int i = 0; i < NUM_THREADS; i++) {
			Log.d(TAG, "Thread " + i + " threadid=" + threads[i].getId()
					+ " isidle "
					+ ((JobConsumerThread) threads[i]).isIdle());
		}
	}
}
