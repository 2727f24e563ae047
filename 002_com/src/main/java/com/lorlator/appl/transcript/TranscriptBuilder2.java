/*
 * Builds one TranscriptGroup for the current record of a course selection. Callers configure it
 * with the chained setters, call load to choose the current record and reset the result lists, and
 * then call build. build runs a plain EntryCollector plus one CatalogEntryCollector per catalog
 * course passing courseFilter; the collectors fill the primary, secondary and fallback lists, and
 * selectEntry picks the result. The record table is shared by reference with copies from copyFor
 * and with the nested builder in hasPassedSubstitutes, and subclasses override selectEntry,
 * isCountable, isPassing, isAccepted and copyFor.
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
import com.lorlator.appl.ReenrollPolicy;
import com.lorlator.appl.catalog.group.CatalogCourse;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSelection;
import com.lorlator.appl.enrollment.ReenrollRule;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

public class TranscriptBuilder2 {
    protected com.lorlator.core.ContextManager context;
    /**
     * Rows are record ids and columns are terms: isComplete reads a (record id, term) cell and
     * recordsForCourse reads a whole term column.
     */
    private Table<String, String, TranscriptRecord> recordTable;
    /**
     * Holds the TranscriptEntry3 settings given to setSettings, which supply the effective date
     * for orderings, the required status and the rule id.
     */
    private TranscriptEntry3 recordTable2;
    /**
     * Set by load or by the override record; while it is null, build returns null and putResult
     * adds nothing.
     */
    protected TranscriptRecord currentRecord;
    protected String term;
    protected String subject;
    protected boolean includeUngraded;
    private boolean allowRepeats;
    /**
     * Values of zero or less mean no day limit when passed to withinDays.
     */
    protected int maxDays = 0;
    private boolean currentOnly;
    private boolean applyCourseRules;
    private boolean restrictToEnrolled;
    private boolean includeTransfer;
    private Collection<CatalogCourse> catalogCourses = Lists.newArrayList();
    /**
     * The three lists are filled by the collectors during build and emptied together by
     * clearEntries.
     */
    private final List<TranscriptGroup> primaryEntries = Lists.newArrayList();
    private final List<TranscriptGroup> secondaryEntries = Lists.newArrayList();
    final List<TranscriptGroup> fallbackEntries = Lists.newArrayList();
    /**
     * Lets selectEntry fall back to the fallback list and filter secondary groups, and lets
     * isAccepted admit provisional statuses; copyFor always resets it to false.
     */
    private boolean preferSecondary;
    protected boolean substituteMode;
    /**
     * Holds the record ids and linked ids of the records found by load; isEnrolled consults it
     * only when restrictToEnrolled is set.
     */
    private final Set<String> enrolledCodes = Sets.newHashSet();
    /**
     * When set, replaces whatever record load picks.
     */
    private TranscriptRecord overrideRecord;

    public TranscriptBuilder2 setRecordTable(final Table<String, String, TranscriptRecord> value) {
        this.recordTable = value;
        return this;
    }

    public TranscriptBuilder2 setContext(final com.lorlator.core.ContextManager value) {
        this.context = value;
        return this;
    }

    public TranscriptBuilder2 setAllowRepeats(final boolean value) {
        this.allowRepeats = value;
        return this;
    }

    public TranscriptBuilder2 setMaxDays(final int value) {
        this.maxDays = value;
        return this;
    }

    public TranscriptBuilder2 setCurrentOnly(final boolean value) {
        this.currentOnly = value;
        return this;
    }

    public TranscriptBuilder2 setSettings(final TranscriptEntry3 value) {
        this.recordTable2 = value;
        return this;
    }

    public TranscriptBuilder2 setCatalogCourses(final Collection<CatalogCourse> value) {
        this.catalogCourses = value;
        return this;
    }

    public TranscriptBuilder2 setApplyCourseRules(final boolean value) {
        this.applyCourseRules = value;
        return this;
    }

    public TranscriptBuilder2 setRestrictToEnrolled(final boolean value) {
        this.restrictToEnrolled = value;
        return this;
    }

    public TranscriptBuilder2 setOverrideRecord(final TranscriptRecord value) {
        this.overrideRecord = value;
        return this;
    }

    public TranscriptBuilder2 setIncludeTransfer(final boolean value) {
        this.includeTransfer = value;
        return this;
    }

    /**
     * Term and subject are stored before filtering because recordFilter's TermMatchPredicate reads
     * them from this builder. Example: matching records R1 (linked to L) and R2 give enrolled
     * codes {R1, L, R2} in multi-pass mode, but only R1 and L otherwise.
     */
    public void load(final CourseSelection entry) {
        this.term = entry.getTerm();
        this.subject = entry.getSubject();
        this.includeUngraded = entry.isIncludeUngraded();
        final List<TranscriptRecord> items = FluentIterable.from(recordsForCourse(term)).filter(recordFilter()).toList();
        enrolledCodes.clear();
        final boolean multiPass = TranscriptEntry3.multiPass();
        for (final TranscriptRecord item : items) {
            enrolledCodes.add(item.getRecordId());
            if (item.getLinkedRecordId() != null)
                enrolledCodes.add(item.getLinkedRecordId());

            if (!multiPass)
                break;
        }
        currentRecord = TranscriptRecord.pickPrimary(items);
        if (overrideRecord != null)
            currentRecord = overrideRecord;

        // Clearing lets one builder be reloaded for several selections, as hasPassedSubstitutes
        // does, without earlier groups leaking in.
        clearEntries();
    }

    protected void clearEntries() {
        primaryEntries.clear();
        secondaryEntries.clear();
        fallbackEntries.clear();
    }

    /**
     * Returns null without running any collector when no current record is loaded; in single-pass
     * mode only the plain EntryCollector runs.
     */
    public TranscriptGroup build() {
        final boolean singlePass = TranscriptEntry3.singlePass();
        if (currentRecord != null) {
            for (final EntryCollector collector : buildCollectors()) {
                collector.collect2();
                if (singlePass)
                    break;
            }
            return selectEntry();
        }
        return null;
    }

    public void putResult(final TranscriptMap target) {
        // The record id key may map to null when build selects nothing.
        if (currentRecord != null)
            target.put(currentRecord.getRecordId(), build());
    }

    /**
     * The ordering comes from the settings' effective date, and min takes the least group under
     * it. A primary group is returned only when it is passed; otherwise, with preferSecondary set
     * and no secondary groups, the first fallback group wins. With preferSecondary, a single
     * secondary group is returned unchecked, while several are first narrowed by
     * PrimaryResultPredicate. Example: if S1's first assignment is provisional and S1 is unwaived,
     * [S1, S2] yields S2 when S2's first assignment is not provisional.
     */
    protected TranscriptGroup selectEntry() {
        final Ordering<TranscriptGroup> order = TranscriptGroup.ordering(recordTable2.getEffectiveDate());
        if (!primaryEntries.isEmpty()) {
            final TranscriptGroup preferred = order.min(primaryEntries);
            if (preferred.isPassed())
                return preferred;
        }

        if (preferSecondary && secondaryEntries.isEmpty() && !fallbackEntries.isEmpty())
            return fallbackEntries.get(0);

        if (secondaryEntries.isEmpty())
            return null;

        if (preferSecondary) {
            final List<TranscriptGroup> matching = FluentIterable.from(secondaryEntries).filter(new PrimaryResultPredicate(this)).toList();
            return secondaryEntries.size() == 1 ? secondaryEntries.get(0) : matching.isEmpty() ? null : order.min(matching);
        }

        return order.min(secondaryEntries);
    }

    private List<EntryCollector> buildCollectors() {
        final boolean singlePass = TranscriptEntry3.singlePass();
        final List<EntryCollector> collectors = Lists.newArrayList();
        collectors.add(new EntryCollector(this));
        // CollectionUtils.isEmpty also covers a null catalog collection, so only the plain
        // collector runs in that case.
        if (CollectionUtils.isEmpty(catalogCourses)) return collectors;
        for (final CatalogCourse course : FluentIterable.from(catalogCourses).filter(courseFilter())) {
            collectors.add(new CatalogEntryCollector(this, course));

            if (singlePass)
                break;
        }
        return collectors;
    }

    <T> void addIfPresent(final List<T> container, final T element) {
        // Null elements are dropped; addAllIfPresent likewise ignores null or empty lists.
        if (element != null)
            container.add(element);
    }

    <T> void addAllIfPresent(final List<T> container, final List<T> entries) {
        if (entries != null && !entries.isEmpty())
            container.addAll(entries);
    }

    /**
     * Returns null unless isComplete accepts the parts. Otherwise the group takes its term, status
     * and ids from the current record and the first entry of each part, so every part must hold at
     * least one entry. In single-pass mode only the first part contributes.
     */
    TranscriptGroup createCombinedEntry(final CatalogCourse course, final List<TranscriptGroup> parts) {
        final boolean singlePass = TranscriptEntry3.singlePass();
        if (!isComplete(course, parts))
            return null;

        final TranscriptGroup combined = new TranscriptGroup(currentRecord.getTerm(), currentRecord.getStatus(), currentRecord.getRecordId(), currentRecord.getLinkedRecordId(), includeUngraded, course.getId());
        for (final TranscriptGroup part : parts) {
            combined.addEntry(part.getEntries().get(0), recordTable2.getEffectiveDate());
            if (singlePass) break;
        }
        return combined;
    }

    /**
     * For a regular required status, the parts are complete only when the component ids stored in
     * the current record's (id, term) cell are non-empty and equal the set of record ids across
     * all parts: components {X, Y} pass with parts covering {X, Y} and fail with {X} alone.
     * Otherwise the part count must equal the course's required count, or, under course rules,
     * some part's first entry must have a special status.
     */
    private boolean isComplete(final CatalogCourse course, final List<TranscriptGroup> parts) {
        final boolean singlePass = TranscriptEntry3.singlePass();
        if (CourseStatus.isRegular(recordTable2.getRequiredStatus())) {
            final String code = currentRecord.getRecordId();
            final String term = currentRecord.getTerm();
            final Set<String> required = Sets.newHashSet();
            if (recordTable.contains(code, term)) {
                final TranscriptRecord existing = recordTable.get(code, term);
                if (!existing.getComponentIds().isEmpty())
                    required.addAll(existing.getComponentIds());
            }
            final Set<String> found = parts.stream().flatMap(TranscriptBuilder2::getRecordsOf).collect(Collectors.toSet());
            return !required.isEmpty() && required.equals(found);
        }

        if (course.getRequiredCount() == parts.size())
            return true;

        if (isCourseRules()) {
            for (final TranscriptGroup part : parts) {
                if (isSpecialCourse(part.getEntries().get(0).getStatus()))
                    return true;
                if (singlePass)
                    break;
            }
        }
        return false;
    }

    protected boolean isCourseRules() {
        return applyCourseRules;
    }

    protected boolean isSpecialCourse(final CourseStatus s) {
        return CourseStatus.isSpecial(s);
    }

    TranscriptGroup createEntry(final TranscriptRecord r) {
        return r != null ? new TranscriptGroup(currentRecord.getTerm(), r.getResult(), currentRecord.getStatus(), currentRecord.getRecordId(), currentRecord.getLinkedRecordId(), includeUngraded,
                new TranscriptEntry2(r.getRecordId(), r.getTerm(), r.getEntryDate(), r.getStatus(), r.getResult(), r.getScore(), r.getCredits(), r.getHours())) : null;
    }

    protected Predicate<CatalogCourse> courseFilter() {
        return new CourseFilter(this);
    }

    private Predicate<TranscriptRecord> recordFilter() {
        return new TermMatchPredicate(this);
    }

    Predicate<TranscriptRecord> timedFilter(final Timestamp cutoff, final String semester, final String courseCode) {
        return new TimedMatchPredicate(this, cutoff, semester, courseCode);
    }

    Predicate<TranscriptRecord> sinceFilter(final Timestamp redesignedCoursesSince, final String semester, final String courseCode) {
        return new SinceDatePredicate(this, semester, courseCode, redesignedCoursesSince);
    }

    Predicate<TranscriptRecord> matchFilter(final String semester, final String courseCode) {
        return new CourseMatchPredicate(this, semester, courseCode);
    }

    /**
     * Requires an ADMIN, GUEST or SUPPORT nav item, an update on or after the cutoff, a completion
     * date that EKPDate does not treat as null, and a pass from isMatchingRecord.
     */
    boolean isEligibleAt(final TranscriptRecord record, final Timestamp cutoff) {
        return (record.getNavItem() == NavItem.ADMIN || record.getNavItem() == NavItem.GUEST || record.getNavItem() == NavItem.SUPPORT) && !record.getUpdatedDate().before(cutoff) && !EKPDate.isNull(record.getCompletionDate()) && isMatchingRecord(record);
    }

    boolean withinDays(final TranscriptRecord record, final int maxDays) {
        if (maxDays <= 0) return true;
        // Compares EKPDate.dayDiff of the completion date and the context's current date with the
        // limit: with maxDays 30, a difference of 29 passes and 30 fails, and a missing completion
        // date always fails.
        return record != null && record.getCompletionDate() != null && EKPDate.dayDiff(record.getCompletionDate(), context.getCurrentDate()) < maxDays;
    }

    private boolean isMatchingRecord(final TranscriptRecord record) {
        // && binds tighter than ||, so the record passes if it matches recordFilter and has no
        // linked id, or if the current record's linked id equals this record's id.
        return recordFilter().apply(record) && Validate.isBlank(record.getLinkedRecordId()) || !Validate.isBlank(currentRecord.getLinkedRecordId()) && currentRecord.getLinkedRecordId().equals(record.getRecordId());
    }

    boolean isEnrolled(final TranscriptRecord record) {
        // Without restrictToEnrolled every record counts as enrolled.
        return restrictToEnrolled ? enrolledCodes.contains(record.getRecordId()) : true;
    }

    boolean matchesCourse(final TranscriptRecord record, final String term, final String subject) {
        // term must be non-null. A null subject accepts any subject. Otherwise, subject-ignoring
        // nav items other than HOME pass, HOME passes only in substituteMode, and all other
        // records need an equal subject.
        return term.equals(record.getTerm()) && (subject == null || (record.getNavItem().ignoresSubject() && record.getNavItem() != NavItem.HOME) || (this.substituteMode && record.getNavItem() == NavItem.HOME) || subject.equals(record.getSubject()));
    }

    boolean isBefore(final TranscriptRecord record, final Timestamp cutoff) {
        // Both date checks need a non-null entry date; a date equal to the cutoff counts as not
        // before.
        return record.getEntryDate().before(cutoff);
    }

    boolean isNotBefore(final TranscriptRecord record, final Timestamp cutoff) {
        return !record.getEntryDate().before(cutoff);
    }

    // Every substitute selection of the current record must yield a passed entry.
    protected boolean hasPassedSubstitutes() {
        // Returns true without checking when substitution is disabled or the current record is not
        // HOME. The nested builder is configured from the reenroll rule and applies course rules
        // unless the policy is ALLOW_REENROLL. It is reloaded for each selection, and without
        // multi-pass only the first selection is tested.
        final boolean multiPass = TranscriptEntry3.multiPass();
        if (context.getConfig().getTranscriptConfig().isSubstitutionEnabled() && currentRecord != null && currentRecord.getNavItem() == NavItem.HOME) {
            final ReenrollRule rule = currentRecord.getReenrollRule();
            final TranscriptBuilder2 builder = new TranscriptBuilder2().setRecordTable(recordTable)
                    .setContext(context)
                    .setSettings(rule.getSettings())
                    .setMaxDays(rule.getMaxDays())
                    .setCurrentOnly(rule.isCurrentOnly())
                    .setApplyCourseRules(rule.getPolicy() != ReenrollPolicy.ALLOW_REENROLL)
                    .setIncludeTransfer(rule.isIncludeTransfer())
                    .setCatalogCourses(catalogCourses)
                    .setAllowRepeats(currentRecord.isAllowRepeats());
            for (final CourseSelection re : rule.getSelections().values()) {
                builder.load(re);
                final TranscriptGroup entry = builder.build();
                if (entry == null || !entry.isPassed()) return false;

                if (!multiPass)
                    break;
            }
        }
        return true;
    }

    protected TranscriptRecord findRecord(final CourseItem courseItem) {
        // Looks in the column keyed by the course item's id and returns the first record that
        // passes both the course matcher and the rule matcher for the settings' id, or null.
        final Map<String, TranscriptRecord> courses = recordTable.column(courseItem.getId());
        if (!courses.isEmpty()) {
            final ImmutableList<TranscriptRecord> exact = FluentIterable.from(courses.values()).filter(TranscriptRecord.courseMatcher(courseItem.getId(), courseItem.getId())).filter(TranscriptRecord.ruleMatcher(recordTable2.getId())).toList();
            if (!exact.isEmpty())
                return exact.get(0);
        }
        return null;
    }

    protected boolean isPassing(final TranscriptRecord r) {
        return CourseStatus.isPassing(r.getStatus());
    }

    protected boolean isAccepted(final TranscriptRecord r) {
        // Under course rules special statuses count as well as regular ones; preferSecondary
        // additionally admits provisional statuses.
        boolean flag = isCourseRules() ? isEligibleForCourse(r) : isRegular(r);
        if (preferSecondary) flag = flag || CourseStatus.provisionalStatuses().contains(r.getStatus());
        return flag;
    }

    protected boolean isCountable(final TranscriptRecord r) {
        return CourseStatus.isCountable(r.getStatus());
    }

    private boolean isRegular(final TranscriptRecord r) {
        return CourseStatus.isRegular(r.getStatus());
    }

    private boolean isEligibleForCourse(final TranscriptRecord r) {
        return CourseStatus.isRegular(r.getStatus()) || isSpecialCourse(r.getStatus());
    }

    boolean passesCurrentFilter(final TranscriptRecord r) {
        // With currentOnly off every record passes.
        return !currentOnly || r.isCurrent();
    }

    Collection<TranscriptRecord> recordsForCourse(final String term) {
        // load uses this to gather the candidate records for the term before recordFilter narrows
        // them.
        final Collection<TranscriptRecord> courseGroup = recordTable.column(term).values();
        return (courseGroup == null ? Lists.newArrayList() : courseGroup);
    }

    // Builder for another course sharing this builder's settings and current record.
    protected TranscriptBuilder2 copyFor(final String term) {
        // subject is cleared so matchesCourse accepts any subject, and preferSecondary is reset.
        // restrictToEnrolled, includeTransfer, catalog courses, enrolled codes and the override
        // record keep their defaults, and the result lists start empty.
        final TranscriptBuilder2 builder = new TranscriptBuilder2();
        builder.context = this.context;
        builder.recordTable = this.recordTable;
        builder.recordTable2 = this.recordTable2;
        builder.currentRecord = this.currentRecord;
        builder.term = term;
        builder.subject = null;
        builder.includeUngraded = this.includeUngraded;
        builder.allowRepeats = this.allowRepeats;
        builder.maxDays = this.maxDays;
        builder.currentOnly = this.currentOnly;
        builder.applyCourseRules = this.applyCourseRules;
        builder.preferSecondary = false;
        builder.substituteMode = this.substituteMode;
        return builder;
    }

    public TranscriptBuilder2 setPreferSecondary(final boolean value) {
        this.preferSecondary = value;
        return this;
    }

    public TranscriptBuilder2 setSubstituteMode(final boolean value) {
        this.substituteMode = value;
        return this;
    }

    protected TranscriptRecord getRecord() {
        return this.currentRecord;
    }

    protected Collection<CatalogCourse> getCatalogCourses() {
        return this.catalogCourses;
    }

    protected List<TranscriptGroup> getEntries() {
        return primaryEntries;
    }

    protected List<TranscriptGroup> getSecondaryEntries() {
        return secondaryEntries;
    }

    protected Table<String, String, TranscriptRecord> getRecordTable() {
        return recordTable;
    }

    protected TranscriptEntry3 getSettings() {
        return recordTable2;
    }

    protected boolean isAllowRepeats() {
        return allowRepeats;
    }

    public int getMaxDays() {
        return maxDays;
    }

    protected boolean isCurrentOnly() {
        return currentOnly;
    }

    protected boolean hasCourseRules() {
        return applyCourseRules;
    }

    protected boolean isIncludeTransfer() {
        return includeTransfer;
    }

    /**
     * Flattens a group's record ids for the set comparison in isComplete.
     */
    private static Stream<String> getRecordsOf(final TranscriptGroup t) {
        return t.getRecordIds().stream();
    }

}
