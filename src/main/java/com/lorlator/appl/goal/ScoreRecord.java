package com.lorlator.appl.goal;

import java.io.Serializable;

/**
 * The handler of the workflow a notification belongs to (NotificationContext.setWorkflow).
 */
public class ScoreRecord implements Serializable {

	/**
	 * A fixed version id keeps serialized handlers readable across compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
}
