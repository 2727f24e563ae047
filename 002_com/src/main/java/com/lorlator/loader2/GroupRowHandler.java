/*
 * Groups LinkedRecord rows by school name in the shared lists map, and counts how many schools
 * first appeared under each column-4 index.
 */
package com.lorlator.loader2;

import com.lorlator.appl.advert.grading.items.LinkedRecord;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GroupRowHandler implements RowProcessor {
	final LoaderContext owner;
	final Map lists;
	final Map counts;
	final Map results;
	
	GroupRowHandler(LoaderContext owner, Map lists, Map counts, Map results) {
		this.owner = owner;
		this.lists = lists;
		this.counts = counts;
		this.results = results;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String partyId = rs.getString(1);
		int schoolMajYear = rs.getInt(2);
		int schoolYear = rs.getInt(3);
		int index = rs.getInt(4);
		String school = rs.getString(5);
		
		LinkedRecord record = new LinkedRecord(partyId, schoolMajYear, schoolYear);
		
		if ( lists.get(school) == null ) {
			lists.put(school, new ArrayList());
			// Counts must already hold an Integer for index; for index 7 starting at 0, schools X,
			// X, Y raise it to 2.
			int ctr = ((Integer)counts.get(index)).intValue();
			counts.remove(index);
			counts.put(index, ctr + 1);
		}
		
		
		List school_list = (List)lists.get(school);
		school_list.add(record);
		// Stores the whole lists map, holding every school, not just this school's list.
		results.put(index, lists);
	}
}
