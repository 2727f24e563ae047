/*
 * Forwards each insert, update and delete to one AuditSink.record call, passing its own name and
 * the matching ActionCode. The three-argument forms pass a null category. ExportRecord forms reuse
 * those three-argument methods, so they never carry a category.
 */
package com.lorlator.persistence;

import java.sql.Connection;

public class DelegatingDataAccess implements DataAccess {

	private AuditSink operations;
	private String name;
	
	/**
	 * Package-private, so only classes in this package, such as the factory, can create one.
	 */
	DelegatingDataAccess(AuditSink operations, String name) {
		this.operations = operations;
		this.name = name;
	}

	@Override
	public String getName3() {
		return name;
	}

	@Override
	public void insert(Connection con, ActionType type, String data) {
		// Category is null here; the four-argument overload below is the only insert that supplies
		// one.
		operations.record(con, name, type, ActionCode.INSERT_OPERATION, data, null);

	}

	@Override
	public void insert(Connection con, ActionType type, String data, String category) {
		operations.record(con, name, type, ActionCode.INSERT_OPERATION, data, category);
	}

	@Override
	public void insert(Connection con, ExportRecord record) {
		// The record's name becomes the data string; a null record throws NullPointerException
		// before anything reaches the sink.
		insert(con, record.getType(), record.getName());

	}

	@Override
	public void update(Connection con, ActionType type, String data) {
		operations.record(con, name, type, ActionCode.UPDATE_OPERATION, data, null);
	}

	@Override
	public void update(Connection con, ActionType type, String data, String category) {
		operations.record(con, name, type, ActionCode.UPDATE_OPERATION, data, category);
	}

	@Override
	public void update(Connection con, ExportRecord record) {
		// Same mapping as insert: the type and name go through the three-argument update, so the
		// category is null.
		update(con, record.getType(), record.getName());

	}

	@Override
	public void delete(Connection con, ActionType type, String data) {
		operations.record(con, name, type, ActionCode.DELETE_OPERATION, data, null);
	}

	@Override
	public void delete(Connection con, ActionType type, String data, String category) {
		operations.record(con, name, type, ActionCode.DELETE_OPERATION, data, category);
	}

	@Override
	public void delete(Connection con, ExportRecord record) {
		// Delegates to the three-argument delete, so the sink sees DELETE_OPERATION with a null
		// category.
		delete(con, record.getType(), record.getName());

	}

	

}
