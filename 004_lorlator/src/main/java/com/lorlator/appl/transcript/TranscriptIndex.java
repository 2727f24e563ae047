/*
 * Holds an immutable table of transcript records, with rows keyed by code and columns keyed by
 * section, and answers lookups, chain walks, credit totals and equivalence searches over it.
 * Records link into chains: a record's title or name holds the code of the next record, and a
 * chain ends where that value equals the record's primary alias. findRootRecord,
 * findTerminalRecord and getChainFrom follow these links one getFirstRecord call at a time, and
 * the credit, equivalence and preferred-record queries build on them. The only mutable state is
 * the lazily built detail list and the static per-slot cache of decoded report strings, which all
 * instances share. toReport writes a text dump that combines the user's index from the person
 * cache, this index and a search index query.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.lorlator.appl.course.CourseCache2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.CountAndRatio;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.appl.user.UserAccessResolver;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.index.field2.IndexNode;
import com.lorlator.core.index.field2.IndexSearcher2;
import com.lorlator.core.index.field2.QueryBuilder;
import com.lorlator.core.index.transcript.IndexDebugMode;
import com.lorlator.core.index.transcript.IndexOrder;
import com.lorlator.core.index.transcript.SearchParams;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.dao.transcript.PersonTranscriptDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.training.transcript.CourseGradeEntry;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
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
 * Cache object for transcript data. Contains a table of the transcript records.
 */
public class TranscriptIndex {

    /**
     * Row key is a record code and column key is a section or alias code, as the get(code,
     * section) and column(code) lookups below use it.
     */
    private final ImmutableTable<String, String, TranscriptRecord> records;
    /**
     * Built on the first getDetailList call and returned on every later call; the table never
     * changes, so the list can't fall out of step with it.
     */
    private TreeIndex<Transcript> cachedDetails;
    /**
     * One encoded text per slot, read by decrypt; the static block below fills it.
     */
    private static final String[] encryptedStrings;
    /**
     * Decoded texts, filled slot by slot the first time decrypt asks for that slot; the array has
     * the same 14 slots as the encoded array.
     */
    private static final String[] decryptedStrings;

    /**
     * The table is stored as passed, so every query reads the caller's immutable table.
     */
    public TranscriptIndex(final ImmutableTable<String, String, TranscriptRecord> records) {
        this.records = records;
    }

    public Table<String, String, TranscriptRecord> getTable() {
        return records;
    }

    /**
     * Guava's transformValues gives a live view, so TranscriptRecord.TO_ENTRY runs again on every
     * read rather than once.
     */
    public Table<String, String, Transcript> getDetailTable() {
        return Tables.transformValues(getTable(), TranscriptRecord.TO_ENTRY);
    }

    public TreeIndex<Transcript> getDetailList() {
        // Returning the cached list makes repeated calls share one TreeIndex instance.
        if (cachedDetails != null) {
            return cachedDetails;
        }
        // An empty table skips building the transformed view; otherwise the view's values are
        // copied into a fresh list.
        final List<Transcript> values = getTable().isEmpty()
                ? new ArrayList<Transcript>() : new ArrayList<>(getDetailTable().values());
        return cachedDetails = new TreeIndex<>(values);
    }

    /**
     * Null when no record exists at that code and section.
     */
    public TranscriptRecord getRecord(final String code, final String section) {
        return getTable().get(code, section);
    }

    /**
     * Takes the first record of the code's row in the table's iteration order; null when the code
     * has no row, which the chain walks below treat as a break in the chain.
     */
    public TranscriptRecord getFirstRecord(final String code) {
        return Iterables.getFirst(getTable().row(code).values(), null);
    }

    public Collection<TranscriptRecord> getAllRecords() {
        return getTable().values();
    }

    /**
     * Null when the code has no row; otherwise the first record's entry as produced by TO_ENTRY.
     */
    public Transcript getDetail(final String code) {
        return Optional.ofNullable(getFirstRecord(code)).map(TranscriptRecord.TO_ENTRY).orElse(null);
    }

    /**
     * Tests the column keys, the section side of the table, not the row codes.
     */
    public boolean hasColumn(final String aliasCode) {
        return this.getTable().containsColumn(aliasCode);
    }

    /**
     * Finds the root record in a chain of records.
     * 
     * @param first
     *  A transcript record in the chain
     * @return
     *  the root record in the chain
     */
    public TranscriptRecord findRootRecord(final TranscriptRecord first) {
        // The parameter must be non-null, because its primary alias and title are read before the
        // loop checks for null.
        TranscriptRecord record = first;
        String primaryCode = record.getPrimaryAlias();
        String alias = record.getTitle();
        // The walk stops when the current title or primary alias is null or empty, returning the
        // record reached so far.
        while (record != null && !Strings.isNullOrEmpty(alias) && !Strings.isNullOrEmpty(primaryCode)) {
            // A record whose title equals its own primary alias is the root. For example, A
            // (primary A, title B) leads to B, and B (primary B, title B) stops the loop and is
            // returned.
            if (alias.equals(primaryCode)) {
                break;
            }
            // Moves to the first record of the row named by the title.
            record = getFirstRecord(alias);
            // A missing link logs the primary code, the missing alias and all row codes joined
            // together; record is now null, so the loop ends and the method returns null.
            if (record == null) {
                LoggerFactory.getLogger().log(LogLevel.ERROR,
                        String.format(decrypt(-26694, 17016), primaryCode, alias,
                                getTable().rowKeySet().stream().collect(Collectors.joining(""))));
            } else {
                // Both values are refreshed from the new record so that the next test compares
                // that record's own title and primary alias.
                primaryCode = record.getPrimaryAlias();
                alias = record.getTitle();
            }
        }
        return record;
    }

