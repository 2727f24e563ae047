package com.lorlator.dao.competency;

import com.lorlator.filter.SqlFilter;
import com.lorlator.graph.SqlBuilder;

import java.util.Collection;

/**
 * Restricts the competencies to the related ones of the given ids (none, where null).
 */
public class IntFilter implements SqlFilter {

	private final Collection<Integer> ids;

	public IntFilter(Collection<Integer> ids) {
		this.ids = ids;
	}

	@Override
	public SqlBuilder getClause() {
		// The same clause as PrefixIntFilter, but built with no name prefix.
		return SettingsQueries.buildSearchClause(ids, null);
	}
}
