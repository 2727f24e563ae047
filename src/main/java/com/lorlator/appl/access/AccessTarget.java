package com.lorlator.appl.access;

/**
 * A repository entry that access is given to: its DI number and the path of its content.
 */
public final class AccessTarget {

	/**
	 * There is no equals or hashCode, so two targets match only as the same object.
	 */
	public final String id;
	public final String path;

	public AccessTarget(final String id, final String path) {
		this.id = id;
		this.path = path;
	}
}
