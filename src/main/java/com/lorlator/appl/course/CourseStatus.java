/*
 * Enumerates the statuses of an enrollment or transcript entry, each stored as its ordinal, with a
 * style class, a bundle key and mappings onto two training history enumerations and a completion
 * status. Private EnumSets group the constants, built in static initialization in declaration
 * order, partly from each other. The static predicates, array and set getters and SQL list
 * builders all read those groups. The per-constant fields are computed while the constants are
 * constructed, before any group exists. fromCode and find differ only in how they report an
 * out-of-range code.
 */
package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.lorlator.core.ContextManager;
import com.lorlator.util.LabelValue;
import com.lorlator.util.MessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

/**
 * Status of a user's course enrollment or transcript entry. A status is stored by its code,
 * which is its ordinal.
 */
public enum CourseStatus {
	/**
	 * Declaration order is the stored code: NOT_STARTED 0, IN_PROCESS 1, FAILED 4, UNKNOWN 21,
	 * PASSED 22. Inserting or reordering a constant changes the meaning of every stored status.
	 * The argument is the style class, which several constants share.
	 */
	NOT_STARTED("notstarted"),
	IN_PROCESS("inprocess"),
	COMPLETED("completed"),
	COMPLETED_SELF_ASSERTED("completed"),
	FAILED("failed"),
	ATTENDED("completed"),
	NO_SHOW("failed"),
	SHARED("shared"),
	ADMINISTRATIVE_ENTRY("completed"),
	PENDING_APPROVAL("pending"),
	APPROVAL_DENIED("denied"),
	WAITLISTED("waitlisted"),
	SELECT_SESSION_NEEDED("pending"),
	PENDING_SESSION("pending"),
	DEACTIVATED("inactive"),
	CANCELLED("inactive"),
	WITHDRAWN("inactive"),
	WITHDRAW_VALID_REASON("inactive"),
	WITHDRAW_INVALID_REASON("inactive"),
	WAIVER_EXEMPT("completed"),
	RESOURCE("resource"),
	UNKNOWN("unknown"),
	PASSED("completed");

	/**
	 * Every bundle key starts with this; getStatusBundleKey appends the lowercased name.
	 */
	private static final String BUNDLE_PREFIX = "course.status.";

	private static int loopFlag;
	private static int altLoopFlag;
	private static int haltFlag;
	private static int proceedFlag;
	private static boolean primaryFlag;
	private static boolean secondaryFlag;
	private static String[] guard;
	private static boolean pendingVersionKept;
	private static boolean transcriptResetSkipped;
	private static boolean stopAfterFirst;

	/**
	 * COMPLETED_SET feeds isCompleted, getProgressPoints, getGradeScheme and the completed SQL
	 * lists, so changing it changes all of them at once.
	 */
	private static final Set<CourseStatus> COMPLETED_SET = EnumSet.of(COMPLETED, COMPLETED_SELF_ASSERTED, ATTENDED, ADMINISTRATIVE_ENTRY, WAIVER_EXEMPT, PASSED);
	private static final Set<CourseStatus> ACTIVE_SET = EnumSet.of(NOT_STARTED, IN_PROCESS);
	private static final Set<CourseStatus> PENDING_SET = EnumSet.of(PENDING_APPROVAL, WAITLISTED, SELECT_SESSION_NEEDED, PENDING_SESSION);
	private static final Set<CourseStatus> WITHDRAWN_SET = EnumSet.of(WITHDRAWN, WITHDRAW_VALID_REASON, WITHDRAW_INVALID_REASON);
	/**
	 * INACTIVE_SET repeats the three withdrawals of WITHDRAWN_SET and adds DEACTIVATED, CANCELLED
	 * and APPROVAL_DENIED.
	 */
	private static final Set<CourseStatus> INACTIVE_SET = EnumSet.of(DEACTIVATED, CANCELLED, WITHDRAWN, WITHDRAW_VALID_REASON, WITHDRAW_INVALID_REASON, APPROVAL_DENIED);
	private static final Set<CourseStatus> FAILED_SET = EnumSet.of(FAILED, NO_SHOW);
	/**
	 * Derived groups must follow the groups they join. A group declared further down would still
	 * be null here, and union would throw NullPointerException on it.
	 */
	private static final Set<CourseStatus> FINAL_SET = union(COMPLETED_SET, FAILED_SET);
	private static final Set<CourseStatus> ENROLLED_SET = union(ACTIVE_SET, EnumSet.of(SELECT_SESSION_NEEDED));
	private static final Set<CourseStatus> HIDDEN_SET = EnumSet.of(DEACTIVATED, CANCELLED, UNKNOWN);
	/**
	 * HIDDEN_SET plus the three withdrawals and APPROVAL_DENIED: seven statuses.
	 */
	private static final Set<CourseStatus> TAB_HIDDEN_SET = union(HIDDEN_SET, WITHDRAWN_SET, EnumSet.of(APPROVAL_DENIED));
	/**
	 * Read by isAttemptable and the launchable getters. ATTENDED, PASSED and the other completed
	 * statuses outside this list are not included.
	 */
	private static final Set<CourseStatus> LAUNCHABLE_SET = EnumSet.of(NOT_STARTED, IN_PROCESS, COMPLETED, COMPLETED_SELF_ASSERTED, RESOURCE);
	private static final Set<CourseStatus> PROVISIONAL_SET = EnumSet.of(SHARED, PENDING_SESSION, SELECT_SESSION_NEEDED);
	private static final Set<CourseStatus> WAIVABLE_SET = EnumSet.of(NOT_STARTED, IN_PROCESS, FAILED, NO_SHOW);
	private static final Set<CourseStatus> SUBSTITUTE_SET = EnumSet.of(COMPLETED, ADMINISTRATIVE_ENTRY, WAIVER_EXEMPT);
	private static final Set<CourseStatus> SPECIAL_SET = EnumSet.of(SHARED, RESOURCE, ADMINISTRATIVE_ENTRY);

