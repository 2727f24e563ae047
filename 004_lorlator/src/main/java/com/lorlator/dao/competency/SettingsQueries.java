package com.lorlator.dao.competency;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.SessionTypes;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.kind.Kind;
import com.lorlator.appl.language.ImportBundle;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.module.ModuleInfo;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.transcript.delivery.TranscriptDelivery;
import com.lorlator.logging.AuditCategory;
import com.lorlator.logging.Roster;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.dao.content.ContentQueries;
import com.lorlator.hierarchy.Clock;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.Counters;
import com.lorlator.A.jdbc.IntValue;
import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.selection.LearningPlanData;
import com.lorlator.model.competency.LearningPlanRecord;
import com.lorlator.util.AvailabilityInfo;
import com.lorlator.util.BooleanText;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.BackupBundle;
import com.lorlator.appl.provider.DataSourceProvider;
import com.lorlator.dao.UniqueNames;
import com.lorlator.filter.SqlFilter;
import com.lorlator.filter.SqlFilters;
import com.lorlator.graph.ParamType;
import com.lorlator.objects.ObjectType;
import com.lorlator.selection.model.ProfileEntry;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.A.jdbc.FloatParameter;
import com.lorlator.util.IdLists;
import com.lorlator.util.JdbcUtils;
import com.lorlator.exception.ValidationException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * DAO layer for competencies.
 */
public class SettingsQueries {

	private final Connection connection;
	public static final String sqlPrefix;
	public static final CompetencyMapper competencyMapper;
	public static final ModuleInfo moduleInfo;
	private static final String selectSql;
	public static final String tableName;
	
	/**
	 * Constructs the competency queries with a database connection.
	 *
	 * @param connection connection used to run queries.
	 */
	public SettingsQueries(Connection connection) {
		this.connection = connection;
		this.dbConnection = connection;
	}

	/**
	 * Finds a competency without an owner.
	 *
	 * @param connection connection used to run the query.
	 * @param CODE competency code to find.
	 * @return competency data; null if not found.
	 */
	public static LearningPlanData findCompetency(Connection connection, String CODE) {
		// Delegates with a null owner, which is passed to the row mapper unchanged.
		return findCompetencyWithId(connection, CODE, null);
	}

	/**
	 * Finds a competency scoped to an owner.
	 *
	 * @param connection connection used to run the query.
	 * @param CODE competency code to find.
	 * @param owner owner id passed to the row mapper; may be {@code null}.
	 * @return competency data; null if not found.
	 */
	public static LearningPlanData findCompetencyWithId(Connection connection, String CODE, Integer owner) {
		Counters.QUERY_COUNT.incrementAndGet();
		String sql = sqlPrefix + decodeString(1244, -23026);

		return QueryRunner.queryOne(
					decodeString(1153, -31391),
					connection,
					sql,
					new Transcript(owner),
					new StringParameter(CODE)
				);
	}
	/**
	 * Loads a competency record with related details.
	 *
	 * @param connection connection used to run the query.
	 * @param CODE competency code to load.
	 * @return competency record; null if not found.
	 */
	public static LearningPlanRecord loadCompetency(Connection connection, String CODE) {
		return loadCompetencyWithId(connection, CODE, null);
	}
	/**
	 * Loads a competency and attaches related language bundles.
	 *
	 * @param connection connection used to run the queries.
	 * @param CODE competency code to load.
	 * @param owner owner id passed to the row mapper; may be {@code null}.
	 * @return competency record; null if not found.
	 */
	public static LearningPlanRecord loadCompetencyWithId(Connection connection, String CODE, Integer owner) {
		Counters.QUERY_COUNT.incrementAndGet();
		String sql = sqlPrefix + decodeString(1244, -23026);

		LearningPlanRecord LEARNING_PLAN_RECORD =
			QueryRunner.queryOne(
					decodeString(1153, -31391),
					connection,
					sql, new EntryMapper(owner),
					new StringParameter(CODE)
				);
		// Language bundles are attached only when a row was found; a null record returns without a
		// second query.
		if (LEARNING_PLAN_RECORD != null) {
			// The single record is wrapped in a set so the same bundle loader used for many
			// records can be reused.
			ImmutableSet competencies = ImmutableSet.of(LEARNING_PLAN_RECORD);
			attachLanguageBundles(connection, competencies);
		}

		return LEARNING_PLAN_RECORD;
	}
	