    /**
     * Finds the final record in the chain pointed to by the given code.
     * 
     * @param code
     *         a primary alias code
     * @return
     *         the transcript record representing the terminal
     */
    public TranscriptRecord findTerminalRecord(final String code) {
        // Follows name links instead of title links: it starts at the code's first record and
        // keeps going until a record's name is null or equals its primary alias. It returns null
        // if the code or any linked code has no row.
        TranscriptRecord record = getFirstRecord(code);
        while (record != null && record.getName() != null && !record.getName().equals(record.getPrimaryAlias())) {
            record = getFirstRecord(record.getName());
        }
        return record;
    }

    /**
     * Keeps records that pass both hasCourseCategory and isUnmapped and returns them as a new list
     * rather than a view.
     */
    public Collection<TranscriptRecord> getActiveRecords() {
        return getAllRecords().stream().filter(Predicates.and(TranscriptRecord.hasCourseCategory(), TranscriptRecord.isUnmapped()))
                .collect(Collectors.toList());
    }

    public TreeIndex<TranscriptRecord> getRecordList() {
        // Builds a new TreeIndex on every call; unlike getDetailList, nothing is cached.
        return new TreeIndex<>(getAllRecords());
    }

    public Map<String, CountAndRatio> getCreditSummaries() {
        final Map<String, CountAndRatio> results = Maps.newHashMap();
        // Each record with a course category gets a count and an hour sum keyed by its primary
        // alias. Two such records with the same alias overwrite each other, and the one iterated
        // last wins.
        for (final TranscriptRecord eRecord : this.getPrimaryRecords()) {
            int totalCount = 0;
            float totalHours = 0;
            final Collection<CourseSection> attempts = this.getAttempts(eRecord);
            // Only enabled attempts contribute keys, pairing subject code with course number;
            // getCreditTotals below takes the disabled ones instead.
            final Set<EnrollmentKey> instructors = Sets.newHashSet();
            for (final CourseSection a : attempts) {
                if (a.isEnabled()) {
                    instructors.add(new EnrollmentKey(a.getSubjectCode(), a.getCourseNumber()));
                }
            }
            // Each record aliasing the primary alias is resolved to the root of its chain, and the
            // root's code and section are matched against the attempt keys. For example, with
            // enabled attempt (MATH, 101) and a sibling whose root has code MATH, section 101, an
            // active category and 3 credits, the result is count 1 and 3.0 hours.
            for (final TranscriptRecord tRecord : this.getSiblingRecords(eRecord)) {
                final TranscriptRecord subRecord = this.findRootRecord(tRecord);
                // A root of null, meaning a broken chain, is skipped, and so are roots whose
                // category isn't active.
                if (subRecord != null && instructors.contains(new EnrollmentKey(subRecord.getCode(), subRecord.getSection()))
                        && CourseStatus.isActive(subRecord.getCourseCategory())) {
                    ++totalCount;
                    totalHours += subRecord.getEntry().getCredits();
                }
            }
            // An alias with no matching siblings still gets an entry, with count 0 and 0 hours.
            results.put(eRecord.getPrimaryAlias(), new CountAndRatio(totalCount, totalHours));
        }
        return results;
    }

    /**
     * Gets the credit totals for all primary records.
     * 
     * @return
     *         a string map of the primary record aliases to the credits
     */
    public Map<String, Float> getCreditTotals() {
        // Same walk as getCreditSummaries, but it sums hours only and keys them by primary alias.
        final Map<String, Float> results = Maps.newHashMap();
        for (final TranscriptRecord eRecord : this.getPrimaryRecords()) {
            float totalHours = 0;
            final Collection<CourseSection> attempts = this.getAttempts(eRecord);
            final Set<EnrollmentKey> instructors = Sets.newHashSet();
            for (final CourseSection a : attempts) {
                // The keys come from attempts that are not enabled, the opposite filter from
                // getCreditSummaries.
                if (!a.isEnabled()) {
                    instructors.add(new EnrollmentKey(a.getSubjectCode(), a.getCourseNumber()));
                }
            }
            for (final TranscriptRecord tRecord : this.getSiblingRecords(eRecord)) {
                final TranscriptRecord subRecord = this.findRootRecord(tRecord);
                if (subRecord != null && instructors.contains(new EnrollmentKey(subRecord.getCode(), subRecord.getSection()))
                        && CourseStatus.isActive(subRecord.getCourseCategory())) {
                    totalHours += subRecord.getEntry().getCredits();
                }
            }
            // Sums use float, so the hours of each matched root add up in single precision.
            results.put(eRecord.getPrimaryAlias(), totalHours);
        }
        return results;
    }

    /**
     * Returns 0 both when the code has no row and when its first record has no equivalency, so
     * those cases can't be told apart from a real weight of 0.
     */
    public float getScore(final String courseCode) {
        final TranscriptRecord eRecord = this.getFirstRecord(courseCode);
        if (eRecord == null || eRecord.getEquivalency() == null) {
            return 0;
        }
        return eRecord.getEquivalency().getWeight();
    }

