package com.lorlator.appl.catalog.summary;

import com.lorlator.core.ContextManager;

import java.io.Serializable;
import java.sql.Connection;

/**
 * The catalog summary of a course tree's scope, made once per tree (CourseItemTree.getCatalogSummary).
 * It holds only the scope it is of.
 */
public class CatalogSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String scopeId;

	/**
	 * Only the scope id is kept. The context and connection are neither used nor stored, so the
	 * serialized summary holds just that id.
	 */
	public CatalogSummary(final ContextManager context, final Connection connection, final String scopeId) {
		this.scopeId = scopeId;
	}

	public String getScopeId() {
		return scopeId;
	}
}
