package com.velsator.source;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for storing some last objects in memory. LIFO pile.
 * Stores only size objects. When new objects are added old objects
 * will be overwritten automatically.
 * 
 * @param <E> - any object.
 */
public class Stack<E> {

	/** pile size*/
	int size;
	
	/** current stored objects count*/
	int count;
	
	/** position for next putted object*/
	int loop;
	
	/** objects array*/
	private E[] stack;

	/**
	 * Sets pile size.
	 * @param size - pile size.
	 */
	public Stack(int size) {
		this.size = size > 0 ? size : 1;
		clean();
	}

	/**
	 * Add object to the end of the pile.
	 * @param o - Object for adding.
	 */
	public void put(E o) {
		// Overwrites the oldest slot once the pile is full, so with size 3 the fourth put lands at
		// index 0 and count stays 3.
		stack[loop] = o;
		loop++;
		count++;
		if (count > size) count = size;
		if (loop >= size) loop = 0;
	}

	/**
	 * Return last object from the pile and delete it.
	 * @return object
	 */
	public Object pull() {
		// Pulling from an empty pile still steps loop back and returns whatever slot it reaches,
		// usually null; count is clamped at 0.
		loop--;
		count--;
		if (count < 0) count = 0;
		if (loop < 0 ) loop = size - 1;
		E object = stack[loop];
		stack[loop] = null;
		return object;
	}

	/**
	 * Return last object from the pile.
	 * @return object
	 */
	public Object get() {
		int l = loop;
		// Looks one slot behind loop, wrapping to size - 1 when loop is 0, without changing the
		// pile.
		if (--l < 0 ) l = size - 1;
		E object = stack[l];
		return object;
	}

	/**
	 * Clears pile.
	 */
	public void clean() {
		loop = 0;
		count = 0;
		// Replacing the array drops all references, so getObjects returns nothing until the next
		// put.
		stack = (E[]) new Object[size];
	}

	/**
	 * Return all objects from pile as list.Last objects will be first in the list. 
	 * @return list
	 */
	public List<E> getObjects() {
		List<E> v = new ArrayList<E>(size);
		int l = loop;
		for (int i = 0; i < size; i++) {
			// Walks backward from the newest slot, so the list runs newest first; null slots are
			// skipped, so stored nulls never appear.
			if (--l < 0 ) l = size - 1;
			if (stack[l] != null) {
				v.add(stack[l]);
			}
		}
		return v;
	}
	
	/**
	 * Test if pile has objects.
	 * @return true if pile has objects.
	 */
	public boolean hasElements() {
		return count > 0;
	}
}