	/** The statuses of an enrollment in progress. */
	public static final CourseStatus[] ACTIVE_STATUS = {NOT_STARTED, IN_PROCESS};

	/**
	 * Typed as java.util.function.Function, while TO_DISPLAY_LABEL below is a Guava Function; the
	 * two can't be passed for each other.
	 */
	public static final Function<CourseStatus, Integer> STATUS_TO_DBCODE = new Function<CourseStatus, Integer>() {
		@Override
		public Integer apply(final CourseStatus status) {
			return status.getCode();
		}
	};

	/**
	 * The label holds only the bundle key; the text is looked up when it is localized.
	 */
	public static final com.google.common.base.Function<CourseStatus, LabelValue> TO_DISPLAY_LABEL = new com.google.common.base.Function<CourseStatus, LabelValue>() {
		@Override
		public LabelValue apply(final CourseStatus status) {
			return status.getDisplayName();
		}
	};

	/**
	 * Not unique per constant, so a status can't be found back from it.
	 */
	private final String cssClass;

	/** A status text: its bundle key, looked up in the messages of the locale it is shown in. */
	private static final class StatusLabel implements LabelValue {
		private final String key;

		StatusLabel(final String key) {
			this.key = key;
		}

		@Override
		public String localize(final Locale locale) {
			// Builds a new MessageBundle on each call from ContextManager.current(), so the text
			// comes from the context active when localizing, not when the label was made.
			return new MessageBundle(locale, ContextManager.current()).getString(key);
		}
	}

	CourseStatus(final String cssClass) {
		this.cssClass = cssClass;
	}

	/** The status as the training history document of October 2005 reports it. */
	public final com.netdimensions._2005._10.traininghistory.OverallStatus xmlEnumerationValue = toXmlStatus(name());

	/** The status as the FSI training history document reports it: the same value as the 2005 document's. */
	public final com.netdimensions.fsi.traininghistory.OverallStatus fsiXmlEnumerationValue = com.netdimensions.fsi.traininghistory.OverallStatus
			.valueOf(xmlEnumerationValue.name());

	/** Whether the status counts as the course completed, started, or not yet attempted. */
	public final com.lorlator.tracking.data.model.CompletionStatus completionStatus = toCompletionStatus(xmlEnumerationValue);

	/**
	 * COMPLETED, INCOMPLETE and ENROLLED map to COMPLETED, INCOMPLETE and NOT_ATTEMPTED, and every
	 * other value maps to UNKNOWN. So FAILED, whose training history value is FINISHED_USING, gets
	 * an UNKNOWN completion status.
	 */
	private static com.lorlator.tracking.data.model.CompletionStatus toCompletionStatus(
			final com.netdimensions._2005._10.traininghistory.OverallStatus status) {
		switch (status) {
		case COMPLETED:
			return com.lorlator.tracking.data.model.CompletionStatus.COMPLETED;
		case INCOMPLETE:
			return com.lorlator.tracking.data.model.CompletionStatus.INCOMPLETE;
		case ENROLLED:
			return com.lorlator.tracking.data.model.CompletionStatus.NOT_ATTEMPTED;
		default:
			return com.lorlator.tracking.data.model.CompletionStatus.UNKNOWN;
		}
	}

