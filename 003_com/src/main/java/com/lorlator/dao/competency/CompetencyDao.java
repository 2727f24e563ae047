package com.lorlator.dao.competency;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache.CacheRegistry;
import com.lorlator.appl.catalog.links.CatalogLinkDao;
import com.lorlator.appl.filter.AssignmentType;
import com.lorlator.appl.language.CompetencyLanguageManager;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchIndexer;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.SqlHelper;
import com.lorlator.dao.appl.access.AccessDao;
import com.lorlator.dao.appl.course.CourseLinkDao;
import com.lorlator.dao.binding.Competency;
import com.lorlator.dao.binding.LanguageFilter;
import com.lorlator.db.Clock;
import com.lorlator.db.LookupMode;
import com.lorlator.db.Query2;
import com.lorlator.db.QueryCounters;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.NullableIntParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.ActionType;
import com.lorlator.persistence.DataAccess;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.BundleDetails;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.util.Converter;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Data access for competencies.
 */
public class CompetencyDao {

    private final Connection connection;

    public static final String TABLE_NAME;

    public static final SortOrder SORT_ORDER;

    public CompetencyDao(Connection connection) {
		this.connection = connection;
	}

	public static Assignment findCompetency(Connection connection, String competencyCode) {
		// Passing a null language id leaves the choice of language to CompetencyMapper rather than
		// forcing one.
		return findCompetencyById(connection, competencyCode, (Integer) null);
	}

	public static Assignment findCompetencyById(Connection connection, String competencyCode, Integer languageId) {
		QueryCounters.competencyLoads.count.incrementAndGet();
		// Appends the competency-by-code clause to the base select; the one StringParam binds the
		// competency code, and queryOne returns null when no row matches.
		String sql = TABLE_NAME + decodeString(11181, -4903);
		return QueryRunner.queryOne(decodeString(11238, 24615), connection, sql, new CompetencyMapper(languageId), new StringParam(competencyCode));
	}

	public static BundleDetails loadCompetency(Connection connection, String competencyCode) {
		return loadCompetencyById(connection, competencyCode, (Integer) null);
	}

	public static BundleDetails loadCompetencyById(Connection connection, String competencyCode, Integer languageId) {
		QueryCounters.competencyLoads.count.incrementAndGet();
		String sql = TABLE_NAME + decodeString(11181, -4903);
		BundleDetails competency = QueryRunner.queryOne(decodeString(11238, 24615), connection, sql, new CompetencyBundleMapper(languageId), new StringParam(competencyCode));
		// Language bundles are attached only to a found competency, so a missing code returns null
		// without a second query.
		if (competency != null) {
			attachLanguageBundles(connection, ImmutableSet.of(competency));
		}
		return competency;
	}

	public static Map<String, BundleDetails> findCompetencies(Connection connection, List<String> competencyCodes) {
		// An empty code list returns an empty map before any SQL is built, since the IN clause is
		// sized from the list and would have no placeholders.
		if (competencyCodes.isEmpty()) {
			return Collections.emptyMap();
		}
		QueryCounters.competencyLoads.count.incrementAndGet();
		String sql = TABLE_NAME + decodeString(11172, -2183)
				+ SqlHelper.inClause(decodeString(11175, -8212), competencyCodes.size());
		// One mapper is shared across all rows; it is built with a null language id, so every row
		// is mapped the same way as loadCompetency with no language.
		CompetencyBundleMapper competencyListener = new CompetencyBundleMapper(null);
		Map<String, BundleDetails> competencies = new HashMap<>();
		QueryRunner.forEachRow(decodeString(11033, -26848), connection, sql,
				row -> {
					BundleDetails competency = competencyListener.mapRow(row);
					// Language bundles are loaded per row inside the callback, so n codes cost one
					// extra lookup each on the same connection.
					attachLanguageBundles(connection, ImmutableSet.of(competency));
					// Rows are keyed by code, so a duplicate code in the input yields one entry,
					// with a later row replacing an earlier one.
					competencies.put(competency.getCode(), competency);
				}, ParamBuilder.ofStrings(competencyCodes));
		return competencies;
	}

	public static List<String> listCodesWithPrefix(Connection connection, String prefix, String suffix) {
		// The "%" is appended to the suffix argument, so that parameter works as a starts-with
		// pattern; the prefix is bound unchanged.
		return QueryRunner.queryList(decodeString(11170, 16181), connection,
				decodeString(11012, 29088), LookupMode.STRING,
				new StringParam(prefix), new StringParam(suffix + "%"));
	}

