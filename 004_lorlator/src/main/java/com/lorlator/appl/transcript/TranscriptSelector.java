/*
 * Picks the transcript row to display for one course attempt. load sets the term, subject and
 * active flag, collects the ids and titles of that term's records that pass the record filter, and
 * chooses the current record. selectEntry then runs a RecordFinder plus one CatalogRecordFinder
 * per accepted catalog course; these fill the primary, secondary and fallback lists, and pickBest
 * chooses among them. The chainable setters should run before load, because load and the finders
 * read the record table, config and session. Subclasses change the outcome by overriding pickBest,
 * the status hooks and copyForCourse, which clones this state for per-item searches.
 */
package com.lorlator.appl.transcript;

import com.bamboo.util.Validate;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.EnrollmentPolicy;
import com.lorlator.appl.SessionTypes;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.CourseAttempt;
import com.lorlator.appl.enrollment2.CourseSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Selects the most relevant transcript entry for a given term and subject.
 */
public class TranscriptSelector {

	protected ContextManager session;
	/**
	 * recordsForTerm reads a column of this table by term, and matchesCourseEntries looks up the
	 * cell for the current record's id and code.
	 */
	private Table<String, String, TranscriptRecord> recordTable;
	TranscriptEntry3 config;
	protected TranscriptRecord currentRecord;
	protected String term;
	protected String subject;
	protected boolean isActive;
	/**
	 * Read directly by RecordFinder.findRecords to allow an extra latest inactive row.
	 */
	boolean allowMultiple;
	protected int maxResults = 0;
	private boolean requireApproved;
	private boolean useFallback;
	private boolean restrictToSelected;
	/**
	 * Also read directly by RecordFinder.findRecords; when set, that method's multi-result branch
	 * is skipped.
	 */
	boolean includeTransfer;
	private Collection<OrderDetail> catalogCourses = Lists.newArrayList();
	/**
	 * Filled by the finders' loadAll and read by pickBest. Because the lists are final,
	 * clearEntries empties them in place, and each copy starts with its own empty lists.
	 */
	final List<DisplayRow> primaryEntries = Lists.newArrayList();
	final List<DisplayRow> secondaryEntries = Lists.newArrayList();
	final List<DisplayRow> fallbackEntries = Lists.newArrayList();
	private boolean preferFallback;
	protected boolean strictMatch;
	/**
	 * Ids and titles of the term's filtered records. It is rebuilt in load and consulted by
	 * isInSelection only when restrictToSelected is set.
	 */
	private final Set<String> selectedCourses = Sets.newHashSet();
	/**
	 * When set, replaces the latest-ended record chosen by load.
	 */
	private TranscriptRecord overrideRecord;

	public TranscriptSelector setRecordTable(Table<String, String, TranscriptRecord> records) {
		recordTable = records;
		return this;
	}

	public TranscriptSelector setSession(ContextManager context) {
		session = context;
		return this;
	}

	public TranscriptSelector setAllowMultiple(boolean ok) {
		allowMultiple = ok;
		return this;
	}

	public TranscriptSelector setMaxResults(int max) {
		maxResults = max;
		return this;
	}

	public TranscriptSelector setRequireApproved(boolean required) {
		requireApproved = required;
		return this;
	}

	public TranscriptSelector setConfig(TranscriptEntry3 cfg) {
		config = cfg;
		return this;
	}

	public TranscriptSelector setCatalogCourses(Collection<OrderDetail> courses) {
		catalogCourses = courses;
		return this;
	}

	public TranscriptSelector setUseFallback(boolean ok) {
		useFallback = ok;
		return this;
	}

	public TranscriptSelector setRestrictToSelected(boolean restrict) {
		restrictToSelected = restrict;
		return this;
	}

	public TranscriptSelector setOverrideRecord(TranscriptRecord current) {
		overrideRecord = current;
		return this;
	}

	public TranscriptSelector setIncludeTransfer(boolean include) {
		includeTransfer = include;
		return this;
	}