	/**
	 * This runs inside each constant's field initializer, before the static groups exist, so it
	 * and toCompletionStatus must read no static field of this enum. It matches on the name
	 * string, so renaming a constant without editing a case sends it to the default; UNKNOWN has
	 * no case of its own. The second training history field is looked up by this value's name
	 * through valueOf, which throws, and stops the enum from loading, if that enumeration lacks
	 * the name.
	 */
	private static com.netdimensions._2005._10.traininghistory.OverallStatus toXmlStatus(final String status) {
		switch (status) {
		case "NOT_STARTED":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.ENROLLED;
		case "IN_PROCESS":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.INCOMPLETE;
		case "COMPLETED":
		case "COMPLETED_SELF_ASSERTED":
		case "ATTENDED":
		case "WAIVER_EXEMPT":
		case "PASSED":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.COMPLETED;
		case "FAILED":
		case "NO_SHOW":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.FINISHED_USING;
		case "SHARED":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.SHARED;
		case "ADMINISTRATIVE_ENTRY":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.ADMINISTRATIVE_ENTRY;
		case "PENDING_APPROVAL":
		case "SELECT_SESSION_NEEDED":
		case "PENDING_SESSION":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.PENDING_APPROVAL;
		case "WAITLISTED":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.WAITLISTED;
		case "APPROVAL_DENIED":
		case "DEACTIVATED":
		case "CANCELLED":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.CANCELLED;
		case "WITHDRAWN":
		case "WITHDRAW_VALID_REASON":
		case "WITHDRAW_INVALID_REASON":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.WITHDRAWN;
		case "RESOURCE":
			return com.netdimensions._2005._10.traininghistory.OverallStatus.RESOURCE;
		default:
			return com.netdimensions._2005._10.traininghistory.OverallStatus.UNKNOWN;
		}
	}

	@SafeVarargs
	private static Set<CourseStatus> union(final Set<CourseStatus>... sets) {
		// Returns a new mutable EnumSet, so later changes to a source set don't show in it;
		// iteration follows ordinal, not argument order.
		final Set<CourseStatus> all = EnumSet.noneOf(CourseStatus.class);
		for (Set<CourseStatus> s : sets) {
			all.addAll(s);
		}
		return all;
	}

	// ------------------------------------------------------------------ instance

	public int getCode() {
		// Code equals ordinal, e.g. WAITLISTED is 11; getId, intValue and b return the same, and
		// fromCode reverses it.
		return ordinal();
	}

	public int getId() {
		return ordinal();
	}

	public int intValue() {
		return ordinal();
	}

	public int b() {
		return ordinal();
	}

	public String getValue() {
		// The constant name, e.g. IN_PROCESS, not the numeric code.
		return name();
	}

	/**
	 * The statuses a user's transcript may have for a training result of this status to be
	 * recorded on it: the active ones and this one itself; none for an unknown status.
	 */
	public List<CourseStatus> getMatchingStatuses() {
		// A new list each call. COMPLETED gives [NOT_STARTED, IN_PROCESS, COMPLETED], while
		// IN_PROCESS gives [NOT_STARTED, IN_PROCESS], because the contains check keeps it from
		// appearing twice.
		final List<CourseStatus> matching = new ArrayList<CourseStatus>();
		if (this == UNKNOWN) {
			return matching;
		}
		matching.addAll(Arrays.asList(ACTIVE_STATUS));
		if (!matching.contains(this)) {
			matching.add(this);
		}
		return matching;
	}

	public String getCssClass() {
		return cssClass;
	}

	public String getStatusBundleKey() {
		// E.g. IN_PROCESS gives course.status.in_process; describe appends .description to this
		// key.
		return BUNDLE_PREFIX + name().toLowerCase();
	}

	public String getStatusKey() {
		return getStatusBundleKey();
	}

	/**
	 * The progress a status counts for, in percent: 100 when completed, 50 in process, else 0.
	 */
	public int getProgressPoints() {
		// PASSED gives 100, IN_PROCESS 50, and FAILED, PENDING_APPROVAL or RESOURCE 0.
		if (COMPLETED_SET.contains(this)) {
			return 100;
		}
		return this == IN_PROCESS ? 50 : 0;
	}

	public LabelValue getLabelKey() {
		return getLabel();
	}

	public LabelValue getLabel() {
		// A new StatusLabel each call; getLabelKey, getDisplayName, getDisplayText, getDescriptor
		// and getMessage all delegate here.
		return new StatusLabel(getStatusBundleKey());
	}

	public LabelValue getDisplayName() {
		return getLabel();
	}

	public LabelValue getDisplayText() {
		return getLabel();
	}

	public LabelValue getDescriptor() {
		return getLabel();
	}

	public LabelValue getMessage() {
		return getLabel();
	}

	public LabelValue describe() {
		return new StatusLabel(getStatusBundleKey() + ".description");
	}

