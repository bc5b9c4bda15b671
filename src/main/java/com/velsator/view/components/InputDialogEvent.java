/*
 * Callback taking one string, allowed to throw any Exception.
 */
package com.velsator.view.components;

public interface InputDialogEvent {
	public void execute(String param) throws Exception;
}
