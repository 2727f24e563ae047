/*
 * Checked exception that carries a set of enum flags for catchers to read back through getFlags.
 */
package com.lorlator.dao;

import java.util.EnumSet;

public class EnumSetException extends Exception {
	private static final long serialVersionUID = 1L;
	private final EnumSet<?> flags;
	public EnumSetException(EnumSet<?> flags) {
		this.flags = flags;
	}

	public EnumSet<?> getFlags() {
		return flags;
	}

}