	/**
	 * Loads a map of competency records keyed by code.
	 *
	 * @param connection connection used to run the query.
	 * @param CODES competency codes to load.
	 * @return map of competency records keyed by code.
	 */
	public static Map<String, LearningPlanRecord> loadCompetencyMap(Connection connection, List<String> CODES) {
		// An empty list returns at once; building an IN list with zero placeholders would not give
		// valid SQL, and no query is counted.
		if (CODES.isEmpty()) {
			return Collections.emptyMap();
		}

		Counters.QUERY_COUNT.incrementAndGet();
		String sql = sqlPrefix
				+ decodeString(1242, 23843)
				+ Placeholders.build(decodeString(1077, 24207), CODES.size());

		EntryMapper entryMapper = new EntryMapper(null);
		Map<String, LearningPlanRecord> map = new HashMap<>();

		// Each row is mapped and put into the map by the row callback; a code that is not found is
		// simply absent from the result.
		QueryRunner.forEachRow(
				decodeString(1073, -14964),
				connection,
				sql, rs -> mapEntryRow(entryMapper, connection, map, rs),
				ParameterBuilder.ofAll(CODES)
			);
		return map;
	}

	/**
	 * Lists competency names.
	 *
	 * @param connection connection used to run the query.
	 * @param PREFIX first query value.
	 * @param realm value matched as a prefix.
	 * @return list of competency names.
	 */
	public static List<String> listCompetencyNames(Connection connection, String PREFIX, String realm) {
        return QueryRunner.queryList(decodeString(1177, -1712), connection, decodeString(1162, -10231),
        		ParamType.STRING, new StringParameter(PREFIX), new StringParameter(realm + "%"));
    }

	/**
	 * Stores a competency and saves its language content.
	 *
	 * @param connection connection used for updates.
	 * @param CODE competency code to publish.
	 * @param TITLE competency title.
	 * @param data competency data to persist.
	 * @param assignmentData assessment context.
	 * @param session current action session.
	 * @param context access context.
	 */
	public static void publishCompetency(Connection connection, String CODE, String TITLE, LearningPlanData data,
			AssessmentContext assignmentData, ActionSession session, AccessContext context) {
		int OBJECT_ID = ApplicationDao.getSequence();

		String sql = decodeString(1161, -25998);

		QueryRunner.update(
				decodeString(1164, -6154),
				connection,
				sql,
				ParameterBuilder.of(data.getCode()),
				ParameterBuilder.of(TITLE),
				ParameterBuilder.of(data.getType()),
				ParameterBuilder.of(data.getDescription()),
				ParameterBuilder.of(data.getKeywords()),
				ParameterBuilder.of(data.getOwner()),
				ParameterBuilder.of(data.getStatus()),
				ParameterBuilder.of(data.getScale() != null ? data.getScale().getCode() : null),
				ParameterBuilder.of(data.getTargetLevel()),
				ParameterBuilder.of(data.getCategory()),
				ParameterBuilder.of(data.getNotes()),
				ParameterBuilder.of(data.getExternalId()),
				ParameterBuilder.of(CODE),
				ParameterBuilder.of(Clock.now()),
				ParameterBuilder.of(data.getAuthor()),
				ParameterBuilder.of(data.getVersion()),
				ParameterBuilder.of(data.getValidity().getAmount()),
				ParameterBuilder.of(data.getValidity().getUnit().getCode()),
				ParameterBuilder.of(data.getRenewable()),
				ParameterBuilder.of(data.getReminder().getAmount()),
				ParameterBuilder.of(data.getReminder().getUnit().getCode()),
				ParameterBuilder.of(data.getGracePeriod().getAmount()),
				ParameterBuilder.of(data.getGracePeriod().getUnit().getCode()),
				ParameterBuilder.of(data.getExpires()),
				ParameterBuilder.of(data.getExpiry().getAmount()),
				
				ParameterBuilder.of(data.isRolling() ? "R": data.getExpiry().getUnit().getCode()),
				ParameterBuilder.of(data.getRenewal().getAmount()),
				ParameterBuilder.of(data.getRenewal().getUnit().getCode()),
				ParameterBuilder.of(data.getSource().getCode()),
				ParameterBuilder.of(data.getUrl()),
				ParameterBuilder.of(data.getLevel() != null ? data.getLevel().getCode() : null)
			);
		// The language content is saved only after the main row has been written; a
		// MessageException from the save is rethrown unchecked, so the caller sees a
		// RuntimeException rather than a checked error.
		try {
			notifyCompetency(connection, CODE, TITLE, assignmentData, session, context, data);
		}
		catch (MessageException ex) {
			throw new RuntimeException(ex);
		}
		if (ViewContext.getCurrent() == null) {
			// The sequence is advanced past the id read at the start only when no page context is
			// current; with a page context, the stored sequence is left as it was.
			ApplicationDao.setSequence(OBJECT_ID + 1);
		}
	}