    /**
     * Find courses that are equivalent to this one if it was present
     * 
     * @param courseCode
     * @return String codes for records that are potential replacements
     */
    public final ImmutableSortedSet<String> findEquivalentCourses(final String courseCode, final String subject, final boolean includeCrie,
            final CourseCache2 cache2, final ContextManager appManager, final Connection conn) {
        // Collects from four sources: the first record of courseCode, records titled with its
        // primary alias, records of the subject whose next record is pending or shared, and
        // optionally records of customer codes found through orders. Duplicates are removed when
        // the sorted set is built.
        final List<String> results = new ArrayList<>();

        final TranscriptRecord root = getFirstRecord(courseCode);
        // An unknown course code gives an empty set without touching the subject or the optional
        // sources.
        if (root == null) {
            return ImmutableSortedSet.<String>reverseOrder().addAll(results).build();
        }

        // The root's own name counts only when it isn't a chain end and isn't courseCode itself.
        if (isCandidateFor(root, courseCode)) {
            addIfPresent(results, root.getName());
        }

        // find all of the records sharing this record's primary alias
        for (final TranscriptRecord sibling : this.getRecordsSharingCourse(root)) {
            if (isCandidateFor(sibling, courseCode)) {
                addIfPresent(results, sibling.getName());
            }
        }

        // records with the subject code whose next record is pending or shared
        for (final TranscriptRecord sibling : this.getRecordsWithCode(subject)) {
            // The next record is the first record of the row named by this sibling's name; it is
            // null when the name is null or has no row.
            final TranscriptRecord completion = getNextRecord(sibling);
            if (!isCandidateFor(sibling, courseCode) || completion == null) {
                continue;
            }
            // Only the category of the next record is checked, not the sibling's own category.
            if (CourseStatus.isPending(completion.getCourseCategory()) || CourseStatus.SHARED == completion.getCourseCategory()) {
                addIfPresent(results, sibling.getName());
            }

        }

        // With includeCrie set, the allowed order statuses come from the permitted object pool of
        // the root's subject when no course cache is given, and otherwise from the statuses of the
        // cached courses.
        if (includeCrie) {
            final Set<String> statuses;
            if (cache2 == null) {
                statuses = appManager.getPermittedObjectPool(root.getEntry().getSubject(), conn)
                        .getObjects(ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);
            } else {
                statuses = cache2.getCourses().stream().map(Order::getStatus).collect(Collectors.toSet());
            }
            if (!statuses.isEmpty()) {
                final Set<String> codes = new HashSet<>();
                // Orders of the subject whose status is allowed give their customer codes. The set
                // removes duplicate codes, so each code's records are scanned once.
                for (final Order enrollment : new CacheUtils(appManager, conn).findByCourse(subject)) {
                    if (statuses.contains(enrollment.getStatus())) {
                        codes.add(enrollment.getCustomerCode());
                    }
                }
                for (final String code : codes) {
                    for (final TranscriptRecord sibling : this.getRecordsWithCode(code)) {
                        if (isCandidateFor(sibling, courseCode)) {
                            addIfPresent(results, sibling.getName());
                        }
                    }
                }
            }
        }

        // The builder sorts again in reverse natural order and drops duplicates, so the result
        // runs from greatest to least code.
        results.sort(Collections.reverseOrder());
        return ImmutableSortedSet.<String>reverseOrder().addAll(results).build();
    }

    /**
     * Null names are dropped so that they never reach the sorted set builder.
     */
    private static void addIfPresent(final List<String> results, final String primaryAlias) {
        if (primaryAlias != null) {
            results.add(primaryAlias);
        }
    }

    /**
     * Checks that the record's name differs from its own primary alias and from the given id.
     * 
     * @param sibling
     * @param id
     * @return whether the record is a candidate
     */
    private boolean isCandidateFor(final TranscriptRecord sibling, final String id) {
        // StringUtils.equals is null-safe: a record whose name and primary alias are both null is
        // rejected as a chain end, and a null name is rejected when id is also null.
        if (StringUtils.equals(sibling.getPrimaryAlias(), sibling.getName())) {
            return false;
        } else if (StringUtils.equals(sibling.getName(), id)) {
            return false;
        }
        return true;
    }

    /**
     * Gets all of the records matched by the primary alias of the given record.
     * 
     * @param top
     *         the record to match
     * @return
     *         the matching records
     */
    private FluentIterable<TranscriptRecord> getRecordsSharingCourse(final TranscriptRecord top) {
        // Matches records whose title equals the given record's primary alias, that is, records
        // that point at it; the result is a lazy view over the table values.
        return FluentIterable.from(this.records.values())
                .filter(TranscriptRecord.hasTitle(top.getPrimaryAlias()));
    }

    private FluentIterable<TranscriptRecord> getRecordsWithCode(final String code) {
        // Lazy filter over all table values, re-evaluated each time it is iterated.
        return FluentIterable.from(this.records.values()).filter(TranscriptRecord.hasCode(code));
    }

    private TranscriptRecord getNextRecord(final TranscriptRecord sibling) {
        // A null sibling or a null name ends the lookup with null, so callers only need to check
        // the result.
        if (sibling == null || sibling.getName() == null) {
            return null;
        }
        return getFirstRecord(sibling.getName());
    }

