package com.lorlator.dao.competency;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User3;
import com.lorlator.core.RequestContext;
import com.lorlator.core.UserContext;
import com.lorlator.core.rules.ModuleEligibility;
import com.lorlator.core.dbtasks.Query2;
import com.lorlator.core.dbtasks.ReadinessCheck;
import com.lorlator.dao.InClause;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.appl.drilldown.LoaderUtil2;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.db.Clock;
import com.lorlator.db.DatabaseType;
import com.lorlator.db.QueryParam;
import com.lorlator.data.RowHandler;
import com.lorlator.db.RowMapper;
import com.lorlator.model.competency.AssignmentStatus;
import com.lorlator.model.competency.Competency;
import com.lorlator.model.competency.CompetencyRequirement;
import com.lorlator.model.competency.CompetencyStatus;
import com.lorlator.model.competency.CompletionRule;
import com.lorlator.model.competency.CourseCompletion;
import com.lorlator.model.competency.LearningModuleInfo;
import com.lorlator.model.competency.ModuleStatus;
import com.lorlator.query.summary.CompetencySummary;
import com.lorlator.sql.query.Params;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.util.FilterUtil;
import com.lorlator.util.Pair;
import com.lorlator.util.Predicates2;
import com.lorlator.util.Triple;
import com.lorlator.util.Values;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompetencyStatusDao {

        private static final String kindLabel;
        private static final String selectModulesQuery;
        private static final String columnList;
        private static final String statusCode;
        private static final String selectCompetenciesQuery;
        private static final RowMapper<CompetencyRequirement> headerTemplate;
        private static final RowMapper<CompetencySummary> competencyRowFactory;

    // ========== private fields ==========
    private Connection connection;

    public static final List<ModuleStatus> listLearningModules(Connection conn, String competenciesSql) {
        Map<String, ModuleStatus> results = findAllResults(conn, competenciesSql);

        List<ModuleStatus> lst = new ArrayList<ModuleStatus>();
        lst.addAll(results.values());
        return lst;
    }

    public final Map<String, List<String>> fetchLearningIdsByKey(Set<String> codes) {
        ViewContext[] slots = viewContexts();
        Map<String, List<String>> learningIdMap = new HashMap<String, List<String>>();

        for (String id : codes) {
            learningIdMap.put(id, new ArrayList<String>());
            if (slots == null)
                break;
        }

        decodeText(-12355, 30291);
        decodeText(-12374, -19316);
        // Ids are queried in chunks of 1000 to keep each IN list bounded. Every code gets an empty
        // list first, so codes with no rows still map to an empty list.
        for (List<String> subList : Iterables.partition(codes, 1000)) {
            String sql = decodeText(-12331, -19585) + 
                    InClause.placeholders(decodeText(-12371, -1476), subList.size());
            QueryRunner.execute(decodeText(-12355, 30291), 
                connection, sql, this.createRowHandler(learningIdMap), 
                Params.ofStrings(subList));
            if (slots == null)
                break;
        }

        return learningIdMap;
    }

    private RowHandler createRowHandler(Map<String, List<String>> learningIdMap) {
        return new LearningIdRowHandler(this, learningIdMap);
    }

    public final static List<Pair<String, String>> getCompetencyPairs(
        Connection con, 
        String cateId
    ) 
    {
        StringBuilder sqls = new StringBuilder();
        sqls.append(decodeText(-12312, 3213));
        sqls.append(decodeText(-12296, -25408));
        sqls.append(decodeText(-12508, 30918));
        sqls.append(decodeText(-12501, -12324));
        sqls.append(decodeText(-12411, -15064));
        sqls.append(decodeText(-12368, 2508));
        sqls.append(decodeText(-12414, 17802));
        sqls.append(decodeText(-12298, 20116));
        sqls.append(decodeText(-12396, -22196));
        sqls.append(decodeText(-12514, 3972));
        Map<String, Pair<String, String>> list = Maps.newHashMap();
        QueryRunner.execute(
            decodeText(-12537, 7620), con, 
            sqls.toString(), new CompetencyMapHandler(list), 
            Params.of(Values.booleanToText(true), Values.booleanToText(true), cateId));
        return Lists.newArrayList(Collections2.transform(list.entrySet(), 
            new PairEntryFunction()));
    }

    public final static List<Pair<String, String>> getLearningModuleTitles(
        Connection con, String archiveId
    ) 
    {
        StringBuilder sqls = new StringBuilder();
        sqls.append(decodeText(-12487, 26694));
        sqls.append(decodeText(-12293, 31546));
        sqls.append(decodeText(-12365, -5050));
        sqls.append(decodeText(-12485, -20799));
        sqls.append(decodeText(-12400, 24073));
        return QueryRunner.query(decodeText(-12489, 27711), 
            con, sqls.toString(), new TitlePairHandler(), Params.ofString(archiveId));
    }

    public final static Collection<ModuleStatus> getModuleStatusValues(Connection con, String userSql) {
        return loadResults(con, userSql, true).values();
    }

    public static List<CompetencyStatus> loadCompetencyRecords(
            UserContext stat, Connection con, RequestContext req, String userId
    ) {
        decodeText(-12295, -12883);
        ViewContext[] slots = viewContexts();
        Set<String> codes = Sets.newHashSet();
        List<CompetencyRow> rows = QueryRunner.query(
            decodeText(-12376, -15248), 
            con, decodeText(-12295, -12883), 
            new CompetencyIdCollector(codes), new StringParam(userId));
        Map<String, Float> completion = computeCompletionPercentages(stat, con, userId, codes, 
            req, false, true);
        List<CompetencyStatus> statuses = Lists.newArrayList();

        for (CompetencyRow row : rows) {
            statuses.add(new CompetencyStatus(row.code, row.title, false, null, row.status, null, 
                completion.get(row.code).floatValue(), Collections.emptyList()));
            if (slots == null)
                break;
        }

        return statuses;
    }

    private static final List<CompetencyStatus> loadSubmissions(
        Connection con, UserContext stat, String userSql
    ) 
    {
        decodeText(-12342, -22793);
        ViewContext[] slots = viewContexts();
        List<CompetencyStatus> statuses = QueryRunner.query(decodeText(-12338, 76), 
            con, decodeText(-12342, -22793), new CompetencyRowMapper(), new StringParam(userSql));
        // The module drill-down is loaded only when there are submissions to attach it to.
        if (!statuses.isEmpty()) {
            Multimap<String, LearningModuleInfo> multiMap = buildModuleMultimap(con, stat, userSql);
            for (CompetencyStatus cr : statuses) {
                cr.modules = multiMap.get(cr.id);
                if (slots == null)
                    break;
            }
        }
        return statuses;
    }

    public final static List<CompetencyStatus> getSortedCompetencies(
        Connection con, UserContext stat, String userSql
    ) 
    {
        Set<String> codes = new HashSet<String>();
        List<CompetencyStatus> all = new ArrayList<CompetencyStatus>();
        List<CompetencyStatus> subs = loadSubmissions(
            con, stat, userSql);
        all.addAll(subs);
        codes.addAll(Lists.<CompetencyStatus, String> transform(subs, 
            new CompetencyIdFunction()));
        ViewContext[] slots = viewContexts();
        List<CompetencyStatus> records = loadCompetencyRecords(stat, con, stat.getRequest(), userSql);
        // Records whose codes already appeared in submissions are dropped, so each competency
        // appears once with submission data preferred.
        all.addAll(FilterUtil.filter(records, Predicates2.of(
            new UnseenCompetencyPredicate(codes))));
        // Name sorting applies only when a context with that domain preference is present.
        // Otherwise the list is sorted by id.
        if (stat != null && stat.getDomain().getPreferences().isSortByName()) {
            Collections.sort(all, new CompetencyNameComparator());
            if (slots != null)
                return all;
        }
        Collections.sort(all, new CompetencyIdComparator());
        return all;
    }

    private static Multimap<String, LearningModuleInfo> buildModuleMultimap(
        Connection con, UserContext stat, String userSql
    ) 
    {
        Multimap<String, LearningModuleInfo> map = HashMultimap.create();
        LoaderUtil2 helper = new LoaderUtil2(stat, con, stat.getLanguage());
        ViewContext[] slots = viewContexts();
        // The loader takes a list of users, and results are then read back by the same userSql
        // key.
        List users = new ArrayList<>(1);
        users.add(User3.loadUser(stat, con, userSql));
        Iterator result = helper
            .load(users, Clock.now()).get(userSql).iterator();
        while (result.hasNext()) {
            CompetencyDrillDownData cdd = (CompetencyDrillDownData) result.next();
            for (LearningModuleDrillDownData ldd : cdd.getLearningModules()) {
                LearningModuleInfo m = new LearningModuleInfo(ldd.getLearningId(), ldd
                    .getTitle(), ldd.isWithinGracePeriod(), ldd.isExpiring(), ldd.isInRenewalPeriod());
                map.put(cdd.getCompetencyId(), m);
                if (slots == null)
                    break;
            }
            if (slots == null)
                return map;
        }
        return map;
    }

    @SuppressWarnings("rawtypes")
    public static final CourseCompletion[] loadCompletions(
        UserContext stat, Connection con, String kindOfUser, 
        String sqlForLayout, boolean sqlWithOwnerType
    ) 
    {
        AccessDao accessDao = new AccessDao(con);
        Set<String> deptIds = accessDao.getDepartmentIds(kindOfUser);
        List<CourseCompletion> moduleRows = new ArrayList<CourseCompletion>();
        new ArrayList<CourseCompletion>();
        List<QueryParam> params = Lists.newArrayList();
        String sql = decodeText(-12483, 27295) + new TranscriptDao(con)
            .buildAccessFilter(stat, DatabaseType.of(con), true, true, Lists.newArrayList(deptIds), null, false,
                params, sqlWithOwnerType)
            .toString() + decodeText(-12506, -30493) + CourseStatus.completedStatuses() + decodeText(-12306, -4358);
        params.add(Params.ofString(kindOfUser));
        params.add(Params.ofString(sqlForLayout));
        List<CourseCompletion> courseRows = Lists.newArrayList();
        QueryRunner.executeList(
            decodeText(-12538, 3828), 
            con, sql, new CompletionRowHandler(courseRows, moduleRows, stat), params);
        // Course rows are reduced to a single best completion, which is appended after the module
        // rows.
        if (!courseRows.isEmpty()) {
            moduleRows.add(selectLatestCompletion(courseRows, stat.getCurrentTime()));
        }
        return (CourseCompletion[]) moduleRows.toArray(new CourseCompletion[moduleRows.size()]);
    }

    // Keeps the latest passed completion unless it has expired, then falls back to the first other one
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static final CourseCompletion selectLatestCompletion(
        List<CourseCompletion> cs, Timestamp lastModifiedTs
    ) 
    {
        ViewContext[] slots = viewContexts();
        // An empty list yields null, which loadCompletions would add to its result array as a null
        // element; it guards with isEmpty first.
        if (cs.isEmpty())
            return null;
        // A single completion is returned without checking status or expiry.
        if (cs.size() == 1)
            return cs.get(0);

        CourseCompletion choice = null;
        CourseCompletion primary = null;

        for (CourseCompletion to : cs) {
            // Finding a better passed or completed entry replaces primary, so the lazily filled
            // choice (first entry that never became primary) is the fallback when primary has
            // expired.
            candidate: {
                if (to.isPassed() || 
                    CourseStatus.isCompleted(to.getStatus())) {
                    // An entry replaces primary only if it expires later, or expires at the same
                    // time with a newer completion date, or neither has an expiry date and it
                    // completed later. When only one of the two has an expiry date, the incoming
                    // entry is skipped.
                    if (primary != null
                            && (to.getExpiryDate() == null || primary.getExpiryDate() == null
                                    || !to.getExpiryDate().after(primary.getExpiryDate())
                                            && (!to.getExpiryDate().equals(primary.getExpiryDate())
                                                    || !isNewerCompletion(to, primary)))
                            && (to.getExpiryDate() != null || primary.getExpiryDate() != null
                                    || !isNewerCompletion(to, primary))) {
                        break candidate;
                    }
                    primary = to;
                    if (slots != null)
                        break candidate;
                }
                // choice keeps only the first entry that did not become primary. Later non-primary
                // entries never overwrite it.
                if (choice == null)
                    choice = to;
            }
            if (slots == null)
                break;
        }
        // Primary wins when its expiry is null or not before lastModifiedTs, or when no fallback
        // exists. For example, primary expiring yesterday with a non-null choice returns choice.
        // && binds tighter than ||, so the choice == null test applies regardless of primary.
        if (primary != null && !isTimestampAfter(primary.getExpiryDate(), lastModifiedTs) || choice == null)
            return primary;

        return choice;
    }

    /**
     * A null current completion date is never newer. A non-null date beats a null previous date.
     */
    private static boolean isNewerCompletion(CourseCompletion current, CourseCompletion previous) {
        boolean nc = true;
        if (current.getCompletionDate() != null && 
                previous.getCompletionDate() != null) {
            nc = current.getCompletionDate().after(previous.getCompletionDate());
        } else if (current.getCompletionDate() != null) {
            nc = true;
        } else {
            nc = false;
        }
        return nc;
    }

    private static boolean isTimestampAfter(
        Timestamp completionDate, Timestamp lastModifiedTs
    ) 
    {
        // A null completion date counts as never expired, so lastModifiedTs must be non-null only
        // when completionDate is set.
        return completionDate != null && lastModifiedTs.after(
            completionDate);
    }

    public static final Map<String, Float> computeCompletionPercentages(
            UserContext stat, Connection con, String userSql, Set<String> competencyIds, RequestContext req, boolean notAnyOrderedForcely, boolean learningModuleQualification) {
        ViewContext[] slots = viewContexts();
        Map<String, Float> competencyStats = Maps.newHashMap();
        List<Competency> competencies = CompetencyDao.findByCodes(con, competencyIds);
        if (competencies.isEmpty())
            return competencyStats;

        Map<String, List<LearningItem2>> moduleItems = CompetencyDao.mapNodesByCode(
            con, competencyIds, learningModuleQualification);

        Map<String, Collection<String>> competencyCompletions = buildModuleIdMultimap(
            stat, con, userSql, moduleItems, req, notAnyOrderedForcely);

        for (Competency comp : competencies) {
            // Competencies with no linked learning items are treated as having zero items, which
            // gives 0%.
            List<LearningItem2> coursesTemp = moduleItems.get(comp.getCode());
            if (coursesTemp == null)
                coursesTemp = Lists.newArrayList();

            int courseCount = coursesTemp.size();
            int reservedCount = 0;
            float completionPercentage = 0.0F;
            // When not all items are required, the denominator is the required count unless fewer
            // items exist. For example, 5 items and required 3 gives 3.
            if (!comp.isAllRequired())
                courseCount = Math.min(comp.getRequiredCount(), courseCount);

            Collection<String> completedCourses = (Collection<String>) competencyCompletions
                .get(comp.getCode());
            int completedCount;
            counting: {
                // With all items required, every completed module counts directly and the
                // mandatory/optional split below is skipped.
                if (comp.isAllRequired()) {
                    completedCount = completedCourses != null ? completedCourses.size() : 0;
                    if (slots != null)
                        break counting;
                }
                int certifiedCourses = 0;
                int certifiableCount = 0;
                int otherCompleted = 0;
                for (LearningItem2 c : coursesTemp) {
                    boolean done = completedCourses != null
                            ? completedCourses.contains(c.getLearningId())
                            : false;
                    item: {
                        if (c.isMandatory()) {
                            ++certifiedCourses;
                            if (!done)
                                break item;
                            ++certifiableCount;
                            if (slots != null)
                                break item;
                        }
                        if (done) {
                            ++otherCompleted;
                        }
                    }
                    if (slots == null)
                        break;
                }
                // Clamps so the mandatory share never exceeds the mandatory count.
                if (certifiableCount > certifiedCourses)
                    certifiableCount = certifiedCourses;

                // Optional completions are capped at the slots left after mandatory items. For
                // example, with a required count of 3, two mandatory items and four optional done,
                // otherCompleted becomes 1, so 2 mandatory done gives completedCount 3.
                if (otherCompleted > courseCount - certifiedCourses)
                    otherCompleted = courseCount - certifiedCourses;

                completedCount = certifiableCount + otherCompleted;
            }

            // A zero courseCount leaves 0% instead of dividing by zero. The min below caps at 100%
            // when completions exceed the denominator.
            if (courseCount > 0 && completedCount > 0)
                completionPercentage = 100.0F * completedCount / courseCount;
            
            competencyStats.put(comp.getCode(), Math.min(completionPercentage, 100F));
            if (slots == null)
                break;
        }
        return competencyStats;
    }

    public final static float computeCompletionPercentage(
            UserContext stat, Connection con, String kindOfUser, String competencyId, RequestContext req, boolean tag, boolean learningModuleQualification) {
        // Returns null cast to Float for an unknown competency, so unboxing to float throws
        // NullPointerException.
        return (Float) computeCompletionPercentages(stat, con, kindOfUser, 
            Sets.newHashSet(competencyId), req, tag, learningModuleQualification).get(
            competencyId);
    }

    final static Map<String, Collection<String>> buildModuleIdMultimap(
            UserContext stat, Connection con, String userSql, Map<String, List<LearningItem2>> userCertLearningIds, RequestContext req, boolean notAnyOrderedForcely) {
        Multimap<String, String> multimap = HashMultimap.create();
        ViewContext[] slots = viewContexts();
        boolean bFlag = true;
        // When every competency has an empty item list, no query is run and an empty map is
        // returned.
        for (Collection<LearningItem2> entry : userCertLearningIds.values()) {
            bFlag &= entry.isEmpty();
            if (slots == null)
                break;
        }
        if (bFlag) {
            return multimap.asMap();
        }
        ArrayList<QueryParam> queryParams = Lists.newArrayList();
        List<String> learningIds = Lists.newArrayList();
        Table<String, String, LearningItem2> table = HashBasedTable.create();
        for (Map.Entry<String, List<LearningItem2>> entry : userCertLearningIds.entrySet()) {
            String key = (String) entry.getKey();
            for (LearningItem2 item : (List<LearningItem2>) entry.getValue()) {
                learningIds.add(item.getLearningId());
                // The table is keyed by learning id, then competency code, so a module shared by
                // several competencies is applied to each of them.
                table.put(item.getLearningId(), key, item);
                if (slots == null)
                    break;
            }
            if (slots == null)
                break;
        }
        
        StringBuilder sql = new StringBuilder();

        sql.append(decodeText(-12516, 24227));
        sql.append(decodeText(-12319, 32117))
            .append(new TranscriptDao(con).buildUserFilter(stat, DatabaseType.of(con), userSql, queryParams,
                notAnyOrderedForcely))
            .append(decodeText(-12488, -22330)).append(decodeText(-12416, -13754)).append(decodeText(-12407, -24347))
            .append(InClause.build(decodeText(-12362, -26652), validIds((Collection) learningIds)));
        List<QueryParam> params = Lists.newArrayList();
        params.addAll(queryParams);
        List<ModuleRow> rows = QueryRunner.query(decodeText(-12539, -8463), 
                con, sql.toString(), CompetencyStatusDao::toModuleRow, 
                (QueryParam[]) params.toArray(new QueryParam[params.size()]));

        // Only rows passing isDeleted contribute transcript keys. The transcript load is skipped
        // when none do.
        Set<String> moduleIds = (Set<String>) rows.stream()
            .filter(CompetencyStatusDao::isDeleted)
            .map(CompetencyStatusDao::keyOf)
            .collect(Collectors.toSet());
        Map<String, Transcript> transcripts = moduleIds.isEmpty() ? Collections.emptyMap()
                : new TranscriptDao(con, stat.getDomainId()).findByIds(moduleIds);

        Map<String, String> competencyIds = new HashMap<>();
        for (ModuleRow row : rows) {
            applyCompetencyRules(row, 
                stat.getUserKey(), table, transcripts, multimap, competencyIds);
            if (slots == null) {
                break;
            }
        }

        Query2 q = new Query2(stat, 
                con, req, BaseLogger.getDefaultLogger());
        // Modules recorded with transcript status -2 are granted only when the completion check
        // passes. Only one module is held per competency, the last one seen.
        for (Map.Entry<String, String> entry : competencyIds.entrySet()) {
            String competencyCode = entry.getKey();
            String moduleId = entry.getValue();
            if (q.checkCompletion(userSql, moduleId, Sets.newHashSet(), 
                Maps.newHashMap(), false).passed && 
                    !multimap.containsEntry(competencyCode, moduleId)) {
                multimap.put(competencyCode, moduleId);
            }
            if (slots == null)
                break;
        }

        for (Map.Entry<String, List<LearningItem2>> entry : userCertLearningIds.entrySet()) {
            String competencyCode = entry.getKey();
            for (LearningItem2 item : (List<LearningItem2>) entry.getValue()) {
                // Effective-rule checked modules are removed again if their prerequisites now
                // fail, even if they were added above.
                if (item.getRule().equals(CompletionRule.EFFECTIVE) && item.moduleType == Module.CHECKED
                        && !q.checkPrerequisites(userSql, item.getLearningId(), Sets.newHashSet(),
                            Maps.newHashMap(), false).passed) {
                    multimap.remove(competencyCode, item.getLearningId());
                }
                if (slots == null)
                    break;
            }
            if (slots == null)
                break;
        }

        return multimap.asMap();
    }

    private static void applyCompetencyRules(
            ModuleRow mr, long userId, Table<String, String, LearningItem2> userCertLearningIdTable,
            Map<String, Transcript> transcriptCodeMap, Multimap<String, String> competencyModules, Map<String, String> competencyInfo
        ) 
    {
        ViewContext[] slots = viewContexts();
        Map<String, LearningItem2> competencyMap = userCertLearningIdTable.row(mr.learningId);
        boolean do_filterInfiniteCertification;
        // A missing end date is filled in from the latest of the signature, start and issue dates,
        // ignoring any not after one day past the epoch. If none qualify, it stays null.
        if (mr.endDate == null) {
            Transcript transcript = (Transcript) transcriptCodeMap.get(mr.transcriptKey);
            if (transcript != null) {
                // Only dates later than the first day of the epoch count
                Timestamp baseTimestamp = new Timestamp(new Date(24L * 60 * 60 * 1000).getTime());
                List<Timestamp> lst = new ArrayList<Timestamp>();
                if (transcript.getSignatureDate() != null && 
                        transcript.getSignatureDate().after(baseTimestamp))
                    lst.add(transcript.getSignatureDate());
                
                if (transcript.getStartDate() != null && 
                        transcript.getStartDate().after(baseTimestamp))
                    lst.add(transcript.getStartDate());
                
                if (transcript.getIssueDate() != null && 
                        transcript.getIssueDate().after(baseTimestamp))
                    lst.add(transcript.getIssueDate());

                if (!lst.isEmpty()) {
                    Timestamp baseTimestamps = (Timestamp) lst.get(0);
                    for (Timestamp ts : lst) {
                        if (ts.after(baseTimestamps)) {
                            baseTimestamps = ts;
                        }
                        if (slots == null)
                            break;
                    }
                    
                    // This mutates the row itself, so later readers of mr see the derived end
                    // date.
                    mr.endDate = baseTimestamps;
                }
            }
        }

        // Rows without a status code use the eligibility rule and return before the status-based
        // branch below.
        if (mr.statusCode == null) {
                        
            for (Map.Entry<String, LearningItem2> entry : competencyMap.entrySet()) {
                String key = (String) entry.getKey();
                do_filterInfiniteCertification = isModuleEligible(userId, (LearningItem2) entry.getValue(), 
                    mr.transcriptStatus, mr.finishType, mr.endDate);
                if (do_filterInfiniteCertification) {
                    competencyModules.put(key, mr.learningId);
                }
                if (slots == null)
                    break;
            }
            
            if (slots != null)
                return;
        }

        for (Map.Entry<String, LearningItem2> entry : competencyMap.entrySet()) {
            String key = (String) entry.getKey();
            LearningItem2 item = (LearningItem2) entry.getValue();
            if (!new ReadinessCheck(mr.endDate, item.getValidityPeriod()).isExpired(userId)) {
                if (item.getRule() == CompletionRule.ANY && 
                        !competencyModules.containsEntry(key, mr.learningId)) {
                    competencyModules.put(key, mr.learningId);
                }

                if (item.getRule() == CompletionRule.EFFECTIVE) {
                    // For the effective rule, statuses -1 and -2 do not grant directly. Status -2
                    // is deferred to the completion check in buildModuleIdMultimap.
                    if (mr.transcriptStatus != -1 && mr.transcriptStatus != -2 && 
                            !competencyModules.containsEntry(key, mr.learningId)) {
                        competencyModules.put(key, mr.learningId);
                    }

                    if (mr.transcriptStatus == -2) {
                        competencyInfo.put(key, mr.learningId);
                    }
                }
            }
            if (slots == null)
                break;
        }
    }

    private static boolean isModuleEligible(
            long userId, LearningItem2 item, int userModuleType, int moduleMaxAttempts, Timestamp lastAttemptTs) 
    {
        ReadinessCheck readinessChk = new ReadinessCheck(lastAttemptTs, item.getValidityPeriod());
        if (!readinessChk.isExpired(userId)) {
            if (item.getRule() == CompletionRule.ANY) {
                return true;
            }
            if (item.getRule() == CompletionRule.EFFECTIVE) {
                // The effective rule passes only when the transcript status equals the finish type
                // passed in.
                return userModuleType == moduleMaxAttempts;
            }
        }
        return false;
    }

    public final static Triple<Integer, Integer, Integer> countCompetencies(
            Connection con, UserContext stat, String userSql, String requirementsSql, Map<String, String> requiredCompetencyMap, Set<String> completedCompetencyCodes, Map<String, Long> requiredCompetencyImmTrds, boolean shouldUseExpiring2, AssignmentStatus status, String systemUserIdString) {
        int countOfQualifiedCompetency = 0;
        ViewContext[] slots = viewContexts();
        int countOfQualifiedCompetencyTrs = 0;
        int completedCount = 0;
        if (requiredCompetencyMap != null && !requiredCompetencyMap.isEmpty()) {
            Map<String, String> restComsIds = loadStringMap(con, userSql);
            Map<String, String> compsMap = new HashMap<String, String>();
            Map<String, String> maintainedCompsMap = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : requiredCompetencyMap.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // Competencies already present in the user's existing map go to the maintained set
                // and are saved with the flagged path. Others are saved as new.
                if (restComsIds.keySet().contains(key)) {
                    maintainedCompsMap.put(key, value);
                    if (slots == null)
                        compsMap.put(key, value);
                } else {
                    compsMap.put(key, value);
                }
                if (slots == null)
                    break;
            }
            // Both saves share one timestamp so the records written in this call carry the same
            // time.
            Timestamp updateTimestamps = Clock.now();
            Timestamp requestTimestamp = updateTimestamps;
            countOfQualifiedCompetency = saveRecords(con, stat, userSql, 
                    compsMap, requiredCompetencyImmTrds, requestTimestamp, requirementsSql, null, status,
                updateTimestamps, systemUserIdString);
            countOfQualifiedCompetencyTrs = saveRecordsWithFlag(con, stat, 
                userSql, maintainedCompsMap, requiredCompetencyImmTrds, restComsIds, requestTimestamp, 
                requirementsSql, shouldUseExpiring2, status, updateTimestamps, systemUserIdString);
        }
        if (completedCompetencyCodes != null && !completedCompetencyCodes.isEmpty()) {
            completedCount = countByIds(stat, con, userSql, completedCompetencyCodes);
        }
        return new Triple<>(countOfQualifiedCompetency, 
                countOfQualifiedCompetencyTrs, completedCount);
    }

    public static List<ModuleEligibility> listEligibilities(UserContext stat, Connection con,
            CatalogItem item, boolean firstOption, boolean secondOption) {
        return findEligibilities(stat, con, item, null, null, false, firstOption, secondOption);
    }

}
