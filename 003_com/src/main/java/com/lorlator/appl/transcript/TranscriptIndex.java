/*
 * Answers queries over an immutable table of transcript entries keyed by a row string and a column
 * string. Most lookups take the first entry of a row and follow links from entry to entry until an
 * entry's title or key name equals its own code name, and resolveChain, resolveChainEnd, getChain
 * and the credit summaries and collectEquivalents all use such links. The credit summaries match
 * resolved entries against course sections from each entry's grading policy. collectEquivalents
 * gathers titles from linked rows and, when asked, from submissions found through a CacheGuard.
 * toDescription writes a text dump of staged, current and searched entries, with message texts
 * decoded lazily by decodeString and cached per slot.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.catalog.submission.Submission;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentCache;
import com.lorlator.appl.allocation.CountAndRatio;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.user.UserService2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.index.transcript.IndexDebugMode;
import com.lorlator.core.index.transcript.IndexOrder;
import com.lorlator.core.index.transcript.SearchParams;
import com.lorlator.core.index.transcript.SearchRequestBuilder;
import com.lorlator.core.index.transcript.TranscriptIndexEntry;
import com.lorlator.core.index.transcript.TranscriptIndexFactory;
import com.lorlator.dao.appl.catalog.cache.CacheGuard;
import com.lorlator.dao.transcript.PersonTranscriptDao;
import com.lorlator.dao.transcript.PersonTranscriptMapping;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.training.transcript.CourseGradeEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds one immutable table plus one lazily built index of its records; the class adds no locking
 * of its own.
 */
public class TranscriptIndex {

	/**
	 * The table is stored as given, with no copy and no null check, so a null table makes the
	 * table accessors fail with NullPointerException.
	 */
	public TranscriptIndex(ImmutableTable<String, String, TranscriptEntry3> entries) {
		super();
		this.entries = entries;
	}

	/**
	 * Rows are looked up by strings such as a reference or a title, and columns by the code
	 * getEntry calls primaryCode; a row and column pair holds at most one entry, as Guava tables
	 * require.
	 */
	private final ImmutableTable<String, String, TranscriptEntry3> entries;

	/**
	 * Returned under the general Table type; Guava's immutable tables throw on mutator calls, so
	 * callers cannot change the index through it.
	 */
	public Table<String, String, TranscriptEntry3> getEntries() {
		return entries;
	}

	/**
	 * Built on the first call to getBeans and reused afterwards; because the table cannot change,
	 * the cached index stays in step with it.
	 */
	private HierarchyIndex<Transcript> cachedBeans;

	/**
	 * A live Guava view, so recordFunction runs again on every read of a value rather than once
	 * per entry.
	 */
	public Table<String, String, Transcript> getBeanTable() {
		return Tables.transformValues(getEntries(), TranscriptEntry3.recordFunction);
	}

	public HierarchyIndex<Transcript> getBeans() {
		if (cachedBeans != null)
			return cachedBeans;

		// An empty table yields a fresh mutable list; otherwise the transformed values are copied
		// once, so the record function is applied here and not on each later read of the index.
		final List<Transcript> beans = getEntries().isEmpty() ? Lists.newArrayList()
				: Lists.newArrayList(getBeanTable().values());
		return cachedBeans = new HierarchyIndex<Transcript>(beans);
	}

	/**
	 * Null when the row key or the column key is absent.
	 */
	public TranscriptEntry3 getEntry(String key, String primaryCode) {
		return getEntries().get(key, primaryCode);
	}

	/**
	 * First value in the row map's iteration order; null when the row is missing or empty.
	 */
	public TranscriptEntry3 getFirstEntryInRow(String key) {
		return Iterables.getFirst(getEntries().row(key).values(), null);
	}

	public Collection<TranscriptEntry3> getAllEntries() {
		return getEntries().values();
	}

	/**
	 * Null when the row is missing; otherwise the record of the row's first entry.
	 */
	public Transcript getBean(String reference) {
		return Optional.ofNullable(getFirstEntryInRow(reference)).map(TranscriptEntry3.recordFunction).orElse(null);
	}

	public boolean hasColumn(String code) {
		return getEntries().containsColumn(code);
	}

	/**
	 * Follows key-name links: each pass looks up the first entry of the row named by the current
	 * key name and continues from it, stopping when the key name or code name is empty or the two
	 * are equal. Example: an entry with code name "X" and key name "R", where row "R" starts with
	 * an entry whose code and key names are both "R", returns that row-R entry. The argument must
	 * be non-null because its names are read before the loop's null check.
	 */
	public TranscriptEntry3 resolveChain(TranscriptEntry3 entry) {
		String codeName = entry.getCodeName();
		String title = entry.getKeyName();
		for (;;) {
			if (entry == null) {
				break;
			}
			if (Strings.isNullOrEmpty(title)) {
				break;
			}
			if (Strings.isNullOrEmpty(codeName)) {
				break;
			}
			if (title.equals(codeName)) {
				break;
			}

			entry = this.getFirstEntryInRow(title);

			// A missing row is logged with the code name, the key name and all row keys joined
			// with no separator; the continue then reaches the null check at the top, so the
			// method returns null.
			if (entry == null) {
				BaseLogger.getDefaultLogger().log(LogLevel.ERROR,
						String.format(decodeString(-15555, -21457), codeName, title,
								this.getEntries().rowKeySet().stream().collect(Collectors.joining(""))));
				continue;
			}
			final TranscriptEntry3 next = entry;
			codeName = next.getCodeName();
			title = next.getKeyName();
		}
		return entry;
	}

	/**
	 * Same kind of walk as resolveChain, but it starts from the first entry of the row named by
	 * title and follows getTitle; it stops when a title is null or equals the entry's code name,
	 * and returns null when the starting row or any linked row is missing. An empty title is
	 * followed as a row name rather than stopping the walk.
	 */
	public TranscriptEntry3 resolveChainEnd(String title) {
		TranscriptEntry3 entry = getFirstEntryInRow(title);
		for (;;) {
			if (entry == null) {
				break;
			}
			if (entry.getTitle() == null) {
				break;
			}
			if (entry.getTitle().equals(entry.getCodeName())) {
				break;
			}
			entry = this.getFirstEntryInRow(entry.getTitle());
		}
		return entry;
	}

