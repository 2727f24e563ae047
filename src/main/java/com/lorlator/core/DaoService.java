package com.lorlator.core;

import com.lorlator.dao.scope.Scope;

/**
 * The data access service of a context for one scope, made by the context's factory.
 */
class DaoService {

	private final Scope scope;
	private final ContextManager core;

	/**
	 * Keeps the scope and context as given, without null checks.
	 */
	DaoService(final Scope scope, final ContextManager core) {
		this.scope = scope;
		this.core = core;
	}
}