	private static void notifyCompetency(Connection connection, String CODE, String TITLE,
			AssessmentContext assignmentData, ActionSession session, AccessContext context, LearningPlanData data)
			throws MessageException {
		ImportBundle importData = new ImportBundle(connection, assignmentData, null, session, context);
		CompetencyContent form = createCompetencyForm(data, null);
		form.setTitle(TITLE);

		importData.save(form, CODE);
	}

	private static CompetencyContent createCompetencyForm(LearningPlanData data, String ATTR_VALUE) {
		CompetencyContent form = new CompetencyContent(ATTR_VALUE, data.getCode(), data.getLanguage(), true, null);
		form.setTitle(data.getTitle());
		form.setSummary(data.getDescription());

		return form;
	}
	
	/**
	 * Approves competencies and returns the count from the final update.
	 *
	 * @param connection connection used for updates.
	 * @param source audit log for the change; may be {@code null}.
	 * @param session current action session.
	 * @param context access context.
	 * @param CODES competency codes to approve.
	 * @return number of rows updated.
	 */
	public static int approveCompetencies(Connection connection, Roster source, ActionSession session,
			AccessContext context, String... CODES) {
		// The mode is read once, so every loop in this call follows the same rule even if the mode
		// changes meanwhile.
		ImmutableList approveCodes = ImmutableList.copyOf(CODES);
		int mode = ApplicationDao.getMode();

		// One parameter array is built once and reused by every update below; each statement's
		// placeholder list is sized from CODES.length, so the count of markers and values always
		// match.
		SqlParameter[] params = ParameterBuilder.ofArray(CODES);
		List<Pair<String, ObjectType>> competencyEntries = Lists.newArrayList();
		for (String CODE : CODES) {
            recordCompetencyChange(connection, CODE, source);
			competencyEntries.add(Pair.of(CODE, ObjectType.COMPETENCY_APPROVAL));
			// With a non-zero mode only the first code is audited and given a permission entry
			// before the loop stops, although the updates below still bind every code in CODES.
			if (mode != 0) {
				ViewContext.setMessage(decodeString(1240, 32341));
				break;
			}
		}

		QueryRunner.update(
				decodeString(1218, -32585),
				connection,
				decodeString(1185, 23145)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);
		QueryRunner.update(
				decodeString(1221, -9493),
				connection,
				decodeString(1061, -26833)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);
		QueryRunner.update(
				decodeString(1224, 9064),
				connection,
				decodeString(1232, -14291)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);
		int competencyCount = QueryRunner.update(
				decodeString(1252, -2044),
				connection,
				decodeString(1238, 17473)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);
		// The recent award realm is refreshed only when this update touched at least one row; a
		// zero count leaves the cached access data untouched.
		if (competencyCount > 0) {
			context.refresh(CacheConfig.RECENT_COMPETENCY_AWARD);
		}

		QueryRunner.update(
				decodeString(1087, -29477),
				connection,
				decodeString(1197, 18657)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);
		QueryRunner.update(
				decodeString(1066, -17732),
				connection,
				decodeString(1196, 29949)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);
		QueryRunner.update(
				decodeString(1195, 7311),
				connection,
				decodeString(1255, 29721)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);

		QueryRunner.update(
				decodeString(1174, -18070),
				connection,
				decodeString(1199, -16795)
						+ Placeholders.build(decodeString(1214, -15629), CODES.length) + ")",
				params);
		
		// These three updaters take the immutable copy of the codes rather than the array, so
		// later changes to the caller's array cannot reach them.
		new CourseDao(connection).update(Kind.COMPETENCY, approveCodes);
		new TranscriptDelivery(connection).update(Kind.COMPETENCY, approveCodes);
		new RecordUpdater(connection).update(Kind.COMPETENCY, approveCodes);

		QueryRunner.update(
				decodeString(1207, -15476),
				connection,
				decodeString(1235, -31061)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);
		QueryRunner.update(
				decodeString(1265, 9716),
				connection,
				decodeString(1187, -30556)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);
		QueryRunner.update(
				decodeString(1205, 28863),
				connection,
				decodeString(1159, -29262)
						+ Placeholders.build(decodeString(1193, -12891), CODES.length),
				params);

		// Permissions are applied only to the entries gathered in the audit loop, which can be
		// fewer than CODES when the mode is non-zero.
		PermissionManager.apply(new PermissionDao(connection), competencyEntries);

		try {
			ImportBundle importData = new ImportBundle(connection, null, null, session, context);
			importData.approve(CODES);
		}
		catch (MessageException ex) {
			throw new RuntimeException(ex);
		}

		// Queue the approved competencies for reindexing
		for (String CODE : CODES) {
			session.queueIndex(IndexType.COMPETENCY, CODE);
			// As in the audit loop, a non-zero mode queues only the first code for reindexing.
			if (mode != 0) {
				break;
			}
		}
		
		// The returned count comes from this last update alone, not from the earlier statements or
		// the competency update above.
		return QueryRunner.update(
				decodeString(1179, 29136),
				connection,
				decodeString(1268, 26409)
						+ Placeholders.build(decodeString(1063, 12184), CODES.length),
				params);
	}

