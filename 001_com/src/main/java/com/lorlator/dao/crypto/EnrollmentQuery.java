/*
 * Builds SQL text for course-entry lookups limited by a user's permission pool, runs it on a JDBC
 * connection and returns CourseEntry results. Each finder joins fragments from decode calls with
 * clause helpers built from PermittedObjectPool queries, adds its arguments in placeholder order,
 * and passes the text to queryList. queryList runs the text through QueryExecutor, drops entries
 * that do not support the requested language and adds catalog action data to the rest.
 * searchSubmissions instead picks a view, a FROM part and filter parts by the Condition and wraps
 * them in a paged CollectionConverter, whose FROM part carries option lists from buildFilterLabels
 * and appendOptions. A static flag shared by all instances is read by several loops and rewritten
 * by searchSubmissions, and decodeString fills a per-slot string cache on first use.
 */
package com.lorlator.dao.crypto;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.catalog.CatalogActions;
import com.lorlator.appl.course.approval.StepType;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.service.CourseService;
import com.lorlator.appl.manager.approval.CohortLimit;
import com.lorlator.appl.manager.approval.CourseEntry;
import com.lorlator.appl.manager.approval.Condition;
import com.lorlator.appl.manager.approval.OrganizationLimit;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseItem;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.order.FieldLimits;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.CollectionConverter;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.RowMapper;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Localizable;
import com.lorlator.util.LocalizedComparator;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * An instance keeps a connection, a course service and a context manager for its whole life. The
 * finders run on the stored connection, while searchSubmissions takes its connection as an
 * argument. The static clause helpers need no instance and depend only on the pool passed to them.
 */
public class EnrollmentQuery {

	private static final String queryLabel;

	public static final String sqlAnd;
	public static final String sqlWhere;
	public static final String sqlVisibleUser;
	public static final String sqlVisibleNoDeletedUser;
	public static final String sqlOrderBy;
	public static final String sqlLimit;
	public static final String sqlOffset;
	public static final String sqlGroupBy;
	
	/**
	 * Wraps the pool's query for VISIBLE_NO_LOGICAL_DELETED_USER between two fragments from
	 * decode. The result is spliced into SQL text, and it is also built for the session user's
	 * pool and passed as a separate argument to each QueryExecutor call and to the
	 * CollectionConverter made here. That argument follows the session user even when a finder's
	 * SQL was built from another pool.
	 */
	public static String visibleUserClause(PermittedObjectPool pool) {
		return decode(-368, 29567) + pool.queryFor(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER) + decode(-352, -3575);
	}

	/**
	 * Puts decode(-321, 7415) before the not-deleted clause. andUserClause joins the same two
	 * pieces in the opposite order, so the two helpers differ only in where that fragment sits.
	 */
	private static String userAndClause(PermittedObjectPool pool) {
		return decode(-321, 7415) + userNotDeletedClause(pool);
	}

	private static String andUserClause(PermittedObjectPool pool) {
		return userNotDeletedClause(pool) + decode(-321, 7415);
	}

	/**
	 * Uses the same object type and the same closing fragment as visibleUserClause and differs
	 * only in the opening fragment, so both filter on the pool's VISIBLE_NO_LOGICAL_DELETED_USER
	 * query.
	 */
	private static String userNotDeletedClause(PermittedObjectPool pool) {
		return decode(-334, 27704) + pool.queryFor(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER)
				+ decode(-352, -3575);
	}

	/**
	 * Returns exactly the same text as whereUserNoDeletedClause, because both put decode(-378,
	 * 32403) before visibleUserClause. whereUserClause differs only in using decode(-330, -256) as
	 * its prefix.
	 */
	public static String orUserClause(PermittedObjectPool pool) {
		return decode(-378, 32403) + visibleUserClause(pool);
	}
	
	/**
	 * Joins a leading fragment, the visible-user clause, a middle fragment and userAndClause, so
	 * the pool's query appears twice in the result. findOne appends its own fragment and binds a
	 * single course id to the whole text.
	 */
	public static String withTimeClause(PermittedObjectPool pool) {
		return decode(-354, 8608) + visibleUserClause(pool) + decode(-273, -24230)
				+ userAndClause(pool);
	}

	public static String whereUserClause(PermittedObjectPool pool) {
		return decode(-330, -256) + visibleUserClause(pool);
	}

	public static String whereUserNoDeletedClause(PermittedObjectPool pool) {
		return decode(-378, 32403) + visibleUserClause(pool);
	}

	/**
	 * Each call builds a new ListLoader, so the hasGroup choice stays fixed for the life of that
	 * mapper.
	 */
	public static final RowMapper<CourseEntry> createLoader(boolean hasGroup) {
		return new ListLoader(hasGroup);
	}

	/**
	 * Holds the encoded text that decodeString reads by slot, while decodedStrings caches the
	 * decoded form at the same slot. Every slot that decodeString reaches must be valid in both
	 * arrays.
	 */
	private static final String[] encodedStrings;

	/**
	 * This flag is static, so a value written through setSessionFlag is seen by every instance.
	 * queryList, buildInsertParts, searchSubmissions and appendOptions each read it once at their
	 * start and keep that value for the whole call.
	 */
	private static boolean disabled;

