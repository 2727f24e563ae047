package com.lorlator.appl.display2.param;

import java.io.Serializable;

/**
 * A named parameter of a notification: the name its value is kept and filled into the message under.
 */
public abstract class NotificationParam implements Serializable {

	/**
	 * The fixed version keeps serialized params readable while the name field stays.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;

	protected NotificationParam(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
