/*
 * Splits one scheduled item into separate phase entries so each phase can be treated as its own
 * allocation. createPeriods copies the source's fields into an event entry and, when prep or clean
 * time is positive, into entries before and after it. Each entry keeps its PeriodPhase and the
 * source item, and ACTIVE_FILTER picks out entries whose phase is active.
 */
package com.lorlator.view.catalog.period;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.resource.allocation.Allocation;
import com.lorlator.appl.resource.allocation.ItemSummary;
import com.lorlator.appl.resource.allocation.ScheduledItem;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.List;

/**
 * Wraps a {@link ScheduledItem} to represent a phase of an item.
 */
class PeriodItem extends ScheduledItem {

	/**
	 * Selects the period items whose phase is active.
	 */
	static final Predicate<Allocation> ACTIVE_FILTER = new PeriodItemFilter();

	/**
	 * Phase this entry stands for; PeriodItemFilter reads its active flag.
	 */
	final private PeriodPhase phase;
	/**
	 * Item this entry was copied from; every entry from one createPeriods call shares it.
	 */
	final private ScheduledItem source;

	/**
	 * Private, so createPeriods is the only way to build an entry, and each one gets a phase and a
	 * source.
	 */
	private PeriodItem(
			Timestamp start,
			Timestamp end,
			String name,

			String number,
			String tags,
			String description,

			int resourceQuantity,
			int quantity,
			UserName organizer,
			EnrollmentStatus status,

			String sponsor,
			String venue,
			String myStatus,
			String footNotes,

			String notes,
			String internalId,
			String capacity,
			int prepTime,
			int cleanTime,
			PeriodPhase phase,
			ScheduledItem source) {

		// Arguments go to ScheduledItem in declaration order; only the start, end, prep and clean
		// values vary by phase.
		super(start, end,
				name, number, tags,
				description,
				resourceQuantity,
				quantity,
				organizer, status,
				sponsor, venue, myStatus,
				footNotes, notes,
				internalId, capacity,
				prepTime, cleanTime);
		this.phase = phase;
		this.source = source;
	}

	/**
	 * Returns an immutable list ordered pre-processing, event, post-processing that always holds
	 * the event entry, so one to three items; for example prep 15 and clean 0 yield PRE_PROCESSING
	 * then EVENT_PERIOD.
	 */
	static List<Allocation> createPeriods(ScheduledItem item) {
		final boolean trace = OperatingSystems.isTraceEnabled();

		// define the periods, excluding periods of zero duration
		ImmutableList.Builder<Allocation> itemBuilder = ImmutableList.builder();

		// pre-processing
		int pre = item.getPrepTime();
		// Zero or negative prep time adds nothing; otherwise the entry sits at the start instant
		// and carries only the prep time.
		if (pre > 0) {
			itemBuilder.add(new PeriodItem(
					item.getStart(), item.getStart(),
					item.getName(),

					item.getNumber(),
					item.getTags(),
					item.getDescription(),

					item.getResourceQuantity(),
					item.getQuantity(),
					item.getOrganizer(),
					item.getStatus(),

					item.getSponsor(),
					item.getVenue(),
					item.getMyStatus(),
					item.getFootNotes(),

					item.getNotes(),
					item.getInternalId(),
					item.getCapacity(),

					pre, 0,
					PeriodPhase.PRE_PROCESSING,
					item));
		}

		// event period
		itemBuilder.add(new PeriodItem(
				item.getStart(), item.getEnd(),
				item.getName(),

				item.getNumber(),
				item.getTags(),
				item.getDescription(),

				item.getResourceQuantity(),
				item.getQuantity(),
				item.getOrganizer(),
				item.getStatus(),

				item.getSponsor(),
				item.getVenue(),
				item.getMyStatus(),
				item.getFootNotes(),

				item.getNotes(),
				item.getInternalId(),
				item.getCapacity(),

				0, 0,
				PeriodPhase.EVENT_PERIOD,
				item));

		// post-processing
		int post = item.getCleanTime();
		// Same rule for clean time: a positive value adds an entry at the end instant carrying
		// only the clean time.
		if (post > 0) {
			itemBuilder.add(new PeriodItem(
					item.getEnd(), item.getEnd(),
					item.getName(),

					item.getNumber(),
					item.getTags(),
					item.getDescription(),

					item.getResourceQuantity(),
					item.getQuantity(),
					item.getOrganizer(),
					item.getStatus(),

					item.getSponsor(),
					item.getVenue(),
					item.getMyStatus(),
					item.getFootNotes(),

					item.getNotes(),
					item.getInternalId(),
					item.getCapacity(),

					0, post,
					PeriodPhase.POST_PROCESSING,
					item));
		}

		List<Allocation> itemList = itemBuilder.build();
		// Logging runs only when tracing is on and leaves the returned list unchanged.
		if (trace)
			ViewContext.log(TAG);
		return itemList;
	}

	public PeriodPhase getPhase() {
		return phase;
	}

	public ItemSummary getSource() {
		return source;
	}

	private static final String TAG = "";

}
