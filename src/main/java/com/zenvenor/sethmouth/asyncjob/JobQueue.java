/*
 * Blocking FIFO of AsyncJobs shared by the submitting side and the consumer threads. All access
 * goes through synchronized methods on the object returned by getInstance: addJob notifies one
 * waiter, and getJob waits while the queue is empty.
 */
package com.zenvenor.sethmouth.asyncjob;

import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

public class JobQueue {

	private static final String TAG = "JobQueue";

	private static Vector<AsyncJob> queue = new Vector<AsyncJob>();

	private static JobQueue instance = null;

	public static JobQueue getInstance() {
		if (instance == null)
			instance = new JobQueue();
		return instance;
	}

	public synchronized void addJob(AsyncJob job) {
		queue.addElement(job);
		notify();
		Log.d(TAG, "Thread " + Thread.currentThread().getId()
				+ " is notify job queue");
	}

	// 同步方法，保证多个消费者线程不会同时取出同一个Job对象
	public synchronized AsyncJob getJob() {
		while (queue.isEmpty()) {// 先判断队列有没有数据，没有数据要去等生产
			try {
				Log.d(TAG, "Thread " + Thread.currentThread().getId()
						+ " is waiting for job queue");
				wait();
			} catch (InterruptedException ex) {
				// 线程被中断（如关闭队列）时返回null，让消费者线程检查是否已取消
				return null;
			}
		}
		if (!queue.isEmpty()) {
			AsyncJob job = queue.elementAt(0);
			// Taking from the head means jobs run in the order they were submitted.
			queue.removeElementAt(0);
			return job;
		} else {
			return null;
		}
	}

	public synchronized void removeAllJobs() {
		Iterator<AsyncJob> jobs = queue.iterator();
		while (jobs.hasNext()) {
			AsyncJob job = jobs.next();
			if (job != null) {
				job.setCancel(true);
			}
		}
		// Queued jobs are marked cancelled before removal, so any other holder of a reference sees
		// the cancel.
		queue.removeAllElements();
	}
}
