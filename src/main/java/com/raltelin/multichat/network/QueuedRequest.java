/*
 * Carries one pending request's arguments and its priority. The next field links requests into the
 * singly linked queue that RequestScheduler keeps sorted.
 */
package com.raltelin.multichat.network;

import com.raltelin.multichat.session.ParsedResult;

public class QueuedRequest {
	public ParsedResult target;
	public String chatId;
	public String content;
	public int mode;
	public int retries;
	public int size;
    public int priority = 0;

    public QueuedRequest next = null;

	public QueuedRequest(ParsedResult target, String chatId, String content, int mode, int retries, int size, int priority) {
		this.target = target;
		this.chatId = chatId;
		this.content = content;
		this.mode = mode;
		this.retries = retries;
		this.size = size;
        this.priority = priority;
	}

}