	/**
	 * Set once by the constructor and never reassigned. queryList, enrichRecord and findOne run on
	 * this connection, while searchSubmissions, buildFilterLabels and createPagedQuery use the
	 * connection argument they receive.
	 */
	private Connection connection;
	private CourseService courseService;
	/**
	 * Supplies the session whose user's permitted pool becomes the extra visible-user argument of
	 * each executed query. A session with a user must therefore exist before any finder or
	 * searchSubmissions runs.
	 */
	private ContextManager context;

	public EnrollmentQuery(Connection connection, CourseService courseService,
			ContextManager context) {
		this.connection = connection;
		this.courseService = courseService;
		this.context = context;
	}

	/**
	 * Returns a new list. Each entry that passes the language check is enriched in place before it
	 * is added, so the returned objects are the ones QueryExecutor produced. params pass through
	 * unchanged and must match the placeholders of sql in order; languageCode never reaches the
	 * SQL and only filters afterwards.
	 */
	private List<CourseEntry> queryList(String languageCode, String sql,
			Argument... params) {
		List<CourseEntry> entries = QueryExecutor.findAll(decode(-348, 23551),
				connection, sql, visibleUserClause(context.getSession().getUser().getPermittedObjectPool()), params);

		List<CourseEntry> result = new LinkedList();
		boolean property = isDisabled();
		for (CourseEntry entry : entries) {

			// An entry that does not support languageCode is skipped before enrichRecord, so a
			// rejected row costs no catalog lookup.
			if (entry.supportsLanguage(languageCode)) {
				enrichRecord(entry);
				result.add(entry);
			}
			if (!property)
				break;
		}
		return result;
	}

	/**
	 * Looks up the Course for the entry's learning id through courseService on the stored
	 * connection and resolves the entry's section code against that course to a CourseItem. It
	 * then stores the label from CatalogActions and the CourseItem itself on the entry. The
	 * resolve step must come first because its result is the input to the label lookup. The entry
	 * is changed in place and nothing is returned.
	 */
	public void enrichRecord(CourseEntry entry) {
		Course content = courseService.getCatalogItem(connection, entry.getLearningId());
		CourseItem actionType = CourseSection.resolve(entry.sectionCode, content);
		entry.actionLabel = CatalogActions.of(content, actionType);
		entry.listener = actionType;
	}

	/**
	 * Concatenates eight fragments in a fixed order; the last is the same closing fragment that
	 * ends visibleUserClause. searchSubmissions appends this text to its where part when a search
	 * keyword is given, then binds the keyword pattern after all other arguments.
	 */
	public static String buildBaseSelect() {
		StringBuilder query = new StringBuilder();
		query.append(decode(-346, 4744)).append(decode(-258, 21939))
				.append(decode(-358, 5678)).append(decode(-351, -14931)).append(decode(-263, -19053))
				.append(decode(-264, -10422)).append(decode(-384, 750)).append(decode(-352, -3575));
		return query.toString();
	}

	/**
	 * Builds the text that searchSubmissions appends to each FROM part. It starts with
	 * decode(-326, -24418), then a database-specific concatenation of three fragments, where the
	 * inner concat joins the first two and the outer one adds the third. After a further fragment
	 * come three option lists from appendOptions, for step types, navigation pages and course
	 * statuses, with the page and status lists each preceded by that opening fragment again. The
	 * bundle contributes only its locale, which sets the sort order of every list.
	 */
	protected final String buildFilterLabels(Connection connection,
			ResourceBundle languageResources) {
		StringBuilder builder = new StringBuilder();
		// DatabaseType.of is asked twice, so both concat calls use the syntax of the connection's
		// database.
		builder.append(decode(-326, -24418)).append(
				DatabaseType.of(connection).concat(
						DatabaseType.of(connection).concat(decode(-265, -31420),
								decode(-345, 8383)), decode(-262, 2812)));
		builder.append(decode(-280, 23063));
		StepType[] stepTypes = StepType.values();
		// Step types and navigation pages are written in the translate form and course statuses in
		// the other form, as set by the boolean argument.
		appendOptions(languageResources.getLocale(), Arrays.asList(stepTypes),
				StepType.TO_DISPLAY_LABEL, true,
				decode(-367, 573), decode(-364, 4050),
				builder);
		builder.append(decode(-326, -24418));
		NavPage[] navPages = NavPage.all();
		appendOptions(languageResources.getLocale(), Arrays.asList(navPages),
				NavPage.nameFunction, true, decode(-336, -26367),
				decode(-363, -9140), builder);
		builder.append(decode(-326, -24418));
		CourseStatus[] courseStatuses = CourseStatus.values();
		appendOptions(languageResources.getLocale(),
				Arrays.asList(courseStatuses), CourseStatus.TO_DISPLAY_LABEL,
				false, decode(-282, -13939), decode(-267, -15934),
				builder);
		return builder.toString();
	}

	/**
	 * Returns an empty string when filterKey is null or empty, so callers can append the result
	 * without checking it. Otherwise the key sits between decode(-341, -30588) and a closing
	 * parenthesis: for "abc" the result is that prefix, then "abc", then ")".
	 */
	public static String parenthesize(String filterKey) {
		StringBuilder sqlBuilder = new StringBuilder();
		if (filterKey != null && !filterKey.isEmpty()) {
			sqlBuilder.append(decode(-341, -30588)).append(filterKey).append(")");
		}
		return sqlBuilder.toString();
	}

