/*
 * Callback that is handed a progress value as a float.
 */
package com.velsator.objects.book;

public interface ProgressChangedEvent {
	public void progress(float progress);
}
