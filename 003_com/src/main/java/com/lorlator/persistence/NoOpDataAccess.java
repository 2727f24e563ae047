/*
 * Implements DataAccess by ignoring every insert, update and delete, so callers without an audit
 * sink can still log through the same interface. The factory keeps one instance as its
 * defaultHandler.
 */
package com.lorlator.persistence;

import java.sql.Connection;

class NoOpDataAccess implements DataAccess {

	@Override
	public void insert(Connection con, ActionType type, String data) {
		// NoOp
	}

	@Override
	public void insert(Connection con, ActionType type, String data, String category) {
		// NoOp
	}

	@Override
	public void insert(Connection con, ExportRecord record) {
		// NoOp
	}

	@Override
	public void update(Connection con, ActionType type, String data) {
		// NoOp
	}

	@Override
	public void update(Connection con, ActionType type, String data, String category) {
		// NoOp
	}

	@Override
	public void update(Connection con, ExportRecord record) {
		// NoOp
	}

	@Override
	public void delete(Connection con, ActionType type, String data) {
		// NoOp
	}

	@Override
	public void delete(Connection con, ActionType type, String data, String category) {
		// NoOp
	}

	@Override
	public void delete(Connection con, ExportRecord record) {
		// NoOp
	}

	@Override
	public String getName3() {
		// getClass() gives the runtime type, so a subclass would report its own name.
		return this.getClass().getName();
	}

}
