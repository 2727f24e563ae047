/*
 * Base for enrollment actions that change the search index and then release waiting latches.
 * execute runs the subclass's applyTo on the context's index when one exists, then signals every
 * latch in the step list; merge appends two other filters' latches, so one execution also signals
 * theirs.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.core.enrollment.EnrollmentAction;
import com.lorlator.util.concurrent.Latch;

import java.util.List;

import lombok.val;

public abstract class QueryFilter implements EnrollmentAction {

	/**
	 * Starts with one fresh latch and only ever grows, so getFirstStep always has an element to
	 * return.
	 */
	private List<Latch> steps = Lists.newArrayList(new Latch());

	public QueryFilter withFilter(QueryFilter other) {
		return this;
	}

	protected QueryFilter merge(QueryFilter left, QueryFilter right) {
		this.steps.addAll(left.steps);
		this.steps.addAll(right.steps);
		return this;
	}

	@Override
	public void execute(ContextManager appContext) {
		if(appContext.getSearchIndex() != null) {
			applyTo(appContext.getSearchIndex());
		}
		// Latches are signaled even when the context has no index, so waiters are released either
		// way.
		runSteps();
	}
	
	public abstract void applyTo(SearchIndex builder);

	private void runSteps() {
		for(val step: this.steps) {
			step.signal();
		}
	}

	public Latch getFirstStep() {
		return steps.get(0);
	}

}
