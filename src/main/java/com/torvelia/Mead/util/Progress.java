package com.torvelia.Mead.util;

/**
 * Interface implemented by objects that need to publish the progress of an operation.
 */
public interface Progress {

	/**
	 * Adds a listener to the collection of registered listeners to this object that 
	 * are notified about the progress of the operation.
	 * 
	 * @param listener New progress listener registered.
	 */
	void addProgressListener(ProgressListener listener);
	
	/**
	 * Removes a listener from the collection of registered listeners to this object that 
	 * are notified about the progress of the operation. 
	 * @param listener The listener that need to be removed.
	 */
	void removeProgressListener(ProgressListener listener);

}
