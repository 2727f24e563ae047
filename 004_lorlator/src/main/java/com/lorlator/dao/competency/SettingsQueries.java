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
import com.lorlator.appl.cache2.AccessRealm;
import com.lorlator.appl.kind.Kind;
import com.lorlator.appl.language.ImportBundle;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.module.ModuleInfo;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.session.ActionSession;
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
import com.lorlator.graph.Clock;
import com.lorlator.db.ColumnReaders;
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
import com.lorlator.objects.RecordTypes;
import com.lorlator.util.AvailabilityInfo;
import com.lorlator.util.BooleanText;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.PageContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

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

		LearningPlanData LEARNING_PLAN_DATA =
			QueryRunner.queryOne(
					decodeString(1153, -31391),
					connection,
					sql,
					new Transcript(owner),
					new StringParameter(CODE)
				);
		return LEARNING_PLAN_DATA;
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
        		ColumnReaders.STRING, new StringParameter(PREFIX), new StringParameter(realm + "%"));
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
				ParameterBuilder.of(data.getScale().getCode()),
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
		if (PageContext.getCurrent() == null) {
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
		form.setDescription(data.getDescription());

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
		List<Pair<String, RecordTypes>> competencyEntries = Lists.newArrayList();
		for (String CODE : CODES) {
            recordCompetencyChange(connection, CODE, source);
			competencyEntries.add(Pair.of(CODE, RecordTypes.COMPETENCY_APPROVAL));
			// With a non-zero mode only the first code is audited and given a permission entry
			// before the loop stops, although the updates below still bind every code in CODES.
			if (mode != 0) {
				PageContext.setMessage(decodeString(1240, 32341));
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
			context.refresh(AccessRealm.RECENT_COMPETENCY_AWARD);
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
		return QueryRunner.queryList(decodeString(1067, 30497), connection, sql, ColumnReaders.STRING,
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
		return QueryRunner.queryAll(decodeString(1270, 14760), connection, sql, ColumnReaders.STRING);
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

		String COMPETENCY_IDS = queryBuilder.getFilter(RecordTypes.COMPETENCY);
		// The permitted-id filter is appended only when it is not blank; otherwise the search is
		// limited by language alone.
		if (StringUtils.isNotBlank(COMPETENCY_IDS)) {
			sqlBuilder.append(decodeString(1173, -24793)).append(COMPETENCY_IDS).append(")");
		}

		return sqlBuilder.build().queryList(decodeString(1278, -12238), connection, ColumnReaders.STRING);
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
		return QueryRunner.queryList(decodeString(1079, -22309), connection, sql.build().getSql(), ColumnReaders.STRING,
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
				ColumnReaders.STRING,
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
				ColumnReaders.STRING,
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
				decodeString(1219, 11644), ColumnReaders.STRING,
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
				ColumnReaders.INTEGER,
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

}
