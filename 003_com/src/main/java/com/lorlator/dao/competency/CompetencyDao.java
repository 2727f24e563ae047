/*
 * Reads and writes competency rows, their node links, weights and localized bundles over JDBC.
 * Most methods are static and take the Connection to use; listNamesForLanguage, buildWhereMap and
 * isAssigned are instance methods that use the connection given to the constructor. SQL fragments
 * and statement labels come from decodeString, which maps an index to a string through a lazily
 * filled cache, and values are bound through QueryRunner parameter objects in the order each
 * statement expects. Reads map rows through mappers such as Transcript, EntryMapper and
 * GroupMapper, and some loaders add language bundles afterwards. Writes often also save a bundle
 * through CompetencyLanguageManager or record an audit entry through DataAccess when one is given;
 * deletion also clears dependent tables, notifies other DAOs and queues reindexing.
 */
package com.lorlator.dao.competency;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache.CacheRegistry;
import com.lorlator.appl.kind.Kind;
import com.lorlator.appl.language.CompetencyLanguageManager;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.dao.content.ContentQueries;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.Counters;
import com.lorlator.db.QueryParam;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.NullableIntParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.ActionType;
import com.lorlator.persistence.DataAccess;
import com.lorlator.selection.LearningPlanData;
import com.lorlator.model.competency.LearningPlanRecord;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.util.AvailabilityInfo;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.BackupBundle;
import com.lorlator.exception.ValidationException;
import com.lorlator.appl.transcript.delivery.TranscriptDelivery;
import com.lorlator.dao.UniqueNames;
import com.lorlator.db.params.FloatParam;
import com.lorlator.db.params.ResultSetExtractors;
import com.lorlator.filter.SqlFilter;
import com.lorlator.filter.SqlFilters;
import com.lorlator.selection.model.ProfileEntry;
import com.lorlator.reminder.mail.StatusFilter;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.ResourceUtil;
import java.util.Collection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.stream.Collectors;

/**
 * Data access for competencies.
 */
public class CompetencyDao {

    /**
     * Connection used by the instance methods listNamesForLanguage and isAssigned; the constructor
     * stores the same object in con, which buildWhereMap reads instead.
     */
    private final Connection connection;

    /**
     * Despite its name this holds the opening of a competency query, not just a table name:
     * findCompetencyById, loadCompetencyById, findCompetencies, findLatestByCode, findByCodes and
     * findByIdsFiltered append a condition to it, and findAllRecords runs it alone.
     */
    public static final String TABLE_NAME;

    public static final CompetencyMapper SORT_ORDER;

    /**
     * Both fields get the same connection, so the instance methods that read connection and the
     * one that reads con work against the same database session.
     */
    public CompetencyDao(Connection connection) {
		this.connection = connection;
		this.con = connection;
	}

	/**
	 * Shorthand for findCompetencyById with a null language id, which is handed on unchanged to
	 * the Transcript mapper.
	 */
	public static LearningPlanData findCompetency(Connection connection, String competencyCode) {
		return findCompetencyById(connection, competencyCode, (Integer) null);
	}

	/**
	 * Looks up one competency by code and maps it with a Transcript that receives the language id.
	 * The global query counter is raised before the query runs, so it also counts a query that
	 * then fails.
	 */
	public static LearningPlanData findCompetencyById(Connection connection, String competencyCode, Integer languageId) {
		Counters.QUERY_COUNT.incrementAndGet();
		// The condition appended here is the same one loadCompetencyById uses, so both methods
		// read the same row and differ only in the mapper and in whether bundles are attached.
		String sql = TABLE_NAME + decodeString(11181, -4903);
		return QueryRunner.queryOne(decodeString(11238, 24615), connection, sql, new Transcript(languageId), new StringParam(competencyCode));
	}

	public static LearningPlanRecord loadCompetency(Connection connection, String competencyCode) {
		return loadCompetencyById(connection, competencyCode, (Integer) null);
	}

	/**
	 * Variant of findCompetencyById that maps the row with EntryMapper into a LearningPlanRecord
	 * and then adds that record's language bundles through attachLanguageBundles, which costs a
	 * second query per call.
	 */
	public static LearningPlanRecord loadCompetencyById(Connection connection, String competencyCode, Integer languageId) {
		Counters.QUERY_COUNT.incrementAndGet();
		String sql = TABLE_NAME + decodeString(11181, -4903);
		LearningPlanRecord competency = QueryRunner.queryOne(decodeString(11238, 24615), connection, sql, new EntryMapper(languageId), new StringParam(competencyCode));
		// Bundles are looked up only when a row came back; a null result is returned as is, so
		// callers must check for null rather than expect an empty record.
		if (competency != null) {
			attachLanguageBundles(connection, ImmutableSet.of(competency));
		}
		return competency;
	}

	/**
	 * Loads several competencies at once and returns them keyed by code; codes with no matching
	 * row simply have no entry in the map.
	 */
	public static Map<String, LearningPlanRecord> findCompetencies(Connection connection, List<String> competencyCodes) {
		// Returning early keeps an IN clause with no placeholders from being built and leaves the
		// query counter untouched. The empty map returned here is immutable, while a non-empty
		// result is a mutable HashMap.
		if (competencyCodes.isEmpty()) {
			return Collections.emptyMap();
		}
		Counters.QUERY_COUNT.incrementAndGet();
		// Placeholders.inClause emits one placeholder per code, matching the one value per code
		// that ParamBuilder.ofStrings binds below; three codes give three placeholders and three
		// bound values.
		String sql = TABLE_NAME + decodeString(11172, -2183)
				+ Placeholders.inClause(decodeString(11175, -8212), competencyCodes.size());
		// A single mapper instance serves every row, with a null language id as in findCompetency.
		EntryMapper competencyListener = new EntryMapper(null);
		Map<String, LearningPlanRecord> competencies = new HashMap<>();
		QueryRunner.forEachRow(decodeString(11033, -26848), connection, sql,
				row -> {
					LearningPlanRecord competency = competencyListener.mapRow(row);
					// Bundles are attached one row at a time, so loading N competencies runs N
					// bundle queries on top of the main one.
					attachLanguageBundles(connection, ImmutableSet.of(competency));
					// Keyed by the mapped record's code; if two rows carried the same code, the
					// later row would replace the earlier one.
					competencies.put(competency.getCode(), competency);
				}, ParamBuilder.ofStrings(competencyCodes));
		return competencies;
	}

	/**
	 * Returns codes matched by two string parameters: prefix is bound unchanged, while suffix is
	 * bound with a trailing percent sign, so a suffix of "AB" becomes "AB%" and a null suffix
	 * becomes "null%" through string concatenation.
	 */
	public static List<String> listCodesWithPrefix(Connection connection, String prefix, String suffix) {
		return QueryRunner.queryList(decodeString(11170, 16181), connection,
				decodeString(11012, 29088), LookupMode.STRING,
				new StringParam(prefix), new StringParam(suffix + "%"));
	}

	/**
	 * Inserts the main competency row from assignment, then saves a localized bundle whose title
	 * is the separate title argument, and finally advances the application sequence when a view
	 * context is present. Both assignment.getCode() and the code argument are bound, in different
	 * positions of the statement.
	 */
	public static void createCompetency(Connection connection, String code, String title,
									   LearningPlanData assignment, RequestContext requestContext,
									   ActionSession indexType, CacheRegistry appendixLevel) {
		ApplicationDao.getSequence();
		decodeString(11261, -8768);

		// The 31 values must stay in the order of the statement's placeholders. Level, status,
		// source and renewable go through Objects.toString with a null default, so a missing value
		// binds SQL null instead of the text "null". Validity, renewal, reminder, expiry, grace
		// period, rating model and approval mode are dereferenced without checks and must be
		// non-null; only scale is allowed to be null. A rolling assignment binds "R" in place of
		// the expiry unit code.
		QueryRunner.execute(decodeString(11183, 25141), connection, decodeString(11261, -8768),
				ParamBuilder.ofString(assignment.getCode()),
				ParamBuilder.ofString(title),
				ParamBuilder.ofString(assignment.getTypeCode()),
				ParamBuilder.ofString(assignment.getDescription()),
				ParamBuilder.ofString(assignment.getCategory()),
				ParamBuilder.ofString(Objects.toString(assignment.getLevel(), null)),
				ParamBuilder.ofString(Objects.toString(assignment.getStatus(), null)),
				ParamBuilder.ofString(assignment.getRatingModel().getCode()),
				ParamBuilder.ofString(assignment.getOwner()),
				ParamBuilder.ofString(assignment.getKeywords()),
				ParamBuilder.ofString(assignment.getNotes()),
				ParamBuilder.ofString(assignment.getExternalId()),
				ParamBuilder.ofString(code),
				ParamBuilder.ofTimestamp(Clock.now()),
				ParamBuilder.ofString(assignment.getAuthor()),
				ParamBuilder.ofString(Objects.toString(assignment.getSource(), null)),
				ParamBuilder.ofInteger(assignment.getValidity().getAmount()),
				ParamBuilder.ofString(assignment.getValidity().getUnit().getCode()),
				ParamBuilder.ofString(Objects.toString(assignment.getRenewable(), null)),
				ParamBuilder.ofInteger(assignment.getRenewal().getAmount()),
				ParamBuilder.ofString(assignment.getRenewal().getUnit().getCode()),
				ParamBuilder.ofInteger(assignment.getReminder().getAmount()),
				ParamBuilder.ofString(assignment.getReminder().getUnit().getCode()),
				ParamBuilder.ofString(assignment.getAssessmentMethod()),
				ParamBuilder.ofInteger(assignment.getExpiry().getAmount()),
				ParamBuilder.ofString(assignment.isRolling() ? "R" : assignment.getExpiry().getUnit().getCode()),
				ParamBuilder.ofInteger(assignment.getGracePeriod().getAmount()),
				ParamBuilder.ofString(assignment.getGracePeriod().getUnit().getCode()),
				ParamBuilder.ofString(assignment.getApprovalMode().getCode()),
				ParamBuilder.ofString(assignment.getComments()),
				ParamBuilder.ofString(assignment.getScale() != null ? assignment.getScale().getCode() : null));

		// The localized save runs after the main insert; a MessageException there is rethrown
		// unchecked, leaving the already inserted row to the caller's transaction handling.
		try {
			saveLocalizedCompetency(connection, code, title, requestContext, indexType, appendixLevel, assignment);
		} catch (MessageException e) {
			throw new RuntimeException(e);
		}

		// The sequence advances only when ViewContext.current() is non-null, by reading the
		// current value and writing it back plus one.
		if (ViewContext.current() != null) {
			ApplicationDao.setSequence(ApplicationDao.getSequence() + 1);
		}
	}

