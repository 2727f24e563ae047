package com.lorlator.core;

/**
 * A failure inside the core services (index, search, caches) that the caller reports or skips.
 */
public class CoreException extends Exception {

	/**
	 * Fixed serial id; change it only to break the serialized form on purpose.
	 */
	private static final long serialVersionUID = -1864029755066430561L;

	public CoreException() {
	}

	public CoreException(String message) {
		super(message);
	}

}
