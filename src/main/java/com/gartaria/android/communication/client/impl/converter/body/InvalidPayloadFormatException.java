/*
 * Checked exception that signals a body of the wrong shape for its converter.
 */
package com.gartaria.android.communication.client.impl.converter.body;

class InvalidPayloadFormatException extends Exception {
	public InvalidPayloadFormatException(String message) {
		super(message);
	}
}
