package com.lorlator.dao.competency;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.reminder.DocumentGroup;
import com.lorlator.core.AppContext;
import com.lorlator.core.dbtasks.Binding;
import com.lorlator.core.dbtasks.CourseInfo;
import com.lorlator.core.dbtasks.CourseSummary;
import com.lorlator.core.dbtasks.RuleEvaluator;
import com.lorlator.dao.SqlUtil;
import com.lorlator.dao.appl.course.CourseModuleDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.db.Clock;
import com.lorlator.db.DatabaseType;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.StringSetRowProcessor;
import com.lorlator.objects.ObjectType;
import com.lorlator.reminder.mail.AppraisalItem;
import com.lorlator.reminder.mail.CompetencyEntry;
import com.lorlator.reminder.mail.CourseEntry;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.reminder.mail.ModuleType;
import com.lorlator.reminder.mail.PollTally;
import com.lorlator.util.CodeMapper;
import com.lorlator.util.Converter;
import com.lorlator.util.ListFilters;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.assignment2.ViewCapabilities;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

// Query builders and row handling for course lookups, course rule checks and as-of filtering of course results.
public class CompetencyStatusDao {
    private static final String kindLabel;
    private static final String auxiliaryText;

    public static List<CourseSummary> listCoursesForReport(AppContext context, Connection conn, DocumentGroup category, Set<String> onlyPresent, Set<String> onlyAbsent, boolean withDetails, boolean withBinding, boolean orderByTitle) {
        List params = Lists.newArrayList();
        ParamBuilder pb = category == null ? new ParamBuilder() : new ParamBuilder(new StringParam(category.getId()));
        pb.addStrings(ViewCapabilities.TRAINING.value(), ViewCapabilities.TRAINING_OR_ASSESSMENT.value(), ModuleType.COURSE.toString());
        StringBuilder courseFilter = buildFilterClause(onlyPresent, onlyAbsent, pb, true, decodeString(-12318, -7556), decodeString(-12371, -1476));
        DatabaseType dbt = DatabaseType.detect(conn);
        StringBuilder query = new StringBuilder();
        query.append(decodeString(-12334, -7921));
        query.append(decodeString(-12307, 3073));
        query.append(decodeString(-12300, -27876));
        query.append(decodeString(-12320, -17033));
        query.append(decodeString(-12502, 22277));
        query.append(decodeString(-12335, -25398));
        if (orderByTitle) {
            query.append(decodeString(-12527, -14518));
            query.append(decodeString(-12403, 10033));
        }
        query.append(decodeString(-12532, 14153) + dbt.getName() + decodeString(-12292, -9055));
        query.append(decodeString(-12315, -7816));
        query.append(withDetails ? decodeString(-12520, -1123) : decodeString(-12297, -5180));
        TranscriptDao dao = new TranscriptDao(conn);
        query.append(dao.buildSelect(context, DatabaseType.detect(conn), true, true, onlyAbsent, null, false, params, withBinding) + decodeString(-12391, -14052));
        query.append(decodeString(-12289, 22985));
        query.append(decodeString(-12383, 30416));
        query.append(decodeString(-12379, -7891));
        query.append(decodeString(-12544, -28881));
        query.append(category == null ? "" : decodeString(-12515, -19129));
        query.append(decodeString(-12370, 1388));
        query.append(decodeString(-12323, -10850));
        query.append(decodeString(-12290, 3238));
        query.append(decodeString(-12493, -7133));
        query.append(decodeString(-12377, 1064));
        query.append(courseFilter.toString());
        query.append(decodeString(-12509, 26823));
        query.append(decodeString(-12528, 16671));
        params.addAll(Lists.newArrayList(pb.toArray()));
        return QueryRunner.queryRows(decodeString(-12499, 16261), conn, query.toString(), new ReportRowMapper(), params);
    }

    private static StringBuilder buildFilterClause(Set<String> onlyPresent, Set<String> onlyAbsent, ParamBuilder pb, boolean concatBefore, String inClause, String notInClause) {
        StringBuilder result = new StringBuilder();
        appendSetClause(onlyPresent, pb, concatBefore, inClause, result);
        appendSetClause(onlyAbsent, pb, concatBefore || !Validate.isEmpty(onlyPresent), notInClause, result);
        return result;
    }

    private static void appendKeyword(StringBuilder result, boolean concatBefore) {
        if (concatBefore) {
            result.append(decodeString(-12299, 27936));
        }
    }

