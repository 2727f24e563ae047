package com.lorlator.appl;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Loads the courses a course cache holds: one by its code, or several at once, by code.
 */
public abstract class AbstractCacheLoader {

	/** The course of the given code; null when there is none. */
	public abstract Course loadItem(Connection db, String code);

	/** The courses of the given codes, by code; codes without a course are left out. */
	public abstract Map<String, Course> loadItems(Connection db, List<String> codes);
}