	/**
	 * Binds status first and effectiveTimestamp second, so the placeholders in the fragments must
	 * appear in that order. The pool argument shapes only the SQL text, while queryList adds the
	 * session user's clause separately.
	 */
	public List<CourseEntry> findByUserAndDate(String status,
			Timestamp effectiveTimestamp, String languageCode,
			PermittedObjectPool pool) {
		String sql = decode(-269, -17852) + whereUserClause(pool) + decode(-337, -28052)
				+ andUserClause(pool) + decode(-276, -22040) + decode(-285, 1779);
		return queryList(languageCode, sql, new StringParam(status),
				new TimestampParam(effectiveTimestamp));
	}

	/**
	 * Binds the constant decode(-272, 2012) ahead of farFutureDate. The same constant is bound by
	 * findByTimeWindow, findByIdsAndDate and findByDateAndUser, and it is the default status
	 * suffix in searchSubmissions.
	 */
	public List<CourseEntry> findByDateRange(Timestamp farFutureDate,
			String languageCode, PermittedObjectPool pool) {
		String sql = decode(-350, 30858) + whereUserNoDeletedClause(pool)
				+ decode(-337, -28052) + andUserClause(pool)
				+ decode(-362, -30329) + decode(-339, -27503);
		return queryList(languageCode, sql, new StringParam(
				decode(-272, 2012)), new TimestampParam(farFutureDate));
	}

	/**
	 * Binds four values in this order: status, startDateStr, the shared constant, then
	 * effectiveEndTimestamp. startDateStr goes in as a StringParam, so it reaches the database as
	 * text rather than as a timestamp.
	 */
	public List<CourseEntry> findByTimeWindow(String status,
			String startDateStr, Timestamp effectiveEndTimestamp,
			String languageCode, PermittedObjectPool pool) {
		String sql = decode(-283, 18603) + whereUserNoDeletedClause(pool)
				+ decode(-337, -28052) + andUserClause(pool) + decode(-277, -27231)
				+ decode(-339, -27503);
		return queryList(languageCode, sql, new StringParam(status),
				new StringParam(startDateStr), new StringParam(
						decode(-272, 2012)), new TimestampParam(
						effectiveEndTimestamp));
	}

	/**
	 * Binds only status. The filter fragment decode(-366, 19052) is the same one that case 6 of
	 * searchSubmissions uses.
	 */
	public List<CourseEntry> findByKeyword(String status, String languageCode,
			PermittedObjectPool pool) {
		String sql = decode(-355, -15897) + whereUserClause(pool) + decode(-337, -28052)
				+ andUserClause(pool) + decode(-366, 19052) + decode(-373, 15853);
		return queryList(languageCode, sql, new StringParam(status));
	}

	/**
	 * Returns the SQL piece and its arguments separately, so callers can place the piece inside a
	 * larger statement and splice the arguments after their own. Arguments are added in this
	 * order: status, the course types, startDateStr, the course types again,
	 * effectiveEndTimestamp, then the IN_PROCESS step code. With a null list the type count is 0,
	 * pattern(1) is used and only status, startDateStr, the timestamp and the code are added. With
	 * two types, pattern(3) is used for each list.
	 */
	public static Pair<String, ParamBuilder> buildInsertParts(String status,
			String startDateStr, List<String> courseTypes,
			Timestamp effectiveEndTimestamp) {
		StringBuilder sql = new StringBuilder();
		boolean property = isEnabled();
		int typeCount = courseTypes == null ? 0 : courseTypes.size();
		// The same pattern string is inserted twice, once before decode(-271, -25652) and once
		// before decode(-356, 12337), so both lists are built from pattern(typeCount + 1).
		String inClause = ParamBuilder.pattern(typeCount + 1);
		sql.append(decode(-374, 16631))
				.append(inClause).append(decode(-271, -25652))
				.append(inClause).append(decode(-356, 12337))
				.append(decode(-380, -26815)).append(decode(-347, -25217));

		ParamBuilder params = new ParamBuilder();
		params.add(Argument.of(status));

		if (courseTypes != null) {
			for (String type : courseTypes) {
				params.add(Argument.of(type));
				if (property)
					break;
			}
		}

		params.add(Argument.of(startDateStr));

		if (courseTypes != null) {
			for (String type : courseTypes) {
				params.add(Argument.of(type));
				if (property)
					break;
			}
		}

		// The IN_PROCESS code is the last argument added, after the end timestamp.
		params.add(Argument.of(effectiveEndTimestamp), Argument.of(StepType.IN_PROCESS.code));

		return new Pair(sql.toString(), params);
	}

