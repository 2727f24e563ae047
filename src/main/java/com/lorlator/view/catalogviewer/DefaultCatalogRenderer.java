package com.lorlator.view.catalogviewer;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseTranscriptCache;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.format.Formatter;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Div;

/**
 * The renderer of the sessions on a course's catalog page: the common renderer, with the details of
 * a session as its dates and the message given, and the user's transcript entry of the course at hand.
 */
public class DefaultCatalogRenderer extends AbstractCatalogRenderer {

	private final String listingScope;
	private final CourseTranscriptCache transcripts;
	private final Course2 transcriptEntry;

	public DefaultCatalogRenderer(final ContextManager context, final Connection connection, final ResourceBundle bundle,
			final boolean readOnly, final boolean restricted, final String listingMode, final String listingFilter,
			final String listingScope, final Map<String, String> overrides, final User user, final CourseTranscriptCache transcripts,
			final Course2 transcriptEntry, final boolean hideActions, final boolean allowWaitlist, final boolean forceAllowed,
			final int pageSize, final Formatter formatter, final Map<String, Boolean> booleanOverrides,
			final Map<String, Integer> integerOverrides, final SlotAllocator seats) {
		// Everything but the scope and the transcript data goes to the common renderer, in that
		// renderer's own parameter order.
		super(context, connection, bundle, readOnly, restricted, listingMode, listingFilter, overrides, user, hideActions,
				allowWaitlist, forceAllowed, pageSize, formatter, booleanOverrides, integerOverrides, seats);
		this.listingScope = listingScope;
		this.transcripts = transcripts;
		this.transcriptEntry = transcriptEntry;
	}

	/** The scope of the listing the page was opened from. */
	public String getListingScope() {
		return listingScope;
	}

	/** The user's transcripts the page reads; null where it shows no user's. */
	public CourseTranscriptCache getTranscripts() {
		return transcripts;
	}

	/** The user's transcript entry of the course shown; null where the user has none. */
	public Course2 getTranscriptEntry() {
		return transcriptEntry;
	}

	@Override
	protected Div renderDetails(final ViewContext view, final Enrollment enrollment, final CourseItem courseItem,
			final boolean editSchedule, final boolean renderGraphic, final boolean hideController, final boolean editAccessCodes,
			final boolean showAvailability, final boolean hideCategory, final int seatsLeft, final String message) {
		// The paragraphs are added in the order dates, available seats, then the message. Each of
		// them is optional.
		final Div details = new Div();
		details.setClass("sessionDetails");
		final org.apache.ecs.html.P dates = datesParagraph(view, courseItem);
		// A null dates paragraph is left out rather than added.
		if (dates != null) {
			details.addElement(dates);
		}
		// A negative seat count is never shown. Zero is shown, as no seats left.
		if (showAvailability && seatsLeft >= 0) {
			// The seats text is escaped as HTML in the same way as the message.
			details.addElement(new org.apache.ecs.html.P().addElement(StringEscapeUtils.escapeHtml4(availableSeatsText(view.getBundle(), seatsLeft))));
		}
		// A null or empty message adds no paragraph. The message is escaped as HTML, so markup in
		// it shows as text.
		if (message != null && !message.isEmpty()) {
			details.addElement(new org.apache.ecs.html.P().addElement(StringEscapeUtils.escapeHtml4(message)));
		}
		return details;
	}
}