	/**
	 * Keeps only entries that pass both isSecondary and isPrimary; the result is a new list, not a
	 * view.
	 */
	public Collection<TranscriptEntry3> getActiveEntries() {
		return this.getAllEntries().stream().filter(Predicates.and(TranscriptEntry3.isSecondary(), TranscriptEntry3.isPrimary())).collect(Collectors.toList());
	}

	/**
	 * Builds a new index on every call, unlike getBeans, which caches its result.
	 */
	public HierarchyIndex<TranscriptEntry3> getEntryList() {
		return new HierarchyIndex<TranscriptEntry3>(this.getAllEntries());
	}

	/**
	 * For each entry passing isSecondary, counts the linked entries that resolve to a credited
	 * course listed among that entry's enabled sections, and sums their progress. Linked entries
	 * are those whose primary code equals the entry's code name, and each is resolved with
	 * resolveChain before the section match. Example: two linked entries resolving to credited
	 * courses with progress 0.5 and 1.0, both listed as enabled sections, give CountAndRatio(2,
	 * 1.5).
	 */
	public Map<String, CountAndRatio> summarizeCredits() {
		final Map<String, CountAndRatio> credits = Maps.newHashMap();

		for (final TranscriptEntry3 entry : getAcademicEntries()) {
			int count = 0;
			float ratio = 0;

			final Collection<CourseSection> assignedSections = getRecords(entry);
			// Sections are matched by subject code and course number only; disabled sections are
			// left out here and summed instead by summarizeOtherCredits.
			final Set<EnrollmentKey> allowableCourses = Sets.newHashSet();
			for (final CourseSection rec : assignedSections) {
				if (rec.isEnabled()) {
					allowableCourses.add(new EnrollmentKey(rec.getSubjectCode(), rec.getCourseNumber()));
				}
			}

			for (final TranscriptEntry3 detail : this.getSameRowEntries(entry)) {
				final TranscriptEntry3 courseDetails = resolveChain(detail);
				// A null result means the chain reached a missing row; such entries are skipped
				// rather than counted.
				if (courseDetails != null) {
					if (allowableCourses.contains(new EnrollmentKey(courseDetails.getPrimaryCode(),
							courseDetails.getSecondaryCode()))) {

						if (CourseStatus.isCredited(courseDetails.getCourseType())) {
							count = count + 1;
							ratio = ratio + courseDetails.getRecord().getProgress();
						}

					}
				}
			}
			// Keyed by code name, so two secondary entries sharing a code name leave only the
			// later one's totals; an entry with no matches still gets a count of 0 and a ratio of
			// 0.
			credits.put(entry.getCodeName(), new CountAndRatio(count, ratio));
		}
		return credits;
	}

	/**
	 * Mirror of summarizeCredits for disabled sections: it sums progress only, with no count, of
	 * linked entries that resolve to a credited course whose subject code and course number belong
	 * to one of the entry's disabled sections.
	 */
	public Map<String, Float> summarizeOtherCredits() {
		final Map<String, Float> credits = Maps.newHashMap();

		for (final TranscriptEntry3 entry : getAcademicEntries()) {
			float ratio = 0;

			final Collection<CourseSection> sections = this
					.getRecords(entry);
			final Set<EnrollmentKey> code = Sets.newHashSet();
			for (final CourseSection rec : sections) {
				if (rec.isEnabled() == false) {
					code.add(new EnrollmentKey(rec.getSubjectCode(), rec.getCourseNumber()));
				}
			}

			for (final TranscriptEntry3 detail : this.getSameRowEntries(entry)) {
				final TranscriptEntry3 record = resolveChain(detail);

				if (record != null) {

					// Resolved entries whose course is not among the disabled sections are dropped
					// before the credit check.
					if (code.contains(new EnrollmentKey(record.getPrimaryCode(), record.getSecondaryCode())) == false) {
						continue;
					}

					if (CourseStatus.isCredited(record.getCourseType())) {
						ratio += record.getRecord().getProgress();
					}

				}
			}
			credits.put(entry.getCodeName(), ratio);
		}

		return credits;
	}

	/**
	 * Returns the grading policy's value for the row's first entry, or 0 when the row or its
	 * policy is missing, so a zero result does not tell those cases apart from a stored zero.
	 */
	public float getPoints(String reference) {
		final TranscriptEntry3 entry = this.getFirstEntryInRow(reference);
		if (entry != null) {
			if (entry.getGradingPolicy() != null) {
				return entry.getGradingPolicy().getValue();
			}
		}
		return 0;
	}

	/**
	 * Used as a method reference that turns the cache's courses into the name set matched against
	 * submission notes in collectEquivalents.
	 */
	private static String nameOf(Batch group) {
		final String name = group.getName();
		return name;
	}