	/**
	 * Must run before selectEntry because it sets the current record. If the current record ends
	 * up null, selectEntry and putSelected produce nothing.
	 */
	public void load(CourseAttempt course) {
		this.term = course.getTerm();
		this.subject = course.getSubject();
		this.isActive = course.isActive();
		List<TranscriptRecord> records = FluentIterable.from(recordsForTerm(this.term)).filter(recordFilter()).toList();
		int loopFlag = TranscriptEntry3.loopFlag();
		selectedCourses.clear();
		for (TranscriptRecord record : records) {
			selectedCourses.add(record.getId());
			if (record.getTitle() != null) {
				selectedCourses.add(record.getTitle());
			}
			// When the flag is 0, only the first filtered record is added to the selection set.
			if (loopFlag == 0) {
				break;
			}
		}
		this.currentRecord = TranscriptRecord.findLatestEnded(records);
		if (overrideRecord != null) {
			this.currentRecord = overrideRecord;
		}
		// Dropping earlier entries lets one selector be reused across attempts, as
		// passesReenrollCheck does.
		clearEntries();
	}

	protected void clearEntries() {
		primaryEntries.clear();
		secondaryEntries.clear();
		fallbackEntries.clear();
	}

	public DisplayRow selectEntry() {
		// When breakFlag is nonzero, only the base finder runs, because it is always first in
		// buildFinders.
		int breakFlag = TranscriptEntry3.breakFlag();
		if (currentRecord != null) {
			for (RecordFinder finder : buildFinders()) {
				finder.loadAll();
				if (breakFlag != 0) {
					break;
				}
			}
			return pickBest();
		}
		return null;
	}

	/**
	 * Stores nothing when there is no current record. Otherwise the pick is passed to put under
	 * the record's id even when it is null.
	 */
	public void putSelected(EntryMap outputs) {
		if (currentRecord != null) {
			outputs.put(currentRecord.getId(), selectEntry());
		}
	}

	/**
	 * A complete primary row wins outright. Example: one incomplete primary row, no secondary rows
	 * and two fallback rows gives the first fallback row with preferFallback set, or null without
	 * it.
	 */
	protected DisplayRow pickBest() {
		Ordering<DisplayRow> ordering = DisplayRow.orderingBy(config.getAsOf());
		if (!primaryEntries.isEmpty()) {
			DisplayRow result = ordering.min(primaryEntries);
			if (result.isComplete()) {
				return result;
			}
		}
		if (preferFallback && secondaryEntries.isEmpty() && !fallbackEntries.isEmpty()) {
			return fallbackEntries.get(0);
		}
		if (secondaryEntries.isEmpty()) {
			return null;
		}
		if (preferFallback) {
			if (secondaryEntries.size() == 1) {
				// With preferFallback set, a lone secondary row is returned as is. With more than
				// one, rows whose first detail has a substitute status are dropped unless forced,
				// and the minimum of the rest is taken.
				return secondaryEntries.get(0);
			}
			NonPriorityPredicate filter = new NonPriorityPredicate(this);
			// Ordering.min throws on an empty iterable, so no row is returned if every secondary
			// row is filtered out.
			ImmutableList<DisplayRow> candidates = FluentIterable.from(secondaryEntries).filter(filter).toList();
			return candidates.isEmpty() ? null : ordering.min(candidates);
		}
		// Ordering.min needs a non-empty input, which the emptiness check above guarantees.
		return ordering.min(secondaryEntries);
	}

	private List<RecordFinder> buildFinders() {
		List<RecordFinder> result = Lists.newArrayList();
		int loopFlag = TranscriptEntry3.loopFlag();
		result.add(new RecordFinder(this));
		// A null or empty catalog collection limits the search to the base finder.
		if (CollectionUtils.isEmpty(catalogCourses)) {
			return result;
		}
		// When loopFlag is 0, at most one catalog finder is built.
		for (OrderDetail order : FluentIterable.from(catalogCourses).filter(catalogFilter())) {
			result.add(new CatalogRecordFinder(this, order));
			if (loopFlag == 0) {
				break;
			}
		}
		return result;
	}

	<T> void addIfNotNull(List<T> list, T value) {
		if (value != null) {
			list.add(value);
		}
	}

	<T> void addAllNonEmpty(List<T> list, List<T> values) {
		if (values != null && !values.isEmpty()) {
			list.addAll(values);
		}
	}