    public final Map<String, CourseGradeEntry> buildTranscriptEntries(final Set<String> grantedCodes) {
        final Map<String, CourseGradeEntry> entries = Maps.newHashMap();
        // Codes without a detail are skipped, so the map can have fewer keys than grantedCodes.
        for (final String credit : grantedCodes) {
            final Transcript detail = this.getDetail(credit);
            if (detail == null) {
                continue;
            }
            final String title = detail.getTitle();
            final String credits = detail.getCourseCode();
            final String score = detail.getNotes();
            final CourseStatus status = detail.getStatus();
            // The course code string is parsed as the credit count and the notes as the score;
            // anything that NumberUtils.isNumber rejects becomes 0.
            final Double numCredits = NumberUtils.isNumber(credits) ? Double.parseDouble(credits) : 0;
            final Double numScore = NumberUtils.isNumber(score) ? Double.parseDouble(score) : 0;
            // Attempts come from the record named by the detail's reference; a missing record
            // gives an empty list and an attempt score of 0.0.
            final Collection<CourseSection> attempts = this.getAttempts(this.getFirstRecord(detail.getReference()));
            Double attemptScore = 0.0;
            for (final CourseSection a : attempts) {
                // The first attempt whose subject matches the detail's program code and whose
                // course number matches its owner name sets the attempt score; later matches are
                // ignored.
                if (a.getSubjectCode().equals(detail.getProgramCode())
                        && a.getCourseNumber().equals(detail.getOwnerName())) {
                    attemptScore = (double) a.getCredits();
                    break;
                }
            }
            // Entries are keyed by the granted code, and one code maps to one entry.
            entries.put(credit,
                    new CourseGradeEntry(title, credit, numCredits, numScore, attemptScore, status));
        }
        return entries;
    }

    /**
     * Get the attempts of the equivalency, or a new array list if none exist.
     * 
     * @param eRecord
     *         the record to evaluate
     * @return
     *         attempts of a record
     */
    private Collection<CourseSection> getAttempts(final TranscriptRecord eRecord) {
        // Returns an empty list for a null record, a null equivalency or a null entry map, so
        // callers can loop over the result without checks.
        return eRecord == null || eRecord.getEquivalency() == null || eRecord.getEquivalency().getEntries() == null
                ? new ArrayList<>() : eRecord.getEquivalency().getEntries().values();
    }

    private FluentIterable<TranscriptRecord> getPrimaryRecords() {
        // Primary records are those with a course category; the credit methods loop over these.
        return FluentIterable.from(this.records.values()).filter(TranscriptRecord.hasCourseCategory());
    }

    public FluentIterable<TranscriptRecord> getSiblingRecords(final TranscriptRecord top) {
        // Unlike getRecordsSharingCourse, this matches with isAliasOf on the primary alias rather
        // than by title.
        return FluentIterable.from(this.records.values())
                .filter(TranscriptRecord.isAliasOf(top.getPrimaryAlias()));
    }

    /**
     * @param startingRecord
     *            the starting point
     * @return the chain of records reached from the starting point.
     */
    public List<TranscriptRecord> getChainFrom(final TranscriptRecord startingRecord) {
        // A blank name on the starting record means there is no chain, and the method returns an
        // empty list.
        if (StringUtils.isBlank(startingRecord.getName())) {
            return Collections.emptyList();
        }
        // Insertion order keeps the records in the order they are reached, and set semantics
        // detect a repeat.
        final LinkedHashSet<TranscriptRecord> resSet = new LinkedHashSet<>();
        TranscriptRecord nextRecord = startingRecord;
        // The starting record itself is not added; the walk adds each record reached by name until
        // one has a name equal to its primary alias.
        while (!nextRecord.getPrimaryAlias().equals(nextRecord.getName())) {
            nextRecord = this.getFirstRecord(nextRecord.getName());
            // Reaching a record a second time means the links form a cycle, and the method throws
            // instead of looping forever.
            if (!resSet.add(nextRecord)) {
                throw new RuntimeException(decrypt(-26702, -5877));
            }
        }
        return new ArrayList<>(resSet);
    }

    public List<TranscriptRecord> listRecordsFor(final String code) {
        final TranscriptRecord record = this.getFirstRecord(code);
        if (record != null) {
            // Siblings are found by the first record's primary alias, so every record aliasing it
            // is returned, including ones in other rows.
            return this.getSiblingRecords(record).toList();
        }
        return Collections.emptyList();
    }

    public final Map<String, TranscriptRow2> getDetailsByKey(final Set<String> codes) {
        // Null or empty input gives a new mutable empty map; otherwise Guava's uniqueIndex gives
        // an immutable map.
        if (codes == null || codes.isEmpty()) {
            return Maps.newHashMap();
        }
        // Each code goes through the lookup function, results that the predicate rejects are
        // dropped, and the rest are keyed by the key function. Guava's uniqueIndex throws if two
        // results produce the same key.
        return Maps.uniqueIndex(FluentIterable.from(codes).transform(new EntryLookupFunction(this))
                .filter(new NonNullEntryPredicate(this)).toList(), new EntryKeyFunction(this));
    }

    /**
     * @return the guest mode records that are not started or in process.
     */
    public List<TranscriptRecord> getPendingRecords() {
        final List<TranscriptRecord> results = new ArrayList<>();
        for (final TranscriptRecord record : records.values()) {
            // Keeps records with the ROOT module status whose category is exactly NOT_STARTED or
            // IN_PROCESS.
            if (Module.ROOT.equals(record.getStatus())
                    && (CourseStatus.NOT_STARTED.equals(record.getCourseCategory())
                            || CourseStatus.IN_PROCESS.equals(record.getCourseCategory()))) {
                results.add(record);
            }
        }
        return results;
    }

    /**
     * @return the guest mode records with an active status.
     */
    public List<TranscriptRecord> getEnrolledRecords() {
        final List<TranscriptRecord> results = new ArrayList<>();
        for (final TranscriptRecord record : records.values()) {
            // Same ROOT status filter as getPendingRecords, but the category test is
            // CourseStatus.isActive.
            if (Module.ROOT.equals(record.getStatus()) && CourseStatus.isActive(record.getCourseCategory())) {
                results.add(record);
            }
        }
        return results;
    }

