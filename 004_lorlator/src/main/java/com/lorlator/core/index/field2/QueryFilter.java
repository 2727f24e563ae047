package com.lorlator.core.index.field2;

import com.google.common.collect.Lists;
import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.core.enrollment.EnrollmentAction;
import com.lorlator.util.sync.Gate;

import java.util.List;

public abstract class QueryFilter implements EnrollmentAction {
	
	private List<Gate> clauses = Lists.newArrayList(new Gate());
	
	public QueryFilter withFilter(QueryFilter filter) {
		/** Chaining is not supported; this filter is returned unchanged */
		return this;
	}
	
	/**
	 * Add the clauses from two QueryFilters to the current,
	 * those of the first before those of the second.
	 * 
	 * @return This QueryFilter
	 */
	protected QueryFilter mergeFilters(QueryFilter first, QueryFilter second) {
		clauses.addAll(first.clauses);
		clauses.addAll(second.clauses);
		return this;
	}
	
	public abstract void applyTo(SearchIndex session);
	
	@Override
	public void execute(ContextManager c) {
		if (c.getSearchIndex() != null)
			applyTo(c.getSearchIndex());
		runClauses();
	}
	
	private void runClauses() {
		for (Gate clause : clauses)
			clause.open();
	}

	public Gate getFirstClause() {
		return clauses.get(0);
	}
}