	/**
	 * The status a transcript grade scheme keeps: completed ones stay, others count as not started.
	 */
	public CourseStatus getGradeScheme() {
		// Failed statuses are kept as well as completed ones: FAILED stays FAILED and NO_SHOW
		// stays NO_SHOW, while WAITLISTED or IN_PROCESS become NOT_STARTED.
		return COMPLETED_SET.contains(this) || FAILED_SET.contains(this) ? this : NOT_STARTED;
	}

	public boolean isAnyOf(final CourseStatus[] statuses) {
		return Arrays.asList(statuses).contains(this);
	}

	/**
	 * A status without a secondary code of its own: all but the shared and pending ones.
	 */
	public boolean ignoresSecondaryCode() {
		// False only for SHARED, PENDING_SESSION and SELECT_SESSION_NEEDED; PENDING_APPROVAL and
		// WAITLISTED return true.
		return !PROVISIONAL_SET.contains(this);
	}

	// ------------------------------------------------------------------ lookup

	/**
	 * The status with that code, or UNKNOWN.
	 */
	public static CourseStatus fromCode(final int code) {
		// The range check keeps values()[code] from throwing. With 23 constants, 22 gives PASSED,
		// while 23 or -1 give UNKNOWN, the same as its stored code 21. The aliases below delegate
		// here.
		return code >= 0 && code < values().length ? values()[code] : UNKNOWN;
	}

	public static CourseStatus fromValue(final int code) {
		return fromCode(code);
	}

	public static CourseStatus forCode(final int code) {
		return fromCode(code);
	}

	public static CourseStatus fromOrdinal(final int code) {
		return fromCode(code);
	}

	public static CourseStatus a(final int code) {
		return fromCode(code);
	}

	public static CourseStatus findByCode(final int code) {
		return fromCode(code);
	}

	/**
	 * The status with that code; absent for an unknown code.
	 */
	public static Optional<CourseStatus> find(final int code) {
		// Unlike fromCode, an out-of-range code gives absent. So find(21) is present UNKNOWN,
		// while find(23) is absent.
		return isValidCode(code) ? Optional.of(values()[code]) : Optional.<CourseStatus>absent();
	}

	public static Optional<CourseStatus> fromId(final int code) {
		return find(code);
	}

	public static boolean isValidCode(final int code) {
		// Valid codes run from 0 to values().length - 1, which is 22 here.
		return code >= 0 && code < values().length;
	}

	// ------------------------------------------------------------------ groups

	public static CourseStatus[] all() {
		// values() builds a new array each call, so callers of these getters can change it without
		// touching the enum.
		return values();
	}

	public static CourseStatus[] allStatuses() {
		return values();
	}

	public static CourseStatus[] getAll() {
		return values();
	}

	public static CourseStatus[] listAll() {
		return values();
	}

	public static Set<CourseStatus> getAllStatuses() {
		return EnumSet.allOf(CourseStatus.class);
	}

	/**
	 * All statuses sorted by name.
	 */
	public static CourseStatus[] sortedValues() {
		// Sorting in place leaves the declaration order that defines codes untouched, because
		// values() gave a copy. ADMINISTRATIVE_ENTRY comes first and WITHDRAW_VALID_REASON last.
		final CourseStatus[] sorted = values();
		Arrays.sort(sorted, (a, b) -> a.name().compareTo(b.name()));
		return sorted;
	}

	public static CourseStatus defaultStatus() {
		return NOT_STARTED;
	}

	public static CourseStatus[] activeStatuses() {
		// Cloned so the caller's array is independent of the public ACTIVE_STATUS array.
		return ACTIVE_STATUS.clone();
	}

	public static CourseStatus[] getActiveStatuses() {
		return ACTIVE_STATUS.clone();
	}

	public static CourseStatus[] getStartStatuses() {
		return ACTIVE_STATUS.clone();
	}

	public static Set<CourseStatus> getEndStatuses() {
		// An unmodifiable view: it can't be changed through it, and it reflects FINAL_SET itself.
		return Collections.unmodifiableSet(FINAL_SET);
	}

	public static CourseStatus[] completedValues() {
		// EnumSet.toArray lists in ordinal order: COMPLETED, COMPLETED_SELF_ASSERTED, ATTENDED,
		// ADMINISTRATIVE_ENTRY, WAIVER_EXEMPT, PASSED, with codes 2, 3, 5, 8, 19 and 22.
		return COMPLETED_SET.toArray(new CourseStatus[0]);
	}

	public static CourseStatus[] finalStatuses() {
		return FINAL_SET.toArray(new CourseStatus[0]);
	}

