package com.lorlator.tx.catalog.assessment;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.User;

import java.sql.Connection;
import java.util.Locale;

/**
 * The text a report shows for the session or section an assessment runs in.
 */
public final class AssessmentFormatter {

	private AssessmentFormatter() {
	}

	/** The item's label where its state gives one, else its title; nothing for no item. */
	public static String format(final Connection connection, final User user, final Organization2 organization, final CourseItem item,
			final Locale locale) {
		if (item == null) {
			// Empty text rather than null, so callers can append the result directly.
			return "";
		}
		// The label wins whenever it is non-null. Connection, user, organization and locale aren't
		// consulted.
		return item.getLabel() != null ? item.getLabel() : item.getTitle();
	}
}
