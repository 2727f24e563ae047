package com.lorlator.appl.catalog.dynamicattributes;

import com.lorlator.core.ContextManager;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out the dynamic attributes the application defines for each kind of object.
 */
public class AttributeManager {

	private final ContextManager contextManager;

	public AttributeManager(ContextManager contextManager) {
		this.contextManager = contextManager;
	}

	/** The active attributes of the scope; loadSelectable is kept for the callers, all active ones are loaded. */
	public AttributeIdList getAttributeIds(AttributeScope scope, Connection connection, boolean loadSelectable) {
		try {
			// Every call reads from the database again; nothing is cached here.
			return new AttributeIdList(AttributeLoader.load(contextManager, connection, null, scope));
		} catch (SQLException e) {
			// SQL failures surface unchecked, wrapped in RuntimeException, so callers need no
			// throws clause.
			throw new RuntimeException(e);
		}
	}
}