	public static CourseStatus[] filterStatuses() {
		// Active, completed, failed and pending statuses in ordinal order, 14 in all.
		return union(ACTIVE_SET, COMPLETED_SET, FAILED_SET, PENDING_SET).toArray(new CourseStatus[0]);
	}

	public static CourseStatus[] enrollingStatuses() {
		// NOT_STARTED, IN_PROCESS and SELECT_SESSION_NEEDED, codes 0, 1 and 12.
		return ENROLLED_SET.toArray(new CourseStatus[0]);
	}

	public static Set<CourseStatus> pendingStatuses() {
		return Collections.unmodifiableSet(PENDING_SET);
	}

	public static CourseStatus[] getPrimaryStatuses() {
		// Primary and secondary statuses are the active and pending groups, while the primary and
		// secondary types below are the completed and failed groups.
		return ACTIVE_STATUS.clone();
	}

	public static Set<CourseStatus> getSecondaryStatuses() {
		return Collections.unmodifiableSet(PENDING_SET);
	}

	public static CourseStatus[] getPrimaryTypes() {
		return COMPLETED_SET.toArray(new CourseStatus[0]);
	}

	public static CourseStatus[] getSecondaryTypes() {
		return FAILED_SET.toArray(new CourseStatus[0]);
	}

	public static Set<CourseStatus> getLaunchableStatuses() {
		return Collections.unmodifiableSet(LAUNCHABLE_SET);
	}

	public static Set<CourseStatus> launchableStatuses() {
		return Collections.unmodifiableSet(LAUNCHABLE_SET);
	}

	public static Set<CourseStatus> provisionalStatuses() {
		return Collections.unmodifiableSet(PROVISIONAL_SET);
	}

	public static Set<CourseStatus> visibleStatuses() {
		// Builds a fresh set each call: the 20 statuses other than DEACTIVATED, CANCELLED and
		// UNKNOWN.
		return Collections.unmodifiableSet(EnumSet.complementOf(EnumSet.copyOf(HIDDEN_SET)));
	}

	public static Set<CourseStatus> waivableStatuses() {
		return Collections.unmodifiableSet(WAIVABLE_SET);
	}

	public static Set<CourseStatus> getSubstitutes() {
		return Collections.unmodifiableSet(SUBSTITUTE_SET);
	}

	public static boolean canSubstitute(final CourseStatus status) {
		// True only for COMPLETED, ADMINISTRATIVE_ENTRY and WAIVER_EXEMPT. PASSED, ATTENDED and
		// null return false.
		return SUBSTITUTE_SET.contains(status);
	}

	// ------------------------------------------------------------------ arrays

	public static CourseStatus[] concat(final CourseStatus[][] groups) {
		// Keeps order and duplicates: {IN_PROCESS, NOT_STARTED} and {NOT_STARTED, FAILED} give
		// four entries, where combine gives IN_PROCESS, NOT_STARTED, FAILED.
		final List<CourseStatus> all = new ArrayList<CourseStatus>();
		for (CourseStatus[] group : groups) {
			all.addAll(Arrays.asList(group));
		}
		return all.toArray(new CourseStatus[0]);
	}

	public static CourseStatus[] combine(final CourseStatus[]... groups) {
		// Drops repeats but keeps first-seen order, unlike union, which orders by ordinal.
		final Set<CourseStatus> all = new LinkedHashSet<CourseStatus>();
		for (CourseStatus[] group : groups) {
			all.addAll(Arrays.asList(group));
		}
		return all.toArray(new CourseStatus[0]);
	}

	/**
	 * The statuses of the first array that are not in the second.
	 */
	public static CourseStatus[] exclude(final CourseStatus[] statuses, final CourseStatus[] excluded) {
		final List<CourseStatus> left = new ArrayList<CourseStatus>(Arrays.asList(statuses));
		// removeAll drops every occurrence of each excluded status; the rest keep their order.
		left.removeAll(Arrays.asList(excluded));
		return left.toArray(new CourseStatus[0]);
	}

	public static CourseStatus[] except(final CourseStatus[] statuses, final CourseStatus[] excluded) {
		return exclude(statuses, excluded);
	}

	public static boolean matchesAny(final CourseStatus[] statuses, final CourseStatus status) {
		// A null status is never matched, even when the array holds null.
		return status != null && Arrays.asList(statuses).contains(status);
	}

	// ------------------------------------------------------------------ SQL lists

	/**
	 * The codes of the statuses as an SQL list, e.g. "(0,1)".
	 */
	public static String toSqlList(final CourseStatus[] statuses) {
		// The codes are bare integers from joinCodes, so the text can follow IN directly in a
		// query.
		return "(" + joinCodes(statuses) + ")";
	}

	public static String toInList(final CourseStatus[] statuses) {
		return toSqlList(statuses);
	}

