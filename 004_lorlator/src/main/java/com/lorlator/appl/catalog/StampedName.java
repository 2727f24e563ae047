/*
 * Mutable pair of a name and a timestamp; both fields stay null until their setters are called.
 */
package com.lorlator.appl.catalog;

import java.sql.Timestamp;

public class StampedName {
	private String name;
	private Timestamp timestamp;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Timestamp getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
