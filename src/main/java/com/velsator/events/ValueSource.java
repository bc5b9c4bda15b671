package com.velsator.events;

/**
 * Supplies a value on request.
 */
public interface ValueSource {
	public Object getValue();
}
