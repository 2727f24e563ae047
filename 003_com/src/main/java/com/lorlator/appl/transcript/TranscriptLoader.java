/*
 * Reads the transcript records of the configured scope, enriches each entry with details,
 * enrollment, attempt and AICC course data, and arranges the entries into ItemGroup trees in which
 * learning paths hold the entries that name them as target. loadEntries fills the flat list:
 * readEntries creates the entries, then each loader batches its lookups and writes into those same
 * objects. The load methods then map learning path roots to their children, pick root candidates
 * and drop entries outside the status, view filter and date range. Finally they sort the result
 * newest first. The enabled flag switches between tree mode and flat filtering.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.aicc.data.course.descriptor.AiccCourseLoader;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EntryFilter;
import com.lorlator.appl.exclusion.ExcludedCourses;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.CountAndRatio;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.module.CreditSummary;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.PersonTranscriptMapping;
import com.lorlator.tree.ItemGroup;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.Predicates2;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Range;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.util.ViewFilter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TranscriptLoader
{
    private final ContextManager context;
    /**
     * Tree mode. When true, childrenByRoot keeps only completed children (and paths that keep
     * children), VisibleItemFunction picks the roots, and learning paths that fail the checks may
     * still stay in buildGroups. When false, NotEnrolledFunction picks the roots.
     */
    private final boolean enabled;
    /**
     * Passed unchanged to the transcript page load, the excluded-course lookup and both credit
     * summary loads, so all of them work on the same records.
     */
    private final String scope;

    public TranscriptLoader(ContextManager context, boolean transcriptTreeEnabled, String scope)
    {
        this.context = context;
        enabled = transcriptTreeEnabled;
        this.scope = scope;
    }

    /**
     * An entry counts as visible when its state is not inactive, the view filter is null or
     * accepts it, and either range is unbounded or the two overlap. Failing that, the group is
     * visible if any descendant is; the depth-first recursion stops at the first hit.
     */
    private final boolean isVisible(Range<Timestamp> date, ViewFilter viewFilter, ItemGroup<TranscriptEntry> item)
    {
        if (
            !CourseStatus.isInactive(item.item.enrollmentState) &&
                (viewFilter == null || viewFilter.accepts(item.item)) &&
                (date.isUnbounded() || item.item.validityRange.isUnbounded() || item.item.overlapsRange(date))
        )
        {
            return true;
        }
        for (ItemGroup<TranscriptEntry> child : item.children)
        {
            if (isVisible(date, viewFilter, child))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only current entries with timeZoneSet become groups. Each group gets its children from
     * allChildren with the inactive ones removed, and only that direct list is filtered, so deeper
     * levels keep their own entries.
     */
    private final List<ItemGroup<TranscriptEntry>> buildGroups(List<TranscriptEntry> current,
        Map<TranscriptEntry, List<ItemGroup<TranscriptEntry>>> allChildren,
        Range<Timestamp> date, ViewFilter viewFilter)
    {
        TranscriptEntry[] currentVersions = currentEntries(current);

        List<ItemGroup<TranscriptEntry>> itemGroups = Lists.newArrayList();
        for (TranscriptEntry entry : currentVersions)
        {
            List<ItemGroup<TranscriptEntry>> entryChildren = allChildren.get(entry);
            entryChildren = (entryChildren == null) ? Collections.<ItemGroup<TranscriptEntry>>emptyList() :
                CollectionUtil.filter(entryChildren, new ActiveCoursePredicate(this));
            ItemGroup<TranscriptEntry> m = new ItemGroup<>(entry, entryChildren);
            itemGroups.add(m);
        }

        // This second pass removes groups whose own entry is inactive, rejected by the view filter
        // or outside the date range. A non-learning-path entry is then always removed. A learning
        // path survives only in tree mode, when item.matches succeeds with
        // FilterPredicateFunction, whose isVisible test also passes on a visible descendant.
        for (Iterator<ItemGroup<TranscriptEntry>> i = itemGroups.iterator(); i.hasNext(); )
        {
            ItemGroup<TranscriptEntry> item = i.next();
            TranscriptEntry entry = item.item;
            if ((CourseStatus.isInactive(entry.enrollmentState)) ||
                viewFilter != null && !viewFilter.accepts(entry) ||
                !(date.isUnbounded() || entry.validityRange.isUnbounded() || entry.overlapsRange(date)))
            {
                if (entry.status != Module.LEARNING_PATH)
                {
                    i.remove();
                }
                else if (enabled && item.matches(new FilterPredicateFunction(this, date, viewFilter)))
                {
                    continue;
                }
                else
                {
                    i.remove();
                }
            }
        }
        // Newest validity start first, entries without a start last.
        Collections.sort(itemGroups, new TimestampComparator(this));
        return itemGroups;
    }

    /**
     * Recursively collects the entries whose targetCode equals item's code, skipping item itself
     * and entries without timeZoneSet. With includeAll false, every such child is kept. With
     * includeAll true, a plain entry is kept only in a completed status, and a learning path only
     * when it is completed or keeps children of its own. Example: with includeAll true, an
     * incomplete path whose only child is incomplete is dropped together with that child.
     */
    public static final List<ItemGroup<TranscriptEntry>> childGroups(List<TranscriptEntry> all,
        TranscriptEntry item, boolean includeAll)
    {
        List<ItemGroup<TranscriptEntry>> result = Lists.newArrayList();

        for (TranscriptEntry t : all)
        {
            if (t.code.equals(item.code) || t.targetCode == null || !t.targetCode.equals(item.code) || !t.timeZoneSet)
            {
                continue;
            }
            if (t.status == Module.LEARNING_PATH)
            {
                List<ItemGroup<TranscriptEntry>> grandChildren = childGroups(all, t, includeAll);
                if ((!includeAll) || completedStatusPredicate().apply(t.enrollmentState) ||
                    (grandChildren != null && !grandChildren.isEmpty()))
                {
                    result.add(new ItemGroup<>(t, grandChildren));
                }
            }
            else
            {
                if (!includeAll || completedStatusPredicate().apply(t.enrollmentState))
                {
                    result.add(new ItemGroup<>(t, Collections.<ItemGroup<TranscriptEntry>>emptyList()));
                }
            }
        }

        // An empty result is replaced by the shared immutable empty list, so callers must not add
        // to a returned list.
        return result.isEmpty() ? Collections.<ItemGroup<TranscriptEntry>>emptyList() : result;
    }

    /**
     * Maps every current learning path with timeZoneSet to its child groups from childGroups.
     * Every such path gets a key, with an empty list when nothing qualifies. Other entries get no
     * key, so a lookup for them returns null.
     */
    public static final Map<TranscriptEntry, List<ItemGroup<TranscriptEntry>>>
    childrenByRoot(List<TranscriptEntry> all, boolean includeAll)
    {
        Map<TranscriptEntry, List<ItemGroup<TranscriptEntry>>> result = Maps.newHashMap();

        for (Iterator<TranscriptEntry> i = all.iterator(); i.hasNext(); )
        {
            TranscriptEntry entry = i.next();
            if (!entry.isCurrent() || entry.status != Module.LEARNING_PATH || !entry.timeZoneSet)
            {
                continue;
            }
            List<ItemGroup<TranscriptEntry>> children = childGroups(all, entry, includeAll);
            if (!includeAll || completedStatusPredicate().apply(entry.enrollmentState) ||
                (children != null && !children.isEmpty()))
            {
                result.put(entry, children);
            }
            else
            {
                result.put(entry, Collections.<ItemGroup<TranscriptEntry>>emptyList());
            }
        }

        return result;
    }

    /**
     * Keeps, in list order, the entries that are current and have timeZoneSet, the same test
     * childrenByRoot applies to roots.
     */
    private static final TranscriptEntry[] currentEntries(List<TranscriptEntry> all)
    {
        List<TranscriptEntry> result = new ArrayList<TranscriptEntry>();
        for (Iterator<TranscriptEntry> i = all.iterator(); i.hasNext(); )
        {
            TranscriptEntry entry = i.next();
            if (!(entry.isCurrent()) || !(entry.timeZoneSet))
            {
                continue;
            }
            result.add(entry);
        }
        return result.toArray(new TranscriptEntry[result.size()]);
    }

    /**
     * Loads with no view filter and without the hidden flag; combineChildren is passed on as the
     * detailed flag.
     */
    public final List<ItemGroup<TranscriptEntry>> load(Connection con, Range<Timestamp> date,
        boolean combineChildren)
    {
        return load(con, date, combineChildren, (ViewFilter) null, false);
    }

    public List<ItemGroup<TranscriptEntry>> load(Connection con, boolean detailed,
        ViewFilter viewFilter)
    {
        return load(con, detailed, viewFilter, false);
    }

    /**
     * Uses an unbounded date range, so no entry is dropped for its dates.
     */
    public List<ItemGroup<TranscriptEntry>> load(Connection con, boolean detailed,
        ViewFilter viewFilter, boolean includeHidden)
    {
        return load(con, Range.<Timestamp>unbounded(), detailed, viewFilter, includeHidden);
    }

    /**
     * includeHidden reaches loadEntries as its second argument, where it decides whether learning
     * object titles are set from cached enrollments.
     */
    private List<ItemGroup<TranscriptEntry>> load(Connection con, Range<Timestamp> date,
        boolean detailed, ViewFilter viewFilter, boolean includeHidden)
    {
        List<TranscriptEntry> all = loadEntries(con, includeHidden);
        return load(con, date, detailed, viewFilter, all);
    }

    public List<ItemGroup<TranscriptEntry>> load(Connection con, Range<Timestamp> date,
        boolean detailed, Function<List<TranscriptEntry>, List<TranscriptEntry>> processor)
    {
        return load(con, date, detailed, null, processor);
    }

    /**
     * The processor's return value is ignored, so it must change the list in place, as
     * ListConsumerFunction does when it localizes the entries.
     */
    private List<ItemGroup<TranscriptEntry>> load(Connection con, Range<Timestamp> date,
        boolean detailed, ViewFilter viewFilter, Function<List<TranscriptEntry>, List<TranscriptEntry>> processor)
    {
        List<TranscriptEntry> all = loadEntries(con);
        if (processor != null)
        {
            processor.apply(all);
        }
        return load(con, date, detailed, viewFilter, all);
    }

    public List<ItemGroup<TranscriptEntry>> load(Connection con, Range<Timestamp> date, boolean detailed,
        ViewFilter viewFilter, List<TranscriptEntry> all)
    {
        // enabled is passed as includeAll, so in tree mode children are limited to completed
        // entries and to paths that keep children.
        Map<TranscriptEntry, List<ItemGroup<TranscriptEntry>>> allChildren = childrenByRoot(all, enabled);

        // Entries whose code is in this set are dropped by either filter unless detailed is true;
        // in tree mode, entries that have children are kept anyway.
        Set<String> enrolled = ExcludedCourses.codes(context, con, scope);

        // In tree mode an entry passes when it has children, or when it is completed and not
        // excluded. Otherwise only the exclusion test applies.
        Function<TranscriptEntry, Boolean> f = enabled ? new VisibleItemFunction(this, allChildren, detailed, enrolled) : new NotEnrolledFunction(this, detailed, enrolled);
        List<TranscriptEntry> current = CollectionUtil.filter(all, Predicates2.asPredicate(f));
        return buildGroups(current, allChildren, date, viewFilter);
    }

    /**
     * Runs only when details are enabled and the list is not empty. uniqueIndex needs distinct
     * codes and throws IllegalArgumentException on a duplicate.
     */
    private void loadDetails(List<TranscriptEntry> all, Connection con)
    {
        if (context.detailsEnabled() && !all.isEmpty())
        {
            ImmutableMap<String, TranscriptEntry> allByCode = Maps.uniqueIndex(all, TranscriptEntry.CODE_FUNCTION);
            new PersonTranscriptMapping(context, con).loadDetails(allByCode);
        }
    }

    private boolean isCached(String userScope)
    {
        return this.context != null && this.context.enrollments() != null && this.context.enrollments().isCached(userScope);
    }

    /**
     * Copies progress and enrolled date from a cached enrollment. The learning object title is set
     * only when withTitle is true and the enrollment has a learning object for the entry's object
     * code.
     */
    private void applyEnrollment(TranscriptEntry entry, Enrollment enrollment, boolean withTitle)
    {
        entry.setProgress(enrollment.getProgress());
        if (withTitle)
        {
            LearningObject lo = enrollment.getLearningObject(entry.getObjectCode());
            if (lo != null)
            {
                entry.setLearningObjectTitle(lo.getTitle());
            }
        }
        entry.setEnrolledDate(enrollment.getEnrolledDate());
    }

    /**
     * Applies only to a CompositeEnrollment. When a session matching the entry's session is found,
     * its start and end times, venue and time zone overwrite the entry's; otherwise the entry is
     * left as it is.
     */
    private void applyCourseSession(TranscriptEntry entry, Enrollment enrollment)
    {
        if (enrollment instanceof CompositeEnrollment)
        {
            CompositeEnrollment composite = (CompositeEnrollment) enrollment;
            CourseSession session = composite.findSession(entry.getSession());
            if (session != null)
            {
                entry.setSessionStartTime(session.getStartTime());
                entry.setSessionEndTime(session.getEndTime());
                entry.setVenue(session.getVenue());
                entry.setTimeZone(session.getTimeZone());
            }
        }
    }

    /**
     * Does the same copy for CourseContainer enrollments. It runs after applyCourseSession, so for
     * an enrollment of both types these values are the ones kept.
     */
    private void applyProgramSession(TranscriptEntry entry, Enrollment enrollment)
    {
        if (enrollment instanceof CourseContainer)
        {
            CourseContainer composite = (CourseContainer) enrollment;
            CourseSession session = composite.findSession(entry.getSession());
            if (session != null)
            {
                entry.setSessionStartTime(session.getStartTime());
                entry.setSessionEndTime(session.getEndTime());
                entry.setVenue(session.getVenue());
                entry.setTimeZone(session.getTimeZone());
            }
        }
    }

    /**
     * Fills in enrollment data from the enrollment cache where possible and batches the rest into
     * one database call per kind. Entries whose learning id is cached get their values applied
     * directly. The rest are queued by learning id for course data, and also by session (plain
     * entries) or by learning id plus session (learning paths).
     */
    private void loadEnrollments(List<TranscriptEntry> all, Connection con, boolean withTitles)
    {
        final ImmutableMap<String, TranscriptEntry> allByCode =
            Maps.uniqueIndex(all, TranscriptEntry.CODE_FUNCTION);
        Multimap<String, TranscriptEntry> learningIds = HashMultimap.create();
        Multimap<String, TranscriptEntry> targetCodes = HashMultimap.create();
        Multimap<String, TranscriptEntry> allCodes = HashMultimap.create();
        Multimap<EnrollmentKey, TranscriptEntry> enrollments = HashMultimap.create();

        // Collects the distinct learning ids so the cache is asked once for all of them.
        Set<String> learningIdsKeySet =
            all.stream().map(TranscriptEntry::getLearningId).collect(Collectors.toSet());

        Map<String, Enrollment> enrollmentById = context.enrollments().getCached(learningIdsKeySet);

        for (TranscriptEntry entry : all)
        {
            String learningId = entry.getLearningId();
            String session = entry.getSession();
            if (!(enrollmentById.containsKey(learningId)))
            {
                learningIds.put(learningId, entry);
                if (entry.getModule() != Module.LEARNING_PATH)
                {
                    allCodes.put(session, entry);
                }
                else
                {
                    enrollments.put(new EnrollmentKey(learningId, session), entry);
                }
            }
            else
            {
                Enrollment enrollment = enrollmentById.get(learningId);
                applyEnrollment(entry, enrollment, withTitles);
                applyCourseSession(entry, enrollment);
                applyProgramSession(entry, enrollment);
            }

            // Target completion comes from the target entry's enrollment: it is read from the
            // cache when that learning id is cached, otherwise queued under it (learningId is
            // reused here for the target's id). Targets not among the loaded entries are left
            // unset.
            String target = entry.getTargetCode();
            if (target != null)
            {
                TranscriptEntry targetEntry = allByCode.get(target);
                if (targetEntry != null)
                {
                    learningId = targetEntry.getLearningId();
                    if (enrollmentById.containsKey(learningId))
                    {
                        Enrollment enrollment = enrollmentById.get(learningId);
                        entry.setTargetCompleted(Values.booleanToText(enrollment.isCompleted()));
                    }
                    else
                    {
                        targetCodes.put(learningId, entry);
                    }
                }
            }
        }
        // Each batch loader runs only when something was queued for it.
        if (!(learningIds.isEmpty()))
        {
            new CourseIdMapper(con).loadCourses(learningIds);
        }
        if (!(targetCodes.isEmpty()))
        {
            new CourseIdMapper(con).loadTargetCourses(targetCodes);
        }

        if (!(allCodes.isEmpty()))
        {
            new ConnectionCourseSource(con).loadSessions(allCodes);
        }

        if (!(enrollments.isEmpty()))
        {
            new CourseDao(con).loadEnrollments(enrollments);
        }
    }

    /**
     * Groups the entries whose module has attempts by object code and loads them in one call;
     * several entries may share a code.
     */
    private void loadAttempts(List<TranscriptEntry> all, Connection con)
    {
        Multimap<String, TranscriptEntry> statusChanges = HashMultimap.create();
        for (TranscriptEntry entry : all)
        {
            String code = entry.getObjectCode();
            if (entry.getModule().hasAttempts())
            {
                statusChanges.put(code, entry);
            }
        }
        if (!(statusChanges.isEmpty()))
        {
            new CourseAttemptDao(con).loadAttempts(statusChanges);
        }
    }

    /**
     * Groups entries by non-empty short name and loads AICC course data for all of them in one
     * call.
     */
    private void loadAiccCourses(List<TranscriptEntry> all, Connection con)
    {
        Multimap<String, TranscriptEntry> aiccIds = HashMultimap.create();
        for (Iterator<TranscriptEntry> i = all.iterator(); i.hasNext(); )
        {
            TranscriptEntry entry = i.next();
            String shortName = entry.getShortName();
            if (StringUtils.isEmpty(shortName))
            {
                continue;
            }
            aiccIds.put(shortName, entry);
        }

        if (!(aiccIds.isEmpty()))
        {
            new AiccCourseLoader().loadInto(aiccIds, con);
        }
    }

    /**
     * Builds one entry from a single record, which serves as both the descriptive and the current
     * record. With no parent the entry is top-level, and with no credit function its credits stay
     * unset. AICC data is loaded only for a non-blank short name.
     */
    public TranscriptEntry createEntry(Connection con, Transcript r)
    {
        TranscriptEntry entry = new TranscriptEntry(r.getId());
        populate(entry, r, r, null, null);
        Multimap<String, TranscriptEntry> aiccIds = HashMultimap.create();
        if (!Validate.isBlank(entry.getShortName()))
        {
            aiccIds.put(entry.getShortName(), entry);
            new AiccCourseLoader().loadInto(aiccIds, con);
        }
        return entry;
    }

    /**
     * Loads without learning object titles.
     */
    public List<TranscriptEntry> loadEntries(Connection con)
    {
        return loadEntries(con, false);
    }

    /**
     * Each step after readEntries writes into the same entry objects, so the returned list carries
     * every enrichment. editable controls only whether titles are set.
     */
    public List<TranscriptEntry> loadEntries(Connection con, boolean editable)
    {
        List<TranscriptEntry> all = readEntries(con);
        loadDetails(all, con);
        loadEnrollments(all, con, editable);
        loadAttempts(all, con);
        loadAiccCourses(all, con);
        return all;
    }

    private List<TranscriptEntry> readEntries(Connection con)
    {
        List<TranscriptEntry> all = Lists.newArrayList();

        PersonTranscriptMapping entries = new PersonTranscriptMapping(context, con);
        PersonTranscriptMapping page = entries.load(scope);
        // Built once, so both credit summaries are loaded a single time for all records.
        Function<String, Float> creditMapper = creditFunction(con);
        // Records with no current record are skipped. Each entry takes its descriptive fields from
        // its own record and its dates, scores and comments from the current record.
        for (Transcript r : page.getNodes().values())
        {
            // Looked up by master code. It stays null when the code is blank or not found in the
            // page, which makes the entry top-level in populate.
            Transcript parent = null;
            if (StringUtils.isNotBlank(r.getMasterCode()))
            {
                parent = page.findByCode(r.getMasterCode());
            }
            Transcript latest = page.getCurrent(r);
            if (latest == null)
            {
                continue;
            }
            TranscriptEntry entry = new TranscriptEntry(r.getId());
            populate(entry, r, latest, parent, creditMapper);
            all.add(entry);
        }
        return all;
    }

    /**
     * The child parameter receives the record found by master code; only whether it is null is
     * used.
     */
    private void populate(TranscriptEntry entry, Transcript copyFrom, Transcript r,
        Transcript child, Function<String, Float> creditMapper)
    {
        String code = copyFrom.getCode();
        entry.setCode(code);
        entry.setTitle(copyFrom.getTitle());
        entry.setValidityRange(new Range<Timestamp>(r.getStartDate(), r.getEndDate()));
        entry.setCompletion(r.getCompletionDate());
        // A missing score stays null rather than becoming 0.
        entry.setScore(r.getScore() == null ? null : Float.valueOf(r.getScore().floatValue()));
        entry.setGrade(r.getGradeLabel());
        entry.setStatus(Module.fromKey(copyFrom.getModuleId()));
        entry.setEnrollmentState(copyFrom.getStatus());
        entry.setCategory(EntryFilter.of(copyFrom.getCategory()));
        entry.setDescription(copyFrom.getNotes());
        entry.setTargetCode(copyFrom.getMasterCode());
        entry.setProvider(r.getOrganization());
        // Credits are set only when a credit function is given. Learning paths get the summed
        // score and credit ratio for their code, for example 2.5 and 0.5 giving 3.0; other entries
        // get their own credit value.
        if (creditMapper != null)
        {
            entry.setCredits(entry.status == Module.LEARNING_PATH ? creditMapper.apply(code) :
                Float.valueOf(copyFrom.getCredits()));
        }
        entry.setVersion(copyFrom.getVersionId());
        entry.setPriority(Integer.valueOf(copyFrom.getDisplayOrder()));
        entry.setRemarks(r.getComments());
        entry.setSource(copyFrom.getSource());
        entry.setLanguage(copyFrom.getLanguageBundleId());
        // Top-level when there is no master code or the master record was not found.
        entry.setTopLevel(copyFrom.getMasterCode() == null || child == null);
        entry.setExternalId(copyFrom.getRegistrationId());
        entry.setActive(!copyFrom.isArchived());
        entry.setInstructor(r.getOwnerName());
        entry.setEndDate(r.getEndDate());
        entry.setStartDate(r.getStartDate());
        entry.setAcquiredDate(r.getSignatureDate());
    }

    /**
     * Loads the score and credit summaries for the scope and wraps them for lookup by code.
     */
    private final Function<String, Float> creditFunction(Connection con)
    {
        Map<String, Float> scores = CreditSummary.loadScores(context, con, scope);
        Map<String, CountAndRatio> credits = CreditSummary.loadCredits(context, con, scope);
        return new CreditTotalFunction(this, scores, credits);
    }

    private static final Float readFloat(ResultSet rs, int col) throws SQLException
    {
        float val = rs.getFloat(col);
        try
        {
            return rs.wasNull() ? null : val;
        }
        catch (SQLException e)
        {
            throw passThrough(e);
        }
    }

    /**
     * With later true it accepts only completed statuses; with false it accepts none.
     */
    public static final Predicate<CourseStatus> statusPredicate(boolean later)
    {
        return later ? completedStatusPredicate() : Predicates.<CourseStatus>alwaysFalse();
    }

    /**
     * Builds a new membership test over the completed status values on every call.
     */
    private static final Predicate<CourseStatus> completedStatusPredicate()
    {
        return Predicates.in(Arrays.asList(CourseStatus.concat(new CourseStatus[][]{CourseStatus.completedValues()})));
    }

    // Access to the private visibility check for the helper classes of this package.
    static boolean checkVisible(TranscriptLoader loader, Range<Timestamp> date, ViewFilter viewFilter,
        ItemGroup<TranscriptEntry> item)
    {
        return loader.isVisible(date, viewFilter, item);
    }

    // Access to the private status predicate for the helper classes of this package.
    static Predicate<CourseStatus> completedPredicate()
    {
        return completedStatusPredicate();
    }

    private static SQLException passThrough(SQLException e)
    {
        return e;
    }

}
