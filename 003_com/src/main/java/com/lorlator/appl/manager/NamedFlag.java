/*
 * Immutable pair of a name and a boolean primary flag.
 */
package com.lorlator.appl.manager;

public class NamedFlag {
	public final String name;
	public final boolean primary;
	
	public NamedFlag(String name, boolean primary) {
		this.name = name;
		this.primary = primary;
	}
}