	private static void recordCompetencyChange(Connection connection, String CODE, Roster source) {
		// Nothing is looked up or logged when no audit log is supplied.
		if (source != null) {
			// The title defaults to an empty string so the audit text stays well formed when the
			// competency cannot be found.
			String TITLE = "";

			LearningPlanData data = findCompetency(connection, CODE);
			if (data != null) {
				TITLE = data.getTitle();
			}

			source.logAction(connection, AuditCategory.COMPETENCY, CODE,
					decodeString(1201, 22492) + TITLE + "'");
		}
	}
	
	/**
	 * Approves a competency code.
	 *
	 * @param connection connection used for updates.
	 * @param CODE competency code to approve.
	 * @param source audit log for the change; may be {@code null}.
	 * @param session current action session.
	 * @param context access context.
	 */
	public static void approveCompetency(Connection connection, String CODE, Roster source, ActionSession session,
			AccessContext context) {
		approveCompetencies(connection, source, session, context, CODE);
	}

	/**
	 * Approves competencies tied to an object id.
	 *
	 * @param connection connection used for updates.
	 * @param OBJECT_ID object id for pending competencies.
	 * @param source audit log for the change; may be {@code null}.
	 * @param session current action session.
	 * @param context access context.
	 */
	public static void approveCompetenciesForId(Connection connection, int OBJECT_ID, Roster source,
			ActionSession session, AccessContext context) {
		List<String> codes = listCompetencyCodesById(connection, OBJECT_ID);

		// No matching codes means nothing is approved, and no approval side effects or messages
		// take place.
		if (codes.isEmpty()) {
			return;
		}
		
		approveCompetencies(connection, source, session, context, codes.toArray(new String[0]));
	}

	/**
	 * Lists competency codes for an object id.
	 *
	 * @param connection connection used for lookup.
	 * @param OBJECT_ID object id to search.
	 * @return list of competency codes.
	 */
	public static List<String> listCompetencyCodesById(Connection connection, int OBJECT_ID) {
		String sql =
			decodeString(1069, -26617);
		return QueryRunner.queryList(decodeString(1067, 30497), connection, sql, ParamType.STRING,
				new IntValue(OBJECT_ID));
	}

