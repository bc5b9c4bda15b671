package com.velsator.objects;

/**
 * Fixed-size ring buffer of the last chars put; older chars are overwritten.
 */
public class CharStack {
	int size;
	private char[] stack;
	int loop;
	int count;

	public CharStack(int size) {
		// Size is at least 1 so the modulo-style wrap never divides by zero.
		this.size = size > 0 ? size : 1;
		clean();
	}

	public void put(char c) {
		stack[loop] = c;
		loop++;
		count++;
		if (count > size)
			count = size;
		if (loop >= size)
			loop = 0;
	}

	public void clean() {
		loop = 0;
		count = 0;
		stack = new char[size];
	}

	// Returns the ring buffer contents ordered so that the last put char is at the end
	public char[] get() {
		// Always returns size chars; slots never filled stay as zero chars at the front.
		char[] res = new char[size];
		int l = loop;
		for (int i=size-1; i>=0; i--) {
			l--;
			if (l<0) l=size-1;
			res[i] = stack[l];
		}
		return res;
	}

}
