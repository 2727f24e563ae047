/*
 * A Guava predicate that keeps a course item when the attribute value DAO returns, for its course
 * and the named attribute, a value holding more than whitespace.
 */
package com.lorlator.appl.courselist;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.AttributeDao;
import com.lorlator.dao.appl.catalog.AttributeValueDao;

import java.sql.Connection;

/**
 * Keeps the items of a course list whose course has a value for the given catalog attribute.
 */
final class AttributeFilter implements Predicate<CourseItem> {

	private final CourseListView view;
	private final ContextManager context;
	private final Connection connection;
	private final AttributeValueDao attributeValueDao;
	private final AttributeDao attributeDao;
	private final String attribute;

	AttributeFilter(CourseListView view, ContextManager context, Connection connection,
			AttributeValueDao attributeValueDao, AttributeDao attributeDao, String attribute) {
		this.view = view;
		this.context = context;
		this.connection = connection;
		this.attributeValueDao = attributeValueDao;
		this.attributeDao = attributeDao;
		this.attribute = attribute;
	}

	@Override
	public boolean apply(CourseItem item) {
		// Makes one DAO lookup for each item tested, keyed by the item's course id and the
		// attribute name given at construction.
		String value = attributeValueDao.findValue(item.courseId, attribute);
		// A null, empty or whitespace-only value such as "  " rejects the item; anything else
		// keeps it.
		return value != null && !value.trim().isEmpty();
	}
}