    /**
     * @return the records with an active status.
     */
    public List<TranscriptRecord> getInProgressRecords() {
        final List<TranscriptRecord> results = new ArrayList<>();
        for (final TranscriptRecord record : records.values()) {
            // Unlike getEnrolledRecords, there is no ROOT status check, so every record with an
            // active category is returned.
            if (CourseStatus.isActive(record.getCourseCategory())) {
                results.add(record);
            }
        }
        return results;
    }

    public String toReport(final ContextManager ctx, final Connection conn, final String userId) {
        final StringBuilder result = new StringBuilder();
        // Any Throwable thrown in building the report is swallowed, and the text built up to that
        // point is returned.
        try {
            // report the header from cache
            final PersonTranscriptDao personCache = (PersonTranscriptDao) Cache2
                    .findCache(ctx, EntryQuery.class);
            // The cached header appears only when a person cache exists and holds the user.
            if (personCache != null && personCache.contains(userId)) {
                final TranscriptIndex cachedIndex = personCache.get(userId);
                // An entry that is present but null gets a fixed notice line instead of records.
                if (cachedIndex == null) {
                    result.append(decrypt(-26693, -28648));
                } else {
                    // Writes the user id and the record count of the cached index, then one line
                    // per record with its primary alias, code, section and category.
                    result.append(decrypt(-26695, 20746) + userId + decrypt(-26696, 22739) + cachedIndex.getAllRecords().size()
                            + decrypt(-26691, 31377));
                    for (final TranscriptRecord r : cachedIndex.getAllRecords()) {
                        result.append(decrypt(-26690, -28312) + r.getPrimaryAlias() + decrypt(-26701, 14046) + r.getCode() + decrypt(-26692, -3557)
                                + r.getSection() + decrypt(-26689, -8211) + r.getCourseCategory() + decrypt(-26704, 29969));
                    }
                }
            }
            // report current transcript head
            result.append(decrypt(-26699, -25614) + this.getAllRecords().size() + decrypt(-26703, -28422));
            // The same per-record line format is repeated for this index, so the cached and
            // current records can be compared line by line.
            for (final TranscriptRecord r : this.getAllRecords()) {
                result.append(decrypt(-26690, -28312) + r.getPrimaryAlias() + decrypt(-26701, 14046) + r.getCode() + decrypt(-26692, -3557)
                        + r.getSection() + decrypt(-26689, -8211) + r.getCourseCategory() + decrypt(-26704, 29969));
            }
            // report index information

            try {
                // The inner catch keeps a failed index search from also discarding the text
                // already appended.
                appendIndexEntries(result, ctx, conn, userId);
            } catch (final Throwable ignored) {
                // no op
            }

        } catch (final Throwable ignored) {
            // no op
        }
        return result.toString();
    }

    public static TranscriptRow2 findDetail(final String userId, final TranscriptIndex index) {
        if (index == null) {
            return null;
        }
        // Wraps the single id in a set and reads back the entry keyed by that id; null when the
        // key function didn't produce that id.
        final Map<String, TranscriptRow2> details = index.getDetailsByKey(Sets.newHashSet(userId));
        return details.get(userId);
    }

    private void appendIndexEntries(final StringBuilder result, final ContextManager ctx, final Connection conn,
            final String userId) {
        // A null context skips the index section entirely.
        if (ctx != null) {
            // Resolves the user's access codes; the multimap is raw, so its values are passed on
            // untyped as search terms.
            final Multimap codes = new UserAccessResolver(ctx, conn)
                    .resolve(new ArrayList<>(Sets.newHashSet(userId)), true);
            // An empty key set means no search is run and nothing is appended.
            if (!CollectionUtils.isEmpty(codes.keySet())) {
                try {
                    final QueryBuilder builder = new QueryBuilder();
                    // A single page of Integer.MAX_VALUE rows requests all matches in one call, in
                    // ascending index order, with the debug filter and flagged option set.
                    builder.enableAdminOnly()
                            .withSession(ctx)
                            .withTermsList(new ArrayList(codes.values()))
                            .withSorting(IndexOrder.INDEX_ORDER, ColumnSorting.ASC)
                            .withPage(1, Integer.MAX_VALUE)
                            .withFilter(IndexDebugMode.DEBUG)
                            .withFlagged();
                    final SearchParams params = builder.build();
                    final IndexSearcher2 search = new IndexSearcher2(ctx);
                    // Writes the result count, then one line per index node in the same format as
                    // the record lines.
                    final List<IndexNode> results = search.search(params).results();
                    result.append(decrypt(-26700, 15980) + results.size() + decrypt(-26703, -28422));
                    for (final IndexNode r : results) {
                        result.append(decrypt(-26690, -28312) + r.getFields().getPrimaryAlias() + decrypt(-26701, 14046) + r.getFields().getCode()
                                + decrypt(-26692, -3557) + r.getFields().getSection() + decrypt(-26689, -8211) + r.getFields().getCourseCategory()
                                + decrypt(-26704, 29969));
                    }
                } catch (final CoreException e1) {
                    // A CoreException from the search ends this section silently, keeping what was
                    // appended before it.
                    return;
                }
            }
        }
    }

    /**
     * Find the preferred detail record for a course
     * 
     * @param userId
     */
    public Optional<Transcript> getDetailOptional(final String userId) {
        // Uses the preferred record resolved to its chain root and returns that record's entry.
        final Optional<TranscriptRecord> found = findPreferredRecord(userId);
        if (!found.isPresent()) {
            return Optional.empty();
        }
        return Optional.of(found.get().getEntry());
    }