	/**
	 * Builds a bundle from the assignment and then replaces its title with the title argument, so
	 * the caller's title wins over assignment.getTitle().
	 */
	private static void saveLocalizedCompetency(Connection connection, String code, String title,
											   RequestContext requestContext, ActionSession indexType,
											   CacheRegistry appendixLevel, LearningPlanData assignment) throws MessageException {
		// The manager gets no permitted object pool; the ActionSession and CacheRegistry are
		// passed through from the caller.
		CompetencyLanguageManager manager = new CompetencyLanguageManager(connection, requestContext,
				null, indexType, appendixLevel);
		CompetencyContent language = buildLanguageRecord(assignment, null);
		language.setTitle(title);
		manager.save(language);
	}

	/**
	 * Copies code, language, title and description into a new CompetencyContent, with the
	 * description becoming the summary. The only caller passes a null token.
	 */
	private static CompetencyContent buildLanguageRecord(LearningPlanData assignment, String token) {
		CompetencyContent language = new CompetencyContent(token, assignment.getCode(),
				assignment.getLanguage(), true, null);
		language.setTitle(assignment.getTitle());
		language.setSummary(assignment.getDescription());
		return language;
	}

	/**
	 * Deletes the given competencies and what hangs off them: audits each one, removes dependent
	 * rows table by table, tells the course, transcript and record updaters, applies permission
	 * effects, deletes language bundles, queues reindexing, and finally deletes the competency
	 * rows themselves. Only the count from that last statement is returned, not a total across
	 * tables.
	 */
	public static int deleteCompetencies(Connection connection, DataAccess dataAccess,
										ActionSession indexType, CacheRegistry appendixLevel,
										String... codes) {
		// An immutable copy is handed to the updaters, so later writes to the varargs array cannot
		// change what they see.
		ImmutableList<String> codeCopy = ImmutableList.copyOf(codes);
		ViewContext[] contexts = ApplicationDao.getMode() == 0 ? new ViewContext[0] : null;
		// One parameter array is built once and reused for every statement; each statement below
		// sizes its IN clause with codes.length placeholders, so each binds the same number of
		// values it declares.
		QueryParam[] params = ParamBuilder.ofStrings(codes);
		List<Pair<String, ObjectType>> effects = Lists.newArrayList();
		for (String code : codes) {
			// Auditing reads each title through findCompetency, so it has to run before the final
			// delete removes the row; afterwards the audit text would carry an empty title.
			auditCompetency(connection, code, dataAccess);
			// Each code contributes one permission effect of type COMPETENCY_APPROVAL, applied in
			// one batch after the row deletes.
			effects.add(Pair.of(code, ObjectType.COMPETENCY_APPROVAL));
			if (contexts == null) {
				ViewContext.log(decodeString(11008, 3161));
				break;
			}
		}
		// Dependent tables are cleared before the competency rows themselves, which are deleted
		// last by the statement whose count is returned.
		QueryRunner.execute(decodeString(11228, 2794),
				connection, decodeString(11015, -8914)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11232, 4896),
				connection, decodeString(11143, -13350)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11136, -17867),
				connection, decodeString(11139, -27201)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11190, -28254),
				connection, decodeString(11177, 1224)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11069, -11150),
				connection, decodeString(11225, -1229)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11222, 10841),
				connection, decodeString(11174, -11245)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11009, 2530),
				connection, decodeString(11191, -23996)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		// This statement appends a closing parenthesis after its IN clause, closing a nested
		// condition opened in its fixed text, and uses a different column fragment from its
		// neighbours. The three updaters that follow receive the immutable code list.
		QueryRunner.execute(decodeString(11221, 20035),
				connection, decodeString(11036, -2747)
						+ Placeholders.inClause(decodeString(11011, 6041), codes.length) + ")",
				params);
		(new CourseDao(connection)).update(Kind.COMPETENCY, codeCopy);
		(new TranscriptDelivery(connection)).update(Kind.COMPETENCY, codeCopy);
		(new RecordUpdater(connection)).update(Kind.COMPETENCY, codeCopy);
		QueryRunner.execute(decodeString(11162, 3567),
				connection, decodeString(11020, 30330)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11239, -14340),
				connection, decodeString(11068, -15501)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11166, -32534), connection,
				decodeString(11224, -13488)
						+ Placeholders.inClause(decodeString(11237, 2192), codes.length),
				params);
		// Permission effects are applied once, after the row deletes, through a PermissionDao on
		// the same connection.
		PermissionManager.apply(new PermissionDao(connection), effects);
		// Language bundles are deleted by a manager without request context or permitted pool; a
		// MessageException from it is rethrown unchecked after the row deletes have already run.
		try {
			(new CompetencyLanguageManager(connection, null,
					null, indexType, appendixLevel)).delete(codes);
		} catch (MessageException e) {
			throw new RuntimeException(e);
		}
		for (String code : codes) {
			// Each deleted code is queued for reindexing under IndexType.COMPETENCY through the
			// ActionSession passed in as indexType.
			indexType.queueIndex(IndexType.COMPETENCY, code);
			if (contexts == null) {
				break;
			}
		}
		// The count returned here comes only from this final statement, not from the dependent
		// deletes above.
		return QueryRunner.execute(decodeString(11016, 13209), connection,
				decodeString(11140, -13726)
						+ Placeholders.inClause(decodeString(11029, -12423), codes.length),
				params);
	}

	/**
	 * Writes a deletion audit entry for one code when dataAccess is non-null; the text is a fixed
	 * prefix, the current title and a closing quote. A code with no row gets an empty title, since
	 * title starts as "".
	 */
	private static void auditCompetency(Connection connection, String code, DataAccess dataAccess) {
		if (dataAccess != null) {
			String title = "";
			LearningPlanData competency = findCompetency(connection, code);
			if (competency != null) {
				title = competency.getTitle();
			}
			dataAccess.delete(connection, ActionType.COMPETENCY, code,
					decodeString(11038, -22801) + title + "'");
		}
	}

	/**
	 * Single-code form of deleteCompetencies; the returned count is dropped.
	 */
	public static void deleteCompetency(Connection connection, String code, DataAccess dataAccess,
									   ActionSession indexType, CacheRegistry appendixLevel) {
		deleteCompetencies(connection, dataAccess, indexType, appendixLevel, code);
	}

	/**
	 * Resolves the codes in the given group first and deletes them in one call. When the group has
	 * no codes it returns before any SQL or audit runs, so deleteCompetencies is not reached with
	 * an empty array from here.
	 */
	public static void deleteCompetenciesById(Connection connection, int group, DataAccess dataAccess,
											 ActionSession indexType, CacheRegistry appendixLevel) {
		List<String> codes = listCodesById(connection, group);
		if (codes.isEmpty()) {
			return;
		}
		deleteCompetencies(connection, dataAccess, indexType, appendixLevel,
				codes.toArray(new String[0]));
	}

	public static List<String> listCodesById(Connection connection, int group) {
		decodeString(11027, -5801);
		// Returns the codes bound to the integer group parameter, read as strings.
		return QueryRunner.queryList(decodeString(11146, -31955), connection,
				decodeString(11027, -5801), LookupMode.STRING,
				new IntParam(group));
	}

	public static List<String> listAllCodes(Connection connection) {
		decodeString(11188, 13532);
		// Reads every code the query yields; no parameters are bound.
		return QueryRunner.queryAll(decodeString(11214, 29761), connection,
				decodeString(11188, 13532), LookupMode.STRING);
	}

	/**
	 * Lists competencies for the given language, limited to the ones the
	 * permitted object pool allows when it supplies a filter.
	 */
	public List<String> listNamesForLanguage(SystemLanguage lang, PermittedObjectPool pool) {
		// Starts from a fixed query, adds a language clause built by ContentQueries on the
		// instance connection, and optionally narrows it by the pool's SQL for competencies.
		SqlBuilder sql = new SqlBuilder(decodeString(11253, 28444));
		sql.appendQuery(new ContentQueries(connection).languageClause(decodeString(11137, 25144), lang));
		String groupFilter = pool.getFilterSql(ObjectType.COMPETENCY);
		// StringUtils.isNotBlank treats null, empty and whitespace-only text alike, so any of them
		// leaves the query unrestricted by group.
		if (StringUtils.isNotBlank(groupFilter)) {
			// The pool's filter is spliced into the SQL text rather than bound as a parameter; the
			// surrounding parentheses keep it grouped as one condition next to the fixed fragment.
			sql.append(decodeString(11226, 4516))
					.append(groupFilter)
					.append(")");
		}
		return sql.build().queryList(decodeString(11197, -29849), connection, ParamType.STRING);
	}

	/**
	 * Same as listNodesFiltered with the flag false.
	 */
	public static List<CourseRecord> listNodes(Connection connection, String code) {
		return listNodesFiltered(connection, code, false);
	}

	/**
	 * Returns the node rows for one competency code, mapped by a GroupMapper built with
	 * effectiveOnly; how that flag affects mapping is decided inside the mapper.
	 */
	public static List<CourseRecord> listNodesFiltered(Connection connection, String code, boolean effectiveOnly) {
		return QueryRunner.queryList(decodeString(11255, 867), connection,
				decodeString(11216, -10448), new GroupMapper(effectiveOnly),
				new StringParam(code));
	}

	public static List<String> listRelatedCodes(Connection connection, String competencyCode, String haystack) {
		// Both clauses are appended in order after the fixed opening fragment, each carrying one
		// bound parameter: first the competency code, then haystack.
		SqlBuilder sql = SqlQuery.builder();
		sql.append(decodeString(11219, -24768));
		sql.appendClause(decodeString(11035, 28310),
				new SqlParameter[]{SqlParameter.of(competencyCode)});
		sql.appendClause(decodeString(11168, -31956),
				new SqlParameter[]{SqlParameter.of(haystack)});
		return sql.build().queryList(decodeString(11171, -28523), connection,
				ParamType.STRING);
	}

	public static List<String> listCodesFor(Connection connection, String parentCode) {
		// Returns the codes linked to the given parent code, bound as one string parameter.
		return QueryRunner.queryList(decodeString(11200, 12468), connection,
				decodeString(11028, 6473), LookupMode.STRING,
				ParamBuilder.ofString(parentCode));
	}

	public static List<String> listCodesIn(Connection connection, List<String> codes) {
		// The IN clause gets one placeholder per list entry, bound from the same list below.
		String sql = decodeString(11034, -14973)
				+ Placeholders.inClause(decodeString(11233, 23047), codes.size());
		return QueryRunner.queryList(decodeString(11263, 18903), connection,
				sql, LookupMode.STRING,
				ParamBuilder.ofStrings(codes));
	}

	/**
	 * Nine parameters in a fixed order: innerParent, atTime twice, outerParent, atTime again, then
	 * the EFFECTIVE mode code, the ACTIVE module code twice and the ANY mode code. innerParent is
	 * bound before outerParent, the reverse of the argument order, so callers must not swap them.
	 */
	public static List<String> listEffectiveCodes(Connection connection, String outerParent,
												  Timestamp atTime, String innerParent) {
		return QueryRunner.queryList(decodeString(11030, 7295), connection,
				decodeString(11251, 21664), LookupMode.STRING,
				ParamBuilder.ofString(innerParent),
				ParamBuilder.ofTimestamp(atTime),
				ParamBuilder.ofTimestamp(atTime),
				ParamBuilder.ofString(outerParent),
				ParamBuilder.ofTimestamp(atTime),
				ParamBuilder.ofString(EffectiveMode.EFFECTIVE.getCode()),
				ParamBuilder.ofString(Module.ACTIVE.getCode()),
				ParamBuilder.ofString(Module.ACTIVE.getCode()),
				ParamBuilder.ofString(EffectiveMode.ANY.getCode()));
	}

	/**
	 * Bulk variant of {@link #listNodesFiltered(Connection, String, boolean)}, grouped by competency code.
	 */
	public static Map<String, List<CourseRecord>> mapNodesByCode(Connection connection, Set<String> codes, boolean effectiveOnly) {
		// Builds the result only from rows returned: codes with no nodes get no key at all rather
		// than an empty list, and an empty code set returns an empty mutable map without querying.
		Map<String, List<CourseRecord>> groupedNodes = Maps.newHashMap();
		if (!Validate.isEmpty(codes)) {
			// The IN clause sits between two fixed fragments, with one placeholder per code bound
			// from the set in its iteration order.
			String sql = decodeString(11249, -18913) + Placeholders.inClause(
					decodeString(11204, -27174), codes.size())
					+ decodeString(11257, 21144);
			GroupMapper listener = new GroupMapper(effectiveOnly);
			QueryRunner.forEachRow(decodeString(11147, 6874),
					connection, sql,
					row -> {
						CourseRecord node = listener.mapRow(row);
						// computeIfAbsent creates a list the first time a competency code is seen
						// and nodes are appended in row order, so each list keeps the order the
						// query returned.
						groupedNodes.computeIfAbsent(node.getCompetencyCode(), key -> new ArrayList<>()).add(node);
					}, ParamBuilder.ofStrings(codes));
		}
		return groupedNodes;
	}

	/**
	 * Convenience form that stamps the link with the current time from Clock.now().
	 */
	public static void updateCompetency(Connection connection, String competencyCode, String parentCode,
										 String childCode, boolean effectiveOnly,
										 EffectiveMode reviewCriterion,
										 AvailabilityInfo durationCredit) {
		updateCompetencyAt(connection, competencyCode, parentCode, childCode,
				effectiveOnly, reviewCriterion, durationCredit, Clock.now());
	}

	/**
	 * Writes one node link for competencyCode, placing it one past the current highest index that
	 * nextCompetencyIndex finds.
	 */
	public static void updateCompetencyAt(Connection connection, String competencyCode, String parentCode,
										 String childCode, boolean completionFlag,
										 EffectiveMode reviewCriterion,
										 AvailabilityInfo durationCredit, Timestamp effectiveTime) {
		decodeString(11071, -24737);

		// Parameters run parent, competency, child, next index, the flag as text through
		// Values.booleanToText, the mode code, the nullable duration amount and its unit code,
		// then the time. A null effectiveTime falls back to the current time; updateCompetency
		// passes a non-null value.
		QueryRunner.execute(decodeString(11150, -2220), connection,
				decodeString(11071, -24737),
				new StringParam(parentCode),
				new StringParam(competencyCode),
				new StringParam(childCode),
				new IntParam(nextCompetencyIndex(connection, competencyCode)),
				new StringParam(Values.booleanToText(completionFlag)),
				new StringParam(reviewCriterion.getCode()),
				new NullableIntParam(durationCredit.getAmount()),
				new StringParam(durationCredit.getUnit().getCode()),
				QueryParam.of(effectiveTime != null ? effectiveTime : Clock.now()));
	}

	/**
	 * Returns one more than the highest index stored for the competency, for example 5 when the
	 * highest is 4. Unboxing with intValue throws NullPointerException if the query yields null,
	 * so its SQL must return a number even when nothing is stored yet.
	 */
	private static int nextCompetencyIndex(Connection connection, String competencyCode) {
		Integer currentMaxIndex = QueryRunner.queryOne(decodeString(11258, -5041),
				connection, decodeString(11182, -30362), LookupMode.INTEGER,
				new StringParam(competencyCode));
		return currentMaxIndex.intValue() + 1;
	}

	/**
	 * Returns parent codes mapped to child codes; HashMultimap keeps a repeated parent and child
	 * pair only once.
	 */
	public static Multimap<String, String> mapChildrenByParent(Connection connection, boolean effectiveOnly) {
		Multimap<String, String> childrenByParent = HashMultimap.create();
		// The EFFECTIVE mode code is concatenated into the SQL text between two fixed fragments
		// rather than bound.
		String sql = decodeString(11159, -21505)
				+ EffectiveMode.EFFECTIVE.getCode()
				+ decodeString(11148, -16301);
		QueryRunner.forEachRow(decodeString(11215, 13336),
				connection, sql, row -> {
					// Column 3 is read as a boolean: with effectiveOnly false every row is kept,
					// with it true only rows where that column is true. Column 1 becomes the key
					// and column 2 the value.
					if (!effectiveOnly || row.getBoolean(3)) {
						childrenByParent.put(row.getString(1), row.getString(2));
					}
				});
		return childrenByParent;
	}

	/**
	 * Writes node attributes with code and parentNodeCode bound last, after index, name, flag
	 * text, mode code and the duration amount and unit.
	 */
	public static void insertCompetencyNode(Connection connection, String parentNodeCode, String code,
											int index, String name, boolean completionFlag,
											EffectiveMode reviewCriterion,
											AvailabilityInfo durationCredit) {
		decodeString(11176, 6856);
		QueryRunner.execute(decodeString(11252, -1912), connection,
				decodeString(11176, 6856),
				new IntParam(index),
				new StringParam(name),
				new StringParam(Values.booleanToText(completionFlag)),
				new StringParam(reviewCriterion.getCode()),
				new NullableIntParam(durationCredit.getAmount()),
				new StringParam(durationCredit.getUnit().getCode()),
				new StringParam(code),
				new StringParam(parentNodeCode));
	}

	/**
	 * Sets a new name for a competency, then, when dataAccess is non-null, records an audit entry
	 * whose text is a fixed prefix plus the new name.
	 */
	public static void renameCompetency(Connection connection, String competencyCode, String newName,
										DataAccess dataAccess) {
		QueryRunner.execute(decodeString(11229, -19972), connection,
				decodeString(11196, 14312),
				new StringParam(newName),
				new StringParam(competencyCode));
		if (dataAccess != null) {
			dataAccess.update(connection, ActionType.COMPETENCY, competencyCode,
					decodeString(11217, -23486) + newName);
		}
	}

	/**
	 * Runs one statement keyed by the competency code. The audit entry passes null as the object
	 * code and puts the code into the text instead, between the same prefix renameCompetency uses
	 * and a fixed suffix.
	 */
	public static void removeCompetencyRecord(Connection connection, String competencyCode, DataAccess dataAccess) {
		QueryRunner.execute(decodeString(11195, 16916), connection,
				decodeString(11013, 19983),
				new StringParam(competencyCode));
		if (dataAccess != null) {
			dataAccess.update(connection, ActionType.COMPETENCY, null,
					decodeString(11217, -23486) + competencyCode + decodeString(11039, 51));
		}
	}
   /**
    * Second reference to the constructor's connection; buildWhereMap reads this one.
    */
   private final Connection con;

   public static final CompetencyMetadata DEFINITION;

   public static final SqlFilter DEFAULT_FILTER;

   private static final String BASE_SQL;

   public static final String JOIN_SQL;

   public static final String LOOKUP_SQL;


   /**
    * Looks up one row by code and language with the flag set to false.
    */
   public static CourseRecord findByPair(Connection con, String compCode, String lang) {
      return findByPairChecked(con, compCode, lang, false);
   }


   /**
    * Maps one row by code and language through GroupMapper, passing logErrNoResult to the same
    * constructor slot that listNodesFiltered fills with effectiveOnly.
    */
   public static CourseRecord findByPairChecked(Connection con, String compCode, String lang, boolean logErrNoResult) {
      return QueryRunner.queryForObject(decodeString(11198, 28140), con, decodeString(11260, 11515), new GroupMapper(logErrNoResult), new StringParam(compCode), new StringParam(lang));
   }


   /**
    * The result set goes through ResultSetExtractors.HAS_NEXT with the name and language bound in
    * that order, and the Boolean it yields is unboxed.
    */
   public static boolean existsByPair(Connection con, String CName, String CLang) {
      String query = decodeString(11186, -12208);
      return QueryRunner.execute(decodeString(11262, -7501), con, query, ResultSetExtractors.HAS_NEXT,
              ParamBuilder.ofString(CName), ParamBuilder.ofString(CLang)).booleanValue();
   }


   public static String lookupValue(Connection con, String cid, String language) {
      // Delegates to UniqueNames.uniqueName with the id, the language and a fixed string from the
      // table.
      return UniqueNames.uniqueName(con, cid, language, decodeString(11212, -17553));
   }


   public static List<String> findNamesByPrefix(Connection aCon, String compCode) {
      // compCode is bound with a trailing percent sign, so "AB" becomes "AB%"; a null compCode
      // would bind "null%".
      String sql = decodeString(11037, -20642);
      return QueryRunner.queryForList(decodeString(11167, 22038), aCon, sql, LookupMode.STRING, ParamBuilder.ofString(compCode + "%"));
   }


   public static String getNameValue(Connection con, String compCode) {
      // Reads one string column for the given code.
      String sql = decodeString(11240, 19571);
      return QueryRunner.queryForObject(decodeString(11184, -13119), con, sql, LookupMode.STRING, new StringParam(compCode));
   }


   public static LearningPlanData findLatestByCode(Connection con, String code) {
      // Reads one competency by code with a no-argument Transcript mapper, appending a condition
      // different from the one findCompetencyById uses.
      String sql = TABLE_NAME + decodeString(11248, -27950);
      return QueryRunner.queryForObject(decodeString(11180, -13915), con, sql, new Transcript(), new StringParam(code));
   }


   public static String getStatusValue(Connection con, String compCode) {
      // Reads one string value for the code with its own query.
      String query = decodeString(11138, -28242);
      return QueryRunner.queryForObject(decodeString(11242, -27293), con, query, LookupMode.STRING, new StringParam(compCode));
   }


   public static int getIntValue(Connection con, String compCode) throws ValidationException {
      // Reads the value as text and parses it, so "12" gives 12. A missing value raises
      // ValidationException with a fixed message, while non-numeric text raises
      // NumberFormatException from parseInt.
      String query = decodeString(11230, 2763);
      String val = QueryRunner.queryForObject(decodeString(11244, -748), con, query, LookupMode.STRING, new StringParam(compCode));
      if (val == null) {
         throw new ValidationException(decodeString(11157, 5216));
      }
      return Integer.parseInt(val);
   }



   /**
    * Builds the query from TABLE_NAME plus an IN clause sized to cIds and counts one query and the
    * returned rows in Counters.competencyLoads. When cIds is empty no condition is appended and no
    * parameters are bound, so the base query runs unrestricted, as in findAllRecords.
    */
   public static List<LearningPlanData> findByCodes(Connection con, Collection<String> cIds) {
      StringBuilder sb = new StringBuilder();
      sb.append(TABLE_NAME);

      List<QueryParam> params = new ArrayList<QueryParam>();

      ViewContext[] viewSlots = ApplicationDao.getMode() == 0 ? new ViewContext[0] : null;
      if (!cIds.isEmpty()) {
         // appendPlaceholders writes the column fragment and one placeholder per id into the
         // builder, matching the StringParam added per id below.
         ResourceUtil.appendPlaceholders(sb, decodeString(11203, 22625), cIds.size());
         for (String id : cIds) {
            params.add(new StringParam(id));
            if (viewSlots == null) break;
         }
      }

      Counters.competencyLoads.queries.incrementAndGet();
      List<LearningPlanData> result = QueryRunner.queryForList(decodeString(11032, 19831), con, sb.toString(), new Transcript(), params.toArray(new QueryParam[0]));
      Counters.competencyLoads.rows.addAndGet(result.size());
      return result;
   }



   public static List<LearningPlanData> findAllById(Connection con, int competencyId) {
      // Wraps the single id in the varargs call to findByIds.
      return findByIds(con, competencyId);
   }




   public static SqlFilter idFilter(Collection<Integer> ids) {
      // An empty collection yields SqlFilters.EMPTY, while null is passed on to IntFilter, so null
      // and empty are not treated alike.
      return ids != null && ids.isEmpty() ? SqlFilters.EMPTY : new IntFilter(ids);
   }


   public static SqlFilter nameFilter(String nameRef) {
      // Name-only form: it passes null ids, so nameAndIdFilter builds a StringIntFilter here and
      // never returns EMPTY.
      return nameAndIdFilter(nameRef, null);
   }


   public static SqlFilter nameAndIdFilter(String nameRef, Collection<Integer> ids) {
      // Same empty-versus-null rule as idFilter, with a name reference alongside the ids.
      return ids != null && ids.isEmpty() ? SqlFilters.EMPTY : new StringIntFilter(nameRef, ids);
   }


   /**
    * Builds a filter fragment: a fixed start, an optional name condition bound as a search
    * parameter, and an optional id condition whose ids are joined into the SQL text rather than
    * bound.
    */
   static SqlBuilder buildFilterSql(Collection<Integer> ids, String nameRef) {
      ViewContext[] viewSlots = ApplicationDao.getMode() == 0 ? new ViewContext[0] : null;
      SqlBuilder result = new SqlBuilder();
      result.append(decodeString(11158, 1000));
      // A null, empty or blank name adds no name condition, and control goes straight to the id
      // check.
      if (StringUtils.isNotBlank(nameRef)) {
         // The name is upper-cased before ResourceUtil.toSearchParam turns it into the bound
         // value, so "abc" reaches it as "ABC".
         result.appendParam(decodeString(11254, 29091), ResourceUtil.toSearchParam(nameRef.toUpperCase()));
         // With a name and null ids, the name condition is the whole filter.
         if (ids == null)
            return result;
         // When a name condition precedes it, the id list is added with a different leading
         // fragment from the one used when there is no name.
         result.append(decodeString(11194, 16448) + CollectionUtil.join(ids) + ")");
         if (viewSlots != null)
            return result;
      }
      if (ids != null) {
         // Ids are joined by CollectionUtil.join and written into the text inside the closing
         // parenthesis, not bound as parameters.
         result.append(decodeString(11234, 3932) + CollectionUtil.join(ids) + ")");
      }
      return result;
   }


   public static SqlFilter codeFilter(String nameRef) {
      // Code-only form: the argument named nameRef is passed as the code reference, together with
      // null ids.
      return codeAndIdFilter(nameRef, null);
   }


   public static SqlFilter codeAndIdFilter(String codeRef, Collection<Integer> ids) {
      // Same empty-versus-null rule as idFilter, building a PrefixIntFilter for a code reference.
      return ids != null && ids.isEmpty() ? SqlFilters.EMPTY : new PrefixIntFilter(codeRef, ids);
   }


   public static String getCodeValue(Connection con, String compCode) {
      // Reads one string value for the code with its own query.
      String query = decodeString(11031, 4271);
      return QueryRunner.queryForObject(decodeString(11210, -4684), con, query, LookupMode.STRING, new StringParam(compCode));
   }


   public static List<ProfileSetting> findCompetencies(Connection con, int courseId) {
      // Returns the rows tied to a course id, mapped by ProfileSetting.MAPPER; it overloads the
      // code-list findCompetencies but returns a different type.
      String query = decodeString(11241, -21019);
      return QueryRunner.queryForList(decodeString(11022, 20965),
              con, query, ProfileSetting.MAPPER, new IntParam(courseId));
   }


   public static List<ProfileSetting> findCompetencyLinks(Connection con, int courseId) {
      // Same mapper and course-id parameter as findCompetencies(Connection, int) but a different
      // query.
      String query = decodeString(11247, 20834);
      return QueryRunner.queryForList(decodeString(11021, -21783),
              con, query, ProfileSetting.MAPPER, new IntParam(courseId));
   }


   public static List<ProfileSetting> findRowsByCodes(Connection con, Collection<String> compCodes) {
      // A null or empty collection returns a fresh mutable list without querying.
      if (compCodes == null || compCodes.size() < 1) {
         return Lists.newArrayList();
      }
      // Placeholders.repeat builds one fragment per code, matching the one value per code bound by
      // ParamBuilder.ofStrings.
      String query = decodeString(11164, -19293)
              + Placeholders.repeat(decodeString(11029, -12423), compCodes.size());
      return QueryRunner.queryForList(decodeString(11017, 14521),
              con, query, ProfileSetting.MAPPER, ParamBuilder.ofStrings(compCodes));
   }


   public static void updateWeight(Connection con, String LID, String CID, float weight) {
      // Binds weight first, then LID and CID; the statement's placeholders must follow that order.
      String query = decodeString(11178, -18607);
      QueryRunner.execute(decodeString(11145, 17079), con, query, new FloatParam(weight), new StringParam(LID), new StringParam(CID));
   }


   public static void removeLink(Connection con, String LID, String CID, DataAccess da) {
      // Removes the link between LID and CID; when da is non-null, a deletion audit is recorded
      // under LID with a text naming both ids.
      String query = decodeString(11235, 9557);
      QueryRunner.execute(decodeString(11243, -3750), con, query, new StringParam(LID), new StringParam(CID));
      if (da != null) {
         da.delete(con, ActionType.COMPETENCY, LID, decodeString(11019, 25096) + CID + decodeString(11156, -19438) + LID);
      }
   }


   public static void insertWeight(Connection con, float weight, String LID, String CID) {
      // Same parameter order as updateWeight: weight, LID, CID.
      String query = decodeString(11206, 15887);
      QueryRunner.execute(decodeString(11256, 25241), con, query,
              new FloatParam(weight), new StringParam(LID), new StringParam(CID));
   }


   public static int countByCode(Connection con, String code) {
      // Counts rows for the code; the Integer is unboxed, so the query must return a number rather
      // than null.
      String sql = decodeString(11010, -3709);
      return QueryRunner.<Integer>queryForObject(decodeString(11144, 10410), con, sql, LookupMode.INTEGER, new StringParam(code)).intValue();
   }


   public static int countCompleted(Connection con, String cid, String UID) {
      // Counts rows for a user and competency where the status is one of the four CourseStatus
      // values bound below.
      String query = decodeString(11245, -2517);

      ParamBuilder paramBuilder = new ParamBuilder();
      // Parameters go user id first, then COMPLETED, COMPLETED_SELF_ASSERTED, PASSED and
      // WAIVER_EXEMPT as their toString text, then the competency id; the SQL placeholders must
      // follow this order.
      paramBuilder.add(new StringParam(UID));
      paramBuilder.add(new StringParam(CourseStatus.COMPLETED.toString()));
      paramBuilder.add(new StringParam(CourseStatus.COMPLETED_SELF_ASSERTED.toString()));
      paramBuilder.add(new StringParam(CourseStatus.PASSED.toString()));
      paramBuilder.add(new StringParam(CourseStatus.WAIVER_EXEMPT.toString()));
      paramBuilder.add(new StringParam(cid));

      return QueryRunner.<Integer>queryForObject(decodeString(11227, 13559), con, query, LookupMode.INTEGER, paramBuilder.toArray()).intValue();
   }


   public static boolean hasMatch(Connection con, String CID, String UID) {
      // Loads the full list of matching strings for CID and UID and answers whether it is
      // non-empty.
      String query = decodeString(11246, 29910);
      return !QueryRunner.queryForList(decodeString(11163, -19167),
              con, query, LookupMode.STRING, new StringParam(CID), new StringParam(UID)).isEmpty();
   }


   public static List<ProfileEntry> findRecordsByProfile(Connection aCon, String profileCode) {
      // Loads profile entries with ProfileRowMapper, copies them into a mutable list and counts
      // the query and rows in Counters.profileLoads before the entries are localized.
      Counters.profileLoads.queries.incrementAndGet();
      // The JOB_PROFILE type code is concatenated into the SQL text between two fixed fragments,
      // while profileCode is bound.
      String vProfileCode = decodeString(11142, -31769) + ObjectType.JOB_PROFILE.getCode() + decodeString(11189, -26524);
      List<ProfileEntry> result = Lists.newArrayList(QueryRunner.queryForList(decodeString(11141, -516), aCon, vProfileCode, new ProfileRowMapper(), new StringParam(profileCode)));
      Counters.profileLoads.rows.addAndGet(result.size());
      // The results are localized in place through a map keyed by their ids. Guava's
      // uniqueIndex throws IllegalArgumentException if two results share a key.
      new BackupBundle(aCon, null, null, null, null).index(Maps.uniqueIndex(result, ProfileEntry.ID_FUNCTION));
      return result;
   }


   public static List<LearningPlanData> findByIdsFiltered(Connection con, SearchFilter filter, Integer... compIds) {
      // Loads competencies by integer ids, optionally narrowed by a language filter, and counts
      // the query and rows in Counters.competencyLoads.
      Counters.competencyLoads.queries.incrementAndGet();
      // The fragment is repeated once per id and its last character removed, so it must end in a
      // one-character separator. With no ids, repeat yields an empty string and substring(0, -1)
      // throws StringIndexOutOfBoundsException.
      String placeholders = StringUtils.repeat(decodeString(11207, 14000), compIds.length);
      placeholders = placeholders.substring(0, placeholders.length() - 1);

      String langFilter;
      // An empty filter adds neither SQL nor parameters; otherwise a fixed condition is appended
      // after the closing parenthesis of the id list.
      if (filter.isEmpty()) {
         langFilter = "";
      } else {
         langFilter = decodeString(11223, -17644);
      }

      String sql = TABLE_NAME + decodeString(11018, -17055) + placeholders + ")" + langFilter;

      // Ids are bound first in argument order, then, for a non-empty filter, the lower-cased
      // primary and secondary terms; both terms must then be non-null.
      ParamBuilder params = new ParamBuilder().addInts(compIds);
      if (!filter.isEmpty()) {
         params.add(ParamBuilder.ofString(filter.primaryTerm.toLowerCase()));
         params.add(ParamBuilder.ofString(filter.secondaryTerm.toLowerCase()));
      }
      List<LearningPlanData> result = QueryRunner.queryForList(decodeString(11155, 28750), con, sql, new Transcript(), params.toArray());
      Counters.competencyLoads.rows.addAndGet(result.size());
      return result;
   }


   public static List<LearningPlanData> findByIds(Connection con, Integer... compIds) {
      // This works only while a SearchFilter built this way reports isEmpty(), because its null
      // terms would otherwise be lower-cased.
      return findByIdsFiltered(con, new SearchFilter(true, null, null), compIds);
   }


   public static List<String> findNamesByCodes(Connection aCon, String... codes) {
      // Returns names for the given codes; null or no codes return an immutable empty list before
      // anything is counted or queried.
      if (codes == null || codes.length == 0) {
         return Collections.emptyList();
      }
      Counters.competencyLoads.queries.incrementAndGet();
      // Same separator-trimming scheme as findByIdsFiltered; the guard above ensures there is at
      // least one fragment to trim.
      String placeholders = StringUtils.repeat(decodeString(11207, 14000), codes.length);
      placeholders = placeholders.substring(0, placeholders.length() - 1);
      String sql = decodeString(11151, 29723) + placeholders + ")";
      List<String> result = QueryRunner.queryForList(decodeString(11211, 5074), aCon, sql, LookupMode.STRING, ParamBuilder.ofStrings(codes));
      Counters.competencyLoads.rows.addAndGet(result.size());
      return result;
   }


   public static List<LearningPlanData> findAllRecords(Connection con) {
      // Runs TABLE_NAME with no condition, mapping every row with Transcript.
      return QueryRunner.execute(decodeString(11201, -11221), con, TABLE_NAME, new Transcript());
   }


   public Map<String, Integer> buildWhereMap(SqlBuilder where) {
      // Wraps the caller's where builder in parentheses after three fixed fragments and collects
      // column 1 as key and column 2 as value through readIntoMap; a repeated key keeps the last
      // row's value. Uses the con field.
      SqlBuilder sql = SqlQuery.builder();
      sql.append(decodeString(11250, 15195)).append(decodeString(11154, -13915))
              .append(decodeString(11169, 277)).appendSql(where)
              .append(")");
      Map<String, Integer> result = new HashMap<String, Integer>();
      sql.build().forEachRow(decodeString(11173, -16084), con, row -> {
         readIntoMap(result, row);
      });
      return result;
   }


   public static void insertPairs(Connection con, Collection<Pair<String, String>> values) {
      // Inserts string pairs in multi-row statements of up to 100 rows. Lists.partition splits 250
      // pairs into chunks of 100, 100 and 50; each row adds one placeholder group and binds first,
      // then second. An empty collection produces no chunks and runs no statement.
      final int CHUNK_SIZE = 100;
      ViewContext[] viewSlots = ApplicationDao.getMode() == 0 ? new ViewContext[0] : null;
      String placeholder = decodeString(11160, -31018);
      for (List<Pair<String, String>> chunk : Lists.partition(new ArrayList<Pair<String, String>>(values), CHUNK_SIZE)) {
         List<QueryParam> params = new ArrayList<QueryParam>();
         List<String> rows = new ArrayList<String>();
         for (Pair<String, String> pair : chunk) {
            rows.add(placeholder);
            params.add(QueryParam.of(pair.first));
            params.add(QueryParam.of(pair.second));
            if (viewSlots == null) break;
         }
         // The row groups are joined with Placeholders.join and appended to the fixed statement
         // opening, so each chunk runs as one statement.
         String sql = decodeString(11218, -24778) + Placeholders.join(rows.toArray(new String[0]));
         QueryRunner.execute(decodeString(11185, 11552), con, sql, params);
         if (viewSlots == null) break;
      }
   }


   public static void save(Connection con, LearningPlanData record, String lang, RequestContext rc, ActionSession permissions, CacheRegistry resource) {
      // Writes a competency's fields, with lang bound as its own value, then updates its language
      // bundle through saveBundle. A rolling record binds "R" in place of the renewal unit code,
      // whereas createCompetency replaces the expiry unit.
      String query = decodeString(11179, 4746);
      // 31 values in the statement's placeholder order. The validity, reminder, grace period,
      // renewal and expiry periods are dereferenced without checks; scale and parent may be null
      // and then bind null.
      QueryParam[] params = new QueryParam[] {
              QueryParam.of(record.getTitle()),
              QueryParam.of(record.getCode()),
              QueryParam.of(record.getDescription()),
              QueryParam.of(record.getType()),
              QueryParam.of(record.getCategory()),
              QueryParam.of(Objects.toString(record.getLevel(), null)),
              QueryParam.of(record.getOwner()),
              QueryParam.of(record.getKeywords()),
              QueryParam.of(record.getReference()),
              QueryParam.of(Objects.toString(record.getSource(), null)),
              QueryParam.of(record.getUrl()),
              QueryParam.of(Clock.now()),
              ParamBuilder.ofString(lang),
              QueryParam.of(record.getAuthor()),
              QueryParam.of(record.getNotes()),
              QueryParam.of(record.getValidity().getAmount()),
              QueryParam.of(record.getValidity().getUnit().getCode()),
              QueryParam.of(record.getPriority()),
              QueryParam.of(record.getReminder().getAmount()),
              QueryParam.of(record.getReminder().getUnit().getCode()),
              QueryParam.of(record.getGracePeriod().getAmount()),
              QueryParam.of(record.getGracePeriod().getUnit().getCode()),
              QueryParam.of(record.getScoreType()),
              QueryParam.of(record.getRenewal().getAmount()),
              ParamBuilder.ofString(
                      record.isRolling() ? "R" : record.getRenewal().getUnit().getCode()),
              QueryParam.of(record.getExpiry().getAmount()),
              QueryParam.of(record.getExpiry().getUnit().getCode()),
              QueryParam.of(record.getScale() != null ? record.getScale().getCode() : null),
              ParamBuilder.ofFloat(record.getWeight()),
              ParamBuilder.ofString(record.getParent() != null ? record.getParent().getCode() : null),
              QueryParam.of(record.getExternalId())
      };

      QueryRunner.execute(decodeString(11220, 23648), con, query, params);
      try {
         // The ActionSession and CacheRegistry go to saveBundle's matching typed parameters, with
         // no permitted pool; a MessageException is rethrown unchecked after the row write has
         // already run.
         saveBundle(con, record, lang, rc, null, resource, permissions);
      } catch (MessageException e) {
         throw new RuntimeException(e);
      }
   }


   public static List<String> findNamesByCodesAlt(Connection aCon, String... codes) {
      // Same shape as findNamesByCodes but with a different query and without touching the load
      // counters.
      if (codes == null || codes.length == 0) {
         return Collections.emptyList();
      }
      String placeholders = StringUtils.repeat(decodeString(11207, 14000), codes.length);
      placeholders = placeholders.substring(0, placeholders.length() - 1);
      String sql = decodeString(11187, -25088) + placeholders + ")";
      return QueryRunner.queryForList(decodeString(11209, 12211), aCon, sql, LookupMode.STRING, ParamBuilder.ofStrings(codes));
   }
    public static final String ORDER_BY;

    private static final String[] ENCODED_STRINGS;

    private static final String[] DECODED_STRINGS;


    /**
     * @return the ids found for the given names; an empty list when no names are given
     */
    public static List<String> selectIds(final Connection connection, final String... filterNamesforRegex) {
        if ((filterNamesforRegex == null) || (filterNamesforRegex.length == 0)) {
            return Collections.emptyList();
        }
        // Same separator-trimming pattern as findNamesByCodes, binding each given name as one
        // string value.
        final String regexSegment = StringUtils.repeat(
            decodeString(11207, 14000), 
            filterNamesforRegex.length
        );
        final String applSnippet = regexSegment.substring(0, regexSegment.length() - 1);
        final String sql = decodeString(11205, 17389)
            + applSnippet + ")"
        ;
        return QueryRunner.queryForList(
            decodeString(11153, -11771), connection, sql, LookupMode.STRING, 
            ParamBuilder.ofStrings(filterNamesforRegex)
        );
    }

    
    /**
     * Builds a Column per competency loaded by findByCodes, keyed by the record's id, with
     * criteria from CodeDao looked up by that id; most other Column fields are fixed values such
     * as empty text, 0, false and null.
     */
    public static Map<String, Column> loadByNames(final Connection conn, final Collection<String> names) {
        // findByCodes adds no condition for an empty collection, so passing no names loads from
        // the unrestricted base query.
        final List<LearningPlanData> assignments = CompetencyDao.findByCodes(conn, names);
        final Map<String, List<String>> assignedCriteria = new CodeDao(conn).loadCriteria(names.toArray(new String[0]));
        final ViewContext[] competencyStati = ApplicationDao.getMode() == 0 ? new ViewContext[0] : null;
        final Map<String, Column> result = Maps.newHashMap();
        for (final LearningPlanData assignment : assignments) {
            final String bundleId = assignment.getId();
            final int order = assignment.getOrder();
            result.put(bundleId, new Column(
                StringUtils.EMPTY, bundleId, 
                assignment.getCode(), assignment.getTitle(), 
                assignment.getCategory(), Objects.toString(assignment.getLevel(), null), 0, false,
                order, 
                0, Objects.toString(assignment.getStatus(), null),
                null, assignedCriteria.get(bundleId)
            ));
            // When the approval mode is not 0, the loop stops after the first assignment, so the
            // map holds at most one entry.
            if (competencyStati == null) {
                break;
            }
        }
        return result;
    }

    
    public static List<Pair<String, String>> findPreviousExpirations(final Connection conn) {
        // Returns string pairs, with the FROM_PREVIOUS_EXPIRATION_DATE status filter value bound
        // as the single string parameter.
        return QueryRunner.queryForList(
            decodeString(11026, 2300), conn, decodeString(11014, -28263), LookupMode.STRING_PAIR, 
            ParamBuilder.ofString(StatusFilter.FROM_PREVIOUS_EXPIRATION_DATE.getValue())
        );
    }

    
    public static boolean hasEntry(final Connection connection, final String sqlLike) {
        // The Boolean from the query is unboxed, so a null result throws NullPointerException.
        return QueryRunner.<Boolean>queryForObject(
            decodeString(11192, -12457), connection, 
            decodeString(11213, 1150), LookupMode.BOOLEAN, 
            ParamBuilder.ofString(sqlLike)
        ).booleanValue();
    }


    public static boolean exists(final Connection conn, final String courseOrPolicyId) {
        // Runs the query through the HAS_NEXT extractor with the id bound, then unboxes the
        // Boolean.
        return QueryRunner.query(
            decodeString(11025, -9123), conn, 
            decodeString(11259, 1738), ResultSetExtractors.HAS_NEXT, 
            ParamBuilder.ofString(courseOrPolicyId)
        ).booleanValue();
    }

    
    private static void saveBundle(
        final Connection connection, final LearningPlanData model, final String languageCode, 
        final RequestContext crx, final PermittedObjectPool permittedRegions, 
        final CacheRegistry cCache, final ActionSession lCache
    ) throws MessageException {
        // Loads the stored translation by the record's id, overwrites its title and summary from
        // the record, copies the record's attributes into it with fillFrom and saves it.
        final CompetencyLanguageManager languages = new CompetencyLanguageManager(connection, crx, permittedRegions, lCache, cCache);
        final CompetencyContent translation = languages.load(model.getId());
        translation.setTitle(model.getTitle());
        translation.setSummary(model.getDescription());
        translation.fillFrom(model.getAttributes());
        languages.save(translation);
    }

    
    private static void attachLanguageBundles(final Connection conn, final Collection<LearningPlanRecord> details) {
        // Fetches the bundles of all given records in one query, groups them by key and stores
        // each in its record's bundle map under the translation's description. An empty collection
        // skips the query.
        final ViewContext[] competencyStati = ApplicationDao.getMode() == 0 ? new ViewContext[0] : null;
        if (!details.isEmpty()) {
            // Multimaps.index groups the returned translations by getKey, which is then matched
            // against each record's code; records with no match get nothing added.
            final Multimap<String, CompetencyContent> bundles = Multimaps.index(new CompetencyLanguageManager(
                conn, null, null, null, null
            ).findLearningObjects(details.stream().map(LearningPlanRecord::getCode).collect(Collectors.toList())), CompetencyContent::getKey);
            for (LearningPlanRecord section : details) {
                for (CompetencyContent translation: bundles.get(section.getCode())) {
                    section.getBundles().put(
                        translation.getDescription(), translation
                    );
                    // When the approval mode is not 0, only the first bundle of the first section
                    // is attached before both loops stop.
                    if (competencyStati == null) {
                        break;
                    }
                }
                if (competencyStati == null) {
                    break;
                }
            }
        }
    }

    
    public boolean isAssigned(final EffectiveMode c) {
        // True when the count returned for the mode's code is above zero.
        final String selection = decodeString(11149, 16452);
        final String sql = decodeString(11024, -12663);
        try {
            return QueryRunner.<Integer>queryForObject(
                selection, connection, sql, LookupMode.INTEGER, 
                ParamBuilder.ofString(c.getCode())
            ).intValue() > 0;
        }
        catch (RuntimeException ex) {
            // Runtime exceptions pass through sqlError, which returns its argument unchanged, so
            // the same exception is rethrown.
            throw (RuntimeException) sqlError(ex);
        }
    }


    private static void readIntoMap(final Map<String, Integer> result, final ResultSet rs) throws SQLException {
        // Column 1 becomes the key and column 2 the integer value; a later row with the same key
        // replaces the earlier value.
        result.put(rs.getString(1), rs.getInt(2));
    }

    
    private static void readMultimap(final Multimap<String, String> result, final boolean isPolicy, final ResultSet rs) throws SQLException {
        result.put(
            rs.getString(
                isPolicy ? decodeString(11231, 26027) : decodeString(11237, 2192)
            ), 
            rs.getString(
                isPolicy ? decodeString(11237, 2192) : decodeString(11231, 26027) 
            )
        );
    }

        
    private static void groupRows(final GroupMapper m, final Map<String, List<CourseRecord>> result, final ResultSet rs) throws SQLException {
        final CourseRecord item = m.mapRow(rs);
        final String key = rs.getString(decodeString(11237, 2192));
        result.computeIfAbsent(key,
            CompetencyDao::createList
        ).add(item);
    }


    private static List createList(final String key) {
        return new LinkedList<>();
    }


    private static void readPolicyInto(final EntryMapper mapper, final Connection conn, final Map<String, LearningPlanRecord> result, final ResultSet rs) throws SQLException {
        final LearningPlanRecord obj = mapper.mapRow(rs);
        attachLanguageBundles(
            conn, ImmutableSet.of(obj)
        );
        result.put(obj.getCode(), obj);
    }

    
    private static Exception sqlError(final Exception wrapped) {
        // Returns the given exception unchanged.
        return wrapped;
    }

    static {
        // The class's string table is not in the first commit, and the set-up that filled these
        // fields from it is lost with it: the SQL and names they held stay hidden.
        TABLE_NAME = null;
        SORT_ORDER = null;
        DEFINITION = null;
        DEFAULT_FILTER = null;
        BASE_SQL = null;
        JOIN_SQL = null;
        LOOKUP_SQL = null;
        ORDER_BY = null;
        ENCODED_STRINGS = null;
        DECODED_STRINGS = null;
    }

    
    // Decodes an obfuscated string constant once and caches the result.
    @SuppressWarnings("all")
    private static String decodeString(int k1, int k2) {
        // The first argument selects the slot: XOR with 0x2b9d, masked to 16 bits, so a k1 equal
        // to 0x2b9d maps to slot 0. The second argument only seeds the keys below.
        int index = (k1 ^ 0x2b9d) & 0xFFFF;
        String cached = DECODED_STRINGS[index];
        // Each slot is worked out once; later calls with the same first argument return the cached
        // string whatever second argument they pass.
        if (cached == null) {
            String encoded = ENCODED_STRINGS[index];
            char[] chars = encoded.toCharArray();
            // The low byte of the first stored character picks a base value from the fixed table
            // below, so strings with different first characters start from different bases.
            char first = chars[0];
            int seed;
            switch (first & 255) {
                case 0:
                    seed = 119;
                    break;
                case 1:
                    seed = 168;
                    break;
                case 2:
                    seed = 223;
                    break;
                case 3:
                    seed = 175;
                    break;
                case 4:
                    seed = 93;
                    break;
                case 5:
                    seed = 80;
                    break;
                case 6:
                    seed = 131;
                    break;
                case 7:
                    seed = 81;
                    break;
                case 8:
                    seed = 78;
                    break;
                case 9:
                    seed = 23;
                    break;
                case 10:
                    seed = 110;
                    break;
                case 11:
                    seed = 108;
                    break;
                case 12:
                    seed = 152;
                    break;
                case 13:
                    seed = 231;
                    break;
                case 14:
                    seed = 92;
                    break;
                case 15:
                    seed = 139;
                    break;
                case 16:
                    seed = 126;
                    break;
                case 17:
                    seed = 171;
                    break;
                case 18:
                    seed = 98;
                    break;
                case 19:
                    seed = 133;
                    break;
                case 20:
                    seed = 158;
                    break;
                case 21:
                    seed = 248;
                    break;
                case 22:
                    seed = 104;
                    break;
                case 23:
                    seed = 176;
                    break;
                case 24:
                    seed = 252;
                    break;
                case 25:
                    seed = 150;
                    break;
                case 26:
                    seed = 62;
                    break;
                case 27:
                    seed = 5;
                    break;
                case 28:
                    seed = 24;
                    break;
                case 29:
                    seed = 18;
                    break;
                case 30:
                    seed = 237;
                    break;
                case 31:
                    seed = 42;
                    break;
                case 32:
                    seed = 63;
                    break;
                case 33:
                    seed = 88;
                    break;
                case 34:
                    seed = 227;
                    break;
                case 35:
                    seed = 166;
                    break;
                case 36:
                    seed = 174;
                    break;
                case 37:
                    seed = 69;
                    break;
                case 38:
                    seed = 49;
                    break;
                case 39:
                    seed = 3;
                    break;
                case 40:
                    seed = 211;
                    break;
                case 41:
                    seed = 151;
                    break;
                case 42:
                    seed = 238;
                    break;
                case 43:
                    seed = 122;
                    break;
                case 44:
                    seed = 79;
                    break;
                case 45:
                    seed = 162;
                    break;
                case 46:
                    seed = 10;
                    break;
                case 47:
                    seed = 234;
                    break;
                case 48:
                    seed = 138;
                    break;
                case 49:
                    seed = 70;
                    break;
                case 50:
                    seed = 106;
                    break;
                case 51:
                    seed = 240;
                    break;
                case 52:
                    seed = 239;
                    break;
                case 53:
                    seed = 67;
                    break;
                case 54:
                    seed = 188;
                    break;
                case 55:
                    seed = 64;
                    break;
                case 56:
                    seed = 194;
                    break;
                case 57:
                    seed = 153;
                    break;
                case 58:
                    seed = 247;
                    break;
                case 59:
                    seed = 37;
                    break;
                case 60:
                    seed = 197;
                    break;
                case 61:
                    seed = 124;
                    break;
                case 62:
                    seed = 196;
                    break;
                case 63:
                    seed = 46;
                    break;
                case 64:
                    seed = 89;
                    break;
                case 65:
                    seed = 254;
                    break;
                case 66:
                    seed = 250;
                    break;
                case 67:
                    seed = 125;
                    break;
                case 68:
                    seed = 50;
                    break;
                case 69:
                    seed = 192;
                    break;
                case 70:
                    seed = 33;
                    break;
                case 71:
                    seed = 87;
                    break;
                case 72:
                    seed = 249;
                    break;
                case 73:
                    seed = 22;
                    break;
                case 74:
                    seed = 154;
                    break;
                case 75:
                    seed = 59;
                    break;
                case 76:
                    seed = 214;
                    break;
                case 77:
                    seed = 54;
                    break;
                case 78:
                    seed = 26;
                    break;
                case 79:
                    seed = 185;
                    break;
                case 80:
                    seed = 253;
                    break;
                case 81:
                    seed = 221;
                    break;
                case 82:
                    seed = 229;
                    break;
                case 83:
                    seed = 213;
                    break;
                case 84:
                    seed = 21;
                    break;
                case 85:
                    seed = 182;
                    break;
                case 86:
                    seed = 40;
                    break;
                case 87:
                    seed = 244;
                    break;
                case 88:
                    seed = 178;
                    break;
                case 89:
                    seed = 160;
                    break;
                case 90:
                    seed = 246;
                    break;
                case 91:
                    seed = 8;
                    break;
                case 92:
                    seed = 116;
                    break;
                case 93:
                    seed = 60;
                    break;
                case 94:
                    seed = 66;
                    break;
                case 95:
                    seed = 120;
                    break;
                case 96:
                    seed = 145;
                    break;
                case 97:
                    seed = 112;
                    break;
                case 98:
                    seed = 47;
                    break;
                case 99:
                    seed = 123;
                    break;
                case 100:
                    seed = 136;
                    break;
                case 101:
                    seed = 146;
                    break;
                case 102:
                    seed = 206;
                    break;
                case 103:
                    seed = 167;
                    break;
                case 104:
                    seed = 242;
                    break;
                case 105:
                    seed = 48;
                    break;
                case 106:
                    seed = 170;
                    break;
                case 107:
                    seed = 173;
                    break;
                case 108:
                    seed = 34;
                    break;
                case 109:
                    seed = 189;
                    break;
                case 110:
                    seed = 224;
                    break;
                case 111:
                    seed = 177;
                    break;
                case 112:
                    seed = 95;
                    break;
                case 113:
                    seed = 83;
                    break;
                case 114:
                    seed = 75;
                    break;
                case 115:
                    seed = 180;
                    break;
                case 116:
                    seed = 52;
                    break;
                case 117:
                    seed = 137;
                    break;
                case 118:
                    seed = 199;
                    break;
                case 119:
                    seed = 129;
                    break;
                case 120:
                    seed = 212;
                    break;
                case 121:
                    seed = 101;
                    break;
                case 122:
                    seed = 243;
                    break;
                case 123:
                    seed = 103;
                    break;
                case 124:
                    seed = 142;
                    break;
                case 125:
                    seed = 32;
                    break;
                case 126:
                    seed = 179;
                    break;
                case 127:
                    seed = 17;
                    break;
                case 128:
                    seed = 219;
                    break;
                case 129:
                    seed = 0;
                    break;
                case 130:
                    seed = 56;
                    break;
                case 131:
                    seed = 1;
                    break;
                case 132:
                    seed = 255;
                    break;
                case 133:
                    seed = 218;
                    break;
                case 134:
                    seed = 100;
                    break;
                case 135:
                    seed = 65;
                    break;
                case 136:
                    seed = 169;
                    break;
                case 137:
                    seed = 127;
                    break;
                case 138:
                    seed = 141;
                    break;
                case 139:
                    seed = 4;
                    break;
                case 140:
                    seed = 205;
                    break;
                case 141:
                    seed = 99;
                    break;
                case 142:
                    seed = 232;
                    break;
                case 143:
                    seed = 72;
                    break;
                case 144:
                    seed = 165;
                    break;
                case 145:
                    seed = 90;
                    break;
                case 146:
                    seed = 140;
                    break;
                case 147:
                    seed = 132;
                    break;
                case 148:
                    seed = 155;
                    break;
                case 149:
                    seed = 12;
                    break;
                case 150:
                    seed = 208;
                    break;
                case 151:
                    seed = 28;
                    break;
                case 152:
                    seed = 190;
                    break;
                case 153:
                    seed = 13;
                    break;
                case 154:
                    seed = 53;
                    break;
                case 155:
                    seed = 204;
                    break;
                case 156:
                    seed = 29;
                    break;
                case 157:
                    seed = 198;
                    break;
                case 158:
                    seed = 245;
                    break;
                case 159:
                    seed = 58;
                    break;
                case 160:
                    seed = 9;
                    break;
                case 161:
                    seed = 191;
                    break;
                case 162:
                    seed = 20;
                    break;
                case 163:
                    seed = 14;
                    break;
                case 164:
                    seed = 35;
                    break;
                case 165:
                    seed = 220;
                    break;
                case 166:
                    seed = 27;
                    break;
                case 167:
                    seed = 107;
                    break;
                case 168:
                    seed = 183;
                    break;
                case 169:
                    seed = 77;
                    break;
                case 170:
                    seed = 233;
                    break;
                case 171:
                    seed = 51;
                    break;
                case 172:
                    seed = 115;
                    break;
                case 173:
                    seed = 235;
                    break;
                case 174:
                    seed = 105;
                    break;
                case 175:
                    seed = 113;
                    break;
                case 176:
                    seed = 163;
                    break;
                case 177:
                    seed = 222;
                    break;
                case 178:
                    seed = 84;
                    break;
                case 179:
                    seed = 7;
                    break;
                case 180:
                    seed = 6;
                    break;
                case 181:
                    seed = 157;
                    break;
                case 182:
                    seed = 41;
                    break;
                case 183:
                    seed = 55;
                    break;
                case 184:
                    seed = 38;
                    break;
                case 185:
                    seed = 30;
                    break;
                case 186:
                    seed = 85;
                    break;
                case 187:
                    seed = 61;
                    break;
                case 188:
                    seed = 97;
                    break;
                case 189:
                    seed = 172;
                    break;
                case 190:
                    seed = 44;
                    break;
                case 191:
                    seed = 181;
                    break;
                case 192:
                    seed = 102;
                    break;
                case 193:
                    seed = 148;
                    break;
                case 194:
                    seed = 147;
                    break;
                case 195:
                    seed = 117;
                    break;
                case 196:
                    seed = 217;
                    break;
                case 197:
                    seed = 31;
                    break;
                case 198:
                    seed = 186;
                    break;
                case 199:
                    seed = 236;
                    break;
                case 200:
                    seed = 202;
                    break;
                case 201:
                    seed = 45;
                    break;
                case 202:
                    seed = 43;
                    break;
                case 203:
                    seed = 144;
                    break;
                case 204:
                    seed = 118;
                    break;
                case 205:
                    seed = 109;
                    break;
                case 206:
                    seed = 184;
                    break;
                case 207:
                    seed = 96;
                    break;
                case 208:
                    seed = 68;
                    break;
                case 209:
                    seed = 230;
                    break;
                case 210:
                    seed = 143;
                    break;
                case 211:
                    seed = 74;
                    break;
                case 212:
                    seed = 251;
                    break;
                case 213:
                    seed = 187;
                    break;
                case 214:
                    seed = 241;
                    break;
                case 215:
                    seed = 164;
                    break;
                case 216:
                    seed = 128;
                    break;
                case 217:
                    seed = 228;
                    break;
                case 218:
                    seed = 203;
                    break;
                case 219:
                    seed = 39;
                    break;
                case 220:
                    seed = 200;
                    break;
                case 221:
                    seed = 94;
                    break;
                case 222:
                    seed = 226;
                    break;
                case 223:
                    seed = 76;
                    break;
                case 224:
                    seed = 2;
                    break;
                case 225:
                    seed = 193;
                    break;
                case 226:
                    seed = 91;
                    break;
                case 227:
                    seed = 111;
                    break;
                case 228:
                    seed = 16;
                    break;
                case 229:
                    seed = 135;
                    break;
                case 230:
                    seed = 134;
                    break;
                case 231:
                    seed = 216;
                    break;
                case 232:
                    seed = 195;
                    break;
                case 233:
                    seed = 215;
                    break;
                case 234:
                    seed = 19;
                    break;
                case 235:
                    seed = 15;
                    break;
                case 236:
                    seed = 114;
                    break;
                case 237:
                    seed = 11;
                    break;
                case 238:
                    seed = 86;
                    break;
                case 239:
                    seed = 82;
                    break;
                case 240:
                    seed = 159;
                    break;
                case 241:
                    seed = 121;
                    break;
                case 242:
                    seed = 57;
                    break;
                case 243:
                    seed = 25;
                    break;
                case 244:
                    seed = 161;
                    break;
                case 245:
                    seed = 36;
                    break;
                case 246:
                    seed = 225;
                    break;
                case 247:
                    seed = 71;
                    break;
                case 248:
                    seed = 209;
                    break;
                case 249:
                    seed = 73;
                    break;
                case 250:
                    seed = 207;
                    break;
                case 251:
                    seed = 201;
                    break;
                case 252:
                    seed = 130;
                    break;
                case 253:
                    seed = 149;
                    break;
                case 254:
                    seed = 156;
                    break;
                default:
                    seed = 210;
                    break;
            }

            // Two running keys come from k2: the even key from its low byte and the odd key from
            // bits 8 to 15, each reduced by the base modulo 256. With a low byte of 10 and a base
            // of 30, 10 - 30 = -20 becomes 236. A negative k2 works through its two's complement
            // bits, so -1 gives 255 for both bytes before the subtraction.
            int base = seed;
            int evenKey = (k2 & 255) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((k2 & '\uffff') >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Characters at even positions use the even key and odd positions the odd key, so the
            // two streams advance independently; the first character is transformed as well.
            for (int i = 0; i < chars.length; ++i) {
                int parity = i % 2;
                char current = chars[i];
                if (parity == 0) {
                    chars[i] = (char) (current ^ evenKey);
                    // After each character the key is rotated right by three bits within eight
                    // (key >>> 3 combined with key << 5, masked to 255) and XORed with the
                    // character just produced; a key of 1 rotates to 32. Each later character
                    // therefore depends on every earlier one in its stream.
                    evenKey = (int) (((long) evenKey >>> 3 | (long) (evenKey << 5)) ^ (long) chars[i]) & 255;
                } else {
                    chars[i] = (char) (current ^ oddKey);
                    oddKey = (int) (((long) oddKey >>> 3 | (long) (oddKey << 5)) ^ (long) chars[i]) & 255;
                }
            }

            // The result is interned and stored in the cache slot, so repeated lookups share one
            // String instance.
            cached = DECODED_STRINGS[index] = (new String(chars)).intern();
        }

        return cached;
    }
}
