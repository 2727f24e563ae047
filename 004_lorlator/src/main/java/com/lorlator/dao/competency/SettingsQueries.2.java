package com.lorlator.dao.competency;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.BackupBundle;
import com.lorlator.appl.provider.DataSourceProvider;
import com.lorlator.appl.session.ActionSession;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.UniqueNames;
import com.lorlator.filter.SqlFilter;
import com.lorlator.filter.SqlFilters;
import com.lorlator.graph.Clock;
import com.lorlator.graph.Counters;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.logging.AuditCategory;
import com.lorlator.logging.Roster;
import com.lorlator.model.ObjectType;
import com.lorlator.selection.LearningPlanData;
import com.lorlator.selection.model.ProfileEntry;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.sql.jdbc.FloatParameter;
import com.lorlator.sql.jdbc.IntParameter;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.util.IdLists;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.Pair;
import com.lorlator.validation.ValidationException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SettingsQueries {

    private final Connection dbConnection;
    public static final String sqlPrefix;
    public static final CompetencyMetadata metadata;
    public static final DataSourceProvider dataSourceProvider;

    private static final String selectSql;
    public static final String defaultType;
    public static final String competencyTable;
    public static final String entryTable;

    /**
     * The audit event is logged only when a roster is given, and only after the delete statement
     * has run.
     */
    public static void deleteCompetency(Connection connection, String competencyId, Roster roster) {
        String sql = decode(1178, -23202);
        QueryRunner.execute(decode(1245, -26442), connection, sql, new StringParameter(competencyId));
        if (roster != null) {
            roster.logEvent(connection, AuditCategory.COMPETENCY, null, decode(1083, 31169) + competencyId + decode(1257, -4375));
        }
    }

    public static CourseRecord getCourseRecord(Connection connection, String userId, String courseId) {
        return loadCourseRecord(connection, userId, courseId, false);
    }

    /**
     * The flag is handed to the row mapper; getCourseRecord always passes false.
     */
    public static CourseRecord loadCourseRecord(Connection connection, String userId, String courseId, boolean assumeRowExists) {
        String sql = decode(1172, -21955);
        return QueryRunner.queryOne(decode(1249, -15439), connection, sql, new CourseRecordMapper(assumeRowExists), new StringParameter(userId), new StringParameter(courseId));
    }

    public static boolean hasRelation(Connection connection, String competencyIdA, String competencyIdB) {
        return QueryRunner.query(decode(1081, 14481), connection, decode(1211, -19308), ConnectionSource.BOOLEAN, ParameterBuilder.ofString(competencyIdA), ParameterBuilder.ofString(competencyIdB)).booleanValue();
    }

    public static String generateUniqueName(Connection conn, String rootName, String prefix) {
        return UniqueNames.uniqueName(conn, rootName, prefix, decode(1254, 6264));
    }

    /**
     * The % is appended to the bound value, so this is a prefix match. Any % or _ inside the
     * prefix also acts as a LIKE wildcard.
     */
    public static List<String> listCodesWithPrefix(Connection conn, String prefix) {
        String sql = decode(1065, -2431);
        return QueryRunner.queryList(decode(1080, -3336), conn, sql, ParamType.STRING, ParameterBuilder.ofString(prefix + "%"));
    }

    public static String getCompetencyName(Connection con, String id) {
        String sql = decode(1227, 22646);
        return QueryRunner.queryOne(decode(1225, -19194), con, sql, ParamType.STRING, new StringParameter(id));
    }

    public static LearningPlanData loadCompetencyData(Connection con, String id) {
        String sql = SettingsQueries.sqlPrefix + decode(1222, -17821);
        return QueryRunner.queryOne(decode(1183, -11673), con, sql, new Transcript(), new StringParameter(id));
    }

    public static String findCompetencyLabel(Connection con, String id) {
        String selectSql = decode(1229, -28476);
        return QueryRunner.queryOne(decode(1157, -2021), con, selectSql, ParamType.STRING, new StringParameter(id));
    }

    /**
     * A missing row raises ValidationException. A value that is not a decimal integer makes
     * parseInt throw NumberFormatException.
     */
    public static int requireCompetencyId(Connection db, String competencyId) throws ValidationException {
        String selectSql = decode(1206, 30964);
        String found = QueryRunner.queryOne(decode(1189, 6522), db, selectSql, ParamType.STRING, new StringParameter(competencyId));
        if (found == null) {
            throw new ValidationException(decode(1190, 31805));
        }
        return Integer.parseInt(found);
    }

    /**
     * With an empty collection no IN clause is added and no parameters are bound, so the query
     * runs on the bare prefix SQL.
     */
    public static List<LearningPlanData> listCompetenciesForCodes(Connection con, Collection<String> competencyIds) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(SettingsQueries.sqlPrefix);
        List<SqlParameter> params = new ArrayList<>();
        if (!competencyIds.isEmpty()) {
            JdbcUtils.appendInClause(whereClause, decode(1058, 7328), competencyIds.size());
            for (String c : competencyIds) {
                params.add(new StringParameter(c));
            }
        }
        // The query counter is bumped before execution and the row counter after, so a failing
        // query counts as a query with no rows.
        Counters.competencyLoads.queries.incrementAndGet();
        List<LearningPlanData> result = QueryRunner.queryList(decode(1168, -19175), con, whereClause.toString(), new Transcript(), params.toArray(new SqlParameter[0]));
        Counters.competencyLoads.rows.addAndGet(result.size());
        return result;
    }

    public static List<LearningPlanData> listCompetenciesForId(Connection con, int courseDetailId) {
        return listCompetencies(con, new Integer[]{Integer.valueOf(courseDetailId)});
    }

    // Only a non-null empty collection yields the empty filter.
    public static SqlFilter intFilter(Collection<Integer> ids) {
        if (ids != null && ids.isEmpty()) {
            return SqlFilters.EMPTY;
        }
        return new IntFilter(ids);
    }

    /**
     * Delegates with null ids, so it never returns the empty filter.
     */
    public static SqlFilter stringFilter(String base) {
        return stringIntFilter(base, null);
    }

    /**
     * A non-null empty id collection gives the empty filter; null is passed through to the filter.
     */
    public static SqlFilter stringIntFilter(String base, Collection<Integer> ids) {
        if (ids != null && ids.isEmpty()) {
            return SqlFilters.EMPTY;
        }
        return new StringIntFilter(base, ids);
    }

    /**
     * The search text is upper-cased and turned into a LIKE pattern, and a blank expression adds
     * no name condition. Related ids are inlined as comma-separated text instead of bound
     * parameters, and null ids add no id condition.
     */
    static SqlBuilder buildSearchClause(Collection<Integer> relatedCompetencyIds, String searchExpression) {
        SqlBuilder clause = new SqlBuilder();
        clause.append(decode(1070, -16933));
        if (StringUtils.isNotBlank(searchExpression)) {
            clause.appendParam(decode(1256, -5917), JdbcUtils.toLikePattern(searchExpression.toUpperCase()));
            if (relatedCompetencyIds != null) {
                clause.append(decode(1269, -32227) + IdLists.toCsv(relatedCompetencyIds) + ")");
                return clause;
            }
            return clause;
        } else if (relatedCompetencyIds != null) {
            clause.append(decode(1082, -4183) + IdLists.toCsv(relatedCompetencyIds) + ")");
            return clause;
        } else {
            return clause;
        }
    }

    public static SqlFilter prefixFilter(String base) {
        return prefixIntFilter(base, null);
    }

    /**
     * Same rule as intFilter: a non-null empty id set gives the empty filter, while null ids build
     * a filter with no id restriction passed through.
     */
    public static SqlFilter prefixIntFilter(String base, Collection<Integer> relatedCompetencyIds) {
        if (relatedCompetencyIds != null && relatedCompetencyIds.isEmpty()) {
            return SqlFilters.EMPTY;
        }
        return new PrefixIntFilter(base, relatedCompetencyIds);
    }

    public static String getCompetencyTitle(Connection con, String id) {
        String sql = decode(1275, 9521);
        return QueryRunner.queryOne(decode(1074, 28775), con, sql, ParamType.STRING, new StringParameter(id));
    }

    public static List<ProfileSetting> listProfileSettingsById(Connection con, int id) {
        String sql = decode(1260, 5341);
        return QueryRunner.queryList(decode(1188, -756), con, sql, ProfileSetting.MAPPER, new IntParameter(id));
    }

    public static List<ProfileSetting> listProfileSettingsByOwner(Connection con, int competencyDetailId) {
        String sql = decode(1202, -18001);
        return QueryRunner.queryList(decode(1068, -28949), con, sql, ProfileSetting.MAPPER, new IntParameter(competencyDetailId));
    }

    /**
     * A null or empty collection returns a new mutable list without touching the database.
     */
    public static List<ProfileSetting> listProfileSettingsByCodes(Connection con, Collection<String> competencyIds) {
        if (competencyIds == null || competencyIds.size() < 1) {
            return Lists.newArrayList();
        }
        // One placeholder per code; the codes are bound in iteration order of the collection.
        String sql = decode(1191, -18826) + Placeholders.repeat(decode(1063, 12184), competencyIds.size());
        return QueryRunner.queryList(decode(1210, 3016), con, sql, ProfileSetting.MAPPER, ParameterBuilder.ofStrings(competencyIds));
    }

    public static void setWeight(Connection connection, String competencyIdA, String competencyIdB, float weight) {
        String sql = decode(1220, -27099);
        QueryRunner.execute(decode(1166, 14829), connection, sql, new StringParameter(competencyIdA), new StringParameter(competencyIdB), new FloatParameter(weight));
    }

    /**
     * The audit entry is recorded against competency A and names both ids; no entry is written
     * when roster is null.
     */
    public static void removeRelation(Connection conn, String competencyIdA, String competencyIdB, Roster roster) {
        String sql = decode(1059, 8561);
        QueryRunner.execute(decode(1236, 19141), conn, sql, new StringParameter(competencyIdA), new StringParameter(competencyIdB));
        if (roster != null) {
            roster.logObjectEvent(conn, AuditCategory.COMPETENCY, competencyIdA, decode(1071, 5496) + competencyIdB + decode(1169, -30931) + competencyIdA);
        }
    }

    /**
     * Parameter order here is weight first, then both ids, unlike setWeight, which binds the ids
     * before the weight.
     */
    public static void insertWeight(Connection connection, float weight, String competencyIdA, String competencyIdB) {
        String sql = decode(1167, 27602);
        QueryRunner.execute(decode(1163, 30484), connection, sql, new FloatParameter(weight), new StringParameter(competencyIdA), new StringParameter(competencyIdB));
    }

    public static int countByCode(Connection connection, String param1) {
        String sql = decode(1156, -24558);
        return QueryRunner.queryOne(decode(1184, 27107), connection, sql, ParamType.INTEGER, new StringParameter(param1)).intValue();
    }

    /**
     * Binding order is fixed: the code, then the four statuses that count as done (completed,
     * self-asserted completed, passed, waiver exempt), then the user id. Reordering these would
     * shift every value to the wrong placeholder.
     */
    public static int countCompleted(Connection connection, String userId, String param1) {
        String sql = decode(1086, -27356);
        ParameterBuilder builder = new ParameterBuilder();
        builder.add(new StringParameter(param1));
        builder.add(new StringParameter(CourseStatus.COMPLETED.toString()));
        builder.add(new StringParameter(CourseStatus.COMPLETED_SELF_ASSERTED.toString()));
        builder.add(new StringParameter(CourseStatus.PASSED.toString()));
        builder.add(new StringParameter(CourseStatus.WAIVER_EXEMPT.toString()));
        builder.add(new StringParameter(userId));
        return QueryRunner.queryOne(decode(1056, -23321), connection, sql, ParamType.INTEGER, builder.build()).intValue();
    }

    public static boolean hasRows(Connection connection, String userId, String param1) {
        String sql = decode(1239, -25920);
        List<String> result = QueryRunner.queryList(decode(1231, 31734), connection, sql, ParamType.STRING, new StringParameter(userId), new StringParameter(param1));
        return !result.isEmpty();
    }

    public static List<ProfileEntry> listRosterEntries(Connection conn, String competencyId) {
        Counters.profileLoads.queries.incrementAndGet();
        // The job profile type code is concatenated into the SQL text, not bound as a parameter.
        String sql = decode(1261, 29417) + ObjectType.JOB_PROFILE.getCode() + decode(1154, -16311);
        List<ProfileEntry> res = QueryRunner.queryList(decode(1263, 31654), conn, sql, new ProfileRowMapper(), new StringParameter(competencyId));
        Counters.profileLoads.rows.addAndGet(res.size());
        // Guava's uniqueIndex throws IllegalArgumentException if two entries share an id, so
        // duplicate rows fail the whole load after the counters were already updated.
        new BackupBundle(conn, null, null, null, null).index(Maps.uniqueIndex(res, ProfileEntry.ID_FUNCTION));
        return res;
    }

    /**
     * Placeholders are bound in order: every course detail id first, then the two lower-cased
     * filter terms only when the filter is non-empty, matching the order of the markers in the
     * built SQL.
     */
    public static List<LearningPlanData> listCompetenciesFiltered(Connection con, SearchFilter filter, Integer... courseDetailIds) {
        Counters.competencyLoads.queries.incrementAndGet();
        // One placeholder fragment per id. The last character of the repeated text is dropped so
        // the list does not end with a separator.
        String listString = StringUtils.repeat(decode(1060, -1671), courseDetailIds.length);
        listString = listString.substring(0, listString.length() - 1);
        String filterWhere = filter.isEmpty() ? "" : decode(1274, -9544);
        String sql = SettingsQueries.sqlPrefix + decode(1200, 22301) + listString + ")" + filterWhere;
        ParameterBuilder paramBuilder = new ParameterBuilder().addInts(courseDetailIds);
        if (!filter.isEmpty()) {
            // Both terms are lower-cased before binding, so matching depends on the SQL comparing
            // against lower-cased columns.
            paramBuilder.add(ParameterBuilder.ofString(filter.primaryTerm.toLowerCase()));
            paramBuilder.add(ParameterBuilder.ofString(filter.secondaryTerm.toLowerCase()));
        }
        List<LearningPlanData> result = QueryRunner.queryList(decode(1085, 26289), con, sql, new Transcript(), paramBuilder.build());
        Counters.competencyLoads.rows.addAndGet(result.size());
        return result;
    }

    /**
     * Passes a filter built as empty, so no search terms are bound.
     */
    public static List<LearningPlanData> listCompetencies(Connection con, Integer... courseDetailIds) {
        SearchFilter filter = new SearchFilter(true, null, null);
        return listCompetenciesFiltered(con, filter, courseDetailIds);
    }

    /**
     * A null or empty array returns an immutable empty list and does not count a query.
     */
    public static List<String> listCodesIn(Connection con, String... competencyIds) {
        if (competencyIds == null || competencyIds.length == 0) {
            return Collections.emptyList();
        }
        Counters.competencyLoads.queries.incrementAndGet();
        String listString = StringUtils.repeat(decode(1060, -1671), competencyIds.length);
        listString = listString.substring(0, listString.length() - 1);
        String sql = decode(1198, 8709) + listString + ")";
        List<String> res = QueryRunner.queryList(decode(1160, 8389), con, sql, ParamType.STRING, ParameterBuilder.ofStringArray(competencyIds));
        Counters.competencyLoads.rows.addAndGet(res.size());
        return res;
    }

    public static List<LearningPlanData> listAllCompetencies(Connection con) {
        return QueryRunner.query(decode(1266, -19004), con, SettingsQueries.sqlPrefix, new Transcript());
    }

    /**
     * Unlike the static queries, this uses the instance connection. The subquery is wrapped in
     * parentheses, and each row adds a string-to-count pair to the map.
     */
    public Map<String, Integer> queryCountMap(SqlBuilder subQuery) {
        SqlBuilder sqlBuilder = SqlQuery.builder();
        sqlBuilder.append(decode(1165, -13754)).append(decode(1272, 9675)).append(decode(1237, -21239)).appendBuilder(subQuery)
                .append(")");
        final Map<String, Integer> res = new HashMap<>();
        sqlBuilder.build().forEachRow(decode(1243, 11461), dbConnection, row -> {
            readStringIntPair(res, row);
        });
        return res;
    }

    /**
     * Links are written in batches of at most 100 rows, each binding two values, so one statement
     * carries at most 200 parameters. For example, 250 links give three statements of 100, 100 and
     * 50 rows.
     */
    public static void insertPairs(Connection connection, Collection<Pair<String, String>> links) {
        String valuesPlaceholder = decode(1057, -16328);
        ArrayList<Pair<String, String>> params = new ArrayList<>(links);
        // Each batch is a separate execute call, so a failure part way leaves earlier batches
        // already written unless the caller's transaction rolls them back.
        for (List<Pair<String, String>> sublist : Lists.partition(params, 100)) {
            List<SqlParameter> sqlParams = new ArrayList<>();
            List<String> valuesArr = new ArrayList<>();
            for (Pair<String, String> link : sublist) {
                valuesArr.add(valuesPlaceholder);
                sqlParams.add(SqlParameter.of(link.first));
                sqlParams.add(SqlParameter.of(link.second));
            }
            QueryRunner.execute(decode(1194, 4262), connection,
                    decode(1076, -23574) + Placeholders.join(valuesArr.toArray(new String[0])), sqlParams);
        }
    }

    /**
     * The record row is written before the language bundle, and the positional parameter list must
     * stay in step with the placeholders of the update statement.
     */
    public static void saveCompetencyRecord(Connection dbConn, LearningPlanData data, String competencyId, AssessmentContext assessmentContext, ActionSession session, AccessContext rsAccessContext) {
        String label = decode(1152, 5481);
        String sql = decode(1181, -18024);

        QueryRunner.execute(label, dbConn, sql,
            ParameterBuilder.ofString(data.getTitle()),
            ParameterBuilder.ofString(data.getDescription()),
            ParameterBuilder.ofString(data.getCategory()),
            ParameterBuilder.ofString(data.getKeywords()),
            ParameterBuilder.ofString(data.getLevel()),
            ParameterBuilder.ofString(data.getOwner()),
            ParameterBuilder.ofString(data.getStatus().getCode()),
            ParameterBuilder.ofString(data.getVersion()),
            ParameterBuilder.ofString(data.getTypeCode()),
            ParameterBuilder.ofString(data.getNotes()),
            ParameterBuilder.ofString(data.getReference()),
            ParameterBuilder.ofString(Clock.now()),
            ParameterBuilder.ofString(competencyId),
            ParameterBuilder.ofString(data.getSource()),
            ParameterBuilder.ofString(data.getExternalId()),
            ParameterBuilder.ofString(data.getSummary().getText()),
            ParameterBuilder.ofString(data.getSummary().getFormat().getCode()),
            ParameterBuilder.ofString(data.getComments()),
            ParameterBuilder.ofString(data.getObjectives().getText()),
            ParameterBuilder.ofString(data.getObjectives().getFormat().getCode()),
            ParameterBuilder.ofString(data.getInstructions().getText()),
            ParameterBuilder.ofString(data.getInstructions().getFormat().getCode()),
            ParameterBuilder.ofString(data.getImageUrl()),
            ParameterBuilder.ofString(data.getBehaviors().getText()),
            ParameterBuilder.ofString(data.isRestricted() ? "R" : data.getBehaviors().getFormat().getCode()),
            ParameterBuilder.ofString(data.getGuidance().getText()),
            ParameterBuilder.ofString(data.getGuidance().getFormat().getCode()),
            ParameterBuilder.ofString(data.getScale().getCode()),
            ParameterBuilder.ofString(data.getCustomCode()),
            ParameterBuilder.ofString(data.getRatingModel() != null ? data.getRatingModel().getCode() : null),
            ParameterBuilder.ofString(data.getDomainId())
        );

        // The checked MessageException from the bundle save is rethrown unchecked, so callers see
        // a RuntimeException after the record update has already run.
        try {
            saveLanguageBundle(dbConn, data, competencyId, assessmentContext, null, rsAccessContext, session);
        } catch (MessageException e) {
            throw new RuntimeException(e);
        }
    }

}
