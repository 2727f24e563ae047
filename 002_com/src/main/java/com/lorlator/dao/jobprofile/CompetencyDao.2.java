package com.lorlator.dao.jobprofile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.FloatParam;
import com.lorlator.database.IntParam;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.db.ArgumentTypes;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.db.Clock2;
import com.lorlator.db.DaoStatistics;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;
import com.lorlator.config.Condition;
import com.lorlator.config.EmptyCondition;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.appl.context.AppContext;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.TranslationLoader;
import com.lorlator.appl.settings.SettingKey;
import com.lorlator.audit.AuditCategory;
import com.lorlator.audit.AuditLogger;
import com.lorlator.core.ContentContext;
import com.lorlator.dao.SqlPlaceholders;
import com.lorlator.dao.UniqueNameGenerator;
import com.lorlator.s.compare.Competency;
import com.lorlator.s.compare.Page;
import com.lorlator.service.ServiceException2;
import com.lorlator.structure.NodeType;
import com.lorlator.util.IdLists;
import com.lorlator.util.Pair;
import com.lorlator.util.DbUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CompetencyDao {
  private final Connection connection;
  public static final String baseQuery;
  public static final CompetencyLookup LOOKUP;
  public static final SettingKey SETTING;
  private static final String DEFAULT_ORDER;
  public static final String TABLE_NAME;
  public static final String MAP_TABLE_NAME;
  public static final String ID_COLUMN;

  public static void deleteCompetency(Connection conn, String accountId, AuditLogger auditLogger)
  {
    QueryExecutor.execute(decode(-15969, -18129),
        conn, decode(-15873, 31497), new StringParam(accountId));
    if (auditLogger != null) {
      auditLogger.logDeleted(conn, AuditCategory.COMPETENCY, null, decode(-15937, 1371) + accountId + decode(-16073, 29652));
    }
  }

  public static CompetencyLink findLink(Connection conn, String compId, String itemId) {
    return findLink(conn, compId, itemId, false);
  }

  public static CompetencyLink findLink(Connection conn, String compId, String itemId, boolean filterDeleted)
  {
    return QueryExecutor.querySingle(decode(-15977, -31346), conn, decode(-15940, -25599), new CompetencyLinkMapper(filterDeleted), new StringParam(compId), new StringParam(itemId));
  }

  public static boolean hasCompetency(Connection conn, String personId, String competencyId) {
    return ((Boolean)QueryExecutor.queryValue(decode(-15974, -24997), conn, decode(-15939, -30841), BooleanResultType.INSTANCE, 
        ParamBuilder.of(personId), 
        ParamBuilder.of(competencyId))).booleanValue();
  }

  public static String getCompetencyValue(Connection conn, String compId, String itemId) {
    return UniqueNameGenerator.generate(conn, compId, itemId, decode(-15915, -31753));
  }

  public static List<String> listCompetencyCodes(Connection conn, String typeCode) {
    return QueryExecutor.queryList(decode(-16076, 5106), conn, decode(-16077, 31317), ArgumentTypes.STRING, ParamBuilder.of(typeCode + '%'));
  }

  public static String getCompetencyName(Connection conn, String code) {
    String sql = decode(-15981, -18808);
    return (String)QueryExecutor.querySingle(decode(-15967, -8309), conn, sql, ArgumentTypes.STRING, new StringParam(code));
  }

  public static Competency findCompetencyRecord(Connection conn, String accountId) {
    String query = baseQuery + decode(-15996, -5826);
    return QueryExecutor.querySingle(decode(-15875, 22028), conn, query, new CompetencyMapper(), new StringParam(accountId));
  }

  public static String getCompetencyTitle(Connection conn, String competencyId) {
    String sql = decode(-15927, 14370);
    return (String)QueryExecutor.querySingle(decode(-15920, 14449), conn, sql, ArgumentTypes.STRING, new StringParam(competencyId));
  }

  public static int getCompetencyLevel(Connection conn, String competencyId) throws ServiceException2
  {
    String sql = decode(-15997, 4049);
    String maxlevel = (String)QueryExecutor.querySingle(decode(-16000, 19527), conn, sql, ArgumentTypes.STRING, new StringParam(competencyId));
    if (maxlevel == null) {
      throw new ServiceException2(decode(-16093, 13291));
    }
    return Integer.parseInt(maxlevel);
  }

  public static List<Competency> findCompetencyRecords(Connection conn, Collection<String> competencyCodes)
  {
    StringBuilder query = new StringBuilder();
    query.append(baseQuery);
    List params = new ArrayList();
    if (!competencyCodes.isEmpty()) {
      DbUtils.appendInClause(query, decode(-15878, -25540), competencyCodes.size());
      for (String competencyCode : competencyCodes) {
        params.add(new StringParam(competencyCode));
      }
    }
    DaoStatistics.competencies.queries.incrementAndGet();
    List competencies = QueryExecutor.queryList(decode(-15883, -3297), conn, query.toString(), new CompetencyMapper(), (QueryParam[])params.toArray(new QueryParam[0]));
    DaoStatistics.competencies.rows.addAndGet(competencies.size());
    return competencies;
  }

  public static List<Competency> findCompetencyRecordsById(Connection conn, int competencyId) {
    return findCompetencyRecordsForIds(conn, new Integer[] { Integer.valueOf(competencyId) });
  }

  public static Condition competencyFilter(Collection<Integer> competenceIds) {
    if ((competenceIds != null) && (competenceIds.isEmpty())) {
      return EmptyCondition.INSTANCE;
    }
    return new CompetencyIdCondition(competenceIds);
  }

  public static Condition competencyFilterByName(String name)
  {
    return competencyFilterByNameAndIds(name, null);
  }

  public static Condition competencyFilterByNameAndIds(String name, Collection<Integer> ids) {
    if ((ids != null) && (ids.isEmpty())) {
      return EmptyCondition.INSTANCE;
    }
    return new CompetencyNameCondition(ids, name);
  }

  static SqlBuilder buildCompetencyClause(Collection<Integer> ids, String name)
  {
    SqlBuilder bldr = new SqlBuilder();
    bldr.append(decode(-15950, -21088));
    if (StringUtils.isNotBlank(name)) {
      bldr.appendWithParams(decode(-15961, -30670), DbUtils.toParam(name
        .toUpperCase()));
      if (ids != null) {
        bldr.append(decode(-15911, 16374) + IdLists.join(ids) + ")");
      }
    } else if (ids != null) {
      bldr.append(decode(-16096, 9137) + IdLists.join(ids) + ")");
    }

    return bldr;
  }

  public static Condition competencyFilterByCode(String name)
  {
    return competencyFilterByCodeAndIds(name, null);
  }

  public static Condition competencyFilterByCodeAndIds(String code, Collection<Integer> ids) {
    if ((ids != null) && (ids.isEmpty())) {
      return EmptyCondition.INSTANCE;
    }
    return new CompetencyCodeCondition(ids, code);
  }

  public static String getCompetencyDescription(Connection conn, String competencyId){
    String sql = decode(-16089, -664);
    return (String)QueryExecutor.querySingle(decode(-15907, 10969), conn, sql, ArgumentTypes.STRING, new StringParam(competencyId));
  }

  public static List<CompetencyItem> listCompetencyItems(Connection conn, int parentId) {
    String sql = decode(-15952, 6754);
    return QueryExecutor.queryList(decode(-15888, -4812), conn, sql, CompetencyItem.ROW_MAPPER, new IntParam(parentId));
  }

  public static List<CompetencyItem> listCompetencyItemsByType(Connection conn, int typeId) {
    String query = decode(-15886, -31364);
    return QueryExecutor.queryList(decode(-15988, -29321), conn, query, CompetencyItem.ROW_MAPPER, new IntParam(typeId));
  }

  public static List<CompetencyItem> listCompetencyItemsByCodes(Connection conn, Collection<String> competencyCodes)
  {
    if ((competencyCodes == null) || (competencyCodes.size() < 1)) {
      return Lists.newArrayList();
    }
    String query = decode(-15987, 24471) + SqlPlaceholders.repeat(decode(-15955, -22319),
      competencyCodes.size());
    return QueryExecutor.queryList(decode(-15957, -4197), conn, query, CompetencyItem.ROW_MAPPER, ParamBuilder.fromCollection(competencyCodes));
  }

  public static void saveCompetencyScore(Connection conn, String scoreId, String competencyId, float points)
  {
    String query = decode(-15985, -10496);
    QueryExecutor.execute(decode(-15964, -25702), conn, query, new StringParam(scoreId), new StringParam(competencyId), new FloatParam(points));
  }

  public static void linkCompetency(Connection conn, String competencyId, String itemId, AuditLogger auditLogger)
  {
    String query = decode(-16072, 21121);
    QueryExecutor.execute(decode(-15936, 26993), conn, query, new StringParam(competencyId), new StringParam(itemId));
    if (auditLogger != null){
      auditLogger.logAdded(conn, AuditCategory.COMPETENCY, competencyId, decode(-15972, 25527) + itemId + decode(-16094, 26311) + competencyId);
    }
  }

  public static void updateCompetencyScore(Connection conn, float points, String competencyId, String scoreId)
  {
    String query = decode(-15994, 12222);
    QueryExecutor.execute(decode(-15882, -28467), conn, query, new FloatParam(points), new StringParam(competencyId), new StringParam(scoreId));
  }

  public static int countCompetencies(Connection conn, String userId)
  {
    String query = decode(-15946, -30188);
    return ((Integer)QueryExecutor.querySingle(decode(-15980, 106), conn, query, ArgumentTypes.INTEGER, 
      new StringParam(userId))).intValue();
  }

  public static int countCompletedCompetencies(Connection conn, String userId, String personId)
  {
    String query = decode(-15975, 28424);
    ParamBuilder params = new ParamBuilder();
    params.add(new StringParam(personId));
    params.add(new StringParam(CourseStatus.COMPLETED.toString()));
    params.add(new StringParam(CourseStatus.COMPLETED_SELF_ASSERTED.toString()));
    params.add(new StringParam(CourseStatus.PASSED.toString()));
    params.add(new StringParam(CourseStatus.WAIVER_EXEMPT.toString()));
    params.add(new StringParam(userId));
    return ((Integer)QueryExecutor.querySingle(decode(-15881, 29141), conn, query, ArgumentTypes.INTEGER, params.build())).intValue();
  }

  public static boolean isCompetencyPresent(Connection conn, String id, String competencyId)
  {
    String query = decode(-15921, 14909);
    List tasks = QueryExecutor.queryList(decode(-15890, -1245), conn, query, ArgumentTypes.STRING, new StringParam(id), new StringParam(competencyId));
    return !tasks.isEmpty();
  }

  public static List<Page> listJobProfileCompetencies(Connection conn, String objectId)
  {
    DaoStatistics.jobProfiles.queries.incrementAndGet();
    String query = decode(-15895, 4327) + NodeType.JOB_PROFILE
      .getId() + decode(-16085, 15360);
    List items = QueryExecutor.queryList(decode(-15983, 14958), conn, query, new PageMapper(), new StringParam(objectId));
    DaoStatistics.jobProfiles.rows.addAndGet(items.size());
    new TranslationLoader(conn, null, null, null, null)
      .load(Maps.uniqueIndex(items, Page.KEY_FUNCTION));
    return items;
  }

  public static List<Competency> findCompetencyRecordsForIds(Connection conn, GoalTask localGoalTask, Integer... ids)
  {
    DaoStatistics.competencies.queries.incrementAndGet();
    String inParam = StringUtils.repeat(decode(-15960, 18858), ids.length);
    String inClause = inParam.substring(0, inParam.length() - 1);
    String userClause = localGoalTask.isAll() ? "" : decode(-15948, 13819);

    ParamBuilder params = new ParamBuilder().addAll(ids);
    if (!localGoalTask.isAll()) {
      params.add(ParamBuilder.of(localGoalTask.filterKey.toLowerCase()));
      params.add(ParamBuilder.of(localGoalTask.filterValue.toLowerCase()));
    }
    List competencies = QueryExecutor.queryList(decode(-15894, -13905), conn, baseQuery + decode(-15992, -26345) + inClause + ")" + userClause, new CompetencyMapper(), 
      params.build());
    DaoStatistics.competencies.rows.addAndGet(competencies.size());
    return competencies;
  }

  public static List<Competency> findCompetencyRecordsForIds(Connection conn, Integer... ids) {
    return findCompetencyRecordsForIds(conn, new GoalTask(true, null, null), ids);
  }

  public static List<String> selectNamesIn(Connection conn, String... ids) {
    if ((ids == null) || (ids.length == 0)) {
      return Collections.emptyList();
    }
    DaoStatistics.competencies.queries.incrementAndGet();

    String inParam = StringUtils.repeat(decode(-15960, 18858), ids.length);

    String inClause = inParam.substring(0, inParam.length() - 1);
    String query = decode(-15949, 12335) + inClause + ")";

    List results = QueryExecutor.queryList(decode(-15971, -31654), conn, query, ArgumentTypes.STRING, 
      ParamBuilder.of(ids));
    DaoStatistics.competencies.rows.addAndGet(results.size());
    return results;
  }

  public Map<String, Integer> mapCompetencyCounts(SqlBuilder clause)
  {
    SqlBuilder query = BooleanQuery2.newBuilder();
    query.append(decode(-15917, 28212)).append(decode(-16092, -9935)).append(decode(-15913, 25887))
      .appendWithParams(clause).append(")");

    final Map idsForCodes = Maps.newHashMap();
    query.toQuery().forEachRow(decode(-16095, 25624), connection, row -> readIntoMap(idsForCodes, row));

    return idsForCodes;
  }

  public static List<Competency> findAllCompetencyRecords(Connection conn) {
    return QueryExecutor.queryAll(decode(-15919, 16949), conn, baseQuery, new CompetencyMapper());
  }

  public static void saveCompetencyPairs(Connection conn, Collection<Pair<String, String>> IdPairs)
  {
    String defString = decode(-15979, -10381);

    List<Pair<String, String>> partition = new ArrayList<>(IdPairs);
    for (List<Pair<String, String>> batch : Lists.partition(partition, 100)) {
      List params = new ArrayList();
      List ps = new ArrayList();
      for (Pair<String, String> newIdPair : batch) {
        ps.add(defString);
        params.add(QueryParam.of((String)newIdPair.first));
        params.add(QueryParam.of((String)newIdPair.second));
      }
      QueryExecutor.execute(decode(-16091, 23968), conn, decode(-15932, 14698) + SqlPlaceholders.join((String[])ps.toArray(new String[0])), params);
    }
  }

  public static void syncCompetencyRecord(Connection conn, Competency competency, String userId, ContentContext adminContext, AppConfig appConfig, AppContext appContext)
  {
    String query = decode(-15959, -18669);

    String skillsValue = "";
    if (!competency.isSkillLevelUnset()) {
      skillsValue = competency.getSkillLevel().getUnit().getCode();
    }

    String evaluationMethod = null;
    if (competency.getEvaluationMethod() != null) {
      evaluationMethod = competency.getEvaluationMethod().getCode();
    }
    QueryExecutor.execute(decode(-15947, -1740), conn, query, 
      ParamBuilder.of(competency
      .getExternalId()), 
      ParamBuilder.of(competency
      .getAccountId()), 
      ParamBuilder.of(competency.getVisibleFlag()), 
      ParamBuilder.of(competency.getDeletedFlag()), 
      ParamBuilder.of(competency.getSearchableFlag()), 
      ParamBuilder.of(competency.getLanguage()), 
      ParamBuilder.of(competency
      .getName().getValue()), 
      ParamBuilder.of(competency.getLevel()), 
      ParamBuilder.of(competency.getDefinition()), 
      ParamBuilder.of(competency.getDateModified()), 
      ParamBuilder.of(competency.getDateCreated()), 
      ParamBuilder.of(Clock2.now()), 
      ParamBuilder.of(userId), 
      ParamBuilder.of(competency.getInstructor()), 
      ParamBuilder.of(competency.getDuration()), 
      ParamBuilder.of(competency.getScoring().getValue()), 
      ParamBuilder.of(competency.getScoring().getUnit().getCode()), 
      ParamBuilder.of(competency.getScoreScale()), 
      ParamBuilder.of(competency.getWaiverExpiration().getValue()), 
      ParamBuilder.of(competency.getWaiverExpiration().getUnit().getCode()), 
      ParamBuilder.of(competency.getRefresher().getValue()), 
      ParamBuilder.of(competency.getRefresher().getUnit().getCode()), 
      ParamBuilder.of(competency.getRetireFlag()), 
      ParamBuilder.of(competency.getSkillLevel().getValue()), 
      ParamBuilder.of(skillsValue), 
      ParamBuilder.of(competency.getMethodSetting().getValue()), 
      ParamBuilder.of(competency.getMethodSetting().getUnit().getCode()), 
      ParamBuilder.of(competency.getDisplayMode().getCode()), 
      ParamBuilder.of(competency.getRoles()), 
      ParamBuilder.of(evaluationMethod), 
      ParamBuilder.of(competency.getDisabledFlag()));
    try
    {
      applyCompetencyLanguage(conn, competency, userId, adminContext, null, appContext, appConfig);
    } catch (LocalizedException e) {
      throw new RuntimeException(e);
    }
  }
}