	/**
	 * Gathers titles related to reference from four places: the row's first entry, entries whose
	 * key is that entry's code name, entries whose secondary code is origin and whose next linked
	 * entry is independent or SHARED, and, when deep is true, entries whose secondary code is the
	 * owner of a submission for origin whose note appears in the slice. isDistinctFrom drops
	 * self-linked entries and the reference itself. Duplicates collapse in a set iterated in
	 * reverse natural order.
	 */
	public final ImmutableSortedSet<String> collectEquivalents(String reference, String origin, boolean deep,
			EnrollmentCache cache, ContextManager context, Connection conn) {

		final List<String> equivalents = Lists.newArrayList();

		final TranscriptEntry3 prereqEntry = this.getFirstEntryInRow(reference);
		if (prereqEntry != null) {
			if (prereqEntry.getTitle() != null) {
				if (isDistinctFrom(prereqEntry, reference)) {
					equivalents.add(prereqEntry.getTitle());
				}
			}
		} else {
			// Early return when the reference row is missing, before any step that reads the
			// entry; the builder over the empty list yields an empty set.
			return ImmutableSortedSet.<String>reverseOrder().addAll(equivalents).build();
		}

		for (final TranscriptEntry3 equivalentEntry : this.childrenOf(prereqEntry)) {
			if (equivalentEntry.getTitle() != null) {
				if (isDistinctFrom(equivalentEntry, reference)) {
					equivalents.add(equivalentEntry.getTitle());
				}
			}
		}

		final Iterable<TranscriptEntry3> entries = this.descendantsOf(origin);
		for (final TranscriptEntry3 entry : entries) {

			// The next linked entry supplies the course type tested below, while the title added
			// is that of the entry with secondary code origin.
			final TranscriptEntry3 record = getNext(entry);

			if (isDistinctFrom(entry, reference)) {
				if (record != null) {
					if (CourseStatus.isIndependent(record.getCourseType())
							|| CourseStatus.SHARED == record.getCourseType()) {
						equivalents.add(entry.getTitle());
					}
				}
			}
		}

		Set<String> slice;
		if (deep) {
			// A non-null cache supplies the slice from its course names; otherwise the slice comes
			// from a lookup of the entry's offering code through context, which must then be
			// non-null.
			if (cache != null) {
				slice = cache.getCourses()
						.stream()
						.map(TranscriptIndex::nameOf)
						.collect(Collectors.toSet());
			} else {
				slice = context.lookup(prereqEntry.getRecord().getOfferingCode(), conn)
						.listRelated(ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);
			}

			// An empty slice skips the submission query entirely.
			if (!slice.isEmpty()) {

				final Set<String> codes = new HashSet<>();

				// Submissions are fetched for origin; an owner is kept once even when several of
				// its submissions match, because codes is a set.
				final CacheGuard guard = new CacheGuard(context, conn);
				final Set<Submission> submissions = guard.findSubmissions(origin);
				for (final Submission submission : submissions) {
					final String description = submission.getNote();
					if (slice.contains(description)) {
						codes.add(submission.getOwner());
					}
				}

				for (final String code : codes) {
					for (final TranscriptEntry3 entry : this.descendantsOf(code)) {
						if (isDistinctFrom(entry, reference)) {
							equivalents.add(entry.getTitle());
						}
					}
				}

			}
		}

		// The reverse-order builder sorts and removes duplicates itself; the returned set runs
		// from the greatest title to the least.
		Collections.sort(equivalents, Collections.reverseOrder());
		return ImmutableSortedSet.<String>reverseOrder().addAll(equivalents).build();
	}

	/**
	 * False when the entry links to itself (code name equals title) or when its title is the given
	 * code; StringUtils.equals treats two nulls as equal, so an entry with null code name and null
	 * title counts as self-linked.
	 */
	private boolean isDistinctFrom(TranscriptEntry3 classEntry, String courseCode) {
		if (StringUtils.equals(classEntry.getCodeName(), classEntry.getTitle())) {
			return false;
		}

		if (StringUtils.equals(classEntry.getTitle(), courseCode)) {
			return false;
		}
		return true;
	}

	/**
	 * Scans all cells, and FluentIterable.filter is lazy, so the scan runs again each time the
	 * result is iterated.
	 */
	private FluentIterable<TranscriptEntry3> childrenOf(TranscriptEntry3 prereqEntry) {
		return FluentIterable.from(this.entries.values()).filter(TranscriptEntry3.withKey(prereqEntry.getCodeName()));
	}

	/**
	 * Entries whose secondary code equals the given string, filtered lazily in the same way.
	 */
	private FluentIterable<TranscriptEntry3> descendantsOf(String origin) {
		return FluentIterable.from(this.entries.values()).filter(TranscriptEntry3.withSecondaryCode(origin));
	}

	/**
	 * Null when the entry or its title is null, or when no row is named by that title.
	 */
	private TranscriptEntry3 getNext(final TranscriptEntry3 existingEntry) {
		return existingEntry != null && existingEntry.getTitle() != null
				? this.getFirstEntryInRow(existingEntry.getTitle()) : null;
	}

	/**
	 * Builds a grade entry for each reference whose row exists; missing rows are skipped, so the
	 * map may hold fewer keys than references were passed. The notes and course code are parsed as
	 * numbers when NumberUtils accepts them, else 0.0, and credits come from the first section
	 * whose subject code and course number equal the record's program code and owner name, else
	 * 0.0.
	 */
	public final Map<String, CourseGradeEntry> loadByKeys(Set<String> references) {
		final Map<String, CourseGradeEntry> gradeIndex = Maps.newHashMap();

		for (final String reference : references) {
			final Transcript record = getBean(reference);

			if (record == null) {
				continue;
			}

			final String category = record.getCategory();
			final String grading = record.getNotes();
			final String completion = record.getCourseCode();

			final CourseStatus completionStatus = record.getCompletionStatus();
			// NumberUtils.isNumber returns false for null, so a missing note gives 0.0. Example:
			// notes "87.5" gives 87.5, while "A" gives 0.0.
			Double score = NumberUtils.isNumber(grading) ? Double.parseDouble(grading) : 0.0d;

			Double completionValue = NumberUtils.isNumber(completion) ? Double.parseDouble(completion) : 0.0d;

			// The row is looked up again by the record's own reference rather than by the loop
			// key.
			final TranscriptEntry3 lookupEntry = this.getFirstEntryInRow(record.getReference());

			final Collection<CourseSection> records = this.getRecords(lookupEntry);

			Double credits = 0.0d;
			for (final CourseSection enrollmentRecord : records) {
				// Each section's subject code must be non-null, since equals is called on it.
				if (enrollmentRecord.getSubjectCode().equals(record.getProgramCode())) {
					if (enrollmentRecord.getCourseNumber().equals(record.getOwnerName())) {
						credits = Double.valueOf(enrollmentRecord.getCredits());
						break;
					}
				}
			}

			final CourseGradeEntry grade = new CourseGradeEntry(category, reference, score, completionValue, credits, completionStatus);

			gradeIndex.put(reference, grade);
		}
		return gradeIndex;
	}