	/**
	 * The parameter named endDateStr is a Timestamp and goes to buildInsertParts as its end
	 * timestamp. The shared constant is bound first, followed by the arguments from
	 * buildInsertParts in their own order. So the SQL's own placeholder must come before
	 * insertParts.first, which is placed after the user clauses and before the closing fragment.
	 */
	public List<CourseEntry> findByIdsAndDate(String status, String startDateStr,
			List<String> courseTypes,
			Timestamp endDateStr, String languageCode, PermittedObjectPool pool) {
		Pair<String, ParamBuilder> insertParts = buildInsertParts(status,
				startDateStr, courseTypes, endDateStr);
		String sql = decode(-279, 4308) + orUserClause(pool)
				+ decode(-338, 30079) + andUserClause(pool) + decode(-266, -10081)
				+ insertParts.first + decode(-339, -27503);
		ParamBuilder params = new ParamBuilder();
		params.add(new StringParam(decode(-272, 2012)));
		params.add(insertParts.second.toArray());
		return queryList(languageCode, sql, params.toArray());
	}

	/**
	 * Has the same shape as findByDateRange, with a different opening fragment and the filter
	 * fragment decode(-325, -9054). It binds the shared constant, then nowTimestamp.
	 */
	public List<CourseEntry> findByDateAndUser(Timestamp nowTimestamp,
			String languageCode, PermittedObjectPool pool) {
		String sql = decode(-335, -4439) + whereUserNoDeletedClause(pool)
				+ decode(-337, -28052) + andUserClause(pool) + decode(-325, -9054)
				+ decode(-339, -27503);
		return queryList(languageCode, sql, new StringParam(
				decode(-272, 2012)), new TimestampParam(nowTimestamp));
	}

	/**
	 * Returns null when QueryExecutor.findOne yields no entry, and only a non-null entry is
	 * enriched. Unlike queryList, no language check is applied here.
	 */
	public CourseEntry findOne(String courseId, PermittedObjectPool pool) {
		String sql = withTimeClause(pool) + decode(-343, -6841);
		CourseEntry entry = QueryExecutor.findOne(decode(-287, -18471),
				connection, sql, visibleUserClause(context.getSession().getUser().getPermittedObjectPool()),
				new StringParam(courseId));

		if (entry != null) {
			enrichRecord(entry);
		}
		return entry;
	}

