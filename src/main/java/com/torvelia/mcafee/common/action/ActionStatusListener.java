package com.torvelia.mcafee.common.action;

import com.torvelia.mcafee.common.db.DatabaseObject;

/**
 * Receives the outcome of an action that ran outside the caller's thread.
 */
public interface ActionStatusListener {
	/**
	 * @param status the exit status of the action, 0 on success
	 * @param stdout what the action wrote to its standard output
	 * @param stderr what the action wrote to its standard error
	 * @param obj the object the action was started with
	 */
	void setResults(int status, String stdout, String stderr, DatabaseObject obj);
}
