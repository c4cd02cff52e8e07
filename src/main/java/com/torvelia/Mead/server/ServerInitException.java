package com.torvelia.Mead.server;

/**
 * Convenience type of the Exception type.
 * 
 */
public class ServerInitException extends Exception {
    /**
     * Construct a ServerInitException with a detailmessage.
     * 
     * @param message
     *            Detail message.
     */
    public ServerInitException(String message) {
        // Thrown by Server when the config file, the local host or a database cannot be set up
        // during init().
        super(message);
    }

    /**
     * Construct a ServerInitException with a detailmessage and a causing-throwable.
     * 
     * @param message
     *            Detail message.
     * @param throwable
     *            Cause.
     */
    public ServerInitException(String message, Throwable throwable) {
        // Used when wrapping a lower-level failure so that its stack trace stays attached as the
        // cause.
        super(message, throwable);
    }

    /**
     * Construct a ServerInitException with a causing-throwable.
     * 
     * @param throwable
     *            Cause.
     */
    public ServerInitException(Throwable throwable) {
        super(throwable);
    }
}
