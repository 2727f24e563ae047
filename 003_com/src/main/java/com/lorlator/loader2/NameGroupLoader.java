/*
 * Groups item keys into one list per name. Each key is built from the row's first three columns,
 * and the name comes from column five. For the id in column four, it counts how many new names
 * that id introduced and points the id at the latest name's list.
 */
package com.lorlator.loader2;

import com.lorlator.appl.layout.page.ItemKey;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class NameGroupLoader implements RowProcessor {
	final Database database;
	final Map groups;
	final Map counts;
	final Map groupsById;
	
	NameGroupLoader(final Database db, final Map nameGroups, final Map idCounts, final Map idGroups) {
		database = db;
		groups = nameGroups;
		counts = idCounts;
		groupsById = idGroups;
	}
	
	@Override
	public void processRow(final ResultSet resultSet) throws SQLException {
		final String key = resultSet.getString(1);
		final int x = resultSet.getInt(2);
		final int y = resultSet.getInt(3);
		final int id = resultSet.getInt(4);
		final String name = resultSet.getString(5);
		final ItemKey itemKey = new ItemKey(key, x, y);
		// Only the first row seen for a name raises the id's count. The counts map must already
		// hold an entry for that id, because the cast unboxes it.
		if (groups.get(name) == null) {
			groups.put(name, new ArrayList());
			final int count = (Integer) this.counts.get(id);
			this.counts.remove(Integer.valueOf(id));
			final Map counts = this.counts;
			final Integer value = id;
			counts.put(value, count + 1);
		}
		((List) groups.get(name)).add(itemKey);
		groupsById.put(id, groups.get(name));
	}
}
