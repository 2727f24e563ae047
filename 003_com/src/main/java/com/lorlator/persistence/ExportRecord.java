/*
 * Supplies the action type and name that the DataAccess record-based methods log.
 */
package com.lorlator.persistence;

public interface ExportRecord {
	ActionType getType();
	String getName();
}
