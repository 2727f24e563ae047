package com.lorlator.appl.cache2;

import com.lorlator.appl.Course;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * A handler the course cache reads its courses through (HandlerCacheLoader).
 */
interface HandlerRepository {

	/** The course of the given code; null when there is none. */
	Course getItem(Connection db, String code);

	/** The courses of the given codes, by code. */
	Map<String, Course> getItems(Connection db, List<String> codes);
}
