/*
 * Keeps a completion record only when the query's end date is strictly after the date of the
 * record's entry. A record dated exactly at the end date is rejected.
 */
package com.lorlator.appl.loader;

import com.google.common.base.Predicate;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.dao.record.CompletionRecord;

class EndDatePredicate implements Predicate<CompletionRecord>
{
	final QueryContext query;
	final PostAction owner;

	EndDatePredicate(PostAction owner, QueryContext queryContext)
	{
		this.owner = owner;
		this.query = queryContext;
	}

	@Override
	public boolean apply(CompletionRecord record)
	{
		return this.query.getEndDate()
				.after(record.getEntry().getDate());
	}
}