	/**
	 * Inserts the competency row, then saves its localized record through
	 * CompetencyLanguageManager on the same connection.
	 */
	public static void createCompetency(Connection connection, String code, String title,
									   Assignment assignment, RequestContext requestContext,
									   SearchIndexer indexType, CacheRegistry appendixLevel) {
		CompetencyStatusDao.currentContexts();
		decodeString(11261, -8768);

		QueryRunner.execute(decodeString(11183, 25141), connection, decodeString(11261, -8768),
				ParamBuilder.ofString(assignment.getCode()),
				ParamBuilder.ofString(title),
				ParamBuilder.ofString(assignment.getTypeCode()),
				ParamBuilder.ofString(assignment.getDescription()),
				ParamBuilder.ofString(assignment.getCategory()),
				ParamBuilder.ofString(assignment.getLevel()),
				ParamBuilder.ofString(assignment.getStatus()),
				ParamBuilder.ofString(assignment.getProficiency().getCode()),
				ParamBuilder.ofString(assignment.getOwner()),
				ParamBuilder.ofString(assignment.getKeywords()),
				ParamBuilder.ofString(assignment.getNotes()),
				ParamBuilder.ofString(assignment.getExternalId()),
				ParamBuilder.ofString(code),
				ParamBuilder.ofTimestamp(Clock.now()),
				ParamBuilder.ofString(assignment.getCreator()),
				ParamBuilder.ofString(assignment.getSource()),
				ParamBuilder.ofString(assignment.getValidity().getAmount()),
				ParamBuilder.ofString(assignment.getValidity().getUnit().getCode()),
				ParamBuilder.ofString(assignment.getRenewalType()),
				ParamBuilder.ofString(assignment.getRenewalPeriod().getAmount()),
				ParamBuilder.ofString(assignment.getRenewalPeriod().getUnit().getCode()),
				ParamBuilder.ofString(assignment.getReminderPeriod().getAmount()),
				ParamBuilder.ofString(assignment.getReminderPeriod().getUnit().getCode()),
				ParamBuilder.ofString(assignment.getAssessmentMethod()),
				ParamBuilder.ofString(assignment.getExpiryPeriod().getAmount()),
				ParamBuilder.ofString(assignment.isRolling() ? "R" : assignment.getExpiryPeriod().getUnit().getCode()),
				ParamBuilder.ofString(assignment.getGracePeriod().getAmount()),
				ParamBuilder.ofString(assignment.getGracePeriod().getUnit().getCode()),
				ParamBuilder.ofString(assignment.getApprovalMode().getCode()),
				ParamBuilder.ofString(assignment.getComments()),
				ParamBuilder.ofString(assignment.getScale() != null ? assignment.getScale().getCode() : null));

		try {
			saveLocalizedCompetency(connection, code, title, requestContext, indexType, appendixLevel, assignment);
		} catch (MessageException e) {
			throw new RuntimeException(e);
		}

		if (ViewContext.current() != null) {
			CompetencyStatusDao.setContexts(new ViewContext[3]);
		}
	}

	private static void saveLocalizedCompetency(Connection connection, String code, String title,
											   RequestContext requestContext, SearchIndexer indexType,
											   CacheRegistry appendixLevel, Assignment assignment) throws MessageException {
		CompetencyLanguageManager manager = new CompetencyLanguageManager(connection, requestContext,
				null, indexType, appendixLevel);
		// The record is built with a null token and its title replaced by the given title, so the
		// stored localized title follows the argument, not the assignment's name.
		Competency language = buildLanguageRecord(assignment, null);
		language.setTitle5(title);
		manager.save(language, code);
	}

	private static Competency buildLanguageRecord(Assignment assignment, String token) {
		Competency language = new Competency(token, assignment.getCode(),
				assignment.getLanguageCode(), true, null);
		language.setTitle5(assignment.getName());
		language.setDescription(assignment.getDescription());
		return language;
	}