	/**
	 * Returns null unless matchesCourseEntries accepts the rows. The merged row takes its identity
	 * from the current record, which must be non-null, and its label from the order.
	 */
	DisplayRow buildCourseEntry(OrderDetail order, List<DisplayRow> entries) {
		int breakFlag = TranscriptEntry3.breakFlag();
		if (!matchesCourseEntries(order, entries)) {
			return null;
		}
		DisplayRow combined = new DisplayRow(currentRecord.getCode(), currentRecord.getCourseCategory(),
				currentRecord.getId(), currentRecord.getTitle(), isActive, order.getLabel());
		for (DisplayRow row : entries) {
			// Only each row's first detail is merged, and with breakFlag set only the first row's
			// detail is merged.
			combined.addDetail(row.getDetails().get(0), config.getAsOf());
			if (breakFlag != 0) {
				break;
			}
		}
		return combined;
	}

	/**
	 * With a known config status, the rows match only when their combined candidates equal the
	 * non-empty tag set of the current record's table cell. Example: tags {A,B} with candidates
	 * {A,B} match, candidates {A} do not, and no tags never match.
	 */
	private boolean matchesCourseEntries(OrderDetail order, List<DisplayRow> entries) {
		int loopFlag = TranscriptEntry3.loopFlag();
		if (CourseStatus.isKnown(config.getStatus())) {
			String course = currentRecord.getId();
			String status = currentRecord.getCode();
			Set<String> expected = Sets.newHashSet();
			if (recordTable.contains(course, status)) {
				TranscriptRecord matched = recordTable.get(course, status);
				if (!matched.getTags().isEmpty()) {
					expected.addAll(matched.getTags());
				}
			}
			Set<String> actual = entries.stream().flatMap(TranscriptSelector::streamCourses)
					.collect(Collectors.toSet());
			return !expected.isEmpty() && expected.equals(actual);
		}
		// Otherwise the order's item count must equal the row count exactly; for example, 3 items
		// with 2 rows fall through to the fallback test.
		if (order.countItems() == entries.size()) {
			return true;
		}
		// In fallback mode, one row whose first detail passes matchesStatus is enough. With
		// loopFlag 0, only the first row is checked.
		if (isUsingFallbackOnly()) {
			for (DisplayRow row : entries) {
				CourseStatus status = row.getDetails().get(0).getCourseStatus();
				if (matchesStatus(status)) {
					return true;
				}
				if (loopFlag == 0) {
					break;
				}
			}
		}
		return false;
	}

	protected boolean isUsingFallbackOnly() {
		return useFallback;
	}

	/**
	 * Subclasses redefine which statuses satisfy fallback matching; this hook also feeds
	 * isEnrollable.
	 */
	protected boolean matchesStatus(CourseStatus status) {
		return CourseStatus.isOptional(status);
	}

	/**
	 * Mixes two records: the code, category, id, title and active flag come from the current
	 * record, while the detail and level come from the found record. Null in gives null out, which
	 * addIfNotNull relies on.
	 */
	DisplayRow toEntry(TranscriptRecord record) {
		if (record == null) {
			return null;
		}
		return new DisplayRow(currentRecord.getCode(), record.getLevel(), currentRecord.getCourseCategory(),
				currentRecord.getId(), currentRecord.getTitle(), isActive,
				new EntryDetail(record.getId(), record.getCode(), record.getEffectiveDate(),
						record.getCourseCategory(), record.getLevel(), record.getSequence(),
						record.getAlternateSequence(), record.getLabel()));
	}

	protected Predicate<OrderDetail> catalogFilter() {
		return new CatalogPredicate(this);
	}

	private Predicate<TranscriptRecord> recordFilter() {
		return new RecordPredicate(this);
	}

	Predicate<TranscriptRecord> activeInTermFilter(Timestamp reference, String code, String alt) {
		return new ActiveTermPredicate(this, reference, code, alt);
	}

	Predicate<TranscriptRecord> inactiveInTermFilter(Timestamp reference, String code, String alt) {
		return new InactiveTermPredicate(this, code, alt, reference);
	}

	Predicate<TranscriptRecord> courseFilter(String code, String alt) {
		return new CoursePredicate(this, code, alt);
	}