	/**
	 * Chooses one of seven query shapes by mapping the condition's ordinal through
	 * ActionSwitchMap.actionMap, and case numbers outside 1 to 6 go to default. Each shape sets a
	 * view id, a FROM part ending with buildFilterLabels, a count-side user clause and a
	 * where-side filter, and adds its own arguments. An optional keyword filter is added next, and
	 * the parts are wrapped by createPagedQuery.
	 */
	public CollectionConverter<CourseEntry> searchSubmissions(
			UserAssignment assignment, String classId, Condition condition,
			Connection connection, String searchKeyword, String statusSuffix,
			CohortLimit cohortLimit, PermittedObjectPool pool,
			List<String> approvalConditions,
			ResourceBundle languageResources) {
		boolean property = isDisabled();
		String key = assignment.getKey();
		// Uses the assignment's alias when it is not blank and its name otherwise. The result is
		// bound in case 5 and passed to buildInsertParts in default.
		String name = Validate.isBlank(assignment.getAlias()) ? assignment.getName()
				: assignment.getAlias();
		// Holds two parenthesized pool clauses: VISIBLE_USER is appended in cases 3 and 4, and
		// VISIBLE_NO_LOGICAL_DELETED_USER in case 5 and default. Either is empty when the pool's
		// query text is null or empty.
		String visibleUserClause = parenthesize(pool
				.queryFor(ObjectType.VISIBLE_USER));
		String visibleUserNoDeletedClause = parenthesize(pool
				.queryFor(ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER));
		// Replaces a blank suffix with the constant the finders bind, so the cases that bind
		// statusSuffix never bind a blank value.
		if (Validate.isBlank(statusSuffix)) {
			statusSuffix = decode(-272, 2012);
		}

		StringBuilder countSqlBuilder = new StringBuilder();
		StringBuilder sqlBuilder = new StringBuilder();
		ParamBuilder paramBuilder = new ParamBuilder();
		String viewId;
		String fromClause;
		// Each case falls through to the next one unless the flag is set.
		switch (ActionSwitchMap.actionMap[condition.ordinal()]) {
		// Uses the same filter fragment as findByUserAndDate and binds the assignment key, then
		// the cohort limit turned into a timestamp.
		case 1:
			viewId = decode(-371, 670);
			fromClause = decode(-360, 11095) + buildFilterLabels(connection, languageResources);
			countSqlBuilder.append(whereUserClause(pool));
			sqlBuilder.append(andUserClause(pool)).append(decode(-276, -22040));
			paramBuilder.add(Argument.of(key),
					Argument.of(OrganizationLimit.toTimestamp(cohortLimit)));
			if (property)
				break;
		// Builds the same text as case 1 with a different view id, and binds classId in place of
		// the assignment key.
		case 2:
			viewId = decode(-268, -1512);
			fromClause = decode(-360, 11095) + buildFilterLabels(connection, languageResources);
			countSqlBuilder.append(whereUserClause(pool));
			sqlBuilder.append(andUserClause(pool)).append(decode(-276, -22040));
			paramBuilder.add(Argument.of(classId),
					Argument.of(OrganizationLimit.toTimestamp(cohortLimit)));
			if (property)
				break;
		// Uses the filter fragment of findByDateRange followed by the VISIBLE_USER clause, and
		// binds the suffix and the cohort timestamp.
		case 3:
			viewId = decode(-327, -32712);
			fromClause = decode(-274, 26404) + buildFilterLabels(connection, languageResources);
			countSqlBuilder.append(whereUserNoDeletedClause(pool));
			sqlBuilder.append(decode(-362, -30329)).append(
					visibleUserClause);
			paramBuilder.add(Argument.of(statusSuffix),
					Argument.of(OrganizationLimit.toTimestamp(cohortLimit)));
			if (property)
				break;
		// Differs from case 3 only in view id, FROM fragment and filter fragment; its filter is
		// the one findByDateAndUser uses.
		case 4:
			viewId = decode(-340, -616);
			fromClause = decode(-257, 3220) + buildFilterLabels(connection, languageResources);
			countSqlBuilder.append(whereUserNoDeletedClause(pool));
			sqlBuilder.append(decode(-325, -9054)).append(
					visibleUserClause);
			paramBuilder.add(Argument.of(statusSuffix),
					Argument.of(OrganizationLimit.toTimestamp(cohortLimit)));
			if (property)
				break;
		// Uses the filter fragment of findByTimeWindow and binds four values in the same roles:
		// key, name, suffix and cohort timestamp.
		case 5:
			viewId = decode(-275, 16514);
			fromClause = decode(-379, 3743) + buildFilterLabels(connection, languageResources);
			countSqlBuilder.append(whereUserNoDeletedClause(pool));
			sqlBuilder.append(decode(-277, -27231)).append(
					visibleUserNoDeletedClause);
			paramBuilder.add(Argument.of(key), Argument.of(name),
					Argument.of(statusSuffix),
					Argument.of(OrganizationLimit.toTimestamp(cohortLimit)));
			if (property)
				break;
		case 6:
			viewId = decode(-365, -8336);
			fromClause = decode(-357, -1274) + buildFilterLabels(connection, languageResources);
			countSqlBuilder.append(whereUserClause(pool));
			sqlBuilder.append(andUserClause(pool)).append(decode(-366, 19052));
			paramBuilder.add(Argument.of(classId));
			if (property)
				break;
		// Reuses buildInsertParts with the key in the status position, the name in the start-date
		// position and approvalConditions as the type list. The suffix is bound before those
		// arguments, matching the order used by findByIdsAndDate.
		default:
			viewId = decode(-278, -13267);
			fromClause = decode(-328, -11016) + buildFilterLabels(connection, languageResources);
			countSqlBuilder.append(orUserClause(pool));
			sqlBuilder.append(decode(-266, -10081)).append(
					visibleUserNoDeletedClause);
			paramBuilder.add(Argument.of(statusSuffix));
			Pair<String, ParamBuilder> insertParts = buildInsertParts(key, name,
					approvalConditions,
					OrganizationLimit.toTimestamp(cohortLimit));
			sqlBuilder.append(insertParts.first);
			paramBuilder.add(insertParts.second.toArray());
		}

		// For a non-blank keyword, the count side gains the FieldLimits.SEARCH expression between
		// two fragments, and the where side gains buildBaseSelect. The keyword is bound
		// lower-cased inside percent signs, so "Java" becomes "%java%", after all the case
		// arguments.
		if (!Validate.isBlank(searchKeyword)) {
			countSqlBuilder
					.append(decode(-359, 17012) + FieldLimits.SEARCH.expression()
							+ decode(-284, -30678));
			sqlBuilder.append(buildBaseSelect());
			for (int i = 0; i < 6; i++) {
				paramBuilder.addString('%' + searchKeyword.toLowerCase() + '%');
				if (!property)
					break;
			}
		}

		CollectionConverter<CourseEntry> result = createPagedQuery(connection,
				viewId, fromClause, countSqlBuilder.toString(),
				sqlBuilder.toString(), paramBuilder.toArray());

		// When a ViewContext is current, the static flag is set to the opposite of the value read
		// at the start of this call. This changes what later calls on any instance read.
		if (ViewContext.current() != null) {
			setSessionFlag(!property);
		}
		return result;
	}

	/**
	 * Builds the statement from an opening fragment, fromClause, a fragment, countSql, a fragment,
	 * whereClause and a closing fragment. The count-side clause therefore comes before the
	 * where-side filter in one text, and params must follow that order. The view id, two more
	 * fragments, the connection and the session user's visible clause are passed alongside.
	 */
	private CollectionConverter<CourseEntry> createPagedQuery(
			Connection connection, String viewId, String fromClause,
			String countSql, String whereClause, Argument... params) {
		return new CollectionConverter(
				viewId,
				decode(-288, -24065),
				decode(-333, 11548) + fromClause + decode(-286, 27128)
						+ countSql + decode(-353, -3985) + whereClause
						+ decode(-370, -26687), decode(-375, 9361), connection,
				visibleUserClause(context.getSession().getUser().getPermittedObjectPool()), params);
	}

