/*
 * Fixed-size buffer of recent objects. push writes at head and wraps around, overwriting the
 * oldest entry once the buffer is full; peek and toList read back from the newest.
 */
package com.velsator.html2;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RingBuffer {

	private int head;
	private int capacity;
	private int count;
	private Object[] buffer;

	public RingBuffer (int size) {
		// A size of zero or less still gives a one-slot buffer.
		if (size > 0) {
			capacity = size;
		} else capacity = 1;
		head = 0;
		count = 0;
		buffer = new Object[capacity];
	}

	public final Object peek () {
		int index = head - 1;
		if (index < 0) {
			index = capacity - 1;
		}
		return buffer[index];
	}

	@SuppressWarnings({"unchecked"})
	public final void push (Object value) {
		buffer[head++] = value;
		count++;
		if (count > capacity) count = capacity;
		if (head >= capacity) head = 0;
	}

	public final List toList() {
		List result = new ArrayList(capacity);
		// Walks backward from the slot before head, so the list comes out newest first; empty
		// slots are skipped.
		for (int i = capacity - 1, o = head; i >= 0; i--) {
			o--;
			if (o < 0) o = capacity - 1;
			if (buffer[o] != null) result.add(buffer[o]);
		}
		return result;
	}

	public final boolean hasItems () {
		return count > 0;
	}

}
