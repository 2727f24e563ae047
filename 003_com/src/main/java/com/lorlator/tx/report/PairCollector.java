package com.lorlator.tx.report;

import com.lorlator.db.RowProcessor;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Adds one target and candidate index pair per row to its group's list and bumps the group's
 * count.
 */
class PairCollector
implements RowProcessor
{
	
	final Map pairsById;
	final Map counts;

	final ReportFlags parent;
	
	PairCollector(
			ReportFlags parent,
			Map pairsById,
			Map counts)
	{
		this.parent = parent;
		this.pairsById = pairsById;
		this.counts = counts;
	}
	
	@Override
	public void processRow(ResultSet rs) 
	throws SQLException
	{
		// [x] get target index
		int targetIndexId = rs.getInt(1);
		
		// [x] get candidate index ID
		int candidateIndexId = rs.getInt(2);
		
		// [x] get group ID
		int groupId = rs.getInt(3);
		
		// [x] initialize pair and store
		((List)pairsById.get(groupId)).add(
				new Pair(
						Integer.valueOf(targetIndexId),
						Integer.valueOf(candidateIndexId)));

		// [x] increment number of entries
		int count = (Integer)counts.get(groupId);
		// The group must already have both a list and a count, as the loader sets up, or a
		// NullPointerException follows.
		counts.remove(Integer.valueOf(groupId));
		counts.put(
			groupId,
			count+1);

	}
	
}
