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
	
	PairRowLoader(final Database database2, final Map map2, final Map map3) {
		database = database2;
		pairLists = map2;
		counts = map3;
	}
	
	@Override
	public void processRow(final ResultSet resultSet) throws SQLException {
		final int int1 = resultSet.getInt(1);
		final int int2 = resultSet.getInt(2);
		final int int3 = resultSet.getInt(3);
		((List) pairLists.get(int3)).add(new Pair(Integer.valueOf(int1), Integer.valueOf(int2)));
		final int count = (Integer) counts.get(int3);
		counts.remove(Integer.valueOf(int3));
		counts.put(int3, count + 1);
	}
}