    private static void appendSetClause(Set<String> values, ParamBuilder pb, boolean concatBefore, String inClause, StringBuilder result) {
        if (!Validate.isEmpty(values)) {
            appendKeyword(result, concatBefore);
            result.append(SqlUtil.inClause(inClause, values.size()));
            pb.addAll(ParamBuilder.ofStrings(values));
        }
    }

    public static List<CourseEntry> findCoursesByType(Connection conn, DocumentGroup category, Set<ModuleType> codes, Predicate<CourseInfo> test) {
        return Lists.transform(ListFilters.filter(findCourses(conn, category, codes), test), new CourseEntryMapper());
    }

    private static List<CourseInfo> findCourses(Connection conn, DocumentGroup category, Set<ModuleType> codes) {
        return queryCourses(conn, category, codes, null, null);
    }

    public static List<CourseInfo> queryCourses(Connection conn, DocumentGroup category, Set<ModuleType> codes, Set<String> onlyPresent, Set<String> onlyAbsent) {
        ParamBuilder pb = new ParamBuilder();
        for (ModuleType mt : codes) {
            pb.add(new StringParam(mt.toString()));
        }
        String query = decodeString(-12350, -12809) + SqlUtil.inClause(decodeString(-12498, -16127), codes.size()) + decodeString(-12393, 15461)
                + buildFilterClause(onlyPresent, onlyAbsent, pb, true, decodeString(-12318, -7556), decodeString(-12371, -1476));
        return QueryRunner.queryRowsAlt(decodeString(-12531, 6064), conn, query, new CourseInfoRowMapper(), pb.toArray());
    }

    private static Set<String> collectCourseIds(AppContext context, Connection conn, String rootCourseId, String parentId, Set<String> carrier) {
        if (Validate.isBlank(rootCourseId) || carrier.contains(rootCourseId)) {
            return carrier;
        }
        carrier.add(rootCourseId);
        List<CourseItem> items = CourseModuleDao.findModules(conn, rootCourseId, parentId);
        items.addAll(CourseModuleDao.findModulesFor(context, conn, rootCourseId));
        if (!items.isEmpty()) {
            for (CourseItem ci : items) {
                carrier.addAll(collectCourseIds(context, conn, ci.getCourseId(), null, carrier));
            }
        }
        for (String cid : CourseModuleDao.findChildCodes(context, conn, rootCourseId)) {
            carrier.addAll(collectCourseIds(context, conn, cid, null, carrier));
        }
        return carrier;
    }

