package com.lorlator.appl.user.search.criteria;

import com.lorlator.hierarchy.DatabaseType;

import java.util.List;
import java.util.Set;

/**
 * A search term of an organization or user search, written as a SQL condition.
 */
public interface SearchCriterion {

	/**
	 * The condition of this term (blank when it sets none); the types of its parameters are added
	 * to types, the ids of the attributes it reads to ids.
	 */
	String toSql(List<Integer> types, Set<Integer> ids, DatabaseType databaseType);
}
