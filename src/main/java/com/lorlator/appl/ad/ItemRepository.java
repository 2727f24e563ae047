package com.lorlator.appl.ad;

import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * The question templates of the application, by the question's key.
 */
public class ItemRepository {

	private final ContextManager contextManager;

	public ItemRepository(final ContextManager contextManager) {
		this.contextManager = contextManager;
	}

	public TemplateUtil find(final Connection con, final String key) {
		// Always loads with valid true and preview false; a key without a template gives id -1.
		return TemplateUtil.loadTemplate(con, key, contextManager, true, false);
	}
}
