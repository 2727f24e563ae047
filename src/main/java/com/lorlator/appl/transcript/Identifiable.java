package com.lorlator.appl.transcript;

/**
 * A transcript or enrollment item that has an id, by which its progress entries and hierarchy
 * nodes are looked up.
 */
public interface Identifiable {

	/**
	 * Transcript returns its id field here, which is null until setId.
	 */
	String getId();

	/** The item's code. */
	String getCode();

	/** The code of the master item this one belongs to. */
	String getMasterCode();

	/** The key the item is looked up by. */
	String getLookupKey();
}