	/**
	 * Returns the values of the grading policy's section map, or an empty list when the entry, its
	 * policy or the map is null, so callers can loop without checks.
	 */
	private Collection<CourseSection> getRecords(final TranscriptEntry3 lookupEntry) {
		return (lookupEntry != null && lookupEntry.getGradingPolicy() != null
				&& lookupEntry.getGradingPolicy().getSections() != null ? lookupEntry.getGradingPolicy().getSections().values()
				: Lists.newArrayList());
	}

	/**
	 * Entries passing isSecondary; both credit summaries iterate over these.
	 */
	private FluentIterable<TranscriptEntry3> getAcademicEntries() {
		return FluentIterable.from(this.entries.values()).filter(TranscriptEntry3.isSecondary());
	}

	/**
	 * Entries whose primary code equals the given entry's code name; they are taken from the whole
	 * table, not from one row.
	 */
	public FluentIterable<TranscriptEntry3> getSameRowEntries(TranscriptEntry3 entry) {
		return FluentIterable.from(this.entries.values()).filter(TranscriptEntry3.withPrimaryCode(entry.getCodeName()));
	}

	/**
	 * Lists the entries reached by following titles, leaving out the starting entry, until one's
	 * code name equals its title. Example: a start entry titled "B", a first row-B entry titled
	 * "C", and a first row-C entry whose code name and title are both "C" give [row-B entry, row-C
	 * entry]. A blank title, or a start entry already linked to itself, yields an empty list.
	 */
	public List<TranscriptEntry3> getChain(TranscriptEntry3 entry) {

		if (StringUtils.isBlank(entry.getTitle())) {
			return Collections.emptyList();
		}

		final LinkedHashSet<TranscriptEntry3> existingEntries = new LinkedHashSet<>();

		TranscriptEntry3 next = entry;
		while (!next.getCodeName().equals(next.getTitle())) {
			next = this.getFirstEntryInRow(next.getTitle());
			// LinkedHashSet keeps visit order for the result and detects a revisited entry through
			// add returning false, which throws instead of looping forever.
			if (!existingEntries.add(next)) {
				throw new RuntimeException(decodeString(-15563, -11009));
			}
		}

		return new ArrayList<TranscriptEntry3>(existingEntries);
	}

	/**
	 * Entries whose primary code equals the code name of the row's first entry; empty when the row
	 * is missing.
	 */
	public List<TranscriptEntry3> getChildren(String reference) {

		final TranscriptEntry3 firstEntryInRow = this.getFirstEntryInRow(reference);
		if (firstEntryInRow != null) {
			return this.getSameRowEntries(firstEntryInRow).toList();
		}
		return Collections.emptyList();
	}

	/**
	 * Null or empty ids give a new mutable HashMap; otherwise the result is the immutable map
	 * built by Maps.uniqueIndex.
	 */
	public final Map<String, TranscriptRow2> indexByKey(Set<String> ids) {

		if (ids == null || ids.isEmpty()) {
			return Maps.newHashMap();
		}

		// toList builds an ImmutableList, which rejects null elements, so any null the lookup step
		// returns has to be removed by the filter step first.
		final List<TranscriptRow2> entryRecords = FluentIterable
				.from(ids)
				.transform(new EntryLookupFunction(this))
				.filter(new NonNullEntryPredicate(this))
				.toList();

		// Maps.uniqueIndex throws IllegalArgumentException when two rows produce the same key, so
		// the ids must lead to distinct keys.
		final Map<String, TranscriptRow2> gradeMap = Maps.uniqueIndex(entryRecords, new EntryKeyFunction(this));

		return gradeMap;
	}