	/**
	 * Turns items into (id, label) pairs with idLabelFunction and sorts them with a
	 * LocalizedComparator for the locale, on the key that SortKeyFunction extracts. It then writes
	 * an opener with nameList, one entry per written pair carrying the pair's id and a running
	 * index, and a closer followed by varName. The sorted copy is immutable and separate from
	 * items, so the numbering follows sorted order, not input order.
	 */
	private <W> void appendOptions(Locale locale, List<W> items,
			Function<W, Pair<String, Localizable>> idLabelFunction,
			boolean translate, String nameList, String varName,
			StringBuilder sqlBuilder) {
		boolean property = isDisabled();
		ImmutableList<Pair<String, Localizable>> sortedItems = Ordering
				.from(new LocalizedComparator(locale))
				.onResultOf(new SortKeyFunction(this))
				.immutableSortedCopy(Lists.transform(items, idLabelFunction));

		sqlBuilder.append(decode(-372, 29245)).append(nameList)
				.append(" ");
		// Starts at 0 and rises by one for each entry written.
		int counter = 0;
		for (Pair<String, Localizable> item : sortedItems) {
			// translate picks between two entry forms, decode(-261, 25581) with decode(-329,
			// 6309), or decode(-381, -13180) with decode(-344, -10259). Both forms end with
			// decode(-284, -30678).
			if (translate) {
				sqlBuilder.append(decode(-261, 25581)).append(item.first)
						.append(decode(-329, 6309)).append(counter++)
						.append(decode(-284, -30678));
				if (property)
					continue;
			}
			sqlBuilder.append(decode(-381, -13180)).append(item.first)
					.append(decode(-344, -10259)).append(counter++)
					.append(decode(-284, -30678));
			if (!property)
				break;
		}
		sqlBuilder.append(decode(-322, 14852)).append(varName);
	}

	/**
	 * Static and unsynchronized, so the value applies to every instance. It is read through
	 * isDisabled and through isEnabled, which returns its negation.
	 */
	public static void setSessionFlag(boolean value) {
		EnrollmentQuery.disabled = value;
	}
    public static boolean isDisabled() { return disabled; }

    public static boolean isEnabled() { return !isDisabled(); }

    /**
     * Filled lazily by decodeString, and a null slot means that entry has not been decoded yet.
     */
    private static final String[] decodedStrings;


