/*
 * Immutable pair of an int index and a name, used for report columns.
 */
package com.lorlator.appl.manager;

public final class IndexedName {
	public final int index; 
	public final String name;
	
	public IndexedName(int index, String name) {
		this.index = index;
		this.name = name;
	}
}
