package com.lorlator.view.certification.provider;

import com.lorlator.api.rest.certification.c.DynamicAttributeMapper;
import com.lorlator.appl.certification.AssignmentRef;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * Lists the certifications awarded that a user may see, a page at a time.
 */
public interface ListProvider {

	/**
	 * The number of awards there are, and those of the page starting at the given index, in the given order.
	 */
	Pair<Integer, List<AssignmentRef>> fetch(Connection connection, String assignmentId, DateRange<Timestamp> range,
			Pair<DynamicAttributeMapper, ColumnSorting> sorting, int startIndex, int limit);
}
