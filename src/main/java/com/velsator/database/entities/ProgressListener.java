/*
 * Callback that Book.setProgress calls with each new progress value.
 */
package com.velsator.database.entities;

public interface ProgressListener {

	void onProgress(float progress);

}
