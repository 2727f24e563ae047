/*
 * Appends each row's two integers as a Pair to the list of its column-3 group and adds one to that
 * group's count.
 */
package com.lorlator.loader2;

import com.lorlator.db.RowProcessor;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

class PairRowHandler implements RowProcessor {
	final LoaderContext owner;
	final Map pairs;
	final Map counts;
	
	PairRowHandler(LoaderContext owner, Map pairs, Map counts) {
		this.owner = owner;
		this.pairs = pairs;
		this.counts = counts;
	}
	
	@Override
	public void processRow(ResultSet rs) throws SQLException {
		int left = rs.getInt(1);
		int right = rs.getInt(2);
		int groupId = rs.getInt(3);
		((List)pairs.get(groupId)).add(new Pair(left, right));
		int ctr = ((Integer)counts.get(groupId)).intValue();
		counts.remove(groupId);
		counts.put(groupId, ctr + 1);
	}
}