	/**
	 * Lists all competency codes.
	 *
	 * @param connection connection used for lookup.
	 * @return list of competency codes.
	 */
	public static List<String> listAllCompetencyCodes(Connection connection) {
		String sql =
			decodeString(1180, -30554);
		return QueryRunner.queryAll(decodeString(1270, 14760), connection, sql, ParamType.STRING);
	}

	/**
	 * Searches competencies for the language and permitted objects.
	 *
	 * @param language system language.
	 * @param queryBuilder pool of permitted objects.
	 * @return list of matching competency codes.
	 */
	public List<String> searchCompetencies(SystemLanguage language, PermittedObjectPool queryBuilder) {
		SqlBuilder sqlBuilder = new SqlBuilder(decodeString(1230, 8488));
		sqlBuilder.appendQuery(new ContentQueries(connection)
				.languageClause(decodeString(1276, -28085), language));

		String COMPETENCY_IDS = queryBuilder.getFilterSql(ObjectType.COMPETENCY);
		// The permitted-id filter is appended only when it is not blank; otherwise the search is
		// limited by language alone.
		if (StringUtils.isNotBlank(COMPETENCY_IDS)) {
			sqlBuilder.append(decodeString(1173, -24793)).append(COMPETENCY_IDS).append(")");
		}

		return sqlBuilder.build().queryList(decodeString(1278, -12238), connection, ParamType.STRING);
	}

    public static List<CourseRecord> listCompetencyEntries(Connection connection, String CODE) {
        return listCompetencyEntriesFiltered(connection, CODE, false);
    }
	/**
	 * Lists competency entries associated with a competency code.
	 *
	 * @param connection connection used for lookup.
	 * @param CODE competency code to filter by.
	 * @param WITH_IT_SYSTEMS flag passed to the row mapper.
	 * @return list of competency entries.
	 */
	public static List<CourseRecord> listCompetencyEntriesFiltered(Connection connection, String CODE, boolean WITH_IT_SYSTEMS) {
		String sql =
			decodeString(1223, 26544);
		return QueryRunner.queryList(
				decodeString(1078, -30207),
				connection,
				sql,
				new GroupMapper(WITH_IT_SYSTEMS),
				new StringParameter(CODE)
			);
	}

	/**
	 * Lists competency codes within a range.
	 *
	 * @param connection connection used for lookup.
	 * @param BEGIN_CODE starting competency code.
	 * @param END_CODE ending competency code.
	 * @return list of competency codes in range.
	 */
	public static List<String> listCompetencyCodesBetween(Connection connection, String BEGIN_CODE, String END_CODE) {
		SqlBuilder sql = SqlQuery.builder();
		sql.append(decodeString(1213, 605));
		// Each bound is added through appendClause together with its own parameter, so the SQL
		// text and the parameter order stay in step.
		sql.appendClause(
				decodeString(1273, 2716),
				new SqlParameter[]{ParameterBuilder.of(BEGIN_CODE)});
		sql.appendClause(
				decodeString(1248, 2545),
				new SqlParameter[]{ParameterBuilder.of(END_CODE)});

		// The builder is built twice, once for the SQL and once for the parameters; both come from
		// the same clauses.
		return QueryRunner.queryList(decodeString(1079, -22309), connection, sql.build().getSql(), ParamType.STRING,
				sql.build().getParameters());
	}

	/**
	 * Lists related competency codes for a competency code.
	 *
	 * @param connection connection used for lookup.
	 * @param CODE competency code to find related codes.
	 * @return list of related competency codes.
	 */
	public static List<String> listRelatedCompetencies(Connection connection, String CODE) {
		String sql =
			decodeString(1234, -10969);
		return QueryRunner.queryList(
				decodeString(1271, 972),
				connection,
				sql,
				ParamType.STRING,
				ParameterBuilder.of(CODE));
	}

