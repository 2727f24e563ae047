/*
 * Adapts the context's history filter to a Guava predicate, so a transcript history entry passes
 * exactly when that filter accepts it.
 */
package com.lorlator.custom.porsche.award;

import com.google.common.base.Predicate;
import com.lorlator.appl.transcript.TranscriptHistory;
import com.lorlator.custom.porsche.tx.performancereview.PorscheZPTChangeHistoryContext;

/**
 *
 * change history predicate class
 *
 */
class ChangeHistoryPredicate implements Predicate<TranscriptHistory> {

	final PorscheZPTChangeHistoryContext context;
	final ChangeHistoryHolder outer;

	ChangeHistoryPredicate(ChangeHistoryHolder outer, PorscheZPTChangeHistoryContext context) {
		this.outer = outer; this.context = context;
	}

	@Override
	public final boolean apply(final TranscriptHistory history) {
		// The filter is fetched from the context on every call, not cached.
		return context.getFilter().accepts(history);
	}
}