	/**
	 * Deletes the given codes from every dependent table, then the links, permissions, language
	 * records and search index entries, and last the competency rows themselves; the return value
	 * is the update count of that final delete.
	 */
	public static int deleteCompetencies(Connection connection, DataAccess dataAccess,
										SearchIndexer indexType, CacheRegistry appendixLevel,
										String... codes) {
		// An immutable copy is handed to the link DAOs so they get a List, while the array keeps
		// feeding the shared parameters.
		ImmutableList<String> codeCopy = ImmutableList.copyOf(codes);
		ViewContext[] contexts = CompetencyStatusDao.currentContexts();
		// The same parameter array is reused by every delete below; each IN clause is sized with
		// codes.length so the placeholder count always matches it.
		QueryParam[] params = ParamBuilder.ofArray(codes);
		List<Pair> effects = Lists.newArrayList();
		// Each code is audited before any row is removed, because the audit reads the competency's
		// name and needs the row to still exist.
		for (String code : codes) {
			auditCompetency(connection, code, dataAccess);
			effects.add(Pair.of(code, ObjectType.COMPETENCY_APPROVAL));
			// With no current contexts the loop logs and stops after the first code, so only that
			// code is audited and added to the permission effects.
			if (contexts == null) {
				ViewContext.log(decodeString(11008, 3161));
				break;
			}
		}
		// Dependent rows are removed before the competency rows at the end; keeping that order
		// avoids leaving rows that point at a deleted code.
		QueryRunner.execute(decodeString(11228, 2794),
				connection, decodeString(11015, -8914)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11232, 4896),
				connection, decodeString(11143, -13350)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11136, -17867),
				connection, decodeString(11139, -27201)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11190, -28254),
				connection, decodeString(11177, 1224)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11069, -11150),
				connection, decodeString(11225, -1229)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11222, 10841),
				connection, decodeString(11174, -11245)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11009, 2530),
				connection, decodeString(11191, -23996)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11221, 20035),
				connection, decodeString(11036, -2747)
						+ SqlHelper.inClause(decodeString(11011, 6041), codes.length) + ")",
				params);
		(new CourseLinkDao(connection)).deleteLinks(AssignmentType.COMPETENCY, codeCopy);
		(new CatalogLinkDao(connection)).deleteLinks(AssignmentType.COMPETENCY, codeCopy);
		(new UserDao(connection)).deleteLinks(AssignmentType.COMPETENCY, codeCopy);
		QueryRunner.execute(decodeString(11162, 3567),
				connection, decodeString(11020, 30330)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11239, -14340),
				connection, decodeString(11068, -15501)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		QueryRunner.execute(decodeString(11166, -32534), connection,
				decodeString(11224, -13488)
						+ SqlHelper.inClause(decodeString(11237, 2192), codes.length),
				params);
		// Only the codes collected in effects lose their permission entries, which can be fewer
		// than all codes when the audit loop stopped early.
		PermissionChecker.removeObjects(new AccessDao(connection), effects);
		try {
			(new CompetencyLanguageManager(connection, null,
					null, indexType, appendixLevel)).delete(codes);
		} catch (MessageException e) {
			throw new RuntimeException(e);
		}
		// As in the audit loop, with no current contexts only the first code is removed from the
		// search index.
		for (String code : codes) {
			indexType.removeFromIndex(IndexType.COMPETENCY, code);
			if (contexts == null) {
				break;
			}
		}
		// The competency rows go last, after every table and link that refers to them has been
		// cleared.
		return QueryRunner.execute(decodeString(11016, 13209), connection,
				decodeString(11140, -13726)
						+ SqlHelper.inClause(decodeString(11029, -12423), codes.length),
				params);
	}

	private static void auditCompetency(Connection connection, String code, DataAccess dataAccess) {
		// Auditing is skipped entirely when no DataAccess is given; a code with no row is still
		// logged, with an empty title.
		if (dataAccess != null) {
			String title = "";
			Assignment competency = findCompetency(connection, code);
			if (competency != null) {
				title = competency.getName();
			}
			dataAccess.logDelete(connection, ActionType.COMPETENCY, code,
					decodeString(11038, -22801) + title + "'");
		}
	}

	public static void deleteCompetency(Connection connection, String code, DataAccess dataAccess,
									   SearchIndexer indexType, CacheRegistry appendixLevel) {
		deleteCompetencies(connection, dataAccess, indexType, appendixLevel, code);
	}

	public static void deleteCompetenciesById(Connection connection, int group, DataAccess dataAccess,
											 SearchIndexer indexType, CacheRegistry appendixLevel) {
		List<String> codes = listCodesById(connection, group);
		// An empty group returns early, so deleteCompetencies never runs with zero codes.
		if (codes.isEmpty()) {
			return;
		}
		deleteCompetencies(connection, dataAccess, indexType, appendixLevel,
				codes.toArray(new String[0]));
	}

	public static List<String> listCodesById(Connection connection, int group) {
		decodeString(11027, -5801);
		return QueryRunner.queryList(decodeString(11146, -31955), connection,
				decodeString(11027, -5801), LookupMode.STRING,
				new IntParam(group));
	}

	public static List<String> listAllCodes(Connection connection) {
		decodeString(11188, 13532);
		return QueryRunner.queryAll(decodeString(11214, 29761), connection,
				decodeString(11188, 13532), LookupMode.STRING);
	}

	/**
	 * Lists competencies for the given language, limited to the ones the
	 * permitted object pool allows when it supplies a filter.
	 */
	public List<String> listNamesForLanguage(SystemLanguage lang, PermittedObjectPool pool) {
		SqlBuilder sql = new SqlBuilder(decodeString(11253, 28444));
		sql.appendCondition(new LanguageFilter(connection).forLanguage(decodeString(11137, 25144), lang));
		String groupFilter = pool.getFilterSql(ObjectType.COMPETENCY);
		// The pool's filter is appended only when it is not blank; a blank filter leaves the
		// language condition as the only restriction.
		if (StringUtils.isNotBlank(groupFilter)) {
			sql.append((CharSequence) decodeString(11226, 4516))
					.append((CharSequence) groupFilter)
					.append((CharSequence) ")");
		}
		return sql.build().list(decodeString(11197, -29849), connection, LookupMode.STRING);
	}

	public static List<LearningItem2> listNodes(Connection connection, String code) {
		return listNodesFiltered(connection, code, false);
	}

	public static List<LearningItem2> listNodesFiltered(Connection connection, String code, boolean effectiveOnly) {
		return QueryRunner.queryList(decodeString(11255, 867), connection,
				decodeString(11216, -10448), new LearningItemMapper(effectiveOnly),
				new StringParam(code));
	}

	public static List<String> listRelatedCodes(Connection connection, String competencyCode, String haystack) {
		SqlBuilder sql = Query2.newBuilder();
		sql.append((CharSequence) decodeString(11219, -24768));
		sql.appendWithParams(decodeString(11035, 28310),
				new QueryParam[]{ParamBuilder.ofString(competencyCode)});
		sql.appendWithParams(decodeString(11168, -31956),
				new QueryParam[]{ParamBuilder.ofString(haystack)});
		return QueryRunner.queryList(decodeString(11171, -28523), connection, sql.build().getSql(),
				LookupMode.STRING, sql.build().getParams());
	}

	public static List<String> listCodesFor(Connection connection, String parentCode) {
		return QueryRunner.queryList(decodeString(11200, 12468), connection,
				decodeString(11028, 6473), LookupMode.STRING,
				ParamBuilder.ofString(parentCode));
	}

	/**
	 * An empty list builds an IN clause with no placeholders; callers are expected to pass at
	 * least one code.
	 */
	public static List<String> listCodesIn(Connection connection, List<String> codes) {
		String sql = decodeString(11034, -14973)
				+ SqlHelper.inClause(decodeString(11233, 23047), codes.size());
		return QueryRunner.queryList(decodeString(11263, 18903), connection,
				sql, LookupMode.STRING,
				ParamBuilder.ofStrings(codes));
	}

	public static List<String> listEffectiveCodes(Connection connection, String outerParent,
												  Timestamp atTime, String innerParent) {
		// The parameter order must match the statement: the time is bound three times and the
		// active module code twice, at the positions the SQL expects.
		return QueryRunner.queryList(decodeString(11030, 7295), connection,
				decodeString(11251, 21664), LookupMode.STRING,
				ParamBuilder.ofString(innerParent),
				ParamBuilder.ofTimestamp(atTime),
				ParamBuilder.ofTimestamp(atTime),
				ParamBuilder.ofString(outerParent),
				ParamBuilder.ofTimestamp(atTime),
				ParamBuilder.ofString(CourseRevisionCriterion.EFFECTIVE.getCode()),
				ParamBuilder.ofString(Module.ACTIVE.getCode()),
				ParamBuilder.ofString(Module.ACTIVE.getCode()),
				ParamBuilder.ofString(CourseRevisionCriterion.ANY.getCode()));
	}

	/**
	 * Bulk variant of {@link #listNodesFiltered(Connection, String, boolean)}, grouped by competency code.
	 */
	public static Map<String, List<LearningItem2>> mapNodesByCode(Connection connection, Set<String> codes, boolean effectiveOnly) {
		Map<String, List<LearningItem2>> groupedNodes = Maps.newHashMap();
		// A null or empty set returns an empty map with no query, so callers get no entry for
		// codes that have no nodes.
		if (!Validate.isEmpty(codes)) {
			String sql = decodeString(11249, -18913) + SqlHelper.inClause(
					decodeString(11204, -27174), codes.size())
					+ decodeString(11257, 21144);
			LearningItemMapper listener = new LearningItemMapper(effectiveOnly);
			QueryRunner.forEachRow(decodeString(11147, 6874),
					connection, sql,
					row -> {
						LearningItem2 node = listener.mapRow(row);
						groupedNodes.computeIfAbsent(node.getCompetencyCode(), key -> new ArrayList<>()).add(node);
					}, ParamBuilder.ofStrings(codes));
		}
		return groupedNodes;
	}

	public static void updateCompetency(Connection connection, String competencyCode, String parentCode,
										 String childCode, boolean effectiveOnly,
										 CourseRevisionCriterion reviewCriterion,
										 Converter durationCredit) {
		updateCompetencyAt(connection, competencyCode, parentCode, childCode,
				effectiveOnly, reviewCriterion, durationCredit, Clock.now());
	}

	public static void updateCompetencyAt(Connection connection, String competencyCode, String parentCode,
										 String childCode, boolean completionFlag,
										 CourseRevisionCriterion reviewCriterion,
										 Converter durationCredit, Timestamp effectiveTime) {
		decodeString(11071, -24737);

		// The row index is computed by a separate query before the insert, so two concurrent
		// inserts for the same competency can read the same maximum.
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

	private static int nextCompetencyIndex(Connection connection, String competencyCode) {
		Integer currentMaxIndex = QueryRunner.queryOne(decodeString(11258, -5041),
				connection, decodeString(11182, -30362), LookupMode.INTEGER,
				new StringParam(competencyCode));
		// Assumes the max query returns a row; a null result would throw here instead of starting
		// at 1.
		return currentMaxIndex.intValue() + 1;
	}

	public static Multimap<String, String> mapChildrenByParent(Connection connection, boolean effectiveOnly) {
		Multimap<String, String> childrenByParent = HashMultimap.create();
		// The effective criterion code is placed directly into the SQL text and not bound as a
		// parameter.
		String sql = decodeString(11159, -21505)
				+ CourseRevisionCriterion.EFFECTIVE.getCode()
				+ decodeString(11148, -16301);
		QueryRunner.forEachRow(decodeString(11215, 13336),
				connection, sql, row -> {
					// Column 3 marks whether the link is effective; when effectiveOnly is false
					// every parent-child pair is kept.
					if (!effectiveOnly || row.getBoolean(3)) {
						childrenByParent.put(row.getString(1), row.getString(2));
					}
				});
		return childrenByParent;
	}

	public static void insertCompetencyNode(Connection connection, String parentNodeCode, String code,
											int index, String name, boolean completionFlag,
											CourseRevisionCriterion reviewCriterion,
											Converter durationCredit) {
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

	public static void renameCompetency(Connection connection, String competencyCode, String newName,
										DataAccess dataAccess) {
		QueryRunner.execute(decodeString(11229, -19972), connection,
				decodeString(11196, 14312),
				new StringParam(newName),
				new StringParam(competencyCode));
		if (dataAccess != null) {
			dataAccess.logUpdate(connection, ActionType.COMPETENCY, competencyCode,
					decodeString(11217, -23486) + newName);
		}
	}

	public static void removeCompetencyRecord(Connection connection, String competencyCode, DataAccess dataAccess) {
		QueryRunner.execute(decodeString(11195, 16916), connection,
				decodeString(11013, 19983),
				new StringParam(competencyCode));
		if (dataAccess != null) {
			// This audit entry is logged with a null object code, so the competency code appears
			// only in the message text.
			dataAccess.logUpdate(connection, ActionType.COMPETENCY, null,
					decodeString(11217, -23486) + competencyCode + decodeString(11039, 51));
		}
	}
}
