/*
 * Checked exception for EPUB reading failures; getMessage returns its stored message.
 */
package com.velsator.source.epub;

public class EPUBException extends Exception {
	private String message;

	public EPUBException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
