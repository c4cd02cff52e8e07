package com.torvelia.Mead.util;

/**
 * Interface that receives notifications about the progress of an operation.
 */
public interface ProgressListener {

	/**
	 * Notifies the listeners that implement this interface when an operation is started.
	 * 
	 * @param current The current step of the operation.
	 * @param total The total number of steps of the operation.
	 * @param description Textual description of the operations that is starting.
	 */
	void startStep(int current, int total, String description);
	
	/**
	 * Notifies the listeners that implement this interface when an operation completes.
	 * 
	 * @param current The current step of the operation.
	 * @param status The outcome of the step: 0 on success, else a failure.
	 * @param description Textual description of the operations that completed.
	 */
	void endStep(int current, int status, String description);

	/**
	 * Gets the language the progress events should be published/logged in.
	 */
	String getLanguage();
}
