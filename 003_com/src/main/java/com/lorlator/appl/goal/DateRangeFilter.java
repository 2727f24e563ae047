/*
 * Predicate over goal records that returns false when a set bound falls outside the record's
 * dates. A null bound skips its check, and a record that passes all three checks yields true.
 */
package com.lorlator.appl.goal;

import com.lorlator.util.Mapper;

import java.sql.Timestamp;

public class DateRangeFilter implements Mapper<GoalRecord, Boolean>
{
	private final Timestamp startFrom;
	private final Timestamp endBy;
	private final Timestamp activeUntil;

	public DateRangeFilter(Timestamp startFrom, Timestamp endBy, Timestamp activeUntil)
	{
		this.startFrom = startFrom;
		this.endBy = endBy;
		this.activeUntil = activeUntil;
	}

	@Override
	public Boolean apply(GoalRecord goalRecord)
	{
		// Rejects when startFrom is strictly earlier than the record's start. With startFrom Jan 1
		// and a start of Jan 5 the result is false, while a start of Jan 1 passes.
		if (startFrom != null && startFrom.before(goalRecord.getStartDate()))
		{
			return false;
		}
		// endBy and activeUntil both test the end date: an end earlier than the bound rejects the
		// record, and an equal end passes.
		if (endBy != null && endBy.after(goalRecord.getEndDate()))
		{
			return false;
		}
		if (activeUntil != null && activeUntil.after(goalRecord.getEndDate()))
		{
			return false;
		}
		return true;
	}
}
