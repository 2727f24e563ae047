/*
 * Contract for recording insert, update and delete actions over a JDBC connection, each in three
 * forms: type and data, type and data with a category, or an ExportRecord. getName3 reports the
 * handler's name.
 */
package com.lorlator.persistence;

import java.sql.Connection;

public interface DataAccess {
	
	void insert(Connection con, ActionType type, String data);
	void insert(Connection con, ActionType type, String data, String category);
	void insert(Connection con, ExportRecord record);
	
	void update(Connection con, ActionType type, String data);
	void update(Connection con, ActionType type, String data, String category);
	void update(Connection con, ExportRecord record);
	
	void delete(Connection con, ActionType type, String data);
	void delete(Connection con, ActionType type, String data, String category);
	void delete(Connection con, ExportRecord record);
	
	String getName3();
}