    public static List<CompetencyEntry> findCourseResults(AppContext context, Connection conn, Set<String> onlyPresent, String focusCourse, String notInClause, boolean onlyTransferable, List<CompetencyEntry> seenPairs) {
        Set<String> focusIds = collectCourseIds(context, conn, focusCourse, notInClause, Sets.newHashSet());
        focusIds.addAll(collectCourseIds(context, conn, focusCourse, null, Sets.newHashSet()));
        List<CompetencyEntry> matching;
        if (seenPairs == null) {
            matching = findMatchingCourses(context, conn, onlyPresent, focusCourse, focusIds, onlyTransferable);
        } else {
            matching = findCoursesWithoutMatch(context, conn, onlyPresent, focusCourse, focusIds, onlyTransferable, seenPairs);
        }
        List<CompetencyEntry> results = new ArrayList<>();
        RuleEvaluator query = new RuleEvaluator(context, conn, null, null);
        Set<String> validPairs = Sets.newHashSet();
        Set<String> allPairs = Sets.newHashSet();
        if (matching != null && !matching.isEmpty()) {
            final int SUB_SIZE = 1000;
            final int partitions = 1 + ((matching.size() / SUB_SIZE));
            final int subSize = matching.size() / partitions;
            PermittedObjectPool pool = context.getPermittedPool((String) null, conn);
            ImmutableMultimap<String, String> allowed = null;
            for (List<CompetencyEntry> part : Lists.partition(matching, subSize)) {
                Set<String> courseIds = extractCourseIds(part);
                if (courseIds.isEmpty()) {
                    break;
                }
                if (!onlyTransferable) {
                    allowed = pool.getMultimap(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE, Lists.newArrayList(courseIds));
                }
                query.prepare(courseIds, onlyTransferable, allowed);
                for (CompetencyEntry ce : part) {
                    String ruleId = ce.getReference();
                    if (onlyTransferable || ruleId == null || allowed == null || allowed.containsEntry(ce.getKey(), ruleId)) {
                        Map<String, Binding> cache;
                        if (ce.getReference() != null) {
                            validPairs.add(ce.getKey() + ce.getTarget() + ce.getSource());
                        }
                        cache = new HashMap<>();
                        Binding binding = ce.getCriterion() == CourseRevisionCriterion.ANY ? query.evaluateAny(ce.getKey(), ce.getCode(), Sets.newHashSet(), cache, onlyTransferable) : query.evaluate(ce.getKey(), ce.getCode(), Sets.newHashSet(), cache, onlyTransferable);
                        if (!binding.matched && ce.getCriterion() != CourseRevisionCriterion.ANY || ce.getCriterion() == CourseRevisionCriterion.ANY && binding.enabled) {
                            ce.setEnabled(binding.enabled);
                            if (binding.value != null) {
                                ce.setValue(binding.value);
                            }
                            results.add(ce);
                        }
                    }
                }
                query.close();
                pool.release();
            }
            if (onlyTransferable && seenPairs != null) {
                seenPairs.addAll(matching);
            }
        }
        List<Integer> indexesToRemove = Lists.newArrayList();
        for (int i = 0; i < results.size(); i++) {
            CompetencyEntry ce = results.get(i);
            String pair = ce.getKey() + ce.getTarget() + ce.getCode();
            if (allPairs.contains(pair)) {
                indexesToRemove.add(i);
                continue;
            }
            allPairs.add(pair);
            if (ce.getCode().equals(ce.getSource()) && validPairs.contains(ce.getKey() + ce.getTarget() + ce.getSource())) {
                indexesToRemove.add(i);
            }
        }
        for (int i = indexesToRemove.size() - 1; i >= 0; i--) {
            results.remove(indexesToRemove.get(i).intValue());
        }
        return results;
    }

    private static final Set<String> extractCourseIds(List<CompetencyEntry> source) {
        Set<String> results = Sets.newHashSet();
        for (CompetencyEntry ce : source) {
            results.add(ce.getKey());
        }
        return results;
    }

    private static final String buildPermissionSql(AppContext context, Connection conn, boolean onlyTransferable) {
        TranscriptDao dao = new TranscriptDao(conn);
        List params = Lists.newArrayList();
        return decodeString(-12381, 15958) + dao.buildSelect(context, DatabaseType.detect(conn), true, false, null, null, false, params, onlyTransferable) + decodeString(-12491, -13635);
    }

    private static List<CompetencyEntry> findMatchingCourses(AppContext context, Connection conn, Set<String> onlyPresent, String notInClause, Set<String> focusIds, boolean onlyTransferable) {
        List<CompetencyEntry> result = new ArrayList<>();
        Multimap<String, String> childMap = CompetencyDao.mapChildrenByParent(conn, true);
        if (childMap.isEmpty()) {
            return result;
        }
        for (String targetCode : childMap.keySet()) {
            Set<String> coveredCourses = Sets.newHashSet(childMap.get(targetCode));
            if (Validate.isBlank(notInClause) || focusIds.contains(targetCode)) {
                queryCourseRules(context, conn, coveredCourses, onlyPresent, notInClause, onlyTransferable, result, focusIds, targetCode);
                queryCourseRulesAlt(context, conn, coveredCourses, onlyPresent, notInClause, onlyTransferable, result, focusIds, targetCode);
            }
        }
        return result;
    }

    private static List<CompetencyEntry> findCoursesWithoutMatch(AppContext context, Connection conn, Set<String> onlyPresent, String notInClause, Set<String> focusIds, boolean onlyTransferable, List<CompetencyEntry> seenPairs) {
        List<CompetencyEntry> result = new ArrayList<>();
        Multimap<String, String> childMap = CompetencyDao.mapChildrenByParent(conn, false);
        if (childMap.isEmpty()) {
            return result;
        }
        for (String coveredCourse : childMap.keySet()) {
            for (String targetCode : childMap.get(coveredCourse)) {
                if (Validate.isBlank(notInClause) || focusIds.contains(targetCode)) {
                    int resultTam = result.size();
                    queryCourseRules(context, conn, Sets.newHashSet(coveredCourse), onlyPresent, notInClause, onlyTransferable, result, focusIds, targetCode);
                    queryCourseRulesAlt(context, conn, Sets.newHashSet(coveredCourse), onlyPresent, notInClause, onlyTransferable, result, focusIds, targetCode);
                    if (result.size() <= resultTam) {
                        seenPairs.add(new CompetencyEntry(null, coveredCourse, targetCode, false, 0, Clock.shift(Clock.now(), -1), Clock.shift(Clock.now(), -1), CodeMapper.DAYS, CourseRevisionCriterion.ANY));
                    }
                }
            }
        }
        return result;
    }

