package com.lorlator.dao.competency;

import com.lorlator.filter.SqlFilter;
import com.lorlator.graph.SqlBuilder;

import java.util.Collection;

/**
 * Restricts the competencies to those whose name matches the search text and, where ids are
 * given, to the related ones of those ids.
 */
public class StringIntFilter implements SqlFilter {

	private final String searchText;
	private final Collection<Integer> ids;

	public StringIntFilter(String searchText, Collection<Integer> ids) {
		this.searchText = searchText;
		this.ids = ids;
	}

	@Override
	public SqlBuilder getClause() {
		// The clause is built anew on each call, so the ids collection is read then, not when the
		// filter was made.
		return SettingsQueries.buildSearchClause(ids, searchText);
	}
}
