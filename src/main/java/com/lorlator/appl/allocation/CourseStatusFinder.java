package com.lorlator.appl.allocation;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The statuses of a user's transcript records.
 */
public final class CourseStatusFinder {

	/**
	 * There are no instances; the class only has static methods.
	 */
	private CourseStatusFinder() {
	}

	/** The status of each record, in order; with activeOnly only those of records still active. */
	public static List<CourseStatus> find(final ContextManager context, final Connection conn, final String userId,
			final List<Transcript> records, final boolean activeOnly) {
		final List<CourseStatus> statuses = new ArrayList<>();
		for (final Transcript record : records) {
			// Records keep their input order. With activeOnly, only statuses listed in
			// ACTIVE_STATUS pass. An empty record list gives an empty result.
			if (!activeOnly || Arrays.asList(CourseStatus.ACTIVE_STATUS).contains(record.getStatus())) {
				statuses.add(record.getStatus());
			}
		}
		return statuses;
	}
}
