package com.lorlator.tx.exam;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * Adds an option (id, title) to the select for each row whose id the user is permitted; the
 * current scope is selected.
 */
class OptionCollector implements RowProcessor {

	private final Set<?> permitted;
	private final String scopeId;
	private final Select select;

	OptionCollector(Set<?> permitted, String scopeId, Select select) {
		this.permitted = permitted;
		this.scopeId = scopeId;
		this.select = select;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		final String id = rs.getString(1);
		// The id is looked up as text, so a permitted set that holds its ids in any other type
		// matches no row.
		if (permitted.contains(id)) {
			// The option is selected only when its id equals the scope id; a null scope selects
			// none.
			select.addElement(new Option().setValue(id).addElement(rs.getString(2)).setSelected(id.equals(scopeId)));
		}
	}
}