	/**
	 * Lists competency codes that match the provided list.
	 *
	 * @param connection connection used for lookup.
	 * @param CODES competency codes to filter.
	 * @return list of competency codes.
	 */
	public static List<String> listCompetencyCodesIn(Connection connection, List<String> CODES) {
		// Unlike the map loaders, there is no empty-list guard here, so an empty CODES yields an
		// IN list with no placeholders.
		String sql =
			decodeString(1072, -14908)
				+ Placeholders.build(decodeString(1062, -8866), CODES.size());
		return QueryRunner.queryList(
				decodeString(1216, 17180),
				connection,
				sql,
				ParamType.STRING,
				ParameterBuilder.ofAll(CODES));
	}

	/**
	 * Lists competency codes that are effective at a date.
	 *
	 * @param connection connection used for lookup.
	 * @param ADD_TIME query value.
	 * @param CURRENT_TIME timestamp to evaluate effectiveness.
	 * @param EFFECTIVE_DATE query value.
	 * @return list of effective competency codes.
	 */
	public static List<String> listCompetencyCodesEffective(Connection connection, String ADD_TIME,
			Timestamp CURRENT_TIME, String EFFECTIVE_DATE) {
		return QueryRunner.queryList(decodeString(1226, -23113), connection,
				decodeString(1219, 11644), ParamType.STRING,
				ParameterBuilder.of(EFFECTIVE_DATE),
				ParameterBuilder.of(CURRENT_TIME),
				ParameterBuilder.of(CURRENT_TIME),
				ParameterBuilder.of(ADD_TIME),
				ParameterBuilder.of(CURRENT_TIME),
				ParameterBuilder.of(EffectiveMode.EFFECTIVE.getCode()),
				ParameterBuilder.of(SessionTypes.Mode.guestMode.getName()),
				ParameterBuilder.of(SessionTypes.Mode.guestMode.getName()),
				ParameterBuilder.of(EffectiveMode.ANY.getCode()));
	}

	/**
	 * Builds a map of competency entry lists keyed by competency code.
	 *
	 * @param connection connection used for lookup.
	 * @param CODES competency codes to load.
	 * @param WITH_IT_SYSTEMS flag passed to the row mapper.
	 * @return map of competency codes to entry lists.
	 */
	public static Map<String, List<CourseRecord>> mapCompetencyEntries(Connection connection, Set<String> CODES, boolean WITH_IT_SYSTEMS) {
		Map<String, List<CourseRecord>> compMap = Maps.newHashMap();
		// An empty or null set skips the query and returns an empty map, since no IN list can be
		// built.
		if (!Validate.isEmpty(CODES)) {
			final String sql =
				decodeString(1182, 6788)
					+ Placeholders.build(decodeString(1246, -254), CODES.size())
					+ decodeString(1064, 14255);
			GroupMapper groupMapper = new GroupMapper(WITH_IT_SYSTEMS);

			// Rows are grouped by competency code into lists inside the callback; codes with no
			// rows get no key.
			QueryRunner.forEachRow(
					decodeString(1209, -24635),
					connection,
					sql, rs -> groupRowsByKey(groupMapper, compMap, rs),
					ParameterBuilder.ofAll(CODES)
				);
		}
		return compMap;
	}

	/**
	 * Saves a competency relation.
	 *
	 * @param connection connection used for insert.
	 * @param PARENT_CODE parent competency code.
	 * @param CHILD_CODE child competency code.
	 * @param DESCRIPTION relation description.
	 * @param ENABLED whether relation is enabled.
	 * @param offset effective mode of the relation.
	 * @param TIME_UNIT_DESC availability period.
	 */
	public static void saveCompetency(Connection connection, String PARENT_CODE, String CHILD_CODE,
			String DESCRIPTION, boolean ENABLED, EffectiveMode offset, AvailabilityInfo TIME_UNIT_DESC) {
		saveCompetencyAt(connection, PARENT_CODE, CHILD_CODE, DESCRIPTION, ENABLED, offset,
				TIME_UNIT_DESC, Clock.now());
	}