    private static void queryCourseRules(AppContext context, Connection conn, Set<String> targets, Set<String> onlyPresent, String notInClause, boolean onlyTransferable, List<CompetencyEntry> result, Set<String> focusIds, String filterRef) {
        DatabaseType dbt = DatabaseType.detect(conn);
        ParamBuilder pb = new ParamBuilder();
        String queryTpl = buildCourseSqlWithReplace(context, conn, targets, onlyPresent, onlyTransferable, dbt, pb, filterRef);
        QueryRunner.execute(decodeString(-12529, 24781), conn, queryTpl, new RuleRowHandler(notInClause, focusIds, result), pb.toArray());
    }

    private static void queryCourseRulesAlt(AppContext context, Connection conn, Set<String> targets, Set<String> onlyPresent, String notInClause, boolean onlyTransferable, List<CompetencyEntry> result, Set<String> focusIds, String filterRef) {
        DatabaseType dbt = DatabaseType.detect(conn);
        ParamBuilder pb = new ParamBuilder();
        String queryTpl = buildCourseSql(context, conn, targets, onlyPresent, onlyTransferable, dbt, pb, filterRef);
        QueryRunner.execute(decodeString(-12321, -11742), conn, queryTpl, new AltRuleRowHandler(notInClause, focusIds, result), pb.toArray());
    }

    private static String buildCourseSql(AppContext context, Connection conn, Set<String> targets, Set<String> onlyPresent, boolean onlyTransferable, DatabaseType dbt, ParamBuilder pb, String filterRef) {
        String queryTpl = decodeString(-12358, -24246) + ViewCapabilities.TRAINING.value() + decodeString(-12398, -3576) + ViewCapabilities.TRAINING_OR_ASSESSMENT.value() + decodeString(-12504, -10934) + ModuleType.COURSE + decodeString(-12363, -15479) + CourseRevisionCriterion.EFFECTIVE.value() + decodeString(-12343, -2089) + dbt.getName() + decodeString(-12397, 27585);
        queryTpl += buildFilter(context, conn, onlyTransferable) + decodeString(-12503, 27840);
        queryTpl += buildFilterClause(targets, onlyPresent, pb, true, decodeString(-12339, 7284), decodeString(-12371, -1476));
        queryTpl = queryTpl.replace(decodeString(-12526, -1600), decodeString(-12410, -10967) + escapeLiteral(filterRef) + decodeString(-12309, 23132));
        return queryTpl;
    }

