package com.torvelia.mcafee.common.util;

/**
 * Thrown when a required resource or property is missing.
 */
public class ResourceException extends Exception {

	public ResourceException(String message) {
		super(message);
	}
}
