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
	
	NameGroupLoader(final Database database2, final Map map2, final Map map3, final Map map4) {
		database = database2;
		groups = map2;
		counts = map3;
		groupsById = map4;
	}
	
	@Override
	public void processRow(final ResultSet resultSet) throws SQLException {
		final String string = resultSet.getString(1);
		final int int1 = resultSet.getInt(2);
		final int int2 = resultSet.getInt(3);
		final int int3 = resultSet.getInt(4);
		final String string2 = resultSet.getString(5);
		final ItemKey itemKey = new ItemKey(string, int1, int2);
		if (groups.get(string2) == null) {
			groups.put(string2, new ArrayList());
			final int count = (Integer) this.counts.get(int3);
			this.counts.remove(Integer.valueOf(int3));
			final Map counts = this.counts;
			final Integer value = int3;
			counts.put(value, count + 1);
		}
		((List) groups.get(string2)).add(itemKey);
		groupsById.put(int3, groups.get(string2));
	}
}
