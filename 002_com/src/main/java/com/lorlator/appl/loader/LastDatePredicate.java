/*
 * Keeps a completion record only when the query's last date is strictly after the date of the
 * record's entry; equal dates are rejected.
 */
package com.lorlator.appl.loader;

import com.google.common.base.Predicate;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.dao.record.CompletionRecord;

class LastDatePredicate implements Predicate<CompletionRecord>
{
	final QueryContext query;
	final RuleAction owner;

	LastDatePredicate(RuleAction owner, QueryContext queryContext)
	{
		this.owner = owner;
		this.query = queryContext;
	}

	@Override
	public boolean apply(CompletionRecord record)
	{
		return this.query.getLastDate().after(record.getEntry().getDate());
	}
}