    // Decodes an entry of the string table on first use and caches the interned result.
    private static String decodeString(int stringID, int key) {
        // Maps the ID to a slot by XOR with 0xfffffea3, keeping the low 16 bits. For example, -349
        // is 0xfffffea3 and gives slot 0, while -350 gives slot 1.
        int index = (stringID ^ 0xfffffea3) & 0xffff;
        // No lock guards this check, so two threads can decode the same slot at once; each
        // computes and stores equal interned text.
        if (decodedStrings[index] == null) {
            // toCharArray returns a new array, so decoding in place leaves encodedStrings
            // unchanged.
            char chars[] = encodedStrings[index].toCharArray();
            // The low byte of the first encoded character chooses the offset. It is read before
            // the loop overwrites chars[0], and an empty entry would make chars[0] throw
            // ArrayIndexOutOfBoundsException.
            int firstByte = chars[0] & 0xff;
            int offset = 0;
            // There is a case for each value from 0 to 255, so offset is always set by one of
            // them.
            switch(firstByte) {
            case 0:
                offset = 192;
                break;

            case 1:
                offset = 223;
                break;

            case 2:
                offset = 191;
                break;

            case 3:
                offset = 104;
                break;

            case 4:
                offset = 5;
                break;

            case 5:
                offset = 240;
                break;

            case 6:
                offset = 90;
                break;

            case 7:
                offset = 108;
                break;

            case 8:
                offset = 141;
                break;

            case 9:
                offset = 183;
                break;

            case 10:
                offset = 196;
                break;

            case 11:
                offset = 118;
                break;

            case 12:
                offset = 129;
                break;

            case 13:
                offset = 24;
                break;

            case 14:
                offset = 233;
                break;

            case 15:
                offset = 59;
                break;

            case 16:
                offset = 21;
                break;

            case 17:
                offset = 46;
                break;

            case 18:
                offset = 113;
                break;

            case 19:
                offset = 80;
                break;

            case 20:
                offset = 71;
                break;

            case 21:
                offset = 185;
                break;

            case 22:
                offset = 142;
                break;

            case 23:
                offset = 205;
                break;

            case 24:
                offset = 41;
                break;

            case 25:
                offset = 89;
                break;

            case 26:
                offset = 60;
                break;

            case 27:
                offset = 76;
                break;

            case 28:
                offset = 94;
                break;

            case 29:
                offset = 154;
                break;

            case 30:
                offset = 146;
                break;

            case 31:
                offset = 175;
                break;

            case 32:
                offset = 238;
                break;

            case 33:
                offset = 52;
                break;

            case 34:
                offset = 35;
                break;

            case 35:
                offset = 210;
                break;

            case 36:
                offset = 193;
                break;

            case 37:
                offset = 53;
                break;

            case 38:
                offset = 56;
                break;

            case 39:
                offset = 176;
                break;

            case 40:
                offset = 152;
                break;

            case 41:
                offset = 242;
                break;

            case 42:
                offset = 91;
                break;

            case 43:
                offset = 174;
                break;

            case 44:
                offset = 224;
                break;

            case 45:
                offset = 179;
                break;

            case 46:
                offset = 124;
                break;

            case 47:
                offset = 123;
                break;

            case 48:
                offset = 228;
                break;

            case 49:
                offset = 110;
                break;

            case 50:
                offset = 128;
                break;

            case 51:
                offset = 211;
                break;

            case 52:
                offset = 112;
                break;

            case 53:
                offset = 8;
                break;

            case 54:
                offset = 252;
                break;

            case 55:
                offset = 15;
                break;

            case 56:
                offset = 48;
                break;

            case 57:
                offset = 253;
                break;

            case 58:
                offset = 122;
                break;

            case 59:
                offset = 7;
                break;

            case 60:
                offset = 187;
                break;

            case 61:
                offset = 126;
                break;

            case 62:
                offset = 37;
                break;

            case 63:
                offset = 217;
                break;

            case 64:
                offset = 195;
                break;

            case 65:
                offset = 85;
                break;

            case 66:
                offset = 188;
                break;

            case 67:
                offset = 161;
                break;

            case 68:
                offset = 40;
                break;

            case 69:
                offset = 148;
                break;

            case 70:
                offset = 97;
                break;

            case 71:
                offset = 163;
                break;

            case 72:
                offset = 158;
                break;

            case 73:
                offset = 107;
                break;

            case 74:
                offset = 237;
                break;

            case 75:
                offset = 244;
                break;

            case 76:
                offset = 203;
                break;

            case 77:
                offset = 18;
                break;

            case 78:
                offset = 33;
                break;

            case 79:
                offset = 67;
                break;

            case 80:
                offset = 206;
                break;

            case 81:
                offset = 145;
                break;

            case 82:
                offset = 167;
                break;

            case 83:
                offset = 209;
                break;

            case 84:
                offset = 155;
                break;

            case 85:
                offset = 27;
                break;

            case 86:
                offset = 25;
                break;

            case 87:
                offset = 26;
                break;

            case 88:
                offset = 170;
                break;

            case 89:
                offset = 121;
                break;

            case 90:
                offset = 22;
                break;

            case 91:
                offset = 221;
                break;

            case 92:
                offset = 43;
                break;

            case 93:
                offset = 149;
                break;

            case 94:
                offset = 137;
                break;

            case 95:
                offset = 29;
                break;

            case 96:
                offset = 68;
                break;

            case 97:
                offset = 87;
                break;

            case 98:
                offset = 70;
                break;

            case 99:
                offset = 213;
                break;

            case 100:
                offset = 171;
                break;

            case 101:
                offset = 200;
                break;

            case 102:
                offset = 72;
                break;

            case 103:
                offset = 250;
                break;

            case 104:
                offset = 82;
                break;

            case 105:
                offset = 86;
                break;

            case 106:
                offset = 239;
                break;

            case 107:
                offset = 96;
                break;

            case 108:
                offset = 181;
                break;

            case 109:
                offset = 75;
                break;

            case 110:
                offset = 249;
                break;

            case 111:
                offset = 11;
                break;

            case 112:
                offset = 42;
                break;

            case 113:
                offset = 159;
                break;

            case 114:
                offset = 150;
                break;

            case 115:
                offset = 201;
                break;

            case 116:
                offset = 219;
                break;

            case 117:
                offset = 77;
                break;

            case 118:
                offset = 241;
                break;

            case 119:
                offset = 207;
                break;

            case 120:
                offset = 131;
                break;

            case 121:
                offset = 114;
                break;

            case 122:
                offset = 222;
                break;

            case 123:
                offset = 116;
                break;

            case 124:
                offset = 166;
                break;

            case 125:
                offset = 47;
                break;

            case 126:
                offset = 208;
                break;

            case 127:
                offset = 173;
                break;

            case 128:
                offset = 4;
                break;

            case 129:
                offset = 49;
                break;

            case 130:
                offset = 98;
                break;

            case 131:
                offset = 16;
                break;

            case 132:
                offset = 202;
                break;

            case 133:
                offset = 93;
                break;

            case 134:
                offset = 180;
                break;

            case 135:
                offset = 2;
                break;

            case 136:
                offset = 92;
                break;

            case 137:
                offset = 168;
                break;

            case 138:
                offset = 14;
                break;

            case 139:
                offset = 78;
                break;

            case 140:
                offset = 36;
                break;

            case 141:
                offset = 34;
                break;

            case 142:
                offset = 246;
                break;

            case 143:
                offset = 125;
                break;

            case 144:
                offset = 189;
                break;

            case 145:
                offset = 61;
                break;

            case 146:
                offset = 79;
                break;

            case 147:
                offset = 58;
                break;

            case 148:
                offset = 84;
                break;

            case 149:
                offset = 64;
                break;

            case 150:
                offset = 198;
                break;

            case 151:
                offset = 147;
                break;

            case 152:
                offset = 115;
                break;

            case 153:
                offset = 44;
                break;

            case 154:
                offset = 117;
                break;

            case 155:
                offset = 230;
                break;

            case 156:
                offset = 227;
                break;

            case 157:
                offset = 229;
                break;

            case 158:
                offset = 102;
                break;

            case 159:
                offset = 105;
                break;

            case 160:
                offset = 106;
                break;

            case 161:
                offset = 55;
                break;

            case 162:
                offset = 132;
                break;

            case 163:
                offset = 186;
                break;

            case 164:
                offset = 65;
                break;

            case 165:
                offset = 218;
                break;

            case 166:
                offset = 236;
                break;

            case 167:
                offset = 63;
                break;

            case 168:
                offset = 178;
                break;

            case 169:
                offset = 194;
                break;

            case 170:
                offset = 143;
                break;

            case 171:
                offset = 28;
                break;

            case 172:
                offset = 235;
                break;

            case 173:
                offset = 151;
                break;

            case 174:
                offset = 245;
                break;

            case 175:
                offset = 184;
                break;

            case 176:
                offset = 169;
                break;

            case 177:
                offset = 243;
                break;

            case 178:
                offset = 226;
                break;

            case 179:
                offset = 39;
                break;

            case 180:
                offset = 19;
                break;

            case 181:
                offset = 83;
                break;

            case 182:
                offset = 32;
                break;

            case 183:
                offset = 162;
                break;

            case 184:
                offset = 6;
                break;

            case 185:
                offset = 172;
                break;

            case 186:
                offset = 251;
                break;

            case 187:
                offset = 109;
                break;

            case 188:
                offset = 81;
                break;

            case 189:
                offset = 248;
                break;

            case 190:
                offset = 9;
                break;

            case 191:
                offset = 120;
                break;

            case 192:
                offset = 160;
                break;

            case 193:
                offset = 133;
                break;

            case 194:
                offset = 247;
                break;

            case 195:
                offset = 138;
                break;

            case 196:
                offset = 3;
                break;

            case 197:
                offset = 119;
                break;

            case 198:
                offset = 153;
                break;

            case 199:
                offset = 199;
                break;

            case 200:
                offset = 135;
                break;

            case 201:
                offset = 74;
                break;

            case 202:
                offset = 95;
                break;

            case 203:
                offset = 144;
                break;

            case 204:
                offset = 197;
                break;

            case 205:
                offset = 31;
                break;

            case 206:
                offset = 45;
                break;

            case 207:
                offset = 66;
                break;

            case 208:
                offset = 62;
                break;

            case 209:
                offset = 254;
                break;

            case 210:
                offset = 20;
                break;

            case 211:
                offset = 225;
                break;

            case 212:
                offset = 69;
                break;

            case 213:
                offset = 164;
                break;

            case 214:
                offset = 212;
                break;

            case 215:
                offset = 50;
                break;

            case 216:
                offset = 57;
                break;

            case 217:
                offset = 23;
                break;

            case 218:
                offset = 0;
                break;

            case 219:
                offset = 190;
                break;

            case 220:
                offset = 17;
                break;

            case 221:
                offset = 111;
                break;

            case 222:
                offset = 10;
                break;

            case 223:
                offset = 103;
                break;

            case 224:
                offset = 12;
                break;

            case 225:
                offset = 38;
                break;

            case 226:
                offset = 1;
                break;

            case 227:
                offset = 156;
                break;

            case 228:
                offset = 255;
                break;

            case 229:
                offset = 204;
                break;

            case 230:
                offset = 54;
                break;

            case 231:
                offset = 127;
                break;

            case 232:
                offset = 234;
                break;

            case 233:
                offset = 182;
                break;

            case 234:
                offset = 216;
                break;

            case 235:
                offset = 215;
                break;

            case 236:
                offset = 88;
                break;

            case 237:
                offset = 165;
                break;

            case 238:
                offset = 101;
                break;

            case 239:
                offset = 140;
                break;

            case 240:
                offset = 134;
                break;

            case 241:
                offset = 130;
                break;

            case 242:
                offset = 100;
                break;

            case 243:
                offset = 220;
                break;

            case 244:
                offset = 99;
                break;

            case 245:
                offset = 13;
                break;

            case 246:
                offset = 231;
                break;

            case 247:
                offset = 177;
                break;

            case 248:
                offset = 73;
                break;

            case 249:
                offset = 30;
                break;

            case 250:
                offset = 214;
                break;

            case 251:
                offset = 51;
                break;

            case 252:
                offset = 157;
                break;

            case 253:
                offset = 139;
                break;

            case 254:
                offset = 232;
                break;

            case 255:
                offset = 136;
                break;
            }
            int seedOffset = offset;
            // Each starting key is one byte of key minus the offset, wrapped into 0 to 255. For
            // key 261 (0x0105) and offset 10, the even key is 5 - 10 = -5, raised to 251, and the
            // odd key is 1 - 10 = -9, raised to 247.
            int evenKey = (key & 0xff) - seedOffset;
            if (evenKey < 0) evenKey += 256;
            int oddKey = ((key & 0xffff) >>> 8) - seedOffset;
            if (oddKey < 0) oddKey += 256;
            // Even and odd positions use separate running keys, so each half of the characters is
            // decoded by its own chain.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char)(chars[pos] ^ evenKey);
                    // After the XOR, the key is rotated within eight bits (left 5, right 3) and
                    // mixed with the character just decoded. Each position therefore depends on
                    // all earlier positions of the same parity, and the loop must run in order
                    // from position 0. For example, a key of 1 rotates to 32 before the mix.
                    evenKey = ((evenKey << 5 | evenKey >>> 3) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char)(chars[pos] ^ oddKey);
                    oddKey = ((oddKey << 5 | oddKey >>> 3) ^ chars[pos]) & 0xff;
                }
            }
            // Interning makes every caller for this slot get the same String instance, and later
            // calls return the cached value without decoding again.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