	boolean isEligibleRecord(TranscriptRecord record, Timestamp reference) {
		// Requires one of three modes, an end date not before the reference, a begin date that
		// EKPDate does not treat as null, and selectability. A null end date throws at the before
		// call.
		if (!SessionTypes.Mode.systemMode.equals(record.getStatus())
				&& !SessionTypes.Mode.superUserMode.equals(record.getStatus())
				&& !SessionTypes.Mode.anonymousMode.equals(record.getStatus())) {
			return false;
		}
		if (record.getEndDate().before(reference)) {
			return false;
		}
		if (EKPDate.isNull(record.getBeginDate())) {
			return false;
		}
		return isSelectable(record);
	}

	/**
	 * A non-positive difference turns the window off. Example: with difference 30, the record
	 * passes when EKPDate.dayDiff gives 29 and fails when it gives 30.
	 */
	boolean withinDays(TranscriptRecord record, int difference) {
		if (difference <= 0) {
			return true;
		}
		if (record == null || record.getBeginDate() == null) {
			return false;
		}
		return EKPDate.dayDiff(record.getBeginDate(), session.currentDate()) < difference;
	}

	private boolean isSelectable(TranscriptRecord record) {
		// A record that passes the record filter and has a blank title is selectable. Any other
		// record is selectable only when the current record's non-blank title equals its id.
		if (!recordFilter().apply(record) || !Validate.isBlank(record.getTitle())) {
			return !Validate.isBlank(currentRecord.getTitle()) && currentRecord.getTitle().equals(record.getId());
		}
		return true;
	}

	boolean isInSelection(TranscriptRecord record) {
		if (restrictToSelected) {
			return selectedCourses.contains(record.getId());
		}
		return true;
	}

	boolean matchesCourse(TranscriptRecord record, String code, String alt) {
		// The code must match, and then, by operator precedence, any one of these is enough: no
		// section given, a status visible to all other than guest, strict mode with a guest
		// status, or an equal section. Example: section "01" and a guest record pass only under
		// strictMatch or when the record's section is "01".
		return code.equals(record.getCode())
				&& (alt == null || record.getStatus().isVisibleToAll() && !SessionTypes.Mode.guestMode.equals(record.getStatus())
				|| strictMatch && SessionTypes.Mode.guestMode.equals(record.getStatus())
				|| alt.equals(record.getSection()));
	}

	boolean startsBefore(TranscriptRecord record, Timestamp reference) {
		return record.getEffectiveDate().before(reference);
	}

	/**
	 * Equal timestamps count as on-or-after, so the two checks never both hold.
	 */
	boolean startsOnOrAfter(TranscriptRecord record, Timestamp reference) {
		return !record.getEffectiveDate().before(reference);
	}

