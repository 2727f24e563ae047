/*
 * Reads the dynamic attributes of a scope over a connection held for the DAO's life. findByScope
 * passes the context from ContextManager.current(), the connection, a null third argument and the
 * scope to AttributeLoader.load, and loadDefinition wraps that list in an AttributeDefinition.
 */
package com.lorlator.dao.appl.dynamicattributes;

import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.core.ContextManager;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Reads the dynamic attributes defined for a scope.
 */
public class AttributeDao {

	private final Connection connection;

	public AttributeDao(Connection connection) {
		this.connection = connection;
	}

	public List<DynamicAttribute> findByScope(AttributeScope scope) {
		try {
			return AttributeLoader.load(ContextManager.current(), connection, null, scope);
		} catch (SQLException e) {
			// A SQLException from the loader is rethrown unchecked, so neither findByScope nor
			// loadDefinition declares a checked exception.
			throw new RuntimeException(e);
		}
	}

	/** The definition of the attributes of the scope. */
	public com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition loadDefinition(AttributeScope scope) {
		return new com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition(findByScope(scope));
	}
}
