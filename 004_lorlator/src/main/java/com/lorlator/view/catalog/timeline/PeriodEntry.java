/*
 * Splits one scheduled event into timeline entries: an optional zero-length entry at the start
 * carrying the pre-minutes, the main entry spanning start to end, and an optional zero-length
 * entry at the end carrying the post-minutes. Each entry records which phase it stands for and
 * keeps the event it came from. buildEntries is the only way to create these entries, because the
 * constructor is private.
 */
package com.lorlator.view.catalog.timeline;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.schedule.model.ScheduleEntry;
import com.lorlator.appl.schedule.model.ScheduledEvent;
import com.lorlator.appl.schedule.model.ScheduledSession;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.List;

class PeriodEntry extends ScheduledEvent {
	/**
	 * A single EntryFilter instance shared by all callers as the predicate over schedule entries.
	 */
	static final Predicate<ScheduleEntry> FILTER = new EntryFilter();
	/**
	 * The event this entry was split from; all three phases of one event share the same reference.
	 */
	private final ScheduledEvent source;
	private final PeriodPhase phase;

	private static final String LOOKUP_KEY = "".intern();

	/**
	 * Parameters are positional: buildEntries passes the event's getters in the superclass order,
	 * so a slot may hold a value unlike its name, such as the enrolled count in threshold.
	 */
	private PeriodEntry(Timestamp start, Timestamp end, String name, String description, String id, String emailAddress, int maxEnrollments,
					    int threshold, UserName session, SessionStatus endTime, String timezone, String offset, String sessionId, String location, String trackId,
					    String displayText, String context, int preMinutes, int postMinutes, PeriodPhase phase, ScheduledEvent source) {
		super(start, end, name, description, id, emailAddress,
				maxEnrollments, threshold, session, endTime, timezone, offset,
				sessionId, location, trackId, displayText, context, preMinutes, postMinutes);
		this.phase = phase;
		this.source = source;
	}

	    /**
	     * Returns an immutable list of one to three entries in time order. With 15 pre-minutes and
	     * 0 post-minutes, the list holds a PRE_PROCESSING entry and an EVENT_PERIOD entry.
	     */
	    static List<ScheduleEntry> buildEntries(ScheduledEvent event) {
        ViewContext[] views = ViewState.getViews();
        ImmutableList.Builder<ScheduleEntry> builder = ImmutableList.builder();

        // Start is used as both start and end, so this entry has zero length and the buffer length
        // lives only in preMinutes, with postMinutes set to 0.
        if (event.getPreMinutes() > 0) {
            builder.add(new PeriodEntry(
					event.getStart(),
					event.getStart(),
					event.getName(),
					event.getDescription(),
					event.getId(),
					event.getEmailAddress(),
					event.getMaxEnrollments(),
					event.getEnrolledCount(),
					event.getUserName(),
					event.getStatus(),
					event.getTimezone(),
					event.getOffset(),
					event.getSessionId(),
					event.getLocation(),
					event.getTrackId(),
					event.getDisplayText(),
					event.getContext(),
					event.getPreMinutes(),
					0, PeriodPhase.PRE_PROCESSING, event));
        }

        // The main entry is always added, with both buffer minutes zeroed so that the buffers are
        // counted only on their own phase entries.
        builder.add(new PeriodEntry(
				event.getStart(),
				event.getEnd(),
				event.getName(),
				event.getDescription(),
				event.getId(),
				event.getEmailAddress(),
				event.getMaxEnrollments(),
				event.getEnrolledCount(),
				event.getUserName(),
				event.getStatus(),
				event.getTimezone(),
				event.getOffset(),
				event.getSessionId(),
				event.getLocation(),
				event.getTrackId(),
				event.getDisplayText(),
				event.getContext(),
				0, 0, PeriodPhase.EVENT_PERIOD, event));

        // The post entry is zero-length at the event's end, and it carries postMinutes with
        // preMinutes set to 0.
        if (event.getPostMinutes() > 0) {
            builder.add(new PeriodEntry(
					event.getEnd(),
					event.getEnd(),
					event.getName(),
					event.getDescription(),
					event.getId(),
					event.getEmailAddress(),
					event.getMaxEnrollments(),
					event.getEnrolledCount(),
					event.getUserName(),
					event.getStatus(),
					event.getTimezone(),
					event.getOffset(),
					event.getSessionId(),
					event.getLocation(),
					event.getTrackId(),
					event.getDisplayText(),
					event.getContext(),
					0,
					event.getPostMinutes(),
					PeriodPhase.POST_PROCESSING, event));
        }

		ImmutableList<ScheduleEntry> entries = builder.build();
		// The marker is set only when ViewState returns no views, and the built list is returned
		// either way.
		if (views == null) {
			ViewContext.setMarker(LOOKUP_KEY);
		}
        return entries;
    }

	public PeriodPhase getPhase() {
		return phase;
	}

	/**
	 * The stored ScheduledEvent is returned through its ScheduledSession supertype.
	 */
	public ScheduledSession getSource() {
		return source;
	}
}