	/**
	 * Saves a competency relation with a provided timestamp.
	 *
	 * @param connection connection used for insert.
	 * @param PARENT_CODE parent competency code.
	 * @param CHILD_CODE child competency code.
	 * @param DESCRIPTION relation description.
	 * @param ENABLED whether relation is enabled.
	 * @param offset effective mode of the relation.
	 * @param TIME_UNIT_DESC availability period.
	 * @param CURRENT_TIME timestamp to store; the current time when {@code null}.
	 */
	public static void saveCompetencyAt(Connection connection, String PARENT_CODE, String CHILD_CODE,
			String DESCRIPTION, boolean ENABLED, EffectiveMode offset, AvailabilityInfo TIME_UNIT_DESC,
			Timestamp CURRENT_TIME) {
		QueryRunner.update(
				decodeString(1279, 25722),
				connection,
				decodeString(1212, -27340),
				new StringParameter(CHILD_CODE),
				new StringParameter(PARENT_CODE),
				new StringParameter(DESCRIPTION),
				new IntValue(nextCompetencyOrder(connection, PARENT_CODE)),
				new StringParameter(BooleanText.toText(ENABLED)),
				new StringParameter(offset.getCode()),
				new IntegerParameter(TIME_UNIT_DESC.getAmount()),
				new StringParameter(TIME_UNIT_DESC.getUnit().getCode()),
				SqlParameter.of(CURRENT_TIME == null ? Clock.now() : CURRENT_TIME));
	}

	private static int nextCompetencyOrder(Connection connection, String PARENT_CODE) {
		Integer order = QueryRunner.queryOne(
				decodeString(1277, 29595),
				connection,
				decodeString(1204, 26633),
				ParamType.INTEGER,
				new StringParameter(PARENT_CODE)
			);

		// The next order is one more than the value the query returns; a null result would throw
		// here, so the query must always yield a row.
		return order.intValue() + 1;
	}

	/**
	 * Maps all competency relations into a multimap.
	 *
	 * @param connection connection used for lookup.
	 * @param ENABLED flag passed to the row reader.
	 * @return multimap of competency codes.
	 */
	public static Multimap<String, String> mapCompetencyRelations(Connection connection, boolean ENABLED) {
		Multimap<String, String> relations = HashMultimap.create();

		String sql =
				decodeString(1215, -20795)
					+ EffectiveMode.EFFECTIVE.getCode() + decodeString(1262, -22601);

		QueryRunner.forEachRow(decodeString(1264, 2995), connection,
				sql, rs -> readMultimapRow(relations, ENABLED, rs));

		return relations;
	}

	/**
	 * Updates a competency relation row.
	 *
	 * @param connection connection used for update.
	 * @param PARENT_CODE parent competency code.
	 * @param CHILD_CODE child competency code.
	 * @param SORT_ORDER new sort order.
	 * @param DESCRIPTION relation description.
	 * @param ENABLED whether relation is enabled.
	 * @param offset effective mode of the relation.
	 * @param TIME_UNIT_DESC availability period.
	 */
	public static void updateCompetency(Connection connection, String PARENT_CODE, String CHILD_CODE,
			int SORT_ORDER, String DESCRIPTION, boolean ENABLED, EffectiveMode offset, AvailabilityInfo TIME_UNIT_DESC) {
		QueryRunner.update(
				decodeString(1170, -22564),
				connection,
				decodeString(1203, -19913),
				new IntValue(SORT_ORDER),
				new StringParameter(DESCRIPTION),
				new StringParameter(BooleanText.toText(ENABLED)),
				new StringParameter(offset.getCode()),
				new IntegerParameter(TIME_UNIT_DESC.getAmount()),
				new StringParameter(TIME_UNIT_DESC.getUnit().getCode()),
				new StringParameter(CHILD_CODE),
				new StringParameter(PARENT_CODE)
			);
	}

	/**
	 * Changes the name of a competency.
	 *
	 * @param connection connection used for update.
	 * @param CODE competency code to update.
	 * @param competencyName competency name to persist.
	 * @param source audit log for the change; may be {@code null}.
	 */
	public static void changeCompetencyName(Connection connection, String CODE, String competencyName, Roster source) {
        QueryRunner.update(decodeString(1250, -19243), connection,
                decodeString(1258, 5407), new StringParameter(competencyName),
                new StringParameter(CODE));
        // The name change is logged only when an audit log is given; the update itself always
        // runs.
        if (source != null) {
            source.logUpdate(connection, AuditCategory.COMPETENCY, CODE,
                    decodeString(1083, 31169) + competencyName);
        }
    }
    private final Connection dbConnection;

