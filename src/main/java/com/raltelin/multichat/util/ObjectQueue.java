/*
 * First-in, first-out queue on a LinkedList: enqueue appends at the tail, and dequeue removes the
 * head and throws when the queue is empty.
 */
package com.raltelin.multichat.util;

import java.util.LinkedList;

public class ObjectQueue {
	
	private LinkedList items = new LinkedList();
    
    public Object dequeue() {
        return items.removeFirst();
    }
    
    public void enqueue(Object item) {
        items.addLast(item);
    }
    
    public boolean isEmpty() {
        return items.isEmpty();
    }

}
