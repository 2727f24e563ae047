/*
 * Works out, for series requests, which learners satisfy their required course sections, and
 * writes the resulting competency entries. Requests and their sections are read by findCourses or
 * findCoursesAt. Each learner's course records come from resolveAllSections, which merges two
 * queries per learner and course. writeRecord assigns entries through a BatchWriter, and
 * computeCounts and buildValues decide which learners qualify; collectMultimap runs these steps in
 * that order. Eligibility goes through a shared SectionResolver, and the instance state set by
 * setResultTable, setCutoff and setFlag. All SQL text comes from decryptString, whose tables, like
 * the shared keys and keyFunction, are filled by the static initializer before any instance is
 * used.
 */
package com.lorlator.core.enrollment;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.dao.appl.catalog.lookup.CatalogEntry;
import com.lorlator.appl.allocation.Module;
import com.lorlator.dao.transcript.TranscriptRecord;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.transcript.CertificationSelector;
import com.lorlator.custom.porsche.transcript.TranscriptHelper;
import com.lorlator.custom.porsche.transcript.TranscriptOrder;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.QueryUtils;
import com.lorlator.dao.appl.catalog.lookup.CatalogDao;
import com.lorlator.dao.competency.BatchWriter;
import com.lorlator.dao.competency.CompetencyEntry;
import com.lorlator.dao.competency.CompetencyGroup;
import com.lorlator.dao.competency.CompetencyIndex;
import com.lorlator.dao.competency.SeriesRequestDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.series.model.CacheEntry;
import com.lorlator.series.model.CompetencyRecord;
import com.lorlator.series.model.ContentType2;
import com.lorlator.series.model.RecordType;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TimeOffset;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;
import com.lorlator.view.completion.AcquireMethod;

import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.time.temporal.ChronoUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Instances hold state: the setters change the outcome of later isEligible calls, and courseTable
 * keeps growing across calls on the same instance.
 */
public class EnrollmentBuilder {
    private final ContextManager context;
    private final Connection connection;
    private final Locale config;
    private final AbstractLogger logger;
    private final SectionResolver resolver;
    /**
     * Learner-by-series records used only by checkAccess; while this is null the extension path is
     * never taken.
     */
    private Table<String, String, CompetencyRecord> resultTable;
    /**
     * Learner-by-series cache entries written by checkCourseExtension for related courses the
     * learner cannot access. Each put replaces the list stored for that pair; nothing here clears
     * the table.
     */
    private Table<String, String, List<CacheEntry>> courseTable;
    /**
     * Compared against extended reference and creation dates in checkCourseExtension, so it must
     * be set through setCutoff before an extension check can reach it.
     */
    private Timestamp cutoff;
    /**
     * Turns on the extra access checks in checkAccess and the access fallback at the end of
     * isEligible; false until setFlag is called.
     */
    private Boolean flag = false;
    /**
     * Assigned a RequestKeyFunction only at the end of the static initializer; resolveAllSections
     * uses it to group summary records by learner and course.
     */
    public static Function<CourseRecord, CourseKey> keyFunction;
    
	/**
	 * The resolver shares this context and connection, so every access lookup made through this
	 * builder goes through one resolver and its cache.
	 */
	public EnrollmentBuilder(ContextManager context, Connection connection, Locale config, AbstractLogger logger) {
        this.context = context;
        this.connection = connection;
        this.logger = logger;
        this.config = config;
        this.resolver = new SectionResolver(context, connection);
        this.courseTable = HashBasedTable.create();
    }
	
	public Table<String, String, List<CacheEntry>> getCourseTable() {
        return courseTable;
    }
	
	public void setResultTable(Table<String, String, CompetencyRecord> t) {
        this.resultTable = t;
    }
	
	public void setCutoff(Timestamp date) {
        this.cutoff = date;
    }
	
	public void setFlag(boolean val) {
        this.flag = val;
    }
	
	private boolean isFlag() {
        return this.flag;
    }
	
	public SectionResolver getResolver() {
        return this.resolver;
    }
	
	/**
	 * Restricts the request query to the given ids only when the set is non-empty, after dropping
	 * ids that fail validation. The cap date is bound once, then the two acquire-method codes,
	 * then four more times, so this order must match the placeholders in the fixed fragments.
	 * ListCallback folds the rows into requests, one object per run of rows with the same request
	 * id.
	 */
	public List<EnrollmentRequest> findCoursesAt(Set<String> ids, Timestamp capDate) {
        final List<EnrollmentRequest> reqs = new ArrayList<EnrollmentRequest>(500);
        final String courseIdsClause = ids != null && !ids.isEmpty() ? QueryUtils.inClause(decryptString(8883, -16697), filterValidIds(ids)) : "";
        final String query = decryptString(8881, 7362) + (StringUtils.isNotBlank(courseIdsClause) ? (decryptString(8850, 2439) + courseIdsClause) : "") + decryptString(8833, -26550);
        final ParamBuilder params = new ParamBuilder();
        params.add(ParamBuilder.ofTimestamp(capDate));
        params.addStrings(AcquireMethod.TRAINING.code(), AcquireMethod.TRAINING_OR_ASSESSMENT.code());
        params.add(ParamBuilder.ofTimestamp(capDate));
        params.add(ParamBuilder.ofTimestamp(capDate));
        params.add(ParamBuilder.ofTimestamp(capDate));
        params.add(ParamBuilder.ofTimestamp(capDate));
        QueryExecutor.query(decryptString(8884, -5538), connection, query, resultCallback(reqs), params.toArray());
        return reqs;
    }
	
	/**
	 * Maps the first column of each row to the boolean in the second; a later row with the same id
	 * overwrites an earlier one, and a NULL flag reads as false.
	 */
	public Map<String, Boolean> fetchStatusMap() {
        final Map<String, Boolean> map = Maps.newHashMap();
        final String query = decryptString(8849, 9774);
        final RowCallback callback = statusCallback(map);
        QueryExecutor.queryNoParams(decryptString(8857, -1170), connection, query, callback);
        return map;
    }
	private RowCallback statusCallback(final Map<String, Boolean> map) {
        return new StatusCallback(this, map);
    }
	
	
	/**
	 * Same request query shape as findCoursesAt but without the cap date, so only the two
	 * acquire-method codes are bound; null or empty ids mean no id restriction.
	 */
	public List<EnrollmentRequest> findCourses(Set<String> ids) {
        final List<EnrollmentRequest> reqs = new ArrayList<EnrollmentRequest>(500);
        final String courseIdsClause = ids != null && !ids.isEmpty() ? QueryUtils.inClause(decryptString(8889, -15687), filterValidIds(ids)) : "";
        final String query = decryptString(8848, -20935) + (StringUtils.isNotBlank(courseIdsClause) ? (decryptString(8850, 2439) + courseIdsClause) : "") + decryptString(8880, -11244);
        final ParamBuilder params = new ParamBuilder();
        params.addStrings(AcquireMethod.TRAINING.code(), AcquireMethod.TRAINING_OR_ASSESSMENT.code());
        QueryExecutor.query(decryptString(8844, -19451), connection, query, resultCallback(reqs), params.toArray());
        return reqs;
    }
	
	/**
	 * Only ids accepted by Validate.isValidId reach an IN clause, and duplicates collapse because
	 * the result is a set.
	 */
	private Set<String> filterValidIds(final Collection<String> ids) {
        return ids.stream().filter(Validate::isValidId).collect(Collectors.toSet());
    }
	
	private RowCallback resultCallback(List<EnrollmentRequest> reqs) {
        return new ListCallback(this, reqs);
    }
	
	/**
	 * Reached from isEligible for a section status other than ANY or EFFECTIVE.
	 */
	private void logError(ContentType2 type) {
        logger.log(LogLevel.ERROR, decryptString(8860, -18152) + type);
    }
	