	public static String sqlListOf(final Collection<CourseStatus> statuses) {
		// The collection's iteration order decides the order of the codes.
		return toSqlList(statuses.toArray(new CourseStatus[0]));
	}

	public static String codesToSqlList(final Collection<CourseStatus> statuses) {
		return sqlListOf(statuses);
	}

	public static String toFilter(final CourseStatus... statuses) {
		return toSqlList(statuses);
	}

	public static String codesOf(final CourseStatus... statuses) {
		return joinCodes(statuses);
	}

	public static String join(final CourseStatus... statuses) {
		return joinCodes(statuses);
	}

	/**
	 * The codes of the statuses separated by commas.
	 */
	public static String joinCodes(final CourseStatus[] statuses) {
		final StringBuilder sb = new StringBuilder();
		for (CourseStatus s : statuses) {
			// A separator is added only once the buffer holds something, which works because each
			// code writes at least one digit; {FAILED, NO_SHOW} gives 4,6.
			sb.append(sb.length() > 0 ? "," : "").append(s.getCode());
		}
		return sb.toString();
	}

	/**
	 * The codes of the statuses named in the set, separated by commas; unknown names are left out.
	 */
	public static String joinNames(final Set<String> names) {
		final List<CourseStatus> statuses = new ArrayList<CourseStatus>();
		for (String name : names) {
			// Each name is compared with every constant ignoring case, so failed and FAILED in one
			// set add code 4 twice; order follows the set's iteration.
			for (CourseStatus s : values()) {
				if (s.name().equalsIgnoreCase(name)) {
					statuses.add(s);
				}
			}
		}
		return joinCodes(statuses.toArray(new CourseStatus[0]));
	}

	/**
	 * The given status ids (codes as text) as an SQL list; ids that are no status code are left out.
	 */
	public static String idsToInList(final Collection<String> ids) {
		final List<CourseStatus> statuses = new ArrayList<CourseStatus>();
		for (Iterator<String> it = ids.iterator(); it.hasNext();) {
			final String id = it.next();
			try {
				// Ids are trimmed before parsing, so [" 2", "x", "40"] gives (2): x throws
				// NumberFormatException and 40 is out of range, and both are skipped.
				final int code = Integer.parseInt(id.trim());
				if (isValidCode(code)) {
					statuses.add(values()[code]);
				}
			} catch (NumberFormatException e) {
				// not a status code
			}
		}
		return toSqlList(statuses.toArray(new CourseStatus[0]));
	}

	public static String idList() {
		return toSqlList(values());
	}

	public static String completedCodes() {
		// Gives (2,3,5,8,19,22), the completed group in ordinal order.
		return toSqlList(completedValues());
	}

	public static String completedStatuses() {
		return toSqlList(completedValues());
	}

	public static String activeCode() {
		return toSqlList(ACTIVE_STATUS);
	}

	/**
	 * Condition on a status column: the status is one of the active or completed ones.
	 */
	public static String sqlFilter() {
		// The leading space lets this follow other SQL directly, giving " status IN
		// (0,1,2,3,5,8,19,22)"; the column must be named status.
		return " status IN " + toSqlList(union(ACTIVE_SET, COMPLETED_SET).toArray(new CourseStatus[0]));
	}

	public static String getSqlFilter() {
		return sqlFilter();
	}

	public static String getSqlCondition() {
		return sqlFilter();
	}

	public static String toSqlFragment() {
		return sqlFilter();
	}

	public static String statusCondition() {
		return sqlFilter();
	}

	// ------------------------------------------------------------------ rules

	public static boolean isCompleted(final CourseStatus status) {
		// EnumSet.contains returns false for null, so this and the other set-based checks below
		// return false for a null status rather than throw.
		return COMPLETED_SET.contains(status);
	}

	public static boolean isComplete(final CourseStatus status) {
		return isCompleted(status);
	}