	/**
	 * Entries with ACTIVE status whose course type is NOT_STARTED or IN_PROCESS, in table order.
	 */
	public List<TranscriptEntry3> getPendingEntries() {

		final List<TranscriptEntry3> result = Lists.newArrayList();
		for (final TranscriptEntry3 entry : this.entries.values()) {
			if (entry.getStatus() == Module.ACTIVE) {
				if (CourseStatus.NOT_STARTED.equals(entry.getCourseType())
						|| CourseStatus.IN_PROCESS.equals(entry.getCourseType())) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Entries with ACTIVE status and a credited course type.
	 */
	public List<TranscriptEntry3> getCompletedEntries() {

		final List<TranscriptEntry3> result = Lists.newArrayList();
		for (final TranscriptEntry3 entry : this.entries.values()) {
			if (entry.getStatus() == Module.ACTIVE) {
				if (CourseStatus.isCredited(entry.getCourseType())) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Unlike getCompletedEntries, this keeps every status except CANCELLED, so credited entries in
	 * other statuses are included.
	 */
	public List<TranscriptEntry3> getCreditedEntries() {

		final List<TranscriptEntry3> result = Lists.newArrayList();
		for (final TranscriptEntry3 entry : this.entries.values()) {
			if (entry.getStatus() == Module.CANCELLED) {
				continue;
			}
			if (CourseStatus.isCredited(entry.getCourseType())) {
				result.add(entry);
			}
		}
		return result;
	}

	/**
	 * Builds a text dump for the reference: the entries of a staged index loaded through a
	 * PersonTranscriptDao found in Cache2, when that DAO has one, then this index's entries, then
	 * search results from appendIndexEntries. Each entry line holds code name, primary code,
	 * secondary code and course type. Every Throwable is swallowed, so a failure part way returns
	 * the text built up to that point rather than an error.
	 */
	public String toDescription(ContextManager context, Connection conn, String reference) {

		final StringBuilder sql = new StringBuilder();

		try {
			final PersonTranscriptDao backupDao = (PersonTranscriptDao) Cache2.find(context,
					PersonTranscriptMapping.class);
			// The staged section is written only when the DAO exists and reports an index for the
			// reference; a null loaded index appends a fixed message in place of its entries.
			if (backupDao != null && backupDao.hasIndex(reference)) {
				final TranscriptIndex staged = backupDao.loadIndex(reference);
				if (staged != null) {
					sql.append(decodeString(-15568, -10469) + reference + decodeString(-15553, -28707)
							+ staged.getAllEntries().size() + decodeString(-15559, -9105));
					for (final TranscriptEntry3 entry : staged.getAllEntries()) {
						sql.append(decodeString(-15565, 2143) + entry.getCodeName() + decodeString(-15567, 28008) + entry.getPrimaryCode()
								+ decodeString(-15566, -24502) + entry.getSecondaryCode() + decodeString(-15554, 9338)
								+ entry.getCourseType() + decodeString(-15558, -17074));
					}
				} else {
					sql.append(decodeString(-15564, -16670));
				}
			}

			sql.append(decodeString(-15556, 30485) + getAllEntries().size() + decodeString(-15557, -1254));
			for (final TranscriptEntry3 entry : getAllEntries()) {
				sql.append(decodeString(-15565, 2143) + entry.getCodeName() + decodeString(-15567, 28008) + entry.getPrimaryCode()
						+ decodeString(-15566, -24502) + entry.getSecondaryCode() + decodeString(-15554, 9338)
						+ entry.getCourseType() + decodeString(-15558, -17074));
			}

			// A failure in the search section is dropped here, leaving the staged and current
			// sections in the result.
			try {
				appendIndexEntries(sql, context, conn, reference);

			} catch (final Throwable  ex) {
				// skip..
			}
		} catch (final Throwable  ex) {
			// Ignore
		}

		return sql.toString();
	}

	/**
	 * Returns the row whose key from EntryKeyFunction equals the identifier; null when the index
	 * is null or no such row remains after filtering.
	 */
	public static TranscriptRow2 findBean(String identifier, TranscriptIndex index) {
		if (index == null) {
			return null;
		}
		return index.indexByKey(Sets.newHashSet(identifier)).get(identifier);

	}

	/**
	 * Does nothing without a context or when the code has no aliases. Otherwise it searches with
	 * full access using the alias values as fields, sorted ascending by index order, over the
	 * range 1 to Integer.MAX_VALUE with the debug filter and without hidden entries, then appends
	 * a count line and one line per result in the same format toDescription uses.
	 */
	private void appendIndexEntries(StringBuilder sql, ContextManager context, Connection conn, String code) {

		if (context != null) {

			UserService2 userService = new UserService2(context, conn);

			final Multimap<String, String> aliases = userService.mapAliases(Sets.newHashSet(code));

			if (!CollectionUtils.isEmpty(aliases.keySet())) {

				try {
					final SearchRequestBuilder builder = new SearchRequestBuilder();

					builder.withFullAccess()
							.setContext(context)
							.addFields(Lists.newArrayList(aliases.values()))
							.addSort(IndexOrder.INDEX_ORDER, ColumnSorting.ASC)
							.withRange(1, Integer.MAX_VALUE)
							.withFilter(IndexDebugMode.DEBUG)
							.withoutHidden();

					final SearchParams params = builder.build();
					// Only CoreException is caught here; any other exception reaches the catch-all
					// in toDescription.
					final List<TranscriptIndexEntry> entries = new TranscriptIndexFactory(context)
							.withParams(params)
							.execute();

					sql.append(decodeString(-15560, -31796) + entries.size() + decodeString(-15557, -1254));
					for (final TranscriptIndexEntry entry : entries) {
						sql.append(decodeString(-15565, 2143) + entry.getTranscript().getCodeName() + decodeString(-15567, 28008)
								+ entry.getTranscript().getPrimaryCode() + decodeString(-15566, -24502)
								+ entry.getTranscript().getSecondaryCode() + decodeString(-15554, 9338)
								+ entry.getTranscript().getCourseType() + decodeString(-15558, -17074));
					}
				} catch (final CoreException  ex) {
					// ignore
				}
			}

		}

	}

	/**
	 * Record of the entry findEntryOptional selects, or empty when it selects none.
	 */
	public Optional<Transcript> findBeanOptional(String key) {

		final Optional<TranscriptEntry3> entryFound = this.findEntryOptional(key);
		if (entryFound.isPresent()) {
			return Optional.of(entryFound.get().getRecord());
		}

		return Optional.empty();
	}

	/**
	 * Looks in the column named by the identifier, takes the entry latestStartTime picks, and
	 * resolves its key-name chain; empty only when latestStartTime returns null.
	 */
	private Optional<TranscriptEntry3> findEntryOptional(String identifier) {
		final Map<String, TranscriptEntry3> entryList = entries.column(identifier);
		final TranscriptEntry3 lastEntry = TranscriptEntry3.latestStartTime(entryList.values());
		if (lastEntry == null) {
			return Optional.empty();
		}
		final TranscriptEntry3 resolvedEntry = this.resolveChain(lastEntry);

		return Optional.of(resolvedEntry);
	}

	/**
	 * Any entry in the column that passes isCurrent; when several pass, findAny may return any of
	 * them, and no chain is resolved.
	 */
	public Optional<TranscriptEntry3> findEntryInColumn(String identifier) {
		return getEntries().column(identifier).values().stream().filter(TranscriptEntry3.isCurrent()).findAny();
	}

	/**
	 * Resolves each key as findEntryOptional does and keeps the one with the latest start time
	 * inside [start, end): start is inclusive, end exclusive, and a null bound leaves that side
	 * open. Example: with start 10:00 and end 12:00, resolved times 09:00, 10:00 and 12:00 keep
	 * only 10:00. On equal times the earlier key wins, since only a strictly later time replaces
	 * the current pick.
	 */
	public Optional<TranscriptEntry3> latestEntryBetween(Collection<String> keys, Timestamp start, Timestamp end) {

		TranscriptEntry3 latestSoFar = null;
		for (final String key : keys) {
			final Optional<TranscriptEntry3> entry = findEntryOptional(key);
			if (entry.isPresent()) {
				final TranscriptEntry3 transcriptEntry3 = entry.get();
				if (start != null) {
					if (transcriptEntry3.getStartTime().before(start)) {
						continue;
					}
				}
				if (end != null) {
					if (transcriptEntry3.getStartTime().before(end) == false) {
						continue;
					}
				}
				if (latestSoFar == null) {
					latestSoFar = transcriptEntry3;
				} else if (transcriptEntry3.getStartTime().after(latestSoFar.getStartTime())) {
					latestSoFar = transcriptEntry3;
				}
			}
		}
		return Optional.ofNullable(latestSoFar);
	}

	static {
		// Fills encodedStrings with 14 entries from two sources; each source is cut into chunks,
		// the char after each chunk giving the next chunk's length, and every chunk is XORed char
		// by char.
		String[] strings = new String[14];
		int stringIndex = 0;
		String chunkSource = "";
		int chunkLength = "".length();
		// Length of the next chunk; the char is used as an int in substring and in the index step.
		char delimiter = '\u001e';
		int index = -1;
		int key = 134;
		boolean lastSource = false;
		while (true) {
			index++;
			// index is pre-incremented, so each chunk starts one past the length char that
			// preceded it.
			String chunk = chunkSource.substring(index, index + delimiter);
			char[] chars = chunk.toCharArray();
			int pos = 0;
			// The do-while runs its body before testing, so every chunk must hold at least one
			// char or chars[0] is out of bounds.
			do {
				int mask;
				// The mask repeats every seven positions and is combined with the current source's
				// key, so equal chars decode differently by position.
				switch (pos % 7) {
				case 0:
					mask = 13;
					break;
				case 1:
					mask = 169;
					break;
				case 2:
					mask = 131;
					break;
				case 3:
					mask = 211;
					break;
				case 4:
					mask = 117;
					break;
				case 5:
					mask = 222;
					break;
				default:
					mask = 199;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// Interning lets equal strings share one instance.
			strings[stringIndex++] = new String(chars).intern();
			// After a chunk, index points at the next length char; once it passes the source
			// length, that source is finished.
			if ((index += delimiter) < chunkLength) {
				delimiter = chunkSource.charAt(index);
				continue;
			}
			// After the second source the loop ends; otherwise the fields below are reset to read
			// the second source with its own key and first chunk length.
			if (lastSource) {
				break;
			}
			// the remaining strings come from a second source decoded with another key
			chunkSource = "";
			chunkLength = "".length();
			delimiter = '9';
			index = -1;
			key = 111;
			lastSource = true;
		}
		// decodedStrings starts all null, one slot per encoded string, and decodeString fills it
		// on demand.
		encodedStrings = strings;
		decodedStrings = new String[14];
	}

	/**
	 * Intermediate forms read by decodeString; slot i pairs with slot i of decodedStrings.
	 */
	private static final String[] encodedStrings;

	/**
	 * Cache of final strings; a null slot means that string has not been decoded yet.
	 */
	private static final String[] decodedStrings;

	/**
	 * Decodes the string selected by the given code once and caches it.
	 */
	private static String decodeString(int code, int seed) {
		// The low 16 bits of code XOR 0xC338 select the slot; for example -15555 is 0xFFFFC33D,
		// which gives slot 5. Codes must map into 0 to 13 or the array access throws.
		int index = ((int) code ^ 0xFFFFC338) & 0xFFFF;
		// Only the first call for a slot uses seed; later calls return the cached string whatever
		// seed they pass, so each code must always be paired with the same seed.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int shift1;
			// The low byte of the slot's first char selects a shift from a fixed 256-way table;
			// that char is then decoded in place like the rest.
			switch (((int) chars[0]) & 0xFF) {
			case 0:
				shift1 = 154;
				break;
			case 1:
				shift1 = 139;
				break;
			case 2:
				shift1 = 230;
				break;
			case 3:
				shift1 = 199;
				break;
			case 4:
				shift1 = 237;
				break;
			case 5:
				shift1 = 167;
				break;
			case 6:
				shift1 = 232;
				break;
			case 7:
				shift1 = 181;
				break;
			case 8:
				shift1 = 130;
				break;
			case 9:
				shift1 = 42;
				break;
			case 10:
				shift1 = 153;
				break;
			case 11:
				shift1 = 163;
				break;
			case 12:
				shift1 = 213;
				break;
			case 13:
				shift1 = 241;
				break;
			case 14:
				shift1 = 89;
				break;
			case 15:
				shift1 = 140;
				break;
			case 16:
				shift1 = 235;
				break;
			case 17:
				shift1 = 193;
				break;
			case 18:
				shift1 = 30;
				break;
			case 19:
				shift1 = 152;
				break;
			case 20:
				shift1 = 247;
				break;
			case 21:
				shift1 = 36;
				break;
			case 22:
				shift1 = 105;
				break;
			case 23:
				shift1 = 177;
				break;
			case 24:
				shift1 = 23;
				break;
			case 25:
				shift1 = 3;
				break;
			case 26:
				shift1 = 211;
				break;
			case 27:
				shift1 = 84;
				break;
			case 28:
				shift1 = 48;
				break;
			case 29:
				shift1 = 206;
				break;
			case 30:
				shift1 = 128;
				break;
			case 31:
				shift1 = 146;
				break;
			case 32:
				shift1 = 106;
				break;
			case 33:
				shift1 = 47;
				break;
			case 34:
				shift1 = 173;
				break;
			case 35:
				shift1 = 231;
				break;
			case 36:
				shift1 = 7;
				break;
			case 37:
				shift1 = 1;
				break;
			case 38:
				shift1 = 28;
				break;
			case 39:
				shift1 = 99;
				break;
			case 40:
				shift1 = 114;
				break;
			case 41:
				shift1 = 251;
				break;
			case 42:
				shift1 = 5;
				break;
			case 43:
				shift1 = 111;
				break;
			case 44:
				shift1 = 60;
				break;
			case 45:
				shift1 = 109;
				break;
			case 46:
				shift1 = 33;
				break;
			case 47:
				shift1 = 150;
				break;
			case 48:
				shift1 = 26;
				break;
			case 49:
				shift1 = 44;
				break;
			case 50:
				shift1 = 90;
				break;
			case 51:
				shift1 = 184;
				break;
			case 52:
				shift1 = 175;
				break;
			case 53:
				shift1 = 205;
				break;
			case 54:
				shift1 = 57;
				break;
			case 55:
				shift1 = 200;
				break;
			case 56:
				shift1 = 219;
				break;
			case 57:
				shift1 = 234;
				break;
			case 58:
				shift1 = 115;
				break;
			case 59:
				shift1 = 145;
				break;
			case 60:
				shift1 = 182;
				break;
			case 61:
				shift1 = 52;
				break;
			case 62:
				shift1 = 197;
				break;
			case 63:
				shift1 = 79;
				break;
			case 64:
				shift1 = 21;
				break;
			case 65:
				shift1 = 161;
				break;
			case 66:
				shift1 = 147;
				break;
			case 67:
				shift1 = 198;
				break;
			case 68:
				shift1 = 123;
				break;
			case 69:
				shift1 = 15;
				break;
			case 70:
				shift1 = 93;
				break;
			case 71:
				shift1 = 100;
				break;
			case 72:
				shift1 = 59;
				break;
			case 73:
				shift1 = 224;
				break;
			case 74:
				shift1 = 38;
				break;
			case 75:
				shift1 = 88;
				break;
			case 76:
				shift1 = 149;
				break;
			case 77:
				shift1 = 41;
				break;
			case 78:
				shift1 = 249;
				break;
			case 79:
				shift1 = 133;
				break;
			case 80:
				shift1 = 208;
				break;
			case 81:
				shift1 = 252;
				break;
			case 82:
				shift1 = 236;
				break;
			case 83:
				shift1 = 245;
				break;
			case 84:
				shift1 = 75;
				break;
			case 85:
				shift1 = 113;
				break;
			case 86:
				shift1 = 134;
				break;
			case 87:
				shift1 = 225;
				break;
			case 88:
				shift1 = 207;
				break;
			case 89:
				shift1 = 104;
				break;
			case 90:
				shift1 = 35;
				break;
			case 91:
				shift1 = 172;
				break;
			case 92:
				shift1 = 20;
				break;
			case 93:
				shift1 = 137;
				break;
			case 94:
				shift1 = 8;
				break;
			case 95:
				shift1 = 215;
				break;
			case 96:
				shift1 = 82;
				break;
			case 97:
				shift1 = 87;
				break;
			case 98:
				shift1 = 69;
				break;
			case 99:
				shift1 = 74;
				break;
			case 100:
				shift1 = 129;
				break;
			case 101:
				shift1 = 95;
				break;
			case 102:
				shift1 = 162;
				break;
			case 103:
				shift1 = 16;
				break;
			case 104:
				shift1 = 97;
				break;
			case 105:
				shift1 = 68;
				break;
			case 106:
				shift1 = 214;
				break;
			case 107:
				shift1 = 119;
				break;
			case 108:
				shift1 = 4;
				break;
			case 109:
				shift1 = 218;
				break;
			case 110:
				shift1 = 0;
				break;
			case 111:
				shift1 = 253;
				break;
			case 112:
				shift1 = 185;
				break;
			case 113:
				shift1 = 76;
				break;
			case 114:
				shift1 = 229;
				break;
			case 115:
				shift1 = 120;
				break;
			case 116:
				shift1 = 78;
				break;
			case 117:
				shift1 = 55;
				break;
			case 118:
				shift1 = 53;
				break;
			case 119:
				shift1 = 192;
				break;
			case 120:
				shift1 = 141;
				break;
			case 121:
				shift1 = 65;
				break;
			case 122:
				shift1 = 73;
				break;
			case 123:
				shift1 = 25;
				break;
			case 124:
				shift1 = 132;
				break;
			case 125:
				shift1 = 50;
				break;
			case 126:
				shift1 = 174;
				break;
			case 127:
				shift1 = 103;
				break;
			case 128:
				shift1 = 67;
				break;
			case 129:
				shift1 = 6;
				break;
			case 130:
				shift1 = 156;
				break;
			case 131:
				shift1 = 217;
				break;
			case 132:
				shift1 = 239;
				break;
			case 133:
				shift1 = 183;
				break;
			case 134:
				shift1 = 166;
				break;
			case 135:
				shift1 = 136;
				break;
			case 136:
				shift1 = 80;
				break;
			case 137:
				shift1 = 155;
				break;
			case 138:
				shift1 = 110;
				break;
			case 139:
				shift1 = 121;
				break;
			case 140:
				shift1 = 227;
				break;
			case 141:
				shift1 = 49;
				break;
			case 142:
				shift1 = 157;
				break;
			case 143:
				shift1 = 86;
				break;
			case 144:
				shift1 = 12;
				break;
			case 145:
				shift1 = 246;
				break;
			case 146:
				shift1 = 58;
				break;
			case 147:
				shift1 = 10;
				break;
			case 148:
				shift1 = 159;
				break;
			case 149:
				shift1 = 24;
				break;
			case 150:
				shift1 = 165;
				break;
			case 151:
				shift1 = 37;
				break;
			case 152:
				shift1 = 51;
				break;
			case 153:
				shift1 = 201;
				break;
			case 154:
				shift1 = 71;
				break;
			case 155:
				shift1 = 210;
				break;
			case 156:
				shift1 = 242;
				break;
			case 157:
				shift1 = 143;
				break;
			case 158:
				shift1 = 226;
				break;
			case 159:
				shift1 = 221;
				break;
			case 160:
				shift1 = 138;
				break;
			case 161:
				shift1 = 204;
				break;
			case 162:
				shift1 = 144;
				break;
			case 163:
				shift1 = 164;
				break;
			case 164:
				shift1 = 2;
				break;
			case 165:
				shift1 = 108;
				break;
			case 166:
				shift1 = 11;
				break;
			case 167:
				shift1 = 34;
				break;
			case 168:
				shift1 = 94;
				break;
			case 169:
				shift1 = 81;
				break;
			case 170:
				shift1 = 171;
				break;
			case 171:
				shift1 = 14;
				break;
			case 172:
				shift1 = 190;
				break;
			case 173:
				shift1 = 101;
				break;
			case 174:
				shift1 = 18;
				break;
			case 175:
				shift1 = 107;
				break;
			case 176:
				shift1 = 196;
				break;
			case 177:
				shift1 = 187;
				break;
			case 178:
				shift1 = 70;
				break;
			case 179:
				shift1 = 13;
				break;
			case 180:
				shift1 = 243;
				break;
			case 181:
				shift1 = 179;
				break;
			case 182:
				shift1 = 250;
				break;
			case 183:
				shift1 = 180;
				break;
			case 184:
				shift1 = 39;
				break;
			case 185:
				shift1 = 77;
				break;
			case 186:
				shift1 = 170;
				break;
			case 187:
				shift1 = 43;
				break;
			case 188:
				shift1 = 222;
				break;
			case 189:
				shift1 = 98;
				break;
			case 190:
				shift1 = 158;
				break;
			case 191:
				shift1 = 223;
				break;
			case 192:
				shift1 = 117;
				break;
			case 193:
				shift1 = 9;
				break;
			case 194:
				shift1 = 61;
				break;
			case 195:
				shift1 = 148;
				break;
			case 196:
				shift1 = 125;
				break;
			case 197:
				shift1 = 203;
				break;
			case 198:
				shift1 = 124;
				break;
			case 199:
				shift1 = 66;
				break;
			case 200:
				shift1 = 72;
				break;
			case 201:
				shift1 = 238;
				break;
			case 202:
				shift1 = 62;
				break;
			case 203:
				shift1 = 127;
				break;
			case 204:
				shift1 = 92;
				break;
			case 205:
				shift1 = 29;
				break;
			case 206:
				shift1 = 168;
				break;
			case 207:
				shift1 = 194;
				break;
			case 208:
				shift1 = 244;
				break;
			case 209:
				shift1 = 212;
				break;
			case 210:
				shift1 = 31;
				break;
			case 211:
				shift1 = 186;
				break;
			case 212:
				shift1 = 17;
				break;
			case 213:
				shift1 = 131;
				break;
			case 214:
				shift1 = 45;
				break;
			case 215:
				shift1 = 220;
				break;
			case 216:
				shift1 = 191;
				break;
			case 217:
				shift1 = 233;
				break;
			case 218:
				shift1 = 160;
				break;
			case 219:
				shift1 = 176;
				break;
			case 220:
				shift1 = 64;
				break;
			case 221:
				shift1 = 255;
				break;
			case 222:
				shift1 = 40;
				break;
			case 223:
				shift1 = 248;
				break;
			case 224:
				shift1 = 122;
				break;
			case 225:
				shift1 = 126;
				break;
			case 226:
				shift1 = 189;
				break;
			case 227:
				shift1 = 112;
				break;
			case 228:
				shift1 = 188;
				break;
			case 229:
				shift1 = 32;
				break;
			case 230:
				shift1 = 228;
				break;
			case 231:
				shift1 = 83;
				break;
			case 232:
				shift1 = 116;
				break;
			case 233:
				shift1 = 19;
				break;
			case 234:
				shift1 = 56;
				break;
			case 235:
				shift1 = 151;
				break;
			case 236:
				shift1 = 102;
				break;
			case 237:
				shift1 = 142;
				break;
			case 238:
				shift1 = 209;
				break;
			case 239:
				shift1 = 85;
				break;
			case 240:
				shift1 = 22;
				break;
			case 241:
				shift1 = 96;
				break;
			case 242:
				shift1 = 63;
				break;
			case 243:
				shift1 = 202;
				break;
			case 244:
				shift1 = 178;
				break;
			case 245:
				shift1 = 216;
				break;
			case 246:
				shift1 = 169;
				break;
			case 247:
				shift1 = 254;
				break;
			case 248:
				shift1 = 195;
				break;
			case 249:
				shift1 = 54;
				break;
			case 250:
				shift1 = 135;
				break;
			case 251:
				shift1 = 118;
				break;
			case 252:
				shift1 = 46;
				break;
			case 253:
				shift1 = 240;
				break;
			case 254:
				shift1 = 91;
				break;
			// Covers the one value left, 255, since the switch input is masked to a byte.
			default:
				shift1 = 27;
				break;
			}
			// Two byte keys come from the seed, the low byte for even positions and the next byte
			// for odd ones, each reduced by the shift modulo 256. Example: a low byte of 0x10 with
			// shift 0x20 gives 0x10 - 0x20 + 256 = 0xF0.
			int keysHigh = (seed) & 0xFF;
			int shift = shift1;
			keysHigh = keysHigh - shift;
			if (keysHigh < 0) {
				keysHigh += 256;
			}
			// Masking to 16 bits before the shift keeps the sign bits of a negative seed out of
			// this key.
			int keysLow = ((seed & 0xFFFF) >>> 8);
			keysLow = keysLow - shift;
			if (keysLow < 0) {
				keysLow += 256;
			}
			for (int pos = 0; pos < chars.length; pos++) {
				// Even and odd positions use separate keys; after each use the key is rotated left
				// by five bits within a byte and XORed with the char just produced, so each key
				// depends on all earlier output at its parity.
				if ((pos & 1) == 0) {
					chars[pos] ^= keysHigh;
					keysHigh = ((keysHigh << 5) | (keysHigh >>> 3));
					keysHigh ^= ((int) chars[pos]);
					// The rotation leaves bits above the low byte; this mask drops them so the
					// next XOR stays within one byte.
					keysHigh &= 0xFF;
				} else {
					chars[pos] ^= keysLow;
					keysLow = ((keysLow << 5) | (keysLow >>> 3));
					keysLow ^= ((int) chars[pos]);
					keysLow &= 0xFF;
				}
			}
			// Interned and stored so later calls for this slot skip the work.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