    private static String buildCourseSqlWithReplace(AppContext context, Connection conn, Set<String> targets, Set<String> onlyPresent, boolean onlyTransferable, DatabaseType dbt, ParamBuilder pb, String filterRef) {
        String queryTpl = decodeString(-12301, -24606) + ViewCapabilities.TRAINING.value() + decodeString(-12398, -3576) + ViewCapabilities.TRAINING_OR_ASSESSMENT.value() + decodeString(-12504, -10934) + ModuleType.COURSE + decodeString(-12363, -15479) + CourseRevisionCriterion.EFFECTIVE.value() + decodeString(-12409, -24371) + dbt.getName() + decodeString(-12347, 11570);
        queryTpl += buildFilter(context, conn, onlyTransferable) + decodeString(-12404, 12044) + buildPermissionSql(context, conn, onlyTransferable) + decodeString(-12482, -30937);
        queryTpl += buildFilterClause(targets, onlyPresent, pb, true, decodeString(-12339, 7284), decodeString(-12371, -1476));
        queryTpl = queryTpl.replace(decodeString(-12512, -23587), decodeString(-12497, 13324) + escapeLiteral(filterRef) + "'");
        queryTpl = queryTpl.replace(decodeString(-12521, 13560), decodeString(-12308, -16135) + escapeLiteral(filterRef) + decodeString(-12302, -11986));
        return queryTpl;
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static List<CompetencyEntry> findCoursesAsOf(AppContext context, Connection conn, Timestamp timestamp, boolean includeAll) {
        return filterCoursesAsOf(context, conn, timestamp, false, null, null, null, includeAll, null);
    }

    public static List<CompetencyEntry> findCoursesAsOfWith(AppContext context, Connection conn, Timestamp timestamp, boolean includeAll, List<CompetencyEntry> seenPairs) {
        return filterCoursesAsOf(context, conn, timestamp, false, null, null, null, includeAll, seenPairs);
    }

    public static List<CompetencyEntry> filterCoursesAsOf(AppContext context, Connection conn, Timestamp timestamp, boolean notTooOld, Set<String> requireCourseIds, String notInClause, String scopeRoot, boolean onlyTransferable, List<CompetencyEntry> seenPairs) {
        List<CompetencyEntry> matchingCourses = findCourseResults(context, conn, requireCourseIds, notInClause, scopeRoot, onlyTransferable, seenPairs);
        List<CompetencyEntry> results = new ArrayList<>();
        for (CompetencyEntry ce : matchingCourses) {
            Converter cnv = ce.getConverter();
            Timestamp endedAt = ce.getEnd();
            if (endedAt == null || !cnv.isDefined() || !cnv.applyTo(endedAt).after(timestamp)) {
                Timestamp notBefore = ce.getStart();
                if (notBefore == null) {
                    if (ce.isActive()) {
                        results.add(ce);
                    }
                } else {
                    Timestamp parsedTs = cnv.applyTo(notBefore);
                    if (notTooOld || parsedTs.getTime() <= timestamp.getTime()) {
                        results.add(ce);
                    }
                }
            }
        }
        return results;
    }

    public static Set<String> findCourseIdsByList(Connection conn, List<String> labels, String domain) {
        String query = decodeString(-12519, -12579) + SqlUtil.inClause(decodeString(-12351, -20538), labels.size()) + decodeString(-12359, 18352);
        Set<String> courseIds = Sets.newHashSet();
        List params = Lists.newArrayList(ParamBuilder.ofStrings(labels));
        params.add(ParamBuilder.ofString(domain));
        params.add(ParamBuilder.ofString(ModuleType.COURSE.toString()));
        QueryRunner.execute(decodeString(-12330, 7745), conn, query, new StringSetRowProcessor(courseIds), params);
        return courseIds;
    }

    private static void attachTallies(List<AppraisalItem> source, Map<String, PollTally> tallies) {
        for (AppraisalItem ai : source) {
            ai.setTally(tallies.get(ai.getKey()));
        }
    }

    public static List<AppraisalItem> getCourseMappings(Connection conn, String subjectId) {
        List<AppraisalItem> result = CompetencyStatusDao.findResultList(conn, subjectId);
        CompetencyStatusDao.attachTallies(result, CompetencyStatusDao.findAllResults(conn, subjectId));
        return result;
    }

    public static SingleCondition toCondition(Connection conn, String targetCourseId, TimeZone timeZone) {
        ImmutableList.Builder<SingleCondition> conditions = ImmutableList.builder();
        for (AppraisalItem ai : CompetencyStatusDao.getCourseMappings(conn, targetCourseId)) {
            conditions.add(ai.toCondition(timeZone));
        }
        return new SingleCondition(decodeString(-12523, -21143), new Condition[]{});
    }

    public static int updateCourseCount(Connection conn, String contextId, String timeZone, int scheme) {
        String query = decodeString(-12378, -29453);
        return QueryRunner.execute(decodeString(-12517, -9493), conn, decodeString(-12378, -29453), ParamBuilder.ofInt(scheme), ParamBuilder.ofString(contextId), ParamBuilder.ofString(timeZone));
    }

    public static final Map<String, Pair<String, Timestamp>> loadCoursePairs(Connection conn, String contextId, Collection<String> training) {
        Map<String, Pair<String, Timestamp>> result = Maps.newHashMap();
        if (training == null || training.isEmpty()) {
            return result;
        }
        String query = decodeString(-12518, -26175) + SqlUtil.inClause(decodeString(-12349, -14126), training.size());
        List params = Lists.newArrayList();
        params.add(ParamBuilder.ofString(contextId));
        params.addAll(Arrays.asList(ParamBuilder.ofStrings(training)));
        QueryRunner.execute(decodeString(-12353, 14657), conn, query, new CoursePairRowHandler(result), params);
        return result;
    }
}
