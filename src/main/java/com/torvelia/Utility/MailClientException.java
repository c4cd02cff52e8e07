package com.torvelia.Utility;

public class MailClientException extends Exception {

	/**
	 * Constructor for MailClientException.
	 */
	public MailClientException() {
		super();
	}

	/**
	 * Constructor for MailClientException.
	 * @param message
	 */
	public MailClientException(String message) {
		super(message);
	}

	/**
	 * Constructor for MailClientException.
	 * @param message
	 * @param cause
	 */
	public MailClientException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for MailClientException.
	 * @param cause
	 */
	public MailClientException(Throwable cause) {
		super(cause);
	}

}
