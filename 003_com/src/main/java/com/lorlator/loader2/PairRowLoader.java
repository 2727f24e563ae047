/*
 * Appends each row's first two integers as a Pair to the list held for the id in column three, and
 * adds one to that id's count.
 */
package com.lorlator.loader2;

import com.lorlator.db.RowProcessor;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

class PairRowLoader implements RowProcessor {
	final Database database;
	final Map counts;
	final Map pairLists;
	
	PairRowLoader(final Database db, final Map lists, final Map idCounts) {
		database = db;
		pairLists = lists;
		counts = idCounts;
	}
	
	@Override
	public void processRow(final ResultSet resultSet) throws SQLException {
		final int first = resultSet.getInt(1);
		final int second = resultSet.getInt(2);
		final int id = resultSet.getInt(3);
		((List) pairLists.get(id)).add(new Pair(Integer.valueOf(first), Integer.valueOf(second)));
		final int count = (Integer) counts.get(id);
		counts.remove(Integer.valueOf(id));
		counts.put(id, count + 1);
	}
}
