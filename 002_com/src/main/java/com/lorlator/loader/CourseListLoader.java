/*
 * Returns the course entries for the filter's id through a CourseDao built on the transaction
 * connection; only the filter's id is used.
 */
package com.lorlator.loader;

import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.transaction.TransactionContext;

import java.util.List;

public class CourseListLoader extends Loader<List<CourseEntry>, CourseFilter> {

	@Override
	public List<CourseEntry> load(TransactionContext txObjectRequest, CourseFilter courseFilter) {
		return new CourseDao(txObjectRequest.getConnection()).listEntries(courseFilter.getId());
	}

}
