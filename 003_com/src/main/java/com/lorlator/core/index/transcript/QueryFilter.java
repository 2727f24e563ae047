package com.lorlator.core.index.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.indexing.IndexUpdateBatch;
import com.lorlator.core.ContextManager;
import com.lorlator.core.dbtasks.Applicable;
import com.lorlator.util.callable.Releasable;

import java.util.List;

import lombok.val;

public abstract class QueryFilter implements Applicable {

	private List<Releasable> steps = Lists.newArrayList(new Releasable());

	public QueryFilter withFilter(QueryFilter other) {
		return this;
	}

	protected QueryFilter merge(QueryFilter left, QueryFilter right) {
		this.steps.addAll(left.steps);
		this.steps.addAll(right.steps);
		return this;
	}

	@Override
	public void apply(ContextManager appContext) {
		if(appContext.getIndexUpdateBatch() != null) {
			applyTo(appContext.getIndexUpdateBatch());
		}
		runSteps();
	}
	
	public abstract void applyTo(IndexUpdateBatch builder);

	private void runSteps() {
		for(val step: this.steps) {
			step.release();
		}
	}

	public Releasable getFirstStep() {
		return steps.get(0);
	}

}
