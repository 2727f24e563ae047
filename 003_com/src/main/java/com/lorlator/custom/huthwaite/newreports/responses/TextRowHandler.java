/*
 * Stores each row's question key from the first column with its text from the second in the shared
 * map; a later row with the same question replaces earlier text.
 */
package com.lorlator.custom.huthwaite.newreports.responses;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class TextRowHandler implements RowProcessor {

	@Override
	public final void processRow(ResultSet rs) throws SQLException {
		String question = rs.getString(1);
		String text = rs.getString(2);
		map.put(question, text);
	}
	
	TextRowHandler(ResponsesReport owner, Map map) {
		this.owner = owner;
		this.map = map;
	}
	
	// Fields

	final Map map;
	final ResponsesReport owner;

}
