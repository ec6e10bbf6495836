/*
 * A single process-wide priority queue of server requests, drained at most one request per timer
 * tick. Every 1000 ms a PollTask posts DispatchRunnable, which pops the head and passes it to the
 * session's executeTask. The queue links are guarded by queueLock.
 */
package com.raltelin.multichat.network;

import android.os.Handler;

import com.raltelin.multichat.service.MPService;

import java.util.Timer;
import java.util.TimerTask;

public class RequestScheduler {
	private TimerTask pollTask;
	Runnable dispatchRunnable;
	Handler handler;
	private Timer timer;
	private static RequestScheduler instance = null;
	private QueuedRequest  queueHead = null;
	private final Object queueLock = new Object();


	private RequestScheduler() {
		dispatchRunnable = new DispatchRunnable(this);
		// The Handler binds to the Looper of the thread that first calls getInstance, so that
		// thread must have a Looper.
		handler = new Handler();
		pollTask = new PollTask(this);//create a timer
		timer = new Timer();
		timer.scheduleAtFixedRate(pollTask,0,1000);
	}


	public static RequestScheduler getInstance(){
		if(instance==null)
			instance=new RequestScheduler();
		return instance;
	}

	public void dispatchRequest(QueuedRequest request) {
			MPService.getInstance().getSession().executeTask(request.target, request.chatId, request.content, request.mode, request.retries, request.size);
	}

	public synchronized QueuedRequest pollNext() {
		QueuedRequest current = null;
		synchronized (queueLock) {
			current = queueHead;
			if(queueHead!=null){
				queueHead = queueHead.next;
			}
		}
		return current;
	}

	// keeps the queue ordered by descending priority, after requests of equal priority
	public synchronized void enqueue(QueuedRequest request) {
		synchronized(queueLock) {
		if (queueHead == null)
			queueHead =  request;
		else {
			QueuedRequest current_x = queueHead;
			QueuedRequest prev_x = null;
			// Example: with queued priorities 5, 3, 3, 1, inserting a 3 stops at the 1 and links
			// in before it. Inserting a 0 runs off the end and is appended to the tail.
			while (current_x != null && request.priority <= current_x.priority) {
				prev_x = current_x;
				current_x =  current_x.next;
			}

			if (current_x != null && request.priority >= current_x.priority) {
				request.next = current_x;
				if (prev_x != null)
					prev_x.next = request;
				else
					queueHead =  request;
			} else {
				prev_x.next = request;
			}
		}
		}
		}

	/**
	 * Drops every pending request at once; HttpConnector calls this when a 404 ends the session.
	 */
	public void clear() {
		synchronized (queueLock) {
			if(queueHead!=null)
				queueHead = null;
		}
	}
}
