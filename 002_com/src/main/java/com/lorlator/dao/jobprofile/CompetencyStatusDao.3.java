package com.lorlator.dao.jobprofile;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.api.model.ResultItem;
import com.lorlator.api.model.ResultList;
import com.lorlator.appl.filter.ContentFilter;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.relation.CourseRelation;
import com.lorlator.core.UserContext;
import com.lorlator.core.equivalency.EquivalencyCompletion;
import com.lorlator.core.equivalency.EquivalencyEvaluator;
import com.lorlator.core.equivalency.EquivalencyRule;
import com.lorlator.core.equivalency.EvaluationResult;
import com.lorlator.dao.SqlHelper;
import com.lorlator.dao.appl.course.CourseRelationDao;
import com.lorlator.dao.security.AudienceClauseBuilder;
import com.lorlator.domain.competency.CompetencyRecord;
import com.lorlator.domain.competency.EquivalencyStatus;
import com.lorlator.domain.competency.MatchType;
import com.lorlator.domain.competency.ObjectKind;
import com.lorlator.domain.competency.Requirement;
import com.lorlator.domain.competency.UserHierarchyEntry;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.jdbc.query.StringSetCallback;
import com.lorlator.permission.PermissionObjectType;
import com.lorlator.support.DateUtil;
import com.lorlator.support.SqlDialect;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Pair;
import com.lorlator.util.PeriodUnit;
import com.lorlator.util.Validate;
import com.lorlator.util.ValidityPeriod;
import com.lorlator.view.ViewFlag;
import com.lorlator.view.catalog.type.ActivityCategory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CompetencyStatusDao {
	private static final String SELECT_SQL;
	private static final String FILTER_SQL;

	public static List<EquivalencyCompletion> findCompletions(UserContext context, Connection connection,
			ContentFilter filter, Set<String> objectIds, Set<String> userIds, boolean completedOnly,
			boolean ignorePermissions, boolean withDetails) {
		List params = Lists.newArrayList();
		ParamBuilder paramBuilder = filter == null ? new ParamBuilder()
				: new ParamBuilder(new StringParam(filter.getCode()));
		paramBuilder.addStrings(ActivityCategory.TRAINING.getCode(), ActivityCategory.TRAINING_OR_ASSESSMENT.getCode(),
				ObjectKind.COURSE.toString());
		StringBuilder filterClause = buildFilterClause(objectIds, userIds, paramBuilder, true, decode(26724, -3031),
				decode(26873, -19968));
		SqlDialect dialect = SqlDialect.forConnection(connection);
		StringBuilder sql = new StringBuilder();
		sql.append(decode(26769, 28711));
		sql.append(decode(26777, 5697));
		sql.append(decode(26820, -23153));
		sql.append(decode(26748, 460));
		sql.append(decode(26703, 5324));
		sql.append(decode(26856, -10269));
		if (withDetails) {
			sql.append(decode(26722, 6543));
			sql.append(decode(26746, -32377));
		}
		sql.append(decode(26745, -8956) + dialect.now() + decode(26698, 9237));
		sql.append(decode(26868, -4038));
		sql.append(completedOnly ? decode(26822, 8747) : decode(26715, 123));
		sql.append(new AudienceClauseBuilder(connection)
				.build(context, SqlDialect.forConnection(connection), true, true, userIds, null, false, params,
						ignorePermissions)
				+ decode(26836, 9824));
		sql.append(decode(26824, -28074));
		sql.append(decode(26758, 9515));
		sql.append(decode(26816, 5170));
		sql.append(decode(26802, -12837));
		sql.append(filter == null ? "" : decode(26877, 3248));
		sql.append(decode(26834, -25208));
		sql.append(decode(26708, 27039));
		sql.append(decode(26747, -2734));
		sql.append(decode(26761, -18194));
		sql.append(decode(26792, -10019));
		sql.append(filterClause.toString());
		sql.append(decode(26831, -3290));
		sql.append(decode(26801, -31731));
		params.addAll(Lists.newArrayList(paramBuilder.build()));
		return QueryExecutor.queryList(decode(26754, -14005), connection, sql.toString(),
				new EquivalencyCompletionRowMapper(), params);
	}

	private static StringBuilder buildFilterClause(Set<String> objectIds, Set<String> userIds,
			ParamBuilder paramBuilder, boolean hasPrevious, String objectColumn, String userColumn) {
		StringBuilder builder = new StringBuilder();
		appendInClause(objectIds, paramBuilder, hasPrevious, objectColumn, builder);
		appendInClause(userIds, paramBuilder, hasPrevious || !Validate.isEmpty(objectIds), userColumn, builder);
		return builder;
	}

	private static void appendConjunction(StringBuilder builder, boolean needed) {
		if (needed) {
			builder.append(decode(26768, -10411));
		}
	}

	private static void appendInClause(Set<String> ids, ParamBuilder paramBuilder, boolean needsConjunction,
			String column, StringBuilder builder) {
		if (!Validate.isEmpty(ids)) {
			appendConjunction(builder, needsConjunction);
			builder.append(SqlHelper.inClause(column, ids.size()));
			paramBuilder.add(ParamBuilder.toParams(ids));
		}
	}

	public static List<Requirement> findRequirements(Connection connection, ContentFilter filter,
			Set<ObjectKind> kinds, Predicate<EquivalencyRule> predicate) {
		return Lists.transform(CollectionUtil.filter(findAllRules(connection, filter, kinds), predicate),
				new RuleToRequirementFunction());
	}

	private static List<EquivalencyRule> findAllRules(Connection connection, ContentFilter filter,
			Set<ObjectKind> kinds) {
		return findRules(connection, filter, kinds, null, null);
	}

	public static List<EquivalencyRule> findRules(Connection connection, ContentFilter filter,
			Set<ObjectKind> kinds, Set<String> objectIds, Set<String> userIds) {
		ParamBuilder paramBuilder = new ParamBuilder();
		// a non-null flags() result ends each loop after its first pass
		ViewFlag[] flags = flags();
		for (ObjectKind kind : kinds) {
			paramBuilder.add(new StringParam(kind.toString()));
			if (flags != null) {
				break;
			}
		}
		String sql = decode(26762, 13201) + SqlHelper.inClause(decode(26753, 23007), kinds.size())
				+ decode(26830, 26685)
				+ buildFilterClause(objectIds, userIds, paramBuilder, true, decode(26724, -3031),
						decode(26873, -19968));
		return QueryExecutor.queryAll(decode(26744, -31043), connection, sql, new EquivalencyRuleRowMapper(),
				paramBuilder.build());
	}

	public static Set<String> collectRelatedCourseIds(UserContext context, Connection connection, String courseId,
			String scope, Set<String> visited) {
		ViewFlag[] flags = flags();
		if (!Validate.isBlank(courseId) && !visited.contains(courseId)) {
			visited.add(courseId);
			List relations = CourseRelationDao.findPrerequisites(connection, courseId, scope);
			relations.addAll(CourseRelationDao.findEquivalents(context, connection, courseId));
			if (!relations.isEmpty()) {
				Iterator iterator = relations.iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					visited.addAll(collectRelatedCourseIds(context, connection,
							((CourseRelation) iterator.next()).getCourseId(), null, visited));
				} while (flags == null);
			}
			for (String relatedId : CourseRelationDao.findSuccessorIds(context, connection, courseId)) {
				visited.addAll(collectRelatedCourseIds(context, connection, relatedId, null, visited));
				if (flags != null) {
					break;
				}
			}
			return visited;
		}
		return visited;
	}

	public static List<EquivalencyStatus> evaluateEquivalencies(UserContext context, Connection connection,
			Set<String> userIds, String courseId, String scope, boolean ignorePermissions,
			List<EquivalencyStatus> collected) {
		ViewFlag[] flags = flags();
		Set relatedIds = collectRelatedCourseIds(context, connection, courseId, scope, Sets.newHashSet());
		ViewFlag[] guard = flags;
		relatedIds.addAll(collectRelatedCourseIds(context, connection, courseId, null, Sets.newHashSet()));
		List candidates;
		if (collected == null) {
			candidates = loadActiveEquivalencies(context, connection, userIds, courseId, relatedIds,
					ignorePermissions);
			if (guard != null) {
				candidates = loadAllEquivalencies(context, connection, userIds, courseId, relatedIds,
						ignorePermissions, collected);
			}
		} else {
			candidates = loadAllEquivalencies(context, connection, userIds, courseId, relatedIds, ignorePermissions,
					collected);
		}
		List results = new ArrayList<>();
		EquivalencyEvaluator evaluator = new EquivalencyEvaluator(context, connection, null, null);
		Set restrictedKeys = Sets.newHashSet();
		Set seenKeys = Sets.newHashSet();
		if (candidates != null && !candidates.isEmpty()) {
			int batchLimit = 1000;
			int batchSize = candidates.size() / (candidates.size() / 1000 + 1);
			PermittedObjectPool pool = context.getPermittedObjectPool((String) null, connection);
			ImmutableMultimap permitted = null;
			for (List batch : (List<List>) (List) Lists.partition(candidates, batchSize)) {
				Set ruleIds = collectRuleIds(batch);
				if (ruleIds.isEmpty() && guard == null) {
					break;
				}
				if (!ignorePermissions) {
					permitted = pool.getPermitted(PermissionObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE,
							Lists.newArrayList(ruleIds));
				}
				evaluator.prepare(ruleIds, ignorePermissions, permitted);
				for (EquivalencyStatus status : (List<EquivalencyStatus>) batch) {
					String restrictionId = status.getRestrictionId();
					if (!ignorePermissions && restrictionId != null && permitted != null
							&& !permitted.containsEntry(status.getRuleId(), restrictionId) && guard == null) {
						continue;
					}
					if (status.getRestrictionId() != null) {
						restrictedKeys.add(status.getRuleId() + status.getCourseId() + status.getSourceId());
					}
					HashMap details = new HashMap<>();
					EvaluationResult result = status.getMatchType() == MatchType.ANY
							? evaluator.evaluateAny(status.getRuleId(), status.getTargetId(), Sets.newHashSet(),
									details, ignorePermissions)
							: evaluator.evaluateAll(status.getRuleId(), status.getTargetId(), Sets.newHashSet(),
									details, ignorePermissions);
					if (!result.incomplete && status.getMatchType() != MatchType.ANY
							|| status.getMatchType() == MatchType.ANY && result.completed) {
						status.setCompleted(result.completed);
						if (result.detail != null) {
							status.setResult(result.detail);
						}
						results.add(status);
					}
					if (guard != null) {
						break;
					}
				}
				evaluator.reset();
				pool.clear();
				if (guard != null) {
					break;
				}
			}
			if (ignorePermissions && collected != null) {
				collected.addAll(candidates);
			}
		}
		// drop repeated rule/course/target entries and entries shadowed by a restricted one
		List duplicateIndexes = Lists.newArrayList();
		int index = 0;
		while (index < results.size()) {
			EquivalencyStatus status = (EquivalencyStatus) results.get(index);
			String key = status.getRuleId() + status.getCourseId() + status.getTargetId();
			dedup: {
				if (seenKeys.contains(key)) {
					duplicateIndexes.add(Integer.valueOf(index));
					if (guard == null) {
						break dedup;
					}
				}
				seenKeys.add(key);
				if (status.getTargetId().equals(status.getSourceId())
						&& restrictedKeys.contains(status.getRuleId() + status.getCourseId() + status.getSourceId())) {
					duplicateIndexes.add(Integer.valueOf(index));
				}
			}
			index++;
			if (guard != null) {
				break;
			}
		}
		int position = duplicateIndexes.size() - 1;
		while (position >= 0) {
			results.remove(((Integer) duplicateIndexes.get(position)).intValue());
			position--;
			if (guard != null) {
				break;
			}
		}
		return results;
	}

	private static final Set<String> collectRuleIds(List<EquivalencyStatus> statuses) {
		ViewFlag[] flags = flags();
		Set ruleIds = Sets.newHashSet();
		Iterator iterator = statuses.iterator();
		ViewFlag[] guard = flags;
		while (iterator.hasNext()) {
			ruleIds.add(((EquivalencyStatus) iterator.next()).getRuleId());
			if (guard != null) {
				break;
			}
		}
		return ruleIds;
	}

	private static final String courseScopeClause(UserContext context, Connection connection,
			boolean ignorePermissions) {
		return decode(26760, -19362) + new AudienceClauseBuilder(connection).build(context,
				SqlDialect.forConnection(connection), true, false, null, null, false, Lists.newArrayList(),
				ignorePermissions) + decode(26866, -32471);
	}

	private static List<EquivalencyStatus> loadActiveEquivalencies(UserContext context, Connection connection,
			Set<String> userIds, String courseId, Set<String> relatedIds, boolean ignorePermissions) {
		ViewFlag[] flags = flags();
		ArrayList results = new ArrayList<>();
		ViewFlag[] guard = flags;
		Multimap mappings = EquivalencyMappingDao.findMappings(connection, true);
		if (mappings.isEmpty()) {
			return results;
		}
		for (String key : (Set<String>) (Set) mappings.keySet()) {
			HashSet mappedIds = Sets.newHashSet(mappings.get(key));
			if (Validate.isBlank(courseId) || relatedIds.contains(key)) {
				collectScopedEquivalencies(context, connection, mappedIds, userIds, courseId, ignorePermissions,
						results, relatedIds, key);
				collectDirectEquivalencies(context, connection, mappedIds, userIds, courseId, ignorePermissions,
						results, relatedIds, key);
			}
			if (guard != null) {
				break;
			}
		}
		return results;
	}

	private static List<EquivalencyStatus> loadAllEquivalencies(UserContext context, Connection connection,
			Set<String> userIds, String courseId, Set<String> relatedIds, boolean ignorePermissions,
			List<EquivalencyStatus> unmatched) {
		List results = new ArrayList<>();
		ViewFlag[] flags = flags();
		Multimap mappings = EquivalencyMappingDao.findMappings(connection, false);
		ViewFlag[] guard = flags;
		if (mappings.isEmpty()) {
			return results;
		}
		for (String key : (Set<String>) (Set) mappings.keySet()) {
			for (String value : (Collection<String>) (Collection) mappings.get(key)) {
				if (Validate.isBlank(courseId) || relatedIds.contains(value)) {
					int size = results.size();
					collectScopedEquivalencies(context, connection, Sets.newHashSet(new String[]{key}), userIds,
							courseId, ignorePermissions, results, relatedIds, value);
					collectDirectEquivalencies(context, connection, Sets.newHashSet(new String[]{key}), userIds,
							courseId, ignorePermissions, results, relatedIds, value);
					// nothing found for this mapping: record a placeholder entry
					if (results.size() <= size) {
						unmatched.add(new EquivalencyStatus(null, key, value, false, 0,
								DateUtil.offset(DateUtil.now(), -1),
								DateUtil.offset(DateUtil.now(), -1), PeriodUnit.DAYS,
								MatchType.ANY));
					}
				}
				if (guard != null) {
					break;
				}
			}
			if (guard != null) {
				return results;
			}
		}
		return results;
	}

	private static void collectScopedEquivalencies(UserContext context, Connection connection,
			Set<String> mappedIds, Set<String> userIds, String courseId, boolean ignorePermissions,
			List<EquivalencyStatus> results, Set<String> relatedIds, String mappingKey) {
		SqlDialect dialect = SqlDialect.forConnection(connection);
		ParamBuilder paramBuilder = new ParamBuilder();
		String sql = buildScopedSql(context, connection, mappedIds, userIds, ignorePermissions, dialect, paramBuilder,
				mappingKey);
		QueryExecutor.execute(decode(26752, 22205), connection, sql,
				new ScopedEquivalencyCallback(courseId, relatedIds, results), paramBuilder.build());
	}

	private static void collectDirectEquivalencies(UserContext context, Connection connection,
			Set<String> mappedIds, Set<String> userIds, String courseId, boolean ignorePermissions,
			List<EquivalencyStatus> results, Set<String> relatedIds, String mappingKey) {
		SqlDialect dialect = SqlDialect.forConnection(connection);
		ParamBuilder paramBuilder = new ParamBuilder();
		String sql = buildDirectSql(context, connection, mappedIds, userIds, ignorePermissions, dialect, paramBuilder,
				mappingKey);
		QueryExecutor.execute(decode(26839, -31617), connection, sql,
				new DirectEquivalencyCallback(courseId, relatedIds, results), paramBuilder.build());
	}

	private static String buildDirectSql(UserContext context, Connection connection, Set<String> mappedIds,
			Set<String> userIds, boolean ignorePermissions, SqlDialect dialect, ParamBuilder paramBuilder,
			String mappingKey) {
		return (decode(26691, 24874) + ActivityCategory.TRAINING.getCode() + decode(26751, 19149)
				+ ActivityCategory.TRAINING_OR_ASSESSMENT.getCode() + decode(26859, 28471) + ObjectKind.COURSE
				+ decode(26846, 31453) + MatchType.EFFECTIVE.getCode() + decode(26875, 13739) + dialect.now()
				+ decode(26879, -15016) + userScopeClause(context, connection, ignorePermissions)
				+ decode(26811, -29833)
				+ buildFilterClause(mappedIds, userIds, paramBuilder, true, decode(26840, -14193),
						decode(26873, -19968)))
				.replace(decode(26778, 31276), decode(26837, 1267) + mappingKey + decode(26865, -31900));
	}

	private static String buildScopedSql(UserContext context, Connection connection, Set<String> mappedIds,
			Set<String> userIds, boolean ignorePermissions, SqlDialect dialect, ParamBuilder paramBuilder,
			String mappingKey) {
		return (decode(26734, 6698) + ActivityCategory.TRAINING.getCode() + decode(26751, 19149)
				+ ActivityCategory.TRAINING_OR_ASSESSMENT.getCode() + decode(26859, 28471) + ObjectKind.COURSE
				+ decode(26846, 31453) + MatchType.EFFECTIVE.getCode() + decode(26829, -28056) + dialect.now()
				+ decode(26731, -31968) + userScopeClause(context, connection, ignorePermissions)
				+ decode(26796, -12835) + courseScopeClause(context, connection, ignorePermissions)
				+ decode(26800, 28175)
				+ buildFilterClause(mappedIds, userIds, paramBuilder, true, decode(26840, -14193),
						decode(26873, -19968)))
				.replace(decode(26730, 18629), decode(26707, 13388) + mappingKey + "'")
				.replace(decode(26853, -5990), decode(26819, 18976) + mappingKey + decode(26739, -31071));
	}

	public static List<EquivalencyStatus> findDueEquivalencies(UserContext context, Connection connection,
			Timestamp timestamp, boolean ignorePermissions) {
		return filterDueEquivalencies(context, connection, timestamp, false, null, null, null, ignorePermissions,
				null);
	}

	public static List<EquivalencyStatus> findDueEquivalenciesWithAll(UserContext context, Connection connection,
			Timestamp timestamp, boolean ignorePermissions, List<EquivalencyStatus> collected) {
		return filterDueEquivalencies(context, connection, timestamp, false, null, null, null, ignorePermissions,
				collected);
	}

	public static List<EquivalencyStatus> filterDueEquivalencies(UserContext context, Connection connection,
			Timestamp timestamp, boolean includeFuture, Set<String> userIds, String courseId, String scope,
			boolean ignorePermissions, List<EquivalencyStatus> collected) {
		ViewFlag[] flags = flags();
		List statuses = evaluateEquivalencies(context, connection, userIds, courseId, scope, ignorePermissions,
				collected);
		ViewFlag[] guard = flags;
		List due = new ArrayList<>();
		for (EquivalencyStatus status : (List<EquivalencyStatus>) statuses) {
			ValidityPeriod validity = status.getValidity();
			Timestamp assignedDate = status.getAssignedDate();
			Timestamp lastSatisfiedDate = status.getLastSatisfiedDate();
			if (lastSatisfiedDate != null && validity.isLimited()
					&& validity.applyTo(lastSatisfiedDate).after(timestamp) && guard == null) {
				continue;
			}
			check: {
				if (assignedDate != null) {
					Timestamp dueDate = validity.applyTo(assignedDate);
					if (includeFuture || dueDate.getTime() <= timestamp.getTime()) {
						due.add(status);
					}
					if (guard == null) {
						break check;
					}
				}
				if (status.isCompleted()) {
					due.add(status);
				}
			}
			if (guard != null) {
				break;
			}
		}
		return due;
	}

	public static Set<String> findAssignedIds(Connection connection, List<String> ids, String ownerId) {
		String sql = decode(26735, -18055) + SqlHelper.inClause(decode(26825, -3431), ids.size())
				+ decode(26833, 30276);
		HashSet results = Sets.newHashSet();
		List params = Lists.newArrayList(ParamBuilder.toParams(ids));
		params.add(ParamBuilder.stringParam(ownerId));
		params.add(ParamBuilder.stringParam(ObjectKind.COURSE.toString()));
		QueryExecutor.execute(decode(26852, -7797), connection, sql, new StringSetCallback(results), params);
		return results;
	}

	private static void attachHierarchyEntries(List<CompetencyRecord> records,
			Map<String, UserHierarchyEntry> entries) {
		ViewFlag[] flags = flags();
		Iterator iterator = records.iterator();
		ViewFlag[] guard = flags;
		while (iterator.hasNext()) {
			CompetencyRecord record = (CompetencyRecord) iterator.next();
			record.setHierarchyEntry(entries.get(record.getHierarchyKey()));
			if (guard != null) {
				break;
			}
		}
	}

	public static List<CompetencyRecord> findCompetencyRecordsWithHierarchy(Connection connection, String userId) {
		List records = findCompetencyRecords(connection, userId);
		attachHierarchyEntries(records, findHierarchyEntries(connection, userId));
		return records;
	}

	public static ResultList getCompetencyRecordList(Connection connection, String userId, TimeZone zone) {
		ViewFlag[] flags = flags();
		ImmutableList.Builder builder = ImmutableList.builder();
		ViewFlag[] guard = flags;
		for (CompetencyRecord record : findCompetencyRecordsWithHierarchy(connection, userId)) {
			builder.add(record.toApiItem(zone));
			if (guard != null) {
				break;
			}
		}
		return new ResultList(decode(26694, 14623),
				new ResultItem[]{});
	}

	public static int updateValue(Connection connection, String firstId, String secondId, int value) {
		decode(26779, -415);
		return QueryExecutor.execute(decode(26763, 2933), connection, decode(26779, -415),
				ParamBuilder.intParam(value), ParamBuilder.stringParam(firstId), ParamBuilder.stringParam(secondId));
	}

	public static final Map<String, Pair<String, Timestamp>> loadTimestampsByKey(Connection c, String columnName,
			Collection<String> values) {
		HashMap<String, Pair<String, Timestamp>> map = Maps.newHashMap();
		if (values != null && !values.isEmpty()) {
			String query = decode(26701, -24098) + SqlHelper.inClause(decode(26828, -14482), values.size());
			List params = Lists.newArrayList();
			params.add(ParamBuilder.stringParam(columnName));
			params.addAll(Arrays.asList(ParamBuilder.toParams(values)));
			QueryExecutor.execute(decode(26774, 24801), c, query, new CourseCompletionStatusCallback(map), params);
			return map;
		} else {
			return map;
		}
	}
}
