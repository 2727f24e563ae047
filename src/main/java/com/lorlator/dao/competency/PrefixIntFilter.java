package com.lorlator.dao.competency;

import com.lorlator.filter.SqlFilter;
import com.lorlator.graph.SqlBuilder;

import java.util.Collection;

/**
 * Restricts the competencies to those whose name starts with the given text and, where ids are
 * given, to the related ones of those ids.
 */
public class PrefixIntFilter implements SqlFilter {

	private final String prefix;
	private final Collection<Integer> ids;

	public PrefixIntFilter(String prefix, Collection<Integer> ids) {
		this.prefix = prefix;
		this.ids = ids;
	}

	@Override
	public SqlBuilder getClause() {
		// ids come first and the prefix second.
		return SettingsQueries.buildSearchClause(ids, prefix);
	}
}
