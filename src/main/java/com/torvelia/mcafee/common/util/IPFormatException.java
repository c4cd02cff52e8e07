package com.torvelia.mcafee.common.util;

/**
 * Thrown when a string is not a dotted IPv4 address.
 */
public class IPFormatException extends Exception {

	public IPFormatException(String message) {
		super(message);
	}
}