    public Optional<TranscriptRecord> findAnyInColumn(final String code) {
        // Scans the column, the section side of the table, for a record that passes isSelectable;
        // findAny doesn't fix which match is returned when several exist.
        return this.getTable().column(code).values().stream().filter(TranscriptRecord.isSelectable()).findAny();
    }

    /**
     * Finds the latest record starting earlier than endDate, between the given start and end dates.
     * 
     * @param subjects
     *            the codes to look up
     * @param startDate
     *            the earliest that a record is permitted
     * @param endDate
     *            the latest date that a record can be
     * @return
     *            the latest record effective as of the end date
     */
    public Optional<TranscriptRecord> findLatestInRange(final Collection<String> subjects, final Timestamp startDate,
            final Timestamp endDate) {
        // Each subject code is resolved to its preferred root record, and the latest start date
        // within the range wins.
        TranscriptRecord latest = null;
        for (final String code : subjects) {
            // Codes with no non-administrative record in their column are skipped.
            final Optional<TranscriptRecord> found = findPreferredRecord(code);
            if (!found.isPresent()) {
                continue;
            }
            // The start bound is inclusive and the end bound exclusive: a record starting exactly
            // at startDate is kept, and one starting exactly at endDate is skipped. A null bound
            // is not checked.
            final TranscriptRecord tempRecord = found.get();
            // bypass records outside the allowed range
            if (startDate != null && tempRecord.getStartDate().before(startDate)) {
                continue;
            } else if (endDate != null && !tempRecord.getStartDate().before(endDate)) {
                continue;
            }
            // favor more recent records over older ones
            latest = latest == null || tempRecord.getStartDate().after(latest.getStartDate()) ? tempRecord : latest;
        }
        // Ties on start date keep the record seen first, because only a strictly later start
        // replaces it; the result is empty when no code qualifies.
        return Optional.ofNullable(latest);
    }

    /**
     * Find the preferred record for a course, resolved to the root of its chain.
     * 
     * @param userId
     * @return the record, or an empty optional
     */
    private Optional<TranscriptRecord> findPreferredRecord(final String userId) {
        // The key is looked up as a column, not a row. Administrative entries are removed before
        // findLatestEffective chooses among the remaining records.
        final TranscriptRecord record = TranscriptRecord.findLatestEffective(this.getTable().column(userId).values().stream()
                .filter(TranscriptIndex::isNotAdministrative).collect(Collectors.toList()));
        // No surviving record, or none that findLatestEffective picks, gives an empty optional.
        if (record == null) {
            return Optional.empty();
        }
        // The chosen record is replaced by the root of its title chain.
        return Optional.of(this.findRootRecord(record));
    }

    /**
     * Compares by identity with the enum constant, so a null category counts as not
     * administrative.
     */
    private static boolean isNotAdministrative(final TranscriptRecord record) {
        return CourseStatus.ADMINISTRATIVE_ENTRY != record.getCourseCategory();
    }

