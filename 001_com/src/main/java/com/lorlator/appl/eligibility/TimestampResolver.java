/*
 * Computes the effective timestamp of an enrollment by merging its own timestamp with those of
 * related records in the session context. For a child of a group, the group record's timestamp is
 * merged in through Clock.latest. For a home-page enrollment, the timestamps of the course items
 * under its term and section are merged in, each resolved recursively with the group step turned
 * off. Course items are fetched from the database once per term/section pair into the context's
 * item cache. A static guard array, set non-null when the class loads, switches loops and branches
 * here and in the other eligibility classes.
 */
package com.lorlator.appl.eligibility;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.progress.SessionContext;
import com.lorlator.appl.progress.eligibility.matching.Requirement;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.dao.appl.course.TableUtils;
import com.lorlator.dao.records.EnrollmentRecord;
import com.lorlator.hierarchy.Clock;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

public class TimestampResolver {

	/**
	 * Returned when a home-page item has no matching record, giving the earliest representable
	 * time.
	 */
	public static final Timestamp EPOCH = new Timestamp(0);

	protected Connection connection;
	private SessionContext context;

	public TimestampResolver(Connection connection, SessionContext context) {
		this.connection = connection;
		this.context = context;
	}

	public Timestamp resolveTimestamp(Enrollment2 enrollment) {
		return resolveTimestampOf(enrollment, false);
	}

	private Timestamp resolveTimestampOf(Enrollment2 enrollment, boolean recursive) {
		Timestamp timestamp = enrollment.getTimestamp();
		int[] guard = TimestampResolver.getGuard();

		String term = enrollment.getKey();
		boolean isHomePage = enrollment.getNavPage() == NavPage.homePage;
		String groupCode = enrollment.getGroupCode();
		boolean hasParent = !Validate.isBlank(groupCode) && !enrollment.getCode().equals(groupCode);
		// Enrollments that are neither home pages nor group children keep their own timestamp.
		if (!isHomePage && !hasParent) return timestamp;
		// The recursive flag stops course items from looking up their group again during a
		// home-page pass.
		if (hasParent & !recursive) {
			EnrollmentRecord record = findRecord(groupCode, term, context);
			if (record != null) {
				timestamp = Clock.latest(timestamp, record.getEnrollment().getTimestamp());
			}
		}
		if (isHomePage) {
			Collection<CourseItem> items = loadEnrollments(Pair.of(enrollment.getTerm(), enrollment.getSection()));
			for (CourseItem item : items) {
				EnrollmentRecord record = findMatchingRecord(enrollment.getCode(), item.getCourseCode(), item.getCourseKey(), term, context);
				if (record == null) {
					// A single unmatched item discards everything merged so far.
					return EPOCH;
				}
				if (CourseStatus.isEnrolled(record.getEnrollment().getStatus())) {
					// Enrolled items merge null instead of their own resolved timestamp. While the
					// guard is set, the loop then moves to the next item.
					timestamp = Clock.latest(timestamp, (Timestamp) null);
					if (guard != null) continue;
				}
				timestamp = Clock.latest(timestamp, resolveTimestampOf(record.getEnrollment(), true));
				// With a null guard, only the first item is merged.
				if (guard == null) break;
			}
		}
		return timestamp;
	}

	protected Collection<CourseItem> loadEnrollments(Pair<String, String> key) {
		int[] guard = TimestampResolver.getGuard();
		// On a cache miss, every fetched item is stored under its own term/section pair, which may
		// differ from the requested key.
		if(!context.getItemCache().containsKey(key)) {
			Collection<CourseItem> items = TableUtils.findItems(connection, key.first, key.second, true);
			for(CourseItem item : items) {
				context.getItemCache().put(Pair.of(item.getTerm(), item.getSection()), item);
				if(guard == null) break;
			}
		}
		return context.getItemCache().get(key);
	}

	protected EnrollmentRecord findRecord(String groupCode2, String term, final SessionContext context) {
		Predicate<EnrollmentRecord> predicate = matchesRecordKey(groupCode2);
		// Takes the first record in the term's list that matches the key, or null when none does.
		return FluentIterable.from(context.getRecords(term)).firstMatch(predicate).orNull();
	}

	/*
	 * Takes the first record found through the requirement, else the first
	 * record matching the course code and course key.
	 */
	protected EnrollmentRecord findMatchingRecord(String code, String code2, String courseKey, String term, SessionContext context) {
		int[] guard = TimestampResolver.getGuard();
		// A match found through the requirement wins over the code and key search below.
		List<EnrollmentRecord> records = new Requirement(context).findMatching(term, code2);
		if (records != null && !records.isEmpty()) {
			return records.iterator().next();
		}
		Predicate<EnrollmentRecord> predicate = recordMatcher(code, code2, courseKey);
		EnrollmentRecord record = FluentIterable.from(context.getRecords(term))
			.firstMatch(predicate).orNull();
		// Whenever a view context is active, the guard is replaced with a fresh non-null array.
		if (ViewContext.current() != null) {
			TimestampResolver.setGuard(new int[4]);
		}
		return record;
	}

	private Predicate<EnrollmentRecord> matchesRecordKey(String groupCode2) {
		return new KeyPredicate(this, groupCode2);
	}

	protected Predicate<EnrollmentRecord> recordMatcher(String code, String code2, String courseKey) {
		return new RecordPredicate(this, code, code2, courseKey);
	}

	protected SessionContext getContext() {
		return context;
	}

	/**
	 * Static, so it is shared by every instance and thread. The shown code tests only whether it
	 * is null, never its contents.
	 */
	private static int[] guard;

	public static void setGuard(int[] value) {
		guard = value;
	}

	public static int[] getGuard() {
		return guard;
	}

	static {
		setGuard(new int[3]);
	}
}
