/*
 * Answers whether registration is open for a context, and tallies per user the registration
 * transcript entries that count toward their load. countRegistrations queries the transcript index
 * for the given users' records in five statuses, inactive ones included, then runs each hit
 * through isCountable and increments that owner's counter. The counter map must already hold an
 * entry for every owner that can come back.
 */
package com.lorlator.appl.allocation;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.index.transcript.IndexDebugMode;
import com.lorlator.core.index.transcript.SearchRequestBuilder;
import com.lorlator.core.index.transcript.TranscriptIndexEntry;
import com.lorlator.core.index.transcript.TranscriptIndexFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.mutable.MutableInt;

public class EnrollmentCounts {

	/**
	 * return true/false whether enrollment is open
	 * 
	 * @param context
	 * @param con
	 * @throws SQLException 
	 * @throws CoreException 
	 */
	public static boolean isRegistrationOpen(ContextManager context, Connection con) throws CoreException, SQLException {
		// With no registration window, registration counts as closed.
		if (context.getRegistrationWindow() == null) {
			return false;
		} else {
			if (context.getRegistrationWindow().isClosed(con)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * sum number of enrollments, waitlists per student
	 * 
	 * @param context
	 * @param activeUsers
	 * @param counter
	 */
	public static void countRegistrations(ContextManager context, Map<String, EnrollmentState> activeUsers, Map<String, MutableInt> counter) {
		SearchRequestBuilder search = new SearchRequestBuilder();
		search.withFilter(IndexDebugMode.REGISTRATION_COUNT);
		search.withFullAccess();
		search.setContext(context);
		// The widest range asks the index for every matching entry, not just a first page.
		search.withRange(1, Integer.MAX_VALUE);
		search.setIncludeInactive(true);

		// Only transcripts owned by the keys of activeUsers are searched.
		search.addIds2(activeUsers.keySet());

		// TODO - hack - only search registrations
		search.addCategories(Collections.singletonList(Module.REGISTRATION));

		// TODO constant codes?
		search.addCodes(Stream.of(CourseStatus.IN_PROCESS, CourseStatus.NOT_STARTED, CourseStatus.SELECT_SESSION_NEEDED, CourseStatus.PENDING_APPROVAL, CourseStatus.WAITLISTED)
				.map(CourseStatus.STATUS_TO_DBCODE)
				.collect(Collectors.toList()));

		TranscriptIndexFactory factory;
		List<TranscriptIndexEntry> transcriptEntries;
		try {
			factory = new TranscriptIndexFactory(context);
			transcriptEntries = factory.search(search.build()).all();
		} catch (CoreException e1) {
			// Index failures are rethrown unchecked, so callers see no checked exception here.
			throw new RuntimeException(e1);
		}
		for (TranscriptIndexEntry entry : transcriptEntries) {
			String ownerId = entry.getTranscript().getOwnerName();
			try {
				if (isCountable(entry.getTranscript(), activeUsers.get(ownerId))) {
					// A missing counter entry would make get return null and fail here, so every
					// owner needs one.
					counter.get(ownerId).increment();
				}
			} catch (CoreException e1) {
				throw new RuntimeException(e1);
			}
		}
	}

	private static boolean isCountable(Transcript transcript, EnrollmentState state) throws CoreException {
		CourseStatus status = transcript.getCompletionStatus();

		// The first three statuses count for any state. PENDING_APPROVAL and WAITLISTED count only
		// for visible records of ACTIVE_AND_PENDING_APPROVAL users, and a null or other state
		// returns false. For example, a hidden WAITLISTED record of such a user is rejected.
		if (CourseStatus.IN_PROCESS.equals(status) || CourseStatus.NOT_STARTED.equals(status) || CourseStatus.SELECT_SESSION_NEEDED.equals(status)) {
			return true;
		} else if (EnrollmentState.ACTIVE_AND_PENDING_APPROVAL.equals(state)) {
			if (!transcript.isVisible() ) {
				// records that are not visible are not counted
				return false;
			}
		} else {
			return false;
		}

		if (CourseStatus.PENDING_APPROVAL.equals(status) || CourseStatus.WAITLISTED.equals(status)) {
			return true;
		}
		return false;
	}
}