	protected boolean passesReenrollCheck() {
		int loopFlag = TranscriptEntry3.loopFlag();
		// The check applies only when the system flag is on and the current record is in guest
		// mode; in every other case it passes.
		if (session.getSystem().getFlags().isEnabled() && currentRecord != null
				&& SessionTypes.Mode.guestMode.equals(currentRecord.getStatus())) {
			CourseSettings settings = currentRecord.getEquivalency();
			TranscriptSelector nested = new TranscriptSelector()
					.setRecordTable(recordTable)
					.setSession(session)
					.setConfig(config)
					.setAllowMultiple(settings.isWaitlisted())
					.setMaxResults(settings.getCapacity())
					.setRequireApproved(settings.isOnline())
					.setUseFallback(settings.getPolicy() != EnrollmentPolicy.ALLOW_REENROLL)
					.setIncludeTransfer(settings.isHidden())
					.setCatalogCourses(catalogCourses)
					.setOverrideRecord(currentRecord.getEntry());
			// Each attempt must give a complete entry, and any null or incomplete entry fails at
			// once. With loopFlag 0, only the first attempt is tried.
			for (CourseAttempt attempt : settings.getEntries().values()) {
				nested.load(attempt);
				DisplayRow entry = nested.selectEntry();
				if (entry == null || !entry.isComplete()) {
					return false;
				}
				if (loopFlag == 0) {
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Searches the column for the item's code and returns the first record that passes both
	 * filters, or null if none does.
	 */
	protected TranscriptRecord findRecordByKey(ChargeItem item) {
		Map<String, TranscriptRecord> records = recordTable.column(item.getCode());
		if (!records.isEmpty()) {
			ImmutableList<TranscriptRecord> found = FluentIterable.from(records.values())
					.filter(TranscriptRecord.hasCodeAndSection(item.getCode(), item.getCode()))
					.filter(TranscriptRecord.isAliasOf(config.getPrimaryCourse()))
					.toList();
			if (!found.isEmpty()) {
				return found.get(0);
			}
		}
		return null;
	}

	protected boolean isAcceptedStatus(TranscriptRecord record) {
		return CourseStatus.isAccepted(record.getCourseCategory());
	}

	protected boolean isIncluded(TranscriptRecord record) {
		// Fallback mode widens the status test with matchesStatus, and preferFallback also admits
		// substitute statuses.
		boolean allowed = isUsingFallbackOnly() ? isEnrollable(record) : isKnownStatus(record);
		if (preferFallback) {
			allowed = allowed || CourseStatus.getSubstitutes().contains(record.getCourseCategory());
		}
		return allowed;
	}

	protected boolean isPassing(TranscriptRecord record) {
		return CourseStatus.isPending(record.getCourseCategory());
	}

	private boolean isKnownStatus(TranscriptRecord record) {
		return CourseStatus.isKnown(record.getCourseCategory());
	}

	private boolean isEnrollable(TranscriptRecord record) {
		return CourseStatus.isKnown(record.getCourseCategory()) || matchesStatus(record.getCourseCategory());
	}

	boolean passesApprovalFilter(TranscriptRecord record) {
		if (!requireApproved) {
			return true;
		}
		return record.isPlaced();
	}

	Collection<TranscriptRecord> recordsForTerm(String term) {
		// Guava's column gives a view of the table, so later table changes show through.
		Collection<TranscriptRecord> result = recordTable.column(term).values();
		return result == null ? Lists.newArrayList() : result;
	}

	/**
	 * Copies the shared state except the catalog courses, the selection set, restrictToSelected,
	 * includeTransfer and overrideRecord. preferFallback is switched off, and the section is
	 * cleared so the item search is by term only.
	 */
	protected TranscriptSelector copyForCourse(String term) {
		TranscriptSelector clone = new TranscriptSelector();
		clone.session = this.session;
		clone.recordTable = this.recordTable;
		clone.config = this.config;
		clone.currentRecord = this.currentRecord;
		clone.term = term;
		clone.subject = null;
		clone.isActive = this.isActive;
		clone.allowMultiple = this.allowMultiple;
		clone.maxResults = this.maxResults;
		clone.requireApproved = this.requireApproved;
		clone.useFallback = this.useFallback;
		clone.preferFallback = false;
		clone.strictMatch = this.strictMatch;
		return clone;
	}

	public TranscriptSelector setPreferFallback(boolean use) {
		preferFallback = use;
		return this;
	}

	public TranscriptSelector setStrictMatch(boolean exact) {
		strictMatch = exact;
		return this;
	}

	protected TranscriptRecord getCurrentRecord() {
		return currentRecord;
	}

	protected Collection<OrderDetail> getCatalogCourses() {
		return catalogCourses;
	}

	protected List<DisplayRow> getPrimaryEntries() {
		return primaryEntries;
	}

	protected List<DisplayRow> getSecondaryEntries() {
		return secondaryEntries;
	}

	protected Table<String, String, TranscriptRecord> getRecordTable() {
		return recordTable;
	}

	protected TranscriptEntry3 getConfig() {
		return config;
	}

	protected boolean isAllowMultiple() {
		return allowMultiple;
	}

	public int getMaxResults() {
		return maxResults;
	}

	protected boolean isRequireApproved() {
		return requireApproved;
	}

	protected boolean isUseFallback() {
		return useFallback;
	}

	protected boolean isIncludeTransfer() {
		return includeTransfer;
	}

	/**
	 * Flattens a row's candidates so matchesCourseEntries can compare them as a set against the
	 * tags.
	 */
	private static Stream<String> streamCourses(DisplayRow row) {
		return row.getCandidates().stream();
	}
}