	public static boolean isCompletable(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean isCompletedSigned(final CourseStatus status) {
		return status == COMPLETED_SELF_ASSERTED;
	}

	public static boolean isAdministrativeType(final CourseStatus status) {
		return status == ADMINISTRATIVE_ENTRY;
	}

	public static boolean isPassed(final CourseStatus status) {
		return isCompleted(status);
	}

	public static boolean isPassing(final CourseStatus status) {
		return isCompleted(status);
	}

	public static boolean isSuccessful(final CourseStatus status) {
		return isCompleted(status);
	}

	public static boolean isCredited(final CourseStatus status) {
		return isCompleted(status);
	}

	public static boolean isCertified(final CourseStatus status) {
		return isCompleted(status);
	}

	public static boolean isCounted(final CourseStatus status) {
		return isCompleted(status);
	}

	public static boolean isCountable(final CourseStatus status) {
		// SHARED counts here as well as the completed group.
		return isCompleted(status) || status == SHARED;
	}

	public static boolean isWaived(final CourseStatus status) {
		return status == WAIVER_EXEMPT;
	}

	public static boolean isExempt(final CourseStatus status) {
		return status == WAIVER_EXEMPT;
	}

	public static boolean isExempted(final CourseStatus status) {
		return status == WAIVER_EXEMPT;
	}

	public static boolean isFailed(final CourseStatus status) {
		return FAILED_SET.contains(status);
	}

	public static boolean isFinal(final CourseStatus status) {
		return FINAL_SET.contains(status);
	}

	public static boolean isFinished(final CourseStatus status) {
		return FINAL_SET.contains(status);
	}

	public static boolean isFinished(final int code) {
		return isFinished(fromCode(code));
	}

	public static boolean isTerminal(final CourseStatus status) {
		// Completed, failed and inactive statuses, the inactive ones including the withdrawals and
		// APPROVAL_DENIED; hasStatusDate uses the same rule.
		return FINAL_SET.contains(status) || INACTIVE_SET.contains(status);
	}

	public static boolean isRecertifiable(final CourseStatus status) {
		return isCompleted(status) || isFailed(status);
	}

	public static boolean isGradable(final CourseStatus status) {
		return FINAL_SET.contains(status);
	}

	public static boolean isGraded(final CourseStatus status) {
		return FINAL_SET.contains(status);
	}

	public static boolean isActive(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean isActiveStatus(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean isLive(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean isOpen(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean isOpenStatus(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean isCurrent(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean isAttemptable(final CourseStatus status) {
		return LAUNCHABLE_SET.contains(status);
	}

	public static boolean isEditable(final CourseStatus status) {
		// Active or pending; withdrawn, completed and inactive statuses return false.
		return ACTIVE_SET.contains(status) || PENDING_SET.contains(status);
	}

	public static boolean isInProgress(final CourseStatus status) {
		return status == IN_PROCESS;
	}

	public static boolean isStarted(final CourseStatus status) {
		// In process or any final status, so FAILED counts as started but NOT_STARTED and pending
		// statuses do not.
		return status == IN_PROCESS || FINAL_SET.contains(status);
	}

	public static boolean isInitial(final CourseStatus status) {
		return status == NOT_STARTED;
	}

	public static boolean isIncomplete(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean isEnrolled(final CourseStatus status) {
		return ENROLLED_SET.contains(status);
	}

	public static boolean isEnrollment(final CourseStatus status) {
		// SELECT_SESSION_NEEDED is in both groups.
		return ENROLLED_SET.contains(status) || PENDING_SET.contains(status);
	}

	public static boolean isRegistered(final CourseStatus status) {
		return ACTIVE_SET.contains(status) || isCompleted(status);
	}

	public static boolean isAccepted(final CourseStatus status) {
		return ENROLLED_SET.contains(status) || isCompleted(status);
	}

	public static boolean isEnrollable(final CourseStatus status) {
		// Null counts as enrollable, as does any inactive or failed status; active, completed and
		// pending statuses return false.
		return status == null || INACTIVE_SET.contains(status) || isFailed(status);
	}

	public static boolean isEligible(final CourseStatus status) {
		return isEnrollable(status);
	}

	public static boolean isEligibleStatus(final CourseStatus status) {
		// Unlike isEligible, this checks the completed group, not enrollability.
		return isCompleted(status);
	}

	public static boolean isPending(final CourseStatus status) {
		return PENDING_SET.contains(status);
	}

	public static boolean isPendingApproval(final CourseStatus status) {
		return status == PENDING_APPROVAL;
	}

	public static boolean isPendingReview(final CourseStatus status) {
		return status == SELECT_SESSION_NEEDED || status == PENDING_SESSION;
	}

	public static boolean isPlaceholder(final CourseStatus status) {
		return status == SHARED;
	}

	public static boolean isInactive(final CourseStatus status) {
		return INACTIVE_SET.contains(status);
	}

	public static boolean isWithdrawn(final CourseStatus status) {
		return WITHDRAWN_SET.contains(status);
	}

	public static boolean isClosed(final CourseStatus status) {
		return status == DEACTIVATED || status == CANCELLED;
	}

	public static boolean isPrivate(final CourseStatus status) {
		return status == APPROVAL_DENIED;
	}

	public static boolean isError(final CourseStatus status) {
		return status == UNKNOWN;
	}

	public static boolean isOutcomeError(final CourseStatus status) {
		return status == NO_SHOW;
	}

	public static boolean isKnown(final CourseStatus status) {
		return status != null && status != UNKNOWN;
	}

	public static boolean isValid(final CourseStatus status) {
		return isKnown(status);
	}

	public static boolean isEnabled(final CourseStatus status) {
		// Since the set holds no null, a null status is reported enabled; isAvailable does the
		// same.
		return !INACTIVE_SET.contains(status);
	}

	public static boolean isAvailable(final CourseStatus status) {
		return !INACTIVE_SET.contains(status);
	}

	public static boolean isHidden(final CourseStatus status) {
		return HIDDEN_SET.contains(status);
	}

	public static boolean isHiddenFrom(final CourseStatus status) {
		return HIDDEN_SET.contains(status);
	}

	public static boolean isExcluded(final CourseStatus status) {
		return HIDDEN_SET.contains(status);
	}

	/**
	 * Hides seven statuses: DEACTIVATED, CANCELLED, UNKNOWN, the three withdrawals and
	 * APPROVAL_DENIED.
	 */
	public static boolean isHiddenInTab(final CourseStatus status) {
		return TAB_HIDDEN_SET.contains(status);
	}

	public static boolean isHiddenInTabs(final CourseStatus status) {
		return TAB_HIDDEN_SET.contains(status);
	}

	public static boolean isExcludedInTabs(final CourseStatus status) {
		return TAB_HIDDEN_SET.contains(status);
	}

	public static boolean isTabbed(final CourseStatus status) {
		return !TAB_HIDDEN_SET.contains(status);
	}

	public static boolean isAlwaysShown(final CourseStatus status) {
		return ACTIVE_SET.contains(status) || isCompleted(status);
	}

	public static boolean isIncluded(final CourseStatus status) {
		// Leaves out hidden and withdrawn statuses but keeps APPROVAL_DENIED, which isHiddenInTab
		// drops.
		return !HIDDEN_SET.contains(status) && !WITHDRAWN_SET.contains(status);
	}

	public static boolean isSpecial(final CourseStatus status) {
		return SPECIAL_SET.contains(status);
	}

	public static boolean isRegular(final CourseStatus status) {
		// Null is neither special nor regular: both checks return false for it.
		return status != null && !SPECIAL_SET.contains(status);
	}

	public static boolean isIndependent(final CourseStatus status) {
		return status == RESOURCE;
	}

	public static boolean isOptional(final CourseStatus status) {
		return status == RESOURCE;
	}

	public static boolean isRequired(final CourseStatus status) {
		// isRequired and isOptional are both false for null.
		return status != null && status != RESOURCE;
	}

	public static boolean isPreferred(final CourseStatus status) {
		return isCompleted(status);
	}

	public static boolean isFlagged(final CourseStatus status) {
		return status == FAILED || status == APPROVAL_DENIED;
	}

	public static boolean isBulkStatus(final CourseStatus status) {
		return status == ADMINISTRATIVE_ENTRY || status == SHARED;
	}

	public static boolean isBlocked(final CourseStatus status) {
		return status == APPROVAL_DENIED;
	}

	public static boolean isExpired(final CourseStatus status) {
		return status == DEACTIVATED;
	}

	public static boolean isDeadlineStatus(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean isDeadlineApplicable(final CourseStatus status) {
		// Pending statuses count here too, though isDeadlineDisplayable reports only the active
		// ones.
		return ACTIVE_SET.contains(status) || PENDING_SET.contains(status);
	}

	public static boolean isDeadlineDisplayable(final CourseStatus status) {
		return ACTIVE_SET.contains(status);
	}

	public static boolean hasStatusDate(final CourseStatus status) {
		return FINAL_SET.contains(status) || INACTIVE_SET.contains(status);
	}

	public static boolean requiresBatchSync(final CourseStatus status) {
		return status == SHARED || status == ADMINISTRATIVE_ENTRY;
	}

	// ------------------------------------------------------------------ flags

	public static int getLoopFlag() {
		return loopFlag;
	}

	public static int getAltLoopFlag() {
		return altLoopFlag;
	}

	public static int haltFlag() {
		return haltFlag;
	}

	public static int proceedFlag() {
		return proceedFlag;
	}

	public static boolean primaryFlag() {
		return primaryFlag;
	}

	public static boolean secondaryFlag() {
		return secondaryFlag;
	}

	public static String[] guard() {
		return guard;
	}

	public static boolean isPendingVersionKept() {
		return pendingVersionKept;
	}

	public static boolean isTranscriptResetSkipped() {
		return transcriptResetSkipped;
	}

	public static boolean stopAfterFirst() {
		return stopAfterFirst;
	}

	public static boolean processAllUsers() {
		// Always the opposite of stopAfterFirst.
		return !stopAfterFirst;
	}
}
