/*
 * Collects result rows into a map keyed by name, builds an EditorEntry whose UserName comes from
 * columns 2 to 4, and counts the rows that repeat a name.
 */
package com.lorlator.tx.comp.editor;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

final class RowEntryCollector implements RowProcessor {

	final Map entries;
	
	RowEntryCollector(Map map) {
		entries = map;
	}
	@Override
	public final void processRow(ResultSet set) throws SQLException {
		String name = set.getString(1);
		String[] compLvl = GroupType.getFlags();
		String compLevel = set.getString(2);
		String symbol = set.getString(3);
		String fName = set.getString(4);
		// a repeated name raises the count of its existing entry
		if (entries.containsKey(name)) {
			EditorEntry.incrementCount((EditorEntry)entries.get(name));
			// Only when GroupType.getFlags() returns null does a repeated name keep its existing
			// entry; otherwise the put below replaces it with a new entry whose count is 1.
			if (compLvl == null) {
				return;
			}
		}
		entries.put(name, new EditorEntry(name, new UserName(fName, symbol, compLevel)));
	}
}