    /**
     * Returns the report text stored in one slot, decoding it on first use and caching the result
     * for later calls.
     */
    private static String decrypt(final int id, final int key) {
        // Only the low 16 bits of id, after an XOR with a fixed constant, choose the slot, so the
        // index must fall within the 14 slots.
        final int index = (id ^ 0xffff97b9) & 0xffff;
        // A slot is decoded at most once per non-null result; later calls return the interned
        // string.
        if (decryptedStrings[index] == null) {
            final char[] chars = encryptedStrings[index].toCharArray();
            final int offset;
            // The low byte of the text's first character selects one of 256 offsets from the
            // table; the same offset is subtracted from both key bytes.
            switch (chars[0] & 0xff) {
                case 0: offset = 113; break;
                case 1: offset = 240; break;
                case 2: offset = 248; break;
                case 3: offset = 57; break;
                case 4: offset = 21; break;
                case 5: offset = 24; break;
                case 6: offset = 175; break;
                case 7: offset = 221; break;
                case 8: offset = 218; break;
                case 9: offset = 39; break;
                case 10: offset = 142; break;
                case 11: offset = 165; break;
                case 12: offset = 213; break;
                case 13: offset = 89; break;
                case 14: offset = 196; break;
                case 15: offset = 229; break;
                case 16: offset = 4; break;
                case 17: offset = 128; break;
                case 18: offset = 45; break;
                case 19: offset = 195; break;
                case 20: offset = 215; break;
                case 21: offset = 78; break;
                case 22: offset = 88; break;
                case 23: offset = 76; break;
                case 24: offset = 3; break;
                case 25: offset = 158; break;
                case 26: offset = 93; break;
                case 27: offset = 198; break;
                case 28: offset = 29; break;
                case 29: offset = 186; break;
                case 30: offset = 141; break;
                case 31: offset = 254; break;
                case 32: offset = 150; break;
                case 33: offset = 209; break;
                case 34: offset = 17; break;
                case 35: offset = 125; break;
                case 36: offset = 149; break;
                case 37: offset = 120; break;
                case 38: offset = 64; break;
                case 39: offset = 81; break;
                case 40: offset = 86; break;
                case 41: offset = 222; break;
                case 42: offset = 104; break;
                case 43: offset = 133; break;
                case 44: offset = 163; break;
                case 45: offset = 67; break;
                case 46: offset = 27; break;
                case 47: offset = 246; break;
                case 48: offset = 20; break;
                case 49: offset = 48; break;
                case 50: offset = 41; break;
                case 51: offset = 129; break;
                case 52: offset = 92; break;
                case 53: offset = 80; break;
                case 54: offset = 61; break;
                case 55: offset = 219; break;
                case 56: offset = 75; break;
                case 57: offset = 68; break;
                case 58: offset = 252; break;
                case 59: offset = 166; break;
                case 60: offset = 174; break;
                case 61: offset = 119; break;
                case 62: offset = 8; break;
                case 63: offset = 58; break;
                case 64: offset = 237; break;
                case 65: offset = 13; break;
                case 66: offset = 103; break;
                case 67: offset = 200; break;
                case 68: offset = 230; break;
                case 69: offset = 193; break;
                case 70: offset = 188; break;
                case 71: offset = 47; break;
                case 72: offset = 185; break;
                case 73: offset = 131; break;
                case 74: offset = 32; break;
                case 75: offset = 44; break;
                case 76: offset = 18; break;
                case 77: offset = 223; break;
                case 78: offset = 145; break;
                case 79: offset = 180; break;
                case 80: offset = 124; break;
                case 81: offset = 95; break;
                case 82: offset = 98; break;
                case 83: offset = 167; break;
                case 84: offset = 236; break;
                case 85: offset = 2; break;
                case 86: offset = 168; break;
                case 87: offset = 91; break;
                case 88: offset = 210; break;
                case 89: offset = 232; break;
                case 90: offset = 238; break;
                case 91: offset = 43; break;
                case 92: offset = 227; break;
                case 93: offset = 178; break;
                case 94: offset = 5; break;
                case 95: offset = 251; break;
                case 96: offset = 245; break;
                case 97: offset = 217; break;
                case 98: offset = 199; break;
                case 99: offset = 97; break;
                case 100: offset = 144; break;
                case 101: offset = 112; break;
                case 102: offset = 220; break;
                case 103: offset = 37; break;
                case 104: offset = 16; break;
                case 105: offset = 176; break;
                case 106: offset = 159; break;
                case 107: offset = 169; break;
                case 108: offset = 36; break;
                case 109: offset = 242; break;
                case 110: offset = 31; break;
                case 111: offset = 35; break;
                case 112: offset = 192; break;
                case 113: offset = 224; break;
                case 114: offset = 161; break;
                case 115: offset = 148; break;
                case 116: offset = 107; break;
                case 117: offset = 172; break;
                case 118: offset = 191; break;
                case 119: offset = 171; break;
                case 120: offset = 189; break;
                case 121: offset = 121; break;
                case 122: offset = 116; break;
                case 123: offset = 96; break;
                case 124: offset = 157; break;
                case 125: offset = 54; break;
                case 126: offset = 10; break;
                case 127: offset = 99; break;
                case 128: offset = 106; break;
                case 129: offset = 51; break;
                case 130: offset = 194; break;
                case 131: offset = 102; break;
                case 132: offset = 60; break;
                case 133: offset = 136; break;
                case 134: offset = 184; break;
                case 135: offset = 22; break;
                case 136: offset = 211; break;
                case 137: offset = 234; break;
                case 138: offset = 132; break;
                case 139: offset = 72; break;
                case 140: offset = 250; break;
                case 141: offset = 208; break;
                case 142: offset = 126; break;
                case 143: offset = 14; break;
                case 144: offset = 147; break;
                case 145: offset = 118; break;
                case 146: offset = 69; break;
                case 147: offset = 82; break;
                case 148: offset = 74; break;
                case 149: offset = 181; break;
                case 150: offset = 164; break;
                case 151: offset = 110; break;
                case 152: offset = 114; break;
                case 153: offset = 49; break;
                case 154: offset = 216; break;
                case 155: offset = 30; break;
                case 156: offset = 202; break;
                case 157: offset = 206; break;
                case 158: offset = 239; break;
                case 159: offset = 226; break;
                case 160: offset = 214; break;
                case 161: offset = 146; break;
                case 162: offset = 94; break;
                case 163: offset = 84; break;
                case 164: offset = 122; break;
                case 165: offset = 228; break;
                case 166: offset = 25; break;
                case 167: offset = 244; break;
                case 168: offset = 6; break;
                case 169: offset = 70; break;
                case 170: offset = 87; break;
                case 171: offset = 123; break;
                case 172: offset = 127; break;
                case 173: offset = 100; break;
                case 174: offset = 212; break;
                case 175: offset = 253; break;
                case 176: offset = 19; break;
                case 177: offset = 12; break;
                case 178: offset = 207; break;
                case 179: offset = 109; break;
                case 180: offset = 173; break;
                case 181: offset = 154; break;
                case 182: offset = 38; break;
                case 183: offset = 65; break;
                case 184: offset = 249; break;
                case 185: offset = 155; break;
                case 186: offset = 52; break;
                case 187: offset = 255; break;
                case 188: offset = 152; break;
                case 189: offset = 42; break;
                case 190: offset = 108; break;
                case 191: offset = 137; break;
                case 192: offset = 177; break;
                case 193: offset = 1; break;
                case 194: offset = 71; break;
                case 195: offset = 115; break;
                case 196: offset = 33; break;
                case 197: offset = 170; break;
                case 198: offset = 156; break;
                case 199: offset = 62; break;
                case 200: offset = 9; break;
                case 201: offset = 140; break;
                case 202: offset = 139; break;
                case 203: offset = 225; break;
                case 204: offset = 241; break;
                case 205: offset = 204; break;
                case 206: offset = 111; break;
                case 207: offset = 117; break;
                case 208: offset = 243; break;
                case 209: offset = 55; break;
                case 210: offset = 85; break;
                case 211: offset = 233; break;
                case 212: offset = 90; break;
                case 213: offset = 247; break;
                case 214: offset = 203; break;
                case 215: offset = 101; break;
                case 216: offset = 66; break;
                case 217: offset = 134; break;
                case 218: offset = 138; break;
                case 219: offset = 26; break;
                case 220: offset = 135; break;
                case 221: offset = 105; break;
                case 222: offset = 130; break;
                case 223: offset = 15; break;
                case 224: offset = 28; break;
                case 225: offset = 77; break;
                case 226: offset = 56; break;
                case 227: offset = 11; break;
                case 228: offset = 187; break;
                case 229: offset = 50; break;
                case 230: offset = 190; break;
                case 231: offset = 183; break;
                case 232: offset = 83; break;
                case 233: offset = 7; break;
                case 234: offset = 0; break;
                case 235: offset = 59; break;
                case 236: offset = 153; break;
                case 237: offset = 162; break;
                case 238: offset = 160; break;
                case 239: offset = 201; break;
                case 240: offset = 46; break;
                case 241: offset = 231; break;
                case 242: offset = 23; break;
                case 243: offset = 205; break;
                case 244: offset = 53; break;
                case 245: offset = 151; break;
                case 246: offset = 34; break;
                case 247: offset = 197; break;
                case 248: offset = 73; break;
                case 249: offset = 143; break;
                case 250: offset = 40; break;
                case 251: offset = 63; break;
                case 252: offset = 79; break;
                case 253: offset = 235; break;
                case 254: offset = 182; break;
                default: offset = 179; break;
            }
            // The even-position key is the low byte of key minus the offset, wrapped into 0 to
            // 255. For example, a low byte of 10 with offset 20 gives -10, and adding 256 makes
            // 246.
            int evenKey = (key & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd-position key is taken the same way from the second byte of key.
            int oddKey = ((key & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Characters at even positions use the even key and those at odd positions use the odd
            // key, and each key changes after every character it decodes.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The key is rotated right by three bits within eight bits and then XORed with
                    // the decoded character. For example, key 1 rotates to 32 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning lets equal decoded texts share one instance.
            decryptedStrings[index] = new String(chars).intern();
        }
        return decryptedStrings[index];
    }

    static {
        // decodes the two blocks of length-prefixed encoded strings
        final String[] strings = new String[14];
        // count is the next free slot of strings; the two blocks together fill its 14 entries.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment's length is fixed here; every later segment's length is read from the
        // character just before it.
        int segmentLength = '/';
        int position = -1;
        int key = 222;
        boolean lastBlock = false;
        while (true) {
            position++;
            // Pre-incrementing position steps past the length character, so each segment starts
            // right after its length prefix.
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int j = 0;
            do {
                final int mask;
                // Each character is XORed with the block key combined with a mask that repeats
                // every seven positions.
                switch (j % 7) {
                    case 0: mask = 121; break;
                    case 1: mask = 152; break;
                    case 2: mask = 170; break;
                    case 3: mask = 239; break;
                    case 4: mask = 74; break;
                    case 5: mask = 48; break;
                    default: mask = 252; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            // If more data follows, the character at the new position is the next segment's
            // length, and the loop continues within the same block.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // After the second block is used up, the loop ends.
            if (lastBlock) {
                break;
            }
            // Switches to the second block, which has its own first segment length and key, and
            // marks it as the last block.
            data = "";
            dataLength = data.length();
            segmentLength = '\u001d';
            position = -1;
            key = 4;
            lastBlock = true;
        }
        // Decoded slots start empty and are filled lazily by decrypt.
        encryptedStrings = strings;
        decryptedStrings = new String[14];
    }

    /** The record as a transcript entry: its transcript, key and sequences; null for none. */
    private static TranscriptEntry3 toEntry(final TranscriptRecord record) {
        // Builds a new entry object on every call, so repeated reads of the same record give
        // distinct but equal-content objects.
        return record == null ? null
                : new TranscriptEntry3(record.getEntry(), record.getKey(), record.getSequence(), record.getAlternateSequence());
    }

    /** The entries of the index: a row of each key, a column of each code. */
    public Table<String, String, TranscriptEntry3> getEntryTable() {
        // Both Guava calls return views, so toEntry runs on each read and the table reflects this
        // index's records without copying them.
        return Tables.transpose(Tables.transformValues(getTable(), TranscriptIndex::toEntry));
    }

    /** The first entry of the code; null where the code has none. */
    public TranscriptEntry3 getFirstEntryInRow(final String code) {
        // Null when the code has no row, because toEntry passes null through.
        return toEntry(getFirstRecord(code));
    }

    /** All entries of the index. */
    public List<TranscriptEntry3> getAllEntries() {
        // Order follows the table's value iteration; one entry is made per record.
        final List<TranscriptEntry3> entries = new ArrayList<TranscriptEntry3>();
        for (TranscriptRecord record : getAllRecords()) {
            entries.add(toEntry(record));
        }
        return entries;
    }

    /** The entry of the code whose transcript was processed at that time; null where there is none. */
    public TranscriptEntry3 getEntry(final String code, final Timestamp processedTime) {
        // Returns the first record in the code's row whose processed time equals the given one. A
        // null time matches records whose entry is null or has no processed time.
        for (TranscriptRecord record : getTable().row(code).values()) {
            final Timestamp processed = record.getEntry() == null ? null : record.getEntry().getProcessedTime();
            if (processed == null ? processedTime == null : processed.equals(processedTime)) {
                return toEntry(record);
            }
        }
        return null;
    }

    /** The entry of that key and code; null where there is none. */
    public TranscriptEntry3 getEntry(final String key, final String code) {
        // The parameters are passed as (code, key) to match the table's row-then-column order,
        // even though the method takes the key first.
        return toEntry(getTable().get(code, key));
    }
}
