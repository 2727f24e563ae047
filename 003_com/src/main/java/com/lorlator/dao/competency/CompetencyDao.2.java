package com.lorlator.dao.competency;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.access.Permissions;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.support.Recorder;
import com.lorlator.cache2.ValidationException;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.SqlUtil;
import com.lorlator.dao.StringUtil;
import com.lorlator.db.Clock;
import com.lorlator.db.DaoStats;
import com.lorlator.db.LookupMode;
import com.lorlator.db.Query2;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.params.FloatParam;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.ResultSetExtractors;
import com.lorlator.db.params.StringParam;
import com.lorlator.filter.ProfileCatalog;
import com.lorlator.filter.ProfileCatalogs;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.ActionType;
import com.lorlator.persistence.DataAccess;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.OnlineResource;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CompetencyDao {
   private final Connection con;
   public static final String TABLE_NAME;
   public static final CompetencyDefinition DEFINITION;
   public static final ProfileCatalog DEFAULT_FILTER;
   private static final String BASE_SQL;
   public static final String JOIN_SQL;
   public static final String LOOKUP_SQL;

   public static LearningItem2 findByPair(Connection con, String compCode, String lang) {
      return findByPairChecked(con, compCode, lang, false);
   }

   /**
    * When logErrNoResult is true, the mapper is asked to log a missing row; findByPair passes
    * false.
    */
   public static LearningItem2 findByPairChecked(Connection con, String compCode, String lang, boolean logErrNoResult) {
      return QueryRunner.queryForObject(decodeString(11198, 28140), con, decodeString(11260, 11515), new LearningItemMapper(logErrNoResult), new StringParam(compCode), new StringParam(lang));
   }

   public static boolean existsByPair(Connection con, String CName, String CLang) {
      String query = decodeString(11186, -12208);
      return QueryRunner.execute(decodeString(11262, -7501), con, query, ResultSetExtractors.HAS_NEXT,
              ParamBuilder.ofString(CName), ParamBuilder.ofString(CLang)).booleanValue();
   }

   public static String lookupValue(Connection con, String cid, String language) {
      return StringUtil.lookup(con, cid, language, decodeString(11212, -17553));
   }

   public static List<String> findNamesByPrefix(Connection aCon, String compCode) {
      String sql = decodeString(11037, -20642);
      // This is a prefix match: "%" is appended to the code, so "AB" matches every name starting
      // with "AB".
      return QueryRunner.queryForList(decodeString(11167, 22038), aCon, sql, LookupMode.STRING, ParamBuilder.ofString(compCode + "%"));
   }

   public static String getNameValue(Connection con, String compCode) {
      String sql = decodeString(11240, 19571);
      return QueryRunner.queryForObject(decodeString(11184, -13119), con, sql, LookupMode.STRING, new StringParam(compCode));
   }

   public static Assignment findLatestByCode(Connection con, String code) {
      String sql = TABLE_NAME + decodeString(11248, -27950);
      return QueryRunner.queryForObject(decodeString(11180, -13915), con, sql, new AssignmentMapper(), new StringParam(code));
   }

   public static String getStatusValue(Connection con, String compCode) {
      String query = decodeString(11138, -28242);
      return QueryRunner.queryForObject(decodeString(11242, -27293), con, query, LookupMode.STRING, new StringParam(compCode));
   }

   public static int getIntValue(Connection con, String compCode) throws ValidationException {
      String query = decodeString(11230, 2763);
      String val = QueryRunner.queryForObject(decodeString(11244, -748), con, query, LookupMode.STRING, new StringParam(compCode));
      // No row is reported as a ValidationException. A value that is present but not numeric
      // reaches Integer.parseInt and throws NumberFormatException instead.
      if (val == null) {
         throw new ValidationException(decodeString(11157, 5216));
      }
      return Integer.parseInt(val);
   }


   public static List<Assignment> findByCodes(Connection con, Collection<String> cIds) {
      StringBuilder sb = new StringBuilder();
      sb.append(TABLE_NAME);

      List<QueryParam> params = new ArrayList<QueryParam>();

      ViewContext[] viewSlots = CompetencyStatusDao.getViewSlots();
      if (!cIds.isEmpty()) {
         ResourceUtil.appendPlaceholders(sb, decodeString(11203, 22625), cIds.size());
         for (String id : cIds) {
            params.add(new StringParam(id));
            if (viewSlots == null) break;
         }
      }

      // The statistics counters are updated around the query. The row count reflects the number of
      // mapped results.
      DaoStats.competencies.queryCount.incrementAndGet();
      List<Assignment> result = QueryRunner.queryForList(decodeString(11032, 19831), con, sb.toString(), new AssignmentMapper(), params.toArray(new QueryParam[0]));
      DaoStats.competencies.rowCount.addAndGet(result.size());
      return result;
   }


   public static List<Assignment> findAllById(Connection con, int competencyId) {
      return findByIds(con, competencyId);
   }



   public static ProfileCatalog idFilter(Collection<Integer> ids) {
      // A null id collection means no id restriction. An empty one means nothing can match, so the
      // shared EMPTY catalog is returned instead of a filter.
      return ids != null && ids.isEmpty() ? ProfileCatalogs.EMPTY : new IdFilter(ids);
   }

   public static ProfileCatalog nameFilter(String nameRef) {
      return nameAndIdFilter(nameRef, null);
   }

   public static ProfileCatalog nameAndIdFilter(String nameRef, Collection<Integer> ids) {
      // As with idFilter, null ids leave the match to the name alone, while an empty collection
      // short-circuits to EMPTY.
      return ids != null && ids.isEmpty() ? ProfileCatalogs.EMPTY : new NameFilter(ids, nameRef);
   }

   static SqlBuilder buildFilterSql(Collection<Integer> ids, String nameRef) {
      ViewContext[] viewSlots = CompetencyStatusDao.getViewSlots();
      SqlBuilder result = new SqlBuilder();
      result.append((CharSequence) decodeString(11158, 1000));
      if (StringUtils.isNotBlank(nameRef)) {
         // The name is upper-cased before it becomes the search parameter, so the match does not
         // depend on the caller's case.
         result.append(decodeString(11254, 29091), ResourceUtil.toSearchParam(nameRef.toUpperCase()));
         if (ids == null)
            return result;
         // Ids are joined straight into the SQL text rather than bound as parameters, so they must
         // be the Integer values the signature allows.
         result.append((CharSequence) (decodeString(11194, 16448) + CollectionUtil.join(ids) + ")"));
         if (viewSlots != null)
            return result;
      }
      if (ids != null) {
         result.append((CharSequence) (decodeString(11234, 3932) + CollectionUtil.join(ids) + ")"));
      }
      return result;
   }

   public static ProfileCatalog codeFilter(String nameRef) {
      return codeAndIdFilter(nameRef, null);
   }

   public static ProfileCatalog codeAndIdFilter(String codeRef, Collection<Integer> ids) {
      return ids != null && ids.isEmpty() ? ProfileCatalogs.EMPTY : new CodeFilter(ids, codeRef);
   }

   public static String getCodeValue(Connection con, String compCode) {
      String query = decodeString(11031, 4271);
      return QueryRunner.queryForObject(decodeString(11210, -4684), con, query, LookupMode.STRING, new StringParam(compCode));
   }

   public static List<CourseCompetency> findCompetencies(Connection con, int courseId) {
      String query = decodeString(11241, -21019);
      return QueryRunner.queryForList(decodeString(11022, 20965),
              con, query, CourseCompetency.MAPPER, new IntParam(courseId));
   }

   public static List<CourseCompetency> findCompetencyLinks(Connection con, int courseId) {
      String query = decodeString(11247, 20834);
      return QueryRunner.queryForList(decodeString(11021, -21783),
              con, query, CourseCompetency.MAPPER, new IntParam(courseId));
   }

   public static List<CourseCompetency> findRowsByCodes(Connection con, Collection<String> compCodes) {
      // Null and empty input both return a fresh mutable list without touching the database.
      if (compCodes == null || compCodes.size() < 1) {
         return Lists.newArrayList();
      }
      String query = decodeString(11164, -19293)
              + SqlUtil.repeat(decodeString(11029, -12423), compCodes.size());
      return QueryRunner.queryForList(decodeString(11017, 14521),
              con, query, CourseCompetency.MAPPER, ParamBuilder.ofStrings(compCodes));
   }

   public static void updateWeight(Connection con, String LID, String CID, float weight) {
      String query = decodeString(11178, -18607);
      QueryRunner.execute(decodeString(11145, 17079), con, query, new FloatParam(weight), new StringParam(LID), new StringParam(CID));
   }

   public static void removeLink(Connection con, String LID, String CID, DataAccess da) {
      String query = decodeString(11235, 9557);
      QueryRunner.execute(decodeString(11243, -3750), con, query, new StringParam(LID), new StringParam(CID));
      if (da != null) {
         // The audit entry is written only when a DataAccess is given, and only after the delete
         // statement has run.
         da.delete(con, ActionType.COMPETENCY, LID, decodeString(11019, 25096) + CID + decodeString(11156, -19438) + LID);
      }
   }

   public static void insertWeight(Connection con, float weight, String LID, String CID) {
      String query = decodeString(11206, 15887);
      QueryRunner.execute(decodeString(11256, 25241), con, query,
              new FloatParam(weight), new StringParam(LID), new StringParam(CID));
   }

   public static int countByCode(Connection con, String code) {
      String sql = decodeString(11010, -3709);
      return QueryRunner.queryForObject(decodeString(11144, 10410), con, sql, LookupMode.INTEGER, new StringParam(code)).intValue();
   }

   public static int countCompleted(Connection con, String cid, String UID) {
      String query = decodeString(11245, -2517);

      // Parameter order is fixed by the query: the user, then the four status values that count as
      // done, then the competency id. Adding a status means adding both a placeholder and a
      // parameter here.
      ParamBuilder paramBuilder = new ParamBuilder();
      paramBuilder.add(new StringParam(UID));
      paramBuilder.add(new StringParam(CourseStatus.COMPLETED.toString()));
      paramBuilder.add(new StringParam(CourseStatus.COMPLETED_SELF_ASSERTED.toString()));
      paramBuilder.add(new StringParam(CourseStatus.PASSED.toString()));
      paramBuilder.add(new StringParam(CourseStatus.WAIVER_EXEMPT.toString()));
      paramBuilder.add(new StringParam(cid));

      return QueryRunner.queryForObject(decodeString(11227, 13559), con, query, LookupMode.INTEGER, paramBuilder.toArray()).intValue();
   }

   public static boolean hasMatch(Connection con, String CID, String UID) {
      String query = decodeString(11246, 29910);
      return !QueryRunner.queryForList(decodeString(11163, -19167),
              con, query, LookupMode.STRING, new StringParam(CID), new StringParam(UID)).isEmpty();
   }

   public static List<OnlineResource> findRecordsByProfile(Connection aCon, String profileCode) {
      // The query count is bumped before running the query. The row count is added only after a
      // successful return.
      DaoStats.resources.queryCount.incrementAndGet();
      String vProfileCode = decodeString(11142, -31769) + ObjectType.JOB_PROFILE.getCode() + decodeString(11189, -26524);
      List<OnlineResource> result = QueryRunner.queryForList(decodeString(11141, -516), aCon, vProfileCode, new OnlineResourceMapper(), new StringParam(profileCode));
      DaoStats.resources.rowCount.addAndGet(result.size());
      // The results are localized in place through a map keyed by OnlineResource.KEY. Guava's
      // uniqueIndex throws IllegalArgumentException if two results share a key.
      new JobProfileLanguageManager(aCon, null, null, null, null).localize(Maps.uniqueIndex(result, OnlineResource.KEY));
      return result;
   }

   public static List<Assignment> findByIdsFiltered(Connection con, RangeFilter filter, Integer... compIds) {
      DaoStats.competencies.queryCount.incrementAndGet();
      // Callers must pass at least one id. The placeholder is repeated once per id and the
      // trailing separator is cut off, so with no ids the substring call gets an end index of -1
      // and throws StringIndexOutOfBoundsException.
      String placeholders = StringUtils.repeat(decodeString(11207, 14000), compIds.length);
      placeholders = placeholders.substring(0, placeholders.length() - 1);

      String langFilter;
      if (filter.isUnbounded()) {
         langFilter = "";
      } else {
         langFilter = decodeString(11223, -17644);
      }

      // The language clause goes after the closing parenthesis of the id list. Its two
      // placeholders therefore come after all the id placeholders, and the parameters below are
      // added in that same order.
      String sql = TABLE_NAME + decodeString(11018, -17055) + placeholders + ")" + langFilter;

      // Ids are bound first, then "from" and "to" in lower case, and only when the filter is
      // bounded. This must stay in step with whether langFilter was added to the SQL.
      ParamBuilder params = new ParamBuilder().addInts(compIds);
      if (!filter.isUnbounded()) {
         params.add(ParamBuilder.ofString(filter.from.toLowerCase()));
         params.add(ParamBuilder.ofString(filter.to.toLowerCase()));
      }
      List<Assignment> result = QueryRunner.queryForList(decodeString(11155, 28750), con, sql, new AssignmentMapper(), params.toArray());
      DaoStats.competencies.rowCount.addAndGet(result.size());
      return result;
   }

   public static List<Assignment> findByIds(Connection con, Integer... compIds) {
      // An unbounded filter adds no language clause and binds no extra parameters, so this returns
      // every language row for the given ids.
      return findByIdsFiltered(con, new RangeFilter(true, null, null), compIds);
   }

   public static List<String> findNamesByCodes(Connection aCon, String... codes) {
      if (codes == null || codes.length == 0) {
         return Collections.emptyList();
      }
      DaoStats.competencies.queryCount.incrementAndGet();
      // This has the same placeholder-and-trim scheme as findByIdsFiltered. The empty-array guard
      // above is what keeps the substring call from failing.
      String placeholders = StringUtils.repeat(decodeString(11207, 14000), codes.length);
      placeholders = placeholders.substring(0, placeholders.length() - 1);
      String sql = decodeString(11151, 29723) + placeholders + ")";
      List<String> result = QueryRunner.queryForList(decodeString(11211, 5074), aCon, sql, LookupMode.STRING, ParamBuilder.of(codes));
      DaoStats.competencies.rowCount.addAndGet(result.size());
      return result;
   }

   public static List<Assignment> findAllRecords(Connection con) {
      return QueryRunner.execute(decodeString(11201, -11221), con, TABLE_NAME, new AssignmentMapper());
   }

   public Map<String, Integer> buildWhereMap(SqlBuilder where) {
      SqlBuilder sql = Query2.create();
      sql.append((CharSequence) decodeString(11250, 15195)).append((CharSequence) decodeString(11154, -13915))
              .append((CharSequence) decodeString(11169, 277)).appendAll(where)
              .append((CharSequence) ")");
      Map<String, Integer> result = new HashMap<String, Integer>();
      // This runs on the instance connection, not a parameter. Each row is merged into the map by
      // readIntoMap.
      sql.toQuery().forEachRow(decodeString(11173, -16084), con, row -> {
         readIntoMap(result, row);
      });
      return result;
   }

   public static void insertPairs(Connection con, Collection<Pair<String, String>> values) {
      // Rows are inserted in batches of at most 100 pairs per statement, which keeps each
      // statement's size and parameter count bounded.
      final int CHUNK_SIZE = 100;
      ViewContext[] viewSlots = CompetencyStatusDao.getViewSlots();
      String placeholder = decodeString(11160, -31018);
      // The values are copied into an ArrayList because Lists.partition needs a List, and any
      // Collection is accepted here.
      for (List<Pair<String, String>> chunk : Lists.partition(new ArrayList<Pair<String, String>>(values), CHUNK_SIZE)) {
         List<QueryParam> params = new ArrayList<QueryParam>();
         List<String> rows = new ArrayList<String>();
         for (Pair<String, String> pair : chunk) {
            rows.add(placeholder);
            // Each row placeholder binds two parameters, first then second, so both lists grow
            // together.
            params.add(QueryParam.of(pair.first));
            params.add(QueryParam.of(pair.second));
            if (viewSlots == null) break;
         }
         String sql = decodeString(11218, -24778) + SqlUtil.join(rows.toArray(new String[0]));
         QueryRunner.execute(decodeString(11185, 11552), con, sql, params);
         if (viewSlots == null) break;
      }
   }

   public static void save(Connection con, Assignment record, String lang, RequestContext rc, Permissions permissions, Recorder resource) {
      String query = decodeString(11179, 4746);
      // The order of these parameters must match the column order of the insert statement exactly.
      // Every period contributes an amount followed by its unit code.
      QueryParam[] params = new QueryParam[] {
              ParamBuilder.of(record.getName()),
              ParamBuilder.of(record.getCode()),
              ParamBuilder.of(record.getDescription()),
              ParamBuilder.of(record.getType()),
              ParamBuilder.of(record.getCategory()),
              ParamBuilder.of(record.getLevel()),
              ParamBuilder.of(record.getOwner().getId()),
              ParamBuilder.of(record.getKeywords()),
              ParamBuilder.of(record.getReference()),
              ParamBuilder.of(record.getSource()),
              ParamBuilder.of(record.getUrl()),
              ParamBuilder.of(Clock.now()),
              ParamBuilder.ofString(lang),
              ParamBuilder.of(record.getCreatedBy()),
              ParamBuilder.of(record.getNotes()),
              ParamBuilder.of(record.getValidPeriod().getAmount()),
              ParamBuilder.of(record.getValidPeriod().getUnit().getCode()),
              ParamBuilder.of(record.getPriority()),
              ParamBuilder.of(record.getReminderPeriod().getAmount()),
              ParamBuilder.of(record.getReminderPeriod().getUnit().getCode()),
              ParamBuilder.of(record.getGracePeriod().getAmount()),
              ParamBuilder.of(record.getGracePeriod().getUnit().getCode()),
              ParamBuilder.of(record.getScoreType()),
              ParamBuilder.of(record.getRenewalPeriod().getAmount()),
              ParamBuilder.ofString(
                      record.isRecurring() ? "R" : record.getRenewalPeriod().getUnit().getCode()),
              ParamBuilder.of(record.getExpiryPeriod().getAmount()),
              ParamBuilder.of(record.getExpiryPeriod().getUnit().getCode()),
              ParamBuilder.of(record.getScale().getId()),
              ParamBuilder.of(record.getWeight()),
              ParamBuilder.ofString(record.getParent() != null ? record.getParent().getCode() : null),
              ParamBuilder.of(record.getExternalId())
      };

      // The record row is inserted before saveBundle runs. If saveBundle fails, its checked
      // MessageException is rethrown unchecked, and this method does not undo the insert.
      QueryRunner.execute(decodeString(11220, 23648), con, query, params);
      try {
         saveBundle(con, record, lang, rc, null, resource, permissions);
      } catch (MessageException e) {
         throw new RuntimeException(e);
      }
   }

   public static List<String> findNamesByCodesAlt(Connection aCon, String... codes) {
      if (codes == null || codes.length == 0) {
         return Collections.emptyList();
      }
      String placeholders = StringUtils.repeat(decodeString(11207, 14000), codes.length);
      placeholders = placeholders.substring(0, placeholders.length() - 1);
      String sql = decodeString(11187, -25088) + placeholders + ")";
      return QueryRunner.queryForList(decodeString(11209, 12211), aCon, sql, LookupMode.STRING, ParamBuilder.of(codes));
   }

}