	/**
	 * Returns an empty list without querying when no course ids are given. Otherwise it embeds
	 * EnrollmentDao's query for this single user as a subquery and restricts it to the valid
	 * course ids. buildUserQuery fills timestampParams while it builds the text, and the list is
	 * then passed as the bind values, so the query must be built before it runs.
	 */
	public List<CourseRecord> findSections(final String userId, final Set<String> courseIds) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return Collections.emptyList();
        }
        final DatabaseType type = DatabaseType.of(this.connection);
        final List timestampParams = Lists.newArrayList();
        final EnrollmentDao dao = new EnrollmentDao(this.connection);
        final String query = dao.buildUserQuery(this.context, type, true, true, Lists.newArrayList(new String[] { userId }), null, false, timestampParams, false).toString();
        final StringBuilder builder = new StringBuilder();
        builder.append(decryptString(8832, -23513)).append(decryptString(8886, -27979) + query + decryptString(8863, -4065)).append(decryptString(8861, -17854))
            .append(decryptString(8853, 20936)).append(decryptString(8882, -13013)).append(QueryUtils.inClause(decryptString(8839, 9253), filterValidIds(courseIds)));
        return QueryExecutor.queryList(decryptString(8847, -23099), this.connection, builder.toString(), new SectionCallback(this), timestampParams);
    }
	
	/**
	 * For each section of the request, it picks the best of the given records for that course. A
	 * section with status ANY accepts any record of the course; any other status accepts only
	 * passed ones. The chosen record is copied with a flag saying whether the learner's competency
	 * index for this request already has an entry for the course. Sections with no acceptable
	 * record are left out, and the result always has exactly one key, the given user id.
	 */
	public Map<String, Map<String, CourseRecord>> resolveSectionsForRecord(final EnrollmentRequest request, final String userId, final List<CourseRecord> records, final CompetencyGroup group) {
        this.logger.debug(decryptString(8856, -20336) + request.id);
        final ViewContext[] keys = getKeys();
        final Map<String, CourseRecord> map = new HashMap<String, CourseRecord>();
        // Stays null when no group is given, so hasEntry then reports false for every section.
        CompetencyIndex index = null;
        if (group != null) {
            index = group.get(request.id);
        }
        for (final Map.Entry<String, SectionRequest> entry : request.sections.entrySet()) {
            final String id = entry.getKey();
            final Predicate<CourseRecord> predicate = (entry.getValue().status == ContentType2.ANY) ? keyMatcher(id) : this.alternateMatcher(id);
            final CourseRecord record = this.selectBest(records, predicate);
            if (record != null) {
                map.put(id, record.copy(hasEntry(id, index)));
            }
            if (keys == null) {
                break;
            }
        }
        final Map<String, Map<String, CourseRecord>> output = new HashMap<String, Map<String, CourseRecord>>();
        output.put(userId, map);
        return output;
    }
	
	/**
	 * False when the learner has no index for this request or the index holds nothing for the id.
	 */
	private boolean hasEntry(final String id, final CompetencyIndex index) {
        return index != null && index.find(id) != null;
    }
	
	/**
	 * Filters by the matcher, then takes the maximum under CourseRecordComparator, so a passed
	 * record beats any unpassed one whatever its date. For example, an unpassed record acquired at
	 * time 9 loses to a passed one acquired at time 5. Among passed records the later acquired
	 * date wins, then the higher score. Returns null when no record matches.
	 */
	CourseRecord selectBest(final List<CourseRecord> courses, final Predicate<CourseRecord> matcher) {
        final FluentIterable<CourseRecord> iter = FluentIterable.from(courses).filter(matcher);
        return (iter == null || iter.isEmpty()) ? null : this.bestOrdering().max(iter);
    }
	
	/**
	 * A fresh ordering is built on every call; the comparator holds no state.
	 */
	private Ordering<CourseRecord> bestOrdering() {
        return Ordering.from(new CourseRecordComparator(this));
    }
	
	private Predicate<CourseRecord> keyMatcher(final String key) {
        return new KeyMatcher(this, key);
    }
	
	private Predicate<CourseRecord> alternateMatcher(final String key) {
        return new AltKeyMatcher(this, key);
    }
	
	/**
	 * Single-request form of resolveAllSections; it returns null when no record was found for the
	 * request, because the root map then has no key for its id.
	 */
	public Map<String, Map<String, CourseRecord>> resolveSectionsFor(final EnrollmentRequest request, final Set<String> courseIds, final boolean narrow, final boolean includeExpired) {
        return this.resolveAllSections(Collections.singletonList(request), courseIds, narrow, includeExpired).get(request.id);
    }
	
	/**
	 * True when at least one request has a section; null requests count as having none.
	 */
	private static boolean anyHasRecord(final List<EnrollmentRequest> requests) {
        return FluentIterable.from(requests).anyMatch(new RecordPredicate());
    }
	
	/**
	 * Returns an empty map without any query when no request has a section. Otherwise it loads
	 * summary records indexed by learner and course, and detailed records that also carry the
	 * selected flag. Each detailed record is merged with the last summary record of the same
	 * learner, course and acquired date. The merged record takes its learner and course from the
	 * detailed record, its session field as null, its selected flag from the detailed record, and
	 * everything else from the summary. The result is request id, then learner id, then course id;
	 * a later detailed record for the same course overwrites an earlier one.
	 */
	public Map<String, Map<String, Map<String, CourseRecord>>> resolveAllSections(final List<EnrollmentRequest> requests, final Set<String> filterIds, final boolean allowEmpty, final boolean includeExpired) {
        final ViewContext[] keys = getKeys();
        if (!anyHasRecord(requests)) {
            return Maps.newHashMap();
        }
        final Map<String, Map<String, Map<String, CourseRecord>>> rootMap = Maps.newHashMap();
        final Set<String> requestIds = extractIds(requests);
        final List<CourseRecord> summaryRecords = fetchSectionsByIds(requestIds, filterIds, allowEmpty, includeExpired);
        final Multimap<CourseKey, CourseRecord> summaryIndex = Multimaps.index(summaryRecords, EnrollmentBuilder.keyFunction);
        final List<CourseRecord> detailedRecords = fetchDetailedSections(requestIds, filterIds, allowEmpty, includeExpired);
        for (final CourseRecord dr : detailedRecords) {
            // Maps are created before the acquired-date test, so a learner whose detailed records
            // all lack a date still appears, with an empty course map.
            if (!rootMap.containsKey(dr.requestId)) {
                rootMap.put(dr.requestId, Maps.newHashMap());
            }
            final Map<String, Map<String, CourseRecord>> userMap = rootMap.get(dr.requestId);
            if (!userMap.containsKey(dr.userId)) {
                userMap.put(dr.userId, Maps.newHashMap());
            }
            // A detailed record without an acquired date is not merged, because summary records
            // are matched on that date.
            if (dr.acquiredDate == null && keys != null) {
                continue;
            }
            // Null when no summary record has the same learner, course and acquired date;
            // RecordMatcher treats two null dates as equal.
            final CourseRecord refined = Iterables.getLast(Iterables.filter(summaryIndex.get(keyFunction.apply(dr)), new RecordMatcher(this, dr)), null);
            if (refined != null) {
                final CourseRecord merged = new CourseRecord(refined.sectionId, dr.userId, dr.courseId, null, refined.statusCode, refined.page, refined.score, refined.acquiredDate, refined.catalogId, refined.passStatus, refined.comment, refined.requestId);
                merged.setSelected(dr.selected);
                userMap.get(merged.userId).put(merged.courseId, merged);
            }
            if (keys == null) {
                break;
            }
        }
        return rootMap;
    }
	
	/**
	 * Runs one query per chunk of at most 300 allowed user ids. When allowedIds is null, a single
	 * query runs with a null user list, which is handed to buildUserQuery as is. Request ids are
	 * validated and placed in an IN clause. With narrow set, an extra fragment is appended, and
	 * five values follow the timestamp parameters in this fixed order: the EFFECTIVE code, the
	 * ROOT module code twice, -2 and the ANY code.
	 */
	public List<CourseRecord> fetchSectionsByIds(final Set<String> ids, final Set<String> allowedIds, final boolean narrow, final boolean includeExpired) {
        final ViewContext[] keys = getKeys();
        final List<CourseRecord> records = new ArrayList<CourseRecord>();
        List<List<String>> lists;
        if (allowedIds == null) {
            // A list holding one null element, so the loop below runs exactly once with a null
            // user list.
            lists = Collections.singletonList(null);
            if (keys == null) {
                lists = Lists.partition(Lists.newArrayList(allowedIds), 300);
            }
        } else {
            lists = Lists.partition(Lists.newArrayList(allowedIds), 300);
        }
        for (final List<String> userIds : lists) {
            final List<Object> outParams = new ArrayList<Object>();
            final DatabaseType type = DatabaseType.of(this.connection);
            final List timestampParams = Lists.newArrayList();
            final String query = new EnrollmentDao(this.connection).buildUserQuery(this.context, type, true, narrow, userIds, null, false, timestampParams, includeExpired).toString();
            final StringBuilder builder = new StringBuilder();
            builder.append(decryptString(8846, 15874));
            builder.append(decryptString(8840, 32473) + query + decryptString(8863, -4065));
            builder.append(decryptString(8834, -29483));
            builder.append(decryptString(8835, 13280));
            builder.append(decryptString(8854, -20473));
            builder.append(decryptString(8845, -23589));
            builder.append(QueryUtils.inClause(decryptString(8893, -16503), filterValidIds(ids)));
            if (narrow) {
                builder.append(decryptString(8891, -23087));
            }
            builder.append(decryptString(8851, 32464));
            // Timestamp parameters come first because buildUserQuery's placeholders sit in the
            // subquery that precedes the narrow fragment.
            outParams.addAll(timestampParams);
            if (narrow) {
                outParams.add(ParamBuilder.ofString(ContentType2.EFFECTIVE.code()));
                outParams.add(ParamBuilder.ofString(Module.ROOT.getCode()));
                outParams.add(ParamBuilder.ofString(Module.ROOT.getCode()));
                outParams.add(ParamBuilder.ofInt(-2));
                outParams.add(ParamBuilder.ofString(ContentType2.ANY.code()));
            }
            // SectionRowMapper reads the twelve columns shared with readRecord; the selected flag
            // is not read here.
            records.addAll(QueryExecutor.queryList(decryptString(8855, 6229), this.connection, builder.toString(), new SectionRowMapper(this), outParams));
            if (keys == null) {
                break;
            }
        }
        return records;
    }
	
	/**
	 * Uses the same chunking as fetchSectionsByIds, but wraps the section query in an outer query
	 * that adds the active-assignment filter and, when users are given, a second user IN clause.
	 * Bind values must follow the placeholder order: timestamp parameters, the inner user ids, the
	 * five narrow values, the current time, then the outer user ids. CourseCallback also reads a
	 * thirteenth column as the selected flag.
	 */
	public List<CourseRecord> fetchDetailedSections(final Set<String> ids, final Set<String> allowedIds, final boolean narrow, final boolean includeExpired) {
        final ViewContext[] keys = getKeys();
        final List<CourseRecord> records = new ArrayList<CourseRecord>();
        List<List<String>> lists;
        if (allowedIds == null) {
            lists = Collections.singletonList(null);
            if (keys == null) {
                lists = Lists.partition(Lists.newArrayList(allowedIds), 300);
            }
        } else {
            lists = Lists.partition(Lists.newArrayList(allowedIds), 300);
        }
        for (final List<String> userIds : lists) {
            final List<Object> outParams = new ArrayList<Object>();
            final DatabaseType type = DatabaseType.of(this.connection);
            final List timestampParams = Lists.newArrayList();
            final String query = new EnrollmentDao(this.connection).buildUserQuery(this.context, type, true, narrow, userIds, null, false, timestampParams, includeExpired).toString();
            final StringBuilder sectionBuilder = new StringBuilder();
            sectionBuilder.append(decryptString(8837, -28506));
            sectionBuilder.append(decryptString(8862, 18163) + query + decryptString(8863, -4065));
            sectionBuilder.append(decryptString(8885, -7867));
            sectionBuilder.append(decryptString(8859, 11825));
            sectionBuilder.append(decryptString(8890, 32209));
            sectionBuilder.append(decryptString(8892, 14208));
            sectionBuilder.append(QueryUtils.inClause(decryptString(8893, -16503), filterValidIds(ids)));
            // The user filter and its bind values are added only for a non-empty chunk, so a null
            // allowedIds leaves both levels unrestricted by user.
            if (userIds != null && !userIds.isEmpty()) {
                sectionBuilder.append(decryptString(8841, -9899) + UserAssignment.inList(userIds.size()));
            }
            if (narrow) {
                sectionBuilder.append(decryptString(8838, 11862));
            }
            sectionBuilder.append(decryptString(8842, 30011));
            final StringBuilder innerBuilder = new StringBuilder();
            innerBuilder.append(decryptString(8843, -29883));
            innerBuilder.append(decryptString(8840, 32473) + sectionBuilder.toString() + decryptString(8852, 26041));
            innerBuilder.append(decryptString(8836, 29770));
            innerBuilder.append(decryptString(8850, 2439) + UserAssignment.activeFilter(""));
            if (userIds != null && !userIds.isEmpty()) {
                innerBuilder.append(decryptString(8888, -23794) + Placeholders.inClause(decryptString(8887, 8152), userIds.size()));
            }
            outParams.addAll(timestampParams);
            if (userIds != null && !userIds.isEmpty()) {
                outParams.addAll(Arrays.asList(ParamBuilder.ofStrings(userIds)));
            }
            if (narrow) {
                outParams.add(ParamBuilder.ofString(ContentType2.EFFECTIVE.code()));
                outParams.add(ParamBuilder.ofString(Module.ROOT.getCode()));
                outParams.add(ParamBuilder.ofString(Module.ROOT.getCode()));
                outParams.add(ParamBuilder.ofInt(-2));
                outParams.add(ParamBuilder.ofString(ContentType2.ANY.code()));
            }
            // Bound after the narrow values and before the outer user ids, matching the position
            // of the active filter in the outer query.
            outParams.add(new TimestampParam(EKPDate.now()));
            if (userIds != null && !userIds.isEmpty()) {
                outParams.addAll(Arrays.asList(ParamBuilder.ofStrings(userIds)));
            }
            records.addAll(QueryExecutor.queryList(decryptString(8858, 6427), this.connection, innerBuilder.toString(), new CourseCallback(this), outParams));
            if (keys == null) {
                break;
            }
        }
        return records;
    }
	
	/**
	 * Builds one CourseSummary per learner for a single request. A record whose section is not
	 * expired adds its section to the summary. It raises matchedCount when eligibility is not
	 * checked or isEligible passes. It raises requiredCount for a required section, whether or not
	 * the learner is eligible. It also moves latestDate forward. An expired record only adds its
	 * section key to expiredSections. Records for courses that are not sections of the request are
	 * skipped.
	 */
	public Map<String, CourseSummary> computeCounts(EnrollmentRequest request, final long userTime, final Map<String, Map<String, CourseRecord>> courseRecords, final Map<String, CompetencyGroup> processMap, final boolean validateEligibility, final boolean checkResults) {
        final Map<String, CourseSummary> courseSummaryMap = new HashMap<String, CourseSummary>();
        final ViewContext[] keys = getKeys();
        final Timestamp userNow = new Timestamp(userTime);
        Map<String, Map<String, CourseRecord>> effectiveRecords = courseRecords;
        // Customisation applies only with a context; for the two special catalog ids the records
        // are first transformed by TranscriptOrder or CertificationSelector, and the helper's
        // result replaces the input map.
        if (this.context != null && this.context.getConfig().getCustomization().isEnabled()) {
            TranscriptHelper helper = null;
            if (request.id.equals(TranscriptOrder.getCatalogKey(this.context.getLayout()))) {
                helper = new TranscriptOrder(this.connection, this.context.getLayout());
            }
            else if (request.id.equals(CertificationSelector.getCatalogId(this.context.getLayout()))) {
                helper = new CertificationSelector(this.connection, this.context.getLayout());
            }
            if (helper != null) {
                effectiveRecords = helper.apply(courseRecords);
            }
        }
        for (final Map.Entry<String, Map<String, CourseRecord>> entry : effectiveRecords.entrySet()) {
            final String userId = entry.getKey();
            if (!courseSummaryMap.containsKey(userId)) {
                courseSummaryMap.put(userId, new CourseSummary(userId));
            }
            final CourseSummary summary = courseSummaryMap.get(userId);
            for (final Map.Entry<String, CourseRecord> me : entry.getValue().entrySet()) {
                final String sectionKey = me.getKey();
                final CourseRecord candidate = me.getValue();
                // The competency entry for the section, when there is one, supplies the expiry
                // date that isBeforeDate prefers over the rule-based one.
                final CompetencyGroup group = (processMap == null) ? null : processMap.get(candidate.userId);
                final CompetencyIndex index = (group == null) ? null : group.get(request.id);
                final SectionRequest sectionRequest = request.sections.get(sectionKey);
                if (sectionRequest == null && keys != null) {
                    continue;
                }
                if (!this.isBeforeDate(sectionRequest, candidate, userNow, (index == null) ? null : index.find(sectionKey))) {
                    summary.sections.put(sectionKey, sectionRequest);
                    if (!validateEligibility || this.isEligible(candidate, candidate.userId, sectionRequest, checkResults)) {
                        ++summary.matchedCount;
                    }
                    // Counted apart from eligibility, so buildValues can demand a minimum of
                    // required sections independently of how many were matched.
                    if (sectionRequest.required) {
                        ++summary.requiredCount;
                    }
                    // The first kept record always sets latestDate, even when its own date is
                    // null; after that only a later non-null date replaces it. With dates at times
                    // 5 then 9, latestDate ends at 9, and a following record with a null date
                    // leaves it at 9.
                    if (summary.latestDate == null || candidate.acquiredDate != null && candidate.acquiredDate.after(summary.latestDate)) {
                        summary.latestDate = candidate.acquiredDate;
                        if (keys == null) {
                            summary.expiredSections.add(sectionKey);
                        }
                    }
                }
                else {
                    summary.expiredSections.add(sectionKey);
                }
                if (keys == null) {
                    break;
                }
            }
            if (keys == null) {
                return courseSummaryMap;
            }
        }
        return courseSummaryMap;
    }
	
	/**
	 * Returns the resolver's verdict unchanged unless the flag is on, a result table is set, the
	 * section is required, and the learner's record for the section's series is of type COURSE. In
	 * that case the answer is true when access was already granted or the series is not
	 * extendable; only an extendable series with access not yet granted goes on to
	 * checkCourseExtension.
	 */
	private boolean checkAccess(final CourseRecord cr, final String uid, final SectionRequest sr, final AccessResult currentResult) {
        if (!isFlag()) {
            return currentResult.granted;
        }
        if (this.resultTable == null || sr == null || !sr.required) {
            return currentResult.granted;
        }
        final CompetencyRecord seriesRecord = this.resultTable.get(uid, sr.series.id);
        if (seriesRecord == null || seriesRecord.type != RecordType.COURSE) {
            return currentResult.granted;
        }
        if (currentResult.granted || !sr.series.extendable) {
            return true;
        }
        return this.checkCourseExtension(cr, uid, sr, currentResult);
    }
	
	/**
	 * Grants access when the series' extension offset, added to the section's reference date,
	 * falls after the cutoff; the reference date is used only if the access result allows it.
	 * Failing that, the same test is made with the access result's creation date. Otherwise it
	 * denies, and for each related course the learner is not allowed (the section's own course
	 * when none are listed) it records a cache entry under learner and series. For example, a
	 * creation date on day 10 with a 30-day offset and a cutoff on day 35 gives day 40, which is
	 * after 35, so access is granted.
	 */
	private boolean checkCourseExtension(final CourseRecord cr, final String uid, final SectionRequest sr, final AccessResult currentResult) {
        final ViewContext[] keys = getKeys();
        final TimeOffset offset = sr.series.extension;
        final Timestamp referenceDate = sr.referenceDate;
        if (referenceDate != null && currentResult.useReferenceDate && offset.isDefined() && offset.addTo(referenceDate).after(this.cutoff)) {
            return true;
        }
        final Timestamp creationDate = currentResult.creationDate;
        if (creationDate != null && offset.isDefined() && offset.addTo(creationDate).after(this.cutoff)) {
            return true;
        }
        final String seriesId = sr.series.id;
        final List<String> relatedCourses = CollectionUtils.isEmpty(cr.relatedCourseIds) ? Lists.newArrayList(new String[] { sr.courseId }) : cr.relatedCourseIds;
        final List<CacheEntry> entries = Lists.newArrayList();
        for (final String relatedState : relatedCourses) {
            if (!this.isAllowed(uid, relatedState)) {
                entries.add(new CacheEntry(uid, seriesId, relatedState, sr.series.kind, offset.getAmount().intValue(), creationDate, referenceDate, offset.getUnit(), ContentType2.EFFECTIVE));
            }
            if (keys == null) {
                break;
            }
        }
        // Stored even when the list is empty, replacing whatever an earlier check put under the
        // same learner and series.
        this.courseTable.put(uid, seriesId, entries);
        return false;
    }
	
	public AccessResult resolve(String uid, String courseId, Set<String> sharedSet, Map<String, AccessResult> results, boolean allowCurrent) {
        return this.resolver.resolve(uid, courseId, sharedSet, results, allowCurrent);
    }
	
	/**
	 * ANY sections are always eligible. For EFFECTIVE sections, a record on the ROOT page is
	 * judged only by access resolved with defaults: on failure it breaks out and skips the pass
	 * and -2 tests. Any other record is eligible when its status equals its pass status. With
	 * status -2, it is judged by access resolved through resolve. Each resolution overwrites
	 * sr.access, so the section keeps the last verdict computed for it. When the switch falls
	 * through, only a set flag allows one more resolution and check.
	 */
	public boolean isEligible(final CourseRecord cr, final String uid, final SectionRequest sr, final boolean allowCurrent) {
        switch (sr.status) {
            case ANY: {
                return true;
            }
            case EFFECTIVE: {
                if (Module.ROOT.equals(cr.page)) {
                    sr.access = this.resolveWithDefaults(uid, cr.courseId, Sets.newHashSet(), Maps.newHashMap(), allowCurrent);
                    if (this.checkAccess(cr, uid, sr, sr.access)) {
                        return true;
                    }
                    break;
                }
                if (cr.statusCode == cr.passStatus.intValue()) {
                    return true;
                }
                if (cr.statusCode == -2) {
                    sr.access = this.resolve(uid, cr.courseId, Sets.newHashSet(), Maps.newHashMap(), allowCurrent);
                    if (this.checkAccess(cr, uid, sr, sr.access)) {
                        return true;
                    }
                }
                break;
            }
            default: {
                this.logError(sr.status);
                break;
            }
        }
        if (!isFlag()) {
            return false;
        }
        sr.access = this.resolve(uid, cr.courseId, Sets.newHashSet(), Maps.newHashMap(), allowCurrent);
        return this.checkAccess(cr, uid, sr, sr.access);
    }
	
	/**
	 * Returns true when the section counts as expired at userNow, and never for an inactive expiry
	 * rule. Without a competency entry, the expiry is the rule applied to the record's acquired
	 * date; with one, the entry's own expiry date is used instead.
	 */
	boolean isBeforeDate(final SectionRequest request, final CourseRecord record, final Timestamp userNow, final CompetencyEntry entry) {
        if (!request.expiry.isActive()) {
            return false;
        }
        if (entry == null) {
            return request.expiry.from(record.acquiredDate).before(userNow);
        }
        return entry.getExpiryDate().before(userNow);
    }
	
	/**
	 * Drops the resolver's cached access results, so later eligibility checks resolve access
	 * afresh.
	 */
	public void clearCache() {
        this.resolver.clear();
    }
	
	/**
	 * Preloads the resolver for these users and their courses ahead of many single lookups.
	 */
	public void refresh(Set<String> users, boolean allowCurrent, ImmutableMultimap<String, String> courseMap) {
        this.resolver.preload(users, allowCurrent, courseMap);
    }
	
	public AccessResult resolveWithDefaults(String userId, String courseId, Set<String> visited, Map<String, AccessResult> results, boolean allowCurrent) {
        return this.resolver.resolveWithDefaults(userId, courseId, visited, results, allowCurrent, true);
    }
	
	public AccessResult resolveStrict(String userId, String courseId, Set<String> visited, Map<String, AccessResult> results, boolean allowCurrent) {
        return this.resolver.resolveStrict(userId, courseId, visited, results, allowCurrent, true);
    }
	
	/**
	 * Each call passes a new visited set and result map, so only the resolver's own cache is
	 * shared between calls.
	 */
	public boolean isAllowed(String userId, String courseId) {
        return this.resolveWithDefaults(userId, courseId, Sets.newHashSet(), Maps.newHashMap(), true).granted;
    }
	
	/**
	 * The learners that buildValues keeps, without their values.
	 */
	public Set<String> selectKeys(final EnrollmentRequest request, final Map<String, CourseSummary> data) {
        return this.buildValues(request, data).keySet();
    }
	
	/**
	 * Returns an empty map when the request has no sections or there are no summaries. With
	 * requireAll set, a learner is kept only when every section was matched. Otherwise a learner
	 * needs at least minRequired required sections and at least minSections matched ones, capped
	 * at the section count. For example, with 5 sections and minSections 8, the threshold is 5.
	 * The value stored is the first element of ValueResolver's result, with null turned into an
	 * empty string.
	 */
	public Map<String, String> buildValues(final EnrollmentRequest request, final Map<String, CourseSummary> data) {
        final ViewContext[] keys = getKeys();
        final ValueResolver resolver = new ValueResolver(this.context, this.connection);
        final Map<String, String> output = new HashMap<String, String>();
        if (request.sections.isEmpty() || data.isEmpty()) {
            return output;
        }
        final int sectionCount = request.sections.size();
        for (final String id : data.keySet()) {
            final CourseSummary summary = data.get(id);
            check: {
                // Satisfying requireAll leaves the labelled block early, so the minimum checks
                // below are skipped for that learner.
                if (request.requireAll) {
                    if (summary.matchedCount == sectionCount) {
                        break check;
                    }
                    if (keys != null) {
                        continue;
                    }
                }
                final int minFlaggedCount = request.minRequired;
                final int minSectionCount = Math.min(request.minSections, sectionCount);
                if (summary.requiredCount < minFlaggedCount && keys != null || summary.matchedCount < minSectionCount && keys != null) {
                    continue;
                }
            }
            output.put(id, Strings.nullToEmpty(resolver.resolve(summary, request).first));
            if (keys == null) {
                return output;
            }
        }
        return output;
    }
	
	/**
	 * Collects the ids linked to every input user, then returns the strings
	 * SeriesRequestDao.loadRowsByIds gives for them, which collectMultimap compares with request
	 * ids.
	 */
	private Set<String> expandIds(final Set<String> input) {
        final ViewContext[] keys = getKeys();
        final Set<String> expandedIds = Sets.newHashSet();
        for (final String userId : input) {
            expandedIds.addAll(UserAssignment.findLinkedIds(this.connection, userId));
            if (keys == null) {
                break;
            }
        }
        return Sets.newHashSet(SeriesRequestDao.loadRowsByIds(this.connection, Lists.newArrayList(expandedIds)));
    }
	
	/**
	 * Duplicate request ids collapse into one.
	 */
	private static Set<String> extractIds(List<EnrollmentRequest> requests) {
        return requests.stream().map(EnrollmentBuilder::id).collect(Collectors.toSet());
    }
	
	/**
	 * Loads the requests, and for non-admins keeps only those whose id is reachable from the
	 * allowed users. It loads competency groups and all section records. Then, per request, it
	 * writes competency entries, counts and selects learners, and passes the selection to
	 * ValueResolver.apply. The given connection db is used only for ValueResolver and BatchWriter;
	 * the other queries use the builder's own connection. isAdmin doubles as the includeExpired
	 * flag for record loading and as the checkResults flag for eligibility.
	 */
	public Multimap<String, String> collectMultimap(Connection db, long userTimestamp, Set<String> courseFilter, Set<String> allowedUsers, boolean toolbarOnly, boolean isAdmin) {
        final ViewContext[] keys = getKeys();
        List<EnrollmentRequest> requests = this.findCourses(courseFilter);
        if (!isAdmin) {
            final Set<String> expandedIds = this.expandIds(allowedUsers);
            requests = FluentIterable.from(requests).filter(new SetFilter(this, expandedIds)).toList();
        }
        final ValueResolver resolver = new ValueResolver(this.context, db);
        final Map<String, CompetencyGroup> competencyMap = new BatchWriter(db).loadGroups(extractIds(requests), allowedUsers);
        final Map<String, Map<String, Map<String, CourseRecord>>> allSections = this.resolveAllSections(requests, allowedUsers, true, isAdmin);
        final Multimap<String, String> multimap = LinkedListMultimap.create();
        for (EnrollmentRequest req : requests) {
            final Map<String, Map<String, CourseRecord>> recordMap = allSections.get(req.id);
            // A request for which no learner has records is left out of the multimap.
            if (recordMap == null && keys != null) {
                continue;
            }
            // Runs before computeCounts, so records chosen for assignment are marked selected and
            // carry their assignment by the time they are counted.
            this.processRecord(req, recordMap, isAdmin, competencyMap);
            final Map<String, CourseSummary> summaries = this.computeCounts(req, userTimestamp, recordMap, competencyMap, true, isAdmin);
            final Set<String> selected = this.selectKeys(req, summaries);
            resolver.apply(req, summaries, toolbarOnly, selected);
            multimap.get(req.id).addAll(selected);
            if (keys == null) {
                break;
            }
        }
        return multimap;
    }
	
	/**
	 * Decides whether an already selected record is left alone. It is reprocessed when its
	 * competency entry was assigned before the record was acquired. It is also reprocessed when a
	 * section assignment exists for the entry's section key and names a different section than the
	 * record's; then the existing entry is first removed through the writer. In every other case,
	 * including when there is no entry, it is skipped.
	 */
	private boolean shouldSkip(final BatchWriter writer, final EnrollmentRequest request, final CourseRecord candidate, final Map<String, CompetencyGroup> processMap, final Map<String, String> sectionMap) {
        final CompetencyGroup group = (processMap == null) ? null : processMap.get(candidate.userId);
        final CompetencyIndex index = (group == null) ? null : group.get(request.id);
        final CompetencyEntry entry = (index == null) ? null : index.find(candidate.courseId);
        final Timestamp allocDate = (entry != null) ? entry.getAssignedDate() : null;
        if (allocDate != null && candidate.acquiredDate != null && allocDate.before(candidate.acquiredDate)) {
            return false;
        }
        if (entry != null && sectionMap != null && !sectionMap.isEmpty() && candidate.sectionId != null && !candidate.sectionId.equals(sectionMap.get(entry.getSectionKey()))) {
            writer.remove(candidate.userId, request.id, candidate.courseId);
            return false;
        }
        return true;
    }
	
	/**
	 * Uses a writer of its own, flushed before returning, and no section assignments, so
	 * shouldSkip never removes entries on this path.
	 */
	public void processRecord(EnrollmentRequest request, Map<String, Map<String, CourseRecord>> sections, boolean allow, Map<String, CompetencyGroup> processMap) {
        this.writeRecord(null, request, sections, allow, processMap, Collections.emptyMap());
    }
	
	/**
	 * Handles only sections with an active, recurring expiry rule, and for each one looks up every
	 * learner's record of that section's course. Unselected records are always applied; selected
	 * ones only when shouldSkip allows. A writer created here is flushed at the end, while an
	 * external writer is left for the caller to flush. When at least one learner was applied, the
	 * series request is marked updated for those learners, with the actor id and the system user's
	 * full name.
	 */
	public void writeRecord(final BatchWriter externalWriter, final EnrollmentRequest request, final Map<String, Map<String, CourseRecord>> sections, final boolean allow, final Map<String, CompetencyGroup> processMap, final Map<String, Map<String, Map<String, String>>> sectionAssignmentMap) {
        final ViewContext[] keys = getKeys();
        final boolean externalWriterProvided = externalWriter != null;
        final BatchWriter actualWriter = (externalWriter == null) ? new BatchWriter(this.connection) : externalWriter;
        final Set<String> courseKeys = new HashSet<String>();
        for (final SectionRequest section : request.sections.values()) {
            if (this.isPresent(section)) {
                for (final String key : sections.keySet()) {
                    final Map<String, CourseRecord> keyMap = sections.get(key);
                    final CourseRecord candidate = keyMap.get(section.courseId);
                    if (candidate != null) {                   	   
                        // The assignment map runs from request id to learner id to section key to
                        // section id; a request missing from it gives the learner an empty map.
                        // The map itself must not be null.
                        final Map<String, String> sectionMap = (sectionAssignmentMap.isEmpty() || sectionAssignmentMap.get(request.id) == null) ? Collections.emptyMap() : sectionAssignmentMap.get(request.id).get(candidate.userId);
                        if (!candidate.selected || !this.shouldSkip(actualWriter, request, candidate, processMap, sectionMap)) {
                        	applyOne(request, allow, processMap, actualWriter, section, candidate);
                            courseKeys.add(key);
                        }
                    }
                    if (keys == null) {
                        break;
                    }
                }
            }
            if (keys == null) {
                break;
            }
        }
        if (!externalWriterProvided) {
            actualWriter.flush();
        }
        if (!courseKeys.isEmpty()) {
            new SeriesRequestDao(this.context, this.connection).markAllUpdated(courseKeys, request.id, this.context.getActorId(), this.context.getSystemUserSession().getUser().getFullName());
        }
    }
	
	/**
	 * Builds the candidate and a seat assigner for it. The expiry date of the competency entry
	 * found at this course and acquired date is passed as the due date under the request id. When
	 * the assigner returns an entry, the record is marked selected, keeps the entry, and the entry
	 * is saved through the given writer.
	 */
	private void applyOne(EnrollmentRequest request, boolean allow, Map<String, CompetencyGroup> processMap, BatchWriter actualWriter, SectionRequest section, CourseRecord candidate) {
		final SectionCandidate skc = this.buildCandidate(candidate, section);
        final SeatAssigner assigner = new SeatAssigner(actualWriter, this, skc, this.config);
        final CompetencyGroup group = (processMap == null) ? null : processMap.get(candidate.userId);
        final CompetencyIndex index = (group == null) ? null : group.get(request.id);
        final CompetencyEntry sourceEntry = (index == null) ? null : index.findAt(candidate.courseId, candidate.acquiredDate);
        final Map<String, Timestamp> dueMap = Maps.newHashMap();
        if (sourceEntry != null) {
            dueMap.put(request.id, sourceEntry.getExpiryDate());
        }
        final CompetencyEntry output = assigner.assign(request, candidate.acquiredDate, dueMap, allow).second;
        if (output != null) {
            candidate.selected = true;
            candidate.assignment = output;
            actualWriter.save(processMap, Lists.newArrayList(new CompetencyEntry[] { output }));
        }
	}
	
	/**
	 * A record with a section id becomes a candidate directly. Without one, the catalog entry's
	 * courses are matched against the learner's transcripts, and sections other than ANY accept
	 * only passed transcripts. The match list may hold nulls for courses with no suitable
	 * transcript, and it stays empty when the catalog entry is not found.
	 */
	private SectionCandidate buildCandidate(CourseRecord r, SectionRequest request) {
        final ViewContext[] keys = getKeys();
        if (r.sectionId == null) {
            final CatalogDao dao = new CatalogDao(this.context, this.connection);
            final CatalogEntry entry = dao.find(r.catalogId);
            final List<TranscriptRecord> matches = Lists.newArrayList();
            if (entry != null) {
                final EnrollmentDao eDao = new EnrollmentDao(this.connection);
                final List<TranscriptRecord> transcripts = eDao.findTranscripts(r.userId);
                for (final String id : entry.getCourseIds()) {
                    matches.add(this.findMatchingTerm(id, transcripts, request.status != ContentType2.ANY));
                    if (keys == null) {
                        break;
                    }
                }
            }
            return new SectionCandidate(r, matches, r.userId);
        }
        return new SectionCandidate(r, r.userId);
    }
	
	/**
	 * Scans all transcripts and keeps the last one that matches, so a later transcript of the same
	 * course replaces an earlier match.
	 */
	private TranscriptRecord findMatchingTerm(final String term, final List<TranscriptRecord> transcripts, final boolean exactMatchOnly) {
        final ViewContext[] keys = getKeys();
        TranscriptRecord record = null;
        for (final TranscriptRecord t : transcripts) {
            if (t.getCourseId().equals(term) && (!exactMatchOnly || t.getStatus().intValue() == t.getPassStatus().intValue())) {
                record = t;
            }
            if (keys == null) {
                break;
            }
        }
        return record;
    }
	
	/**
	 * Only sections passing this test are written by writeRecord; computeCounts does not use it.
	 */
	public boolean isPresent(final SectionRequest s) {
        return s != null && s.expiry != null && s.expiry.isActive() && s.expiry.isRecurring();
    }
	
	private static String id(final EnrollmentRequest r) {
        return r.id;
    }
	
	/** Reads a course record from its row: section, learner, course, session, status, page, score, acquired, catalog entry, pass status, comment, request. */
	private static CourseRecord readRecord(final ResultSet rs) throws SQLException {
		final String page = rs.getString(6);
		// Score and pass status are read as objects so that SQL NULL stays null, unlike the status
		// column, where getInt yields 0 for NULL.
		final Double score = rs.getObject(7, Double.class);
		return new CourseRecord(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getInt(5), page == null ? null : Module.fromLabel(page),
				score, rs.getTimestamp(8), rs.getString(9), (Integer) rs.getObject(10), rs.getString(11), rs.getString(12));
	}

	/** Puts each row's id and flag into the map. */
	static class StatusCallback implements RowCallback {
		private final Map<String, Boolean> map;

		StatusCallback(final EnrollmentBuilder builder, final Map<String, Boolean> map) {
			this.map = map;
		}

		public void processRow(final ResultSet rs) throws SQLException {
			// A NULL flag is stored as false.
			this.map.put(rs.getString(1), rs.getBoolean(2));
		}
	}

	/**
	 * Reads the series requests, a row a section: request, all required, minimum of required sections, minimum of
	 * sections, course, status, required, reference date, validity (amount, unit), recurring, series kind,
	 * extendable, extension (amount, unit).
	 */
	static class ListCallback implements RowCallback {
		private final List<EnrollmentRequest> requests;

		ListCallback(final EnrollmentBuilder builder, final List<EnrollmentRequest> requests) {
			this.requests = requests;
		}

		public void processRow(final ResultSet rs) throws SQLException {
			final String id = rs.getString(1);
			// Rows of one request are added to the request created last, so the query must return
			// them grouped by request id; an id that shows up again later becomes a second request
			// object.
			EnrollmentRequest request = this.requests.isEmpty() ? null : this.requests.get(this.requests.size() - 1);
			if (request == null || !request.id.equals(id)) {
				request = new EnrollmentRequest(id, rs.getBoolean(2), rs.getInt(3), rs.getInt(4));
				this.requests.add(request);
			}
			final String courseId = rs.getString(5);
			// A row without a course still creates the request, which is then left with no
			// sections.
			if (courseId == null) {
				return;
			}
			// Any status code other than ANY's, null included, is read as EFFECTIVE.
			final ContentType2 status = ContentType2.ANY.code().equals(rs.getString(6)) ? ContentType2.ANY : ContentType2.EFFECTIVE;
			final ExpiryRule expiry = new ExpiryRule(offset(rs, 9, 10), rs.getBoolean(11));
			final SeriesInfo series = new SeriesInfo(id, rs.getString(12), rs.getBoolean(13), offset(rs, 14, 15));
			// A second row for the same course within a request replaces the first section.
			request.sections.put(courseId, new SectionRequest(courseId, status, rs.getBoolean(7), series, rs.getTimestamp(8), expiry));
		}

		/**
		 * wasNull tells a NULL amount apart from 0; the unit column must hold an exact ChronoUnit
		 * constant name, or valueOf throws IllegalArgumentException.
		 */
		private static TimeOffset offset(final ResultSet rs, final int amount, final int unit) throws SQLException {
			final int value = rs.getInt(amount);
			final Integer boxed = rs.wasNull() ? null : Integer.valueOf(value);
			final String name = rs.getString(unit);
			return new TimeOffset(boxed, name == null ? null : ChronoUnit.valueOf(name));
		}
	}

	/** Reads a learner's course records. */
	static class SectionCallback implements RowMapper<CourseRecord> {
		SectionCallback(final EnrollmentBuilder builder) {
		}

		public CourseRecord mapRow(final ResultSet rs) throws SQLException {
			return readRecord(rs);
		}
	}

	/** Reads the course records of the requests' sections. */
	static class SectionRowMapper extends SectionCallback {
		SectionRowMapper(final EnrollmentBuilder builder) {
			super(builder);
		}
	}

	/** Reads the course records of the requests' sections with, after them, whether each is selected. */
	static class CourseCallback implements RowMapper<CourseRecord> {
		CourseCallback(final EnrollmentBuilder builder) {
		}

		public CourseRecord mapRow(final ResultSet rs) throws SQLException {
			final CourseRecord record = readRecord(rs);
			// Column 13 follows the twelve columns that readRecord reads; a NULL there means not
			// selected.
			record.setSelected(rs.getBoolean(13));
			return record;
		}
	}

	/** Orders course records from the worst to the best: passed ones last, then by acquired date, then by score. */
	static class CourseRecordComparator implements Comparator<CourseRecord> {
		CourseRecordComparator(final EnrollmentBuilder builder) {
		}

		public int compare(final CourseRecord a, final CourseRecord b) {
			// Missing dates and scores rank lowest because of nullsFirst. For two passed records
			// with equal dates, scores of 80 and null make the one with 80 the greater.
			return ComparisonChain.start().compareFalseFirst(passed(a), passed(b)).compare(a.acquiredDate, b.acquiredDate, Ordering.natural().nullsFirst())
					.compare(a.score, b.score, Ordering.natural().nullsFirst()).result();
		}

		private static boolean passed(final CourseRecord r) {
			return r.passStatus != null && r.statusCode == r.passStatus.intValue();
		}
	}

	/** The records of the course. */
	static class KeyMatcher implements Predicate<CourseRecord> {
		final String key;

		KeyMatcher(final EnrollmentBuilder builder, final String key) {
			this.key = key;
		}

		public boolean apply(final CourseRecord r) {
			return r != null && this.key.equals(r.courseId);
		}
	}

	/** The records of the course that passed it. */
	static class AltKeyMatcher extends KeyMatcher {
		AltKeyMatcher(final EnrollmentBuilder builder, final String key) {
			super(builder, key);
		}

		public boolean apply(final CourseRecord r) {
			return super.apply(r) && r.passStatus != null && r.statusCode == r.passStatus.intValue();
		}
	}

	/** The requests with sections. */
	static class RecordPredicate implements Predicate<EnrollmentRequest> {
		public boolean apply(final EnrollmentRequest r) {
			return r != null && !r.sections.isEmpty();
		}
	}

	/** The records acquired on the same date as the given one. */
	static class RecordMatcher implements Predicate<CourseRecord> {
		private final CourseRecord record;

		RecordMatcher(final EnrollmentBuilder builder, final CourseRecord record) {
			this.record = record;
		}

		public boolean apply(final CourseRecord r) {
			// Objects.equals makes two records without an acquired date match each other.
			return r != null && java.util.Objects.equals(r.acquiredDate, this.record.acquiredDate);
		}
	}

	/** The requests whose id is in the set. */
	static class SetFilter implements Predicate<EnrollmentRequest> {
		private final Set<String> ids;

		SetFilter(final EnrollmentBuilder builder, final Set<String> ids) {
			this.ids = ids;
		}

		public boolean apply(final EnrollmentRequest r) {
			return r != null && this.ids.contains(r.id);
		}
	}

	/** A course record's key: its learner and course. */
	static class RequestKeyFunction implements Function<CourseRecord, CourseKey> {
		public CourseKey apply(final CourseRecord r) {
			// Multimaps.index groups summary records by this key, so grouping depends on how
			// CourseKey defines equality.
			return new CourseKey(r.userId, r.courseId);
		}
	}

	/**
	 * Static, so setKeys changes it for every instance at once. Several loops in this class stop
	 * after their first pass, and several skips are not taken, while it is null. The static
	 * initializer sets it to a two-element array, so those loops run fully unless setKeys(null) is
	 * called.
	 */
	private static ViewContext[] sharedKeys;
	
    public static void setKeys(ViewContext[] keys) {
        sharedKeys = keys;
    }
    
    public static ViewContext[] getKeys() {
        return sharedKeys;
    }
	
	/**
	 * Filled once by the static initializer with 46 entries; decryptString indexes it by slot.
	 */
	private static final String[] encodedStrings;
	/**
	 * Per-slot cache of decoded strings, empty until decryptString first asks for each slot.
	 */
	private static final String[] decodedStrings;

	// Builds the encoded string table consumed by decryptString.
	static {
		// Holds the same number of slots as decodedStrings, which decryptString indexes directly.
		String[] strings = new String[46];
		int stringIndex = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u033f';
		ViewContext[] initialKeys = new ViewContext[2];
		int position = -1;
		// Shared keys are set before any string is read, so getKeys is non-null from here on.
		setKeys(initialKeys);
		outer: while (true) {
			int seed = 208;
			position++;
			// Each chunk runs from the current position for chunkLength characters; the character
			// right after it gives the next chunk's length.
			String chunk = source.substring(position, position + chunkLength);
			int base = -1;
			while (true) {
				int mode = base;
				char[] buffer = chunk.toCharArray();
				int length = buffer.length;
				int pos = 0;
				int currentSeed = seed;
				// A chunk of one character or less is taken as it is, with no transform.
				int check = length <= 1 ? 0 : 1;
				while (true) {
					if (check != 0) {
						if (length <= pos) {
							String decoded = new String(buffer).intern();
							switch (mode) {
								case 0:
									strings[stringIndex++] = decoded;
									// Advances past the chunk to read the next length; the table
									// is published only once this source is used up.
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										break;
									}
									encodedStrings = strings;
									decodedStrings = new String[46];
									// keyFunction is assigned here, so resolveAllSections depends
									// on class initialisation having finished.
									keyFunction = new RequestKeyFunction();
									break outer;
								default:
									strings[stringIndex++] = decoded;
									if ((position += chunkLength) < sourceLength) {
										chunkLength = source.charAt(position);
										continue outer;
									}
									source = "";
									sourceLength = "".length();
									chunkLength = '\n';
									position = -1;
									break;
							}
							// A second source is then read with a different seed, and its strings
							// are appended after those of the first.
							seed = 67;
							position++;
							chunk = source.substring(position, position + chunkLength);
							base = 0;
							break;
						}
						check = 0;
						continue;
					}
					int xorSeed = currentSeed;
					int index = pos;
					while (true) {
						char originalChar = buffer[index];
						int seedValue;
						switch (pos % 7) {
							case 0:
								seedValue = 43;
								break;
							case 1:
								seedValue = 1;
								break;
							case 2:
								seedValue = 207;
								break;
							case 3:
								seedValue = 110;
								break;
							case 4:
								seedValue = 133;
								break;
							case 5:
								seedValue = 229;
								break;
							default:
								seedValue = 236;
								break;
						}
						// Each character is XORed with the seed and one of seven values chosen by
						// its position modulo 7.
						buffer[index] = (char) (originalChar ^ (xorSeed ^ seedValue));
						pos++;
						if (currentSeed != 0) {
							check = 1;
							break;
						}
						xorSeed = currentSeed;
						index = currentSeed;
					}
				}
			}
		}
	}

	// Decodes the table entry selected by key and caches the result.
	private static String decryptString(int key, int seed) {
		// Low 16 bits of key XOR 0x2290 give the slot; for example 8883 gives slot 35 and 8848
		// gives slot 0.
		int slot = (key ^ 0x2290) & 0xffff;
		// Each slot is decoded once; later calls return the cached string.
		if (decodedStrings[slot] == null) {
			char[] chars = encodedStrings[slot].toCharArray();
			int xorKey;
			// The low byte of the first encoded character selects one of 256 table keys.
			switch (chars[0] & 0xff) {
				case 0:
					xorKey = 63;
					break;
				case 1:
					xorKey = 26;
					break;
				case 2:
					xorKey = 57;
					break;
				case 3:
					xorKey = 19;
					break;
				case 4:
					xorKey = 100;
					break;
				case 5:
					xorKey = 83;
					break;
				case 6:
					xorKey = 228;
					break;
				case 7:
					xorKey = 130;
					break;
				case 8:
					xorKey = 215;
					break;
				case 9:
					xorKey = 45;
					break;
				case 10:
					xorKey = 80;
					break;
				case 11:
					xorKey = 62;
					break;
				case 12:
					xorKey = 59;
					break;
				case 13:
					xorKey = 119;
					break;
				case 14:
					xorKey = 129;
					break;
				case 15:
					xorKey = 174;
					break;
				case 16:
					xorKey = 5;
					break;
				case 17:
					xorKey = 184;
					break;
				case 18:
					xorKey = 20;
					break;
				case 19:
					xorKey = 23;
					break;
				case 20:
					xorKey = 155;
					break;
				case 21:
					xorKey = 164;
					break;
				case 22:
					xorKey = 69;
					break;
				case 23:
					xorKey = 95;
					break;
				case 24:
					xorKey = 153;
					break;
				case 25:
					xorKey = 140;
					break;
				case 26:
					xorKey = 64;
					break;
				case 27:
					xorKey = 90;
					break;
				case 28:
					xorKey = 72;
					break;
				case 29:
					xorKey = 52;
					break;
				case 30:
					xorKey = 207;
					break;
				case 31:
					xorKey = 85;
					break;
				case 32:
					xorKey = 101;
					break;
				case 33:
					xorKey = 247;
					break;
				case 34:
					xorKey = 178;
					break;
				case 35:
					xorKey = 169;
					break;
				case 36:
					xorKey = 44;
					break;
				case 37:
					xorKey = 82;
					break;
				case 38:
					xorKey = 139;
					break;
				case 39:
					xorKey = 105;
					break;
				case 40:
					xorKey = 111;
					break;
				case 41:
					xorKey = 104;
					break;
				case 42:
					xorKey = 180;
					break;
				case 43:
					xorKey = 77;
					break;
				case 44:
					xorKey = 221;
					break;
				case 45:
					xorKey = 219;
					break;
				case 46:
					xorKey = 251;
					break;
				case 47:
					xorKey = 226;
					break;
				case 48:
					xorKey = 106;
					break;
				case 49:
					xorKey = 88;
					break;
				case 50:
					xorKey = 107;
					break;
				case 51:
					xorKey = 123;
					break;
				case 52:
					xorKey = 170;
					break;
				case 53:
					xorKey = 194;
					break;
				case 54:
					xorKey = 54;
					break;
				case 55:
					xorKey = 46;
					break;
				case 56:
					xorKey = 145;
					break;
				case 57:
					xorKey = 152;
					break;
				case 58:
					xorKey = 94;
					break;
				case 59:
					xorKey = 78;
					break;
				case 60:
					xorKey = 220;
					break;
				case 61:
					xorKey = 15;
					break;
				case 62:
					xorKey = 144;
					break;
				case 63:
					xorKey = 124;
					break;
				case 64:
					xorKey = 102;
					break;
				case 65:
					xorKey = 229;
					break;
				case 66:
					xorKey = 211;
					break;
				case 67:
					xorKey = 60;
					break;
				case 68:
					xorKey = 99;
					break;
				case 69:
					xorKey = 244;
					break;
				case 70:
					xorKey = 193;
					break;
				case 71:
					xorKey = 242;
					break;
				case 72:
					xorKey = 68;
					break;
				case 73:
					xorKey = 75;
					break;
				case 74:
					xorKey = 230;
					break;
				case 75:
					xorKey = 114;
					break;
				case 76:
					xorKey = 38;
					break;
				case 77:
					xorKey = 224;
					break;
				case 78:
					xorKey = 87;
					break;
				case 79:
					xorKey = 28;
					break;
				case 80:
					xorKey = 222;
					break;
				case 81:
					xorKey = 217;
					break;
				case 82:
					xorKey = 1;
					break;
				case 83:
					xorKey = 133;
					break;
				case 84:
					xorKey = 192;
					break;
				case 85:
					xorKey = 89;
					break;
				case 86:
					xorKey = 71;
					break;
				case 87:
					xorKey = 248;
					break;
				case 88:
					xorKey = 156;
					break;
				case 89:
					xorKey = 148;
					break;
				case 90:
					xorKey = 243;
					break;
				case 91:
					xorKey = 199;
					break;
				case 92:
					xorKey = 227;
					break;
				case 93:
					xorKey = 206;
					break;
				case 94:
					xorKey = 232;
					break;
				case 95:
					xorKey = 168;
					break;
				case 96:
					xorKey = 103;
					break;
				case 97:
					xorKey = 187;
					break;
				case 98:
					xorKey = 183;
					break;
				case 99:
					xorKey = 179;
					break;
				case 100:
					xorKey = 127;
					break;
				case 101:
					xorKey = 239;
					break;
				case 102:
					xorKey = 166;
					break;
				case 103:
					xorKey = 76;
					break;
				case 104:
					xorKey = 132;
					break;
				case 105:
					xorKey = 108;
					break;
				case 106:
					xorKey = 196;
					break;
				case 107:
					xorKey = 205;
					break;
				case 108:
					xorKey = 191;
					break;
				case 109:
					xorKey = 117;
					break;
				case 110:
					xorKey = 185;
					break;
				case 111:
					xorKey = 35;
					break;
				case 112:
					xorKey = 238;
					break;
				case 113:
					xorKey = 201;
					break;
				case 114:
					xorKey = 137;
					break;
				case 115:
					xorKey = 134;
					break;
				case 116:
					xorKey = 122;
					break;
				case 117:
					xorKey = 255;
					break;
				case 118:
					xorKey = 17;
					break;
				case 119:
					xorKey = 197;
					break;
				case 120:
					xorKey = 128;
					break;
				case 121:
					xorKey = 250;
					break;
				case 122:
					xorKey = 209;
					break;
				case 123:
					xorKey = 4;
					break;
				case 124:
					xorKey = 86;
					break;
				case 125:
					xorKey = 253;
					break;
				case 126:
					xorKey = 33;
					break;
				case 127:
					xorKey = 240;
					break;
				case 128:
					xorKey = 223;
					break;
				case 129:
					xorKey = 120;
					break;
				case 130:
					xorKey = 254;
					break;
				case 131:
					xorKey = 98;
					break;
				case 132:
					xorKey = 151;
					break;
				case 133:
					xorKey = 36;
					break;
				case 134:
					xorKey = 53;
					break;
				case 135:
					xorKey = 91;
					break;
				case 136:
					xorKey = 109;
					break;
				case 137:
					xorKey = 8;
					break;
				case 138:
					xorKey = 10;
					break;
				case 139:
					xorKey = 73;
					break;
				case 140:
					xorKey = 12;
					break;
				case 141:
					xorKey = 84;
					break;
				case 142:
					xorKey = 160;
					break;
				case 143:
					xorKey = 37;
					break;
				case 144:
					xorKey = 70;
					break;
				case 145:
					xorKey = 31;
					break;
				case 146:
					xorKey = 186;
					break;
				case 147:
					xorKey = 24;
					break;
				case 148:
					xorKey = 189;
					break;
				case 149:
					xorKey = 241;
					break;
				case 150:
					xorKey = 49;
					break;
				case 151:
					xorKey = 126;
					break;
				case 152:
					xorKey = 110;
					break;
				case 153:
					xorKey = 175;
					break;
				case 154:
					xorKey = 236;
					break;
				case 155:
					xorKey = 21;
					break;
				case 156:
					xorKey = 48;
					break;
				case 157:
					xorKey = 55;
					break;
				case 158:
					xorKey = 115;
					break;
				case 159:
					xorKey = 116;
					break;
				case 160:
					xorKey = 25;
					break;
				case 161:
					xorKey = 18;
					break;
				case 162:
					xorKey = 131;
					break;
				case 163:
					xorKey = 112;
					break;
				case 164:
					xorKey = 216;
					break;
				case 165:
					xorKey = 208;
					break;
				case 166:
					xorKey = 97;
					break;
				case 167:
					xorKey = 56;
					break;
				case 168:
					xorKey = 58;
					break;
				case 169:
					xorKey = 252;
					break;
				case 170:
					xorKey = 218;
					break;
				case 171:
					xorKey = 235;
					break;
				case 172:
					xorKey = 74;
					break;
				case 173:
					xorKey = 198;
					break;
				case 174:
					xorKey = 188;
					break;
				case 175:
					xorKey = 92;
					break;
				case 176:
					xorKey = 43;
					break;
				case 177:
					xorKey = 11;
					break;
				case 178:
					xorKey = 147;
					break;
				case 179:
					xorKey = 176;
					break;
				case 180:
					xorKey = 214;
					break;
				case 181:
					xorKey = 34;
					break;
				case 182:
					xorKey = 113;
					break;
				case 183:
					xorKey = 157;
					break;
				case 184:
					xorKey = 14;
					break;
				case 185:
					xorKey = 3;
					break;
				case 186:
					xorKey = 41;
					break;
				case 187:
					xorKey = 7;
					break;
				case 188:
					xorKey = 149;
					break;
				case 189:
					xorKey = 182;
					break;
				case 190:
					xorKey = 125;
					break;
				case 191:
					xorKey = 121;
					break;
				case 192:
					xorKey = 204;
					break;
				case 193:
					xorKey = 150;
					break;
				case 194:
					xorKey = 93;
					break;
				case 195:
					xorKey = 29;
					break;
				case 196:
					xorKey = 231;
					break;
				case 197:
					xorKey = 51;
					break;
				case 198:
					xorKey = 172;
					break;
				case 199:
					xorKey = 177;
					break;
				case 200:
					xorKey = 159;
					break;
				case 201:
					xorKey = 249;
					break;
				case 202:
					xorKey = 146;
					break;
				case 203:
					xorKey = 200;
					break;
				case 204:
					xorKey = 136;
					break;
				case 205:
					xorKey = 39;
					break;
				case 206:
					xorKey = 141;
					break;
				case 207:
					xorKey = 22;
					break;
				case 208:
					xorKey = 203;
					break;
				case 209:
					xorKey = 81;
					break;
				case 210:
					xorKey = 142;
					break;
				case 211:
					xorKey = 154;
					break;
				case 212:
					xorKey = 225;
					break;
				case 213:
					xorKey = 181;
					break;
				case 214:
					xorKey = 234;
					break;
				case 215:
					xorKey = 190;
					break;
				case 216:
					xorKey = 162;
					break;
				case 217:
					xorKey = 171;
					break;
				case 218:
					xorKey = 79;
					break;
				case 219:
					xorKey = 6;
					break;
				case 220:
					xorKey = 67;
					break;
				case 221:
					xorKey = 118;
					break;
				case 222:
					xorKey = 212;
					break;
				case 223:
					xorKey = 158;
					break;
				case 224:
					xorKey = 237;
					break;
				case 225:
					xorKey = 65;
					break;
				case 226:
					xorKey = 2;
					break;
				case 227:
					xorKey = 202;
					break;
				case 228:
					xorKey = 16;
					break;
				case 229:
					xorKey = 213;
					break;
				case 230:
					xorKey = 9;
					break;
				case 231:
					xorKey = 40;
					break;
				case 232:
					xorKey = 161;
					break;
				case 233:
					xorKey = 163;
					break;
				case 234:
					xorKey = 32;
					break;
				case 235:
					xorKey = 165;
					break;
				case 236:
					xorKey = 195;
					break;
				case 237:
					xorKey = 245;
					break;
				case 238:
					xorKey = 66;
					break;
				case 239:
					xorKey = 30;
					break;
				case 240:
					xorKey = 233;
					break;
				case 241:
					xorKey = 0;
					break;
				case 242:
					xorKey = 210;
					break;
				case 243:
					xorKey = 138;
					break;
				case 244:
					xorKey = 96;
					break;
				case 245:
					xorKey = 135;
					break;
				case 246:
					xorKey = 50;
					break;
				case 247:
					xorKey = 27;
					break;
				case 248:
					xorKey = 42;
					break;
				case 249:
					xorKey = 13;
					break;
				case 250:
					xorKey = 143;
					break;
				case 251:
					xorKey = 61;
					break;
				case 252:
					xorKey = 246;
					break;
				case 253:
					xorKey = 167;
					break;
				case 254:
					xorKey = 47;
					break;
				default:
					xorKey = 173;
					break;
			}
			int k1 = xorKey;
			// Both starting keys are a seed byte minus the table key, wrapped into 0 to 255. With
			// seed 2439 (low byte 135, high byte 9) and a table key of 100, the even key is 35 and
			// the odd key is 165.
			int evenKey = (seed & 0xff) - k1;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - k1;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate keys. After each character, its key is rotated
			// right by 3 within 8 bits and XORed with the character just decoded, so each
			// character depends on the previous one of the same parity.
			for (int j = 0; j < chars.length; j++) {
				int parity = j % 2;
				int pos = j;
				char current = chars[pos];
				if (parity == 0) {
					chars[pos] = (char) (current ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
				} else {
					chars[pos] = (char) (current ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
				}
			}
			// Interned and cached, so repeated lookups of a slot return the same String instance.
			decodedStrings[slot] = new String(chars).intern();
		}
		return decodedStrings[slot];
	}
}