    public static final CompetencyMetadata metadata;

    public static final DataSourceProvider dataSourceProvider;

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
        return QueryRunner.queryList(decode(1188, -756), con, sql, ProfileSetting.MAPPER, new IntValue(id));
    }


    public static List<ProfileSetting> listProfileSettingsByOwner(Connection con, int competencyDetailId) {
        String sql = decode(1202, -18001);
        return QueryRunner.queryList(decode(1068, -28949), con, sql, ProfileSetting.MAPPER, new IntValue(competencyDetailId));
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
        List<ProfileEntry> res = Lists.newArrayList(QueryRunner.queryList(decode(1263, 31654), conn, sql, new ProfileRowMapper(), new StringParameter(competencyId)));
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
            ParameterBuilder.ofString(data.getScale() != null ? data.getScale().getCode() : null),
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

    /**
     * Gives each record the language bundle of its own data, under the data's language.
     */
    private static void attachLanguageBundles(Connection connection, ImmutableSet<LearningPlanRecord> records) {
        for (LearningPlanRecord record : records) {
            LearningPlanData data = record.getData();
            record.getBundles().put(data.getLanguage(), createCompetencyForm(data, null));
        }
    }

    private static void mapEntryRow(EntryMapper entryMapper, Connection connection, Map<String, LearningPlanRecord> map,
            java.sql.ResultSet rs) throws java.sql.SQLException {
        LearningPlanRecord record = entryMapper.mapRow(rs);
        map.put(record.getCode(), record);
    }

    private static void groupRowsByKey(GroupMapper groupMapper, Map<String, List<CourseRecord>> map, java.sql.ResultSet rs)
            throws java.sql.SQLException {
        CourseRecord record = groupMapper.mapRow(rs);
        map.computeIfAbsent(record.getCompetencyCode(), code -> new ArrayList<>()).add(record);
    }

    /**
     * Each row holds a parent code, a child code and whether the relation is enabled; with ENABLED,
     * only the enabled relations are kept.
     */
    private static void readMultimapRow(Multimap<String, String> relations, boolean ENABLED, java.sql.ResultSet rs)
            throws java.sql.SQLException {
        if (!ENABLED || BooleanText.isTrue(rs.getString(3))) {
            relations.put(rs.getString(1), rs.getString(2));
        }
    }

    private static void readStringIntPair(Map<String, Integer> map, java.sql.ResultSet row) throws java.sql.SQLException {
        map.put(row.getString(1), row.getInt(2));
    }

    private static void saveLanguageBundle(Connection connection, LearningPlanData data, String CODE,
            AssessmentContext assessmentContext, PermittedObjectPool pool, AccessContext accessContext,
            ActionSession session) throws MessageException {
        ImportBundle importData = new ImportBundle(connection, assessmentContext, pool, session, accessContext);
        importData.save(createCompetencyForm(data, null), CODE);
    }

    static {
        // The class's string table is not in the first commit, and the set-up that filled these
        // fields from it is lost with it: the SQL and names they held stay hidden.
        sqlPrefix = null;
        selectSql = null;
        tableName = null;
        defaultType = null;
        competencyTable = null;
        entryTable = null;
        competencyMapper = null;
        moduleInfo = null;
        metadata = null;
        dataSourceProvider = null;
    }

    // The class's string table is not in the first commit, so its strings stay hidden.
    private static String decodeString(int index, int key) {
        throw new IllegalStateException("string table not in the first commit");
    }

    // The class's string table is not in the first commit, so its strings stay hidden.
    private static String decode(int index, int key) {
        throw new IllegalStateException("string table not in the first commit");
    }

    /** The codes of the job profiles whose learnings include the course. */
    public static List<String> getJobCodes(Connection connection, String courseId) {
        List<String> codes = new ArrayList<>();
        try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT p.code FROM job_profiles p"
                + " JOIN job_profile_learnings l ON l.profile_id = p.profile_id WHERE l.learning_id = ? ORDER BY p.code")) {
            ps.setString(1, courseId);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    codes.add(rs.getString(1));
                }
            }
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
        return codes;
    }
}
