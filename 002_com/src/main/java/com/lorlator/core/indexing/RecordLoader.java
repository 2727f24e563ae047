package com.lorlator.core.indexing;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.catalog.item.CatalogItem;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.user.User;
import com.lorlator.compliance.compare.CourseGrant;
import com.lorlator.s.compare.CourseRevisionCriterion;
import com.lorlator.compliance.compare.DynamicAttributeMapper;
import com.lorlator.s.compare.RenderableItem;
import com.lorlator.core.CoreSettings;
import com.lorlator.core.UserContext;
import com.lorlator.custom.porsche.mapping.CertificationManager;
import com.lorlator.custom.porsche.mapping.CertificationMapper;
import com.lorlator.custom.porsche.mapping.ResultMapper;
import com.lorlator.dao.InClause;
import com.lorlator.dao.appl.catalog.item.CatalogDao;
import com.lorlator.dao.records.AppliedCourse;
import com.lorlator.dao.records.GrantRecord;
import com.lorlator.dao.records.RecordDao;
import com.lorlator.dao.records.SuppressionDao;
import com.lorlator.dao.records.UserRecordIndex;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.RowProcessor;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.TimestampParam;
import com.lorlator.util.EKPDate;
import com.lorlator.util.GracePeriod;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.learning.type.LearningType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class RecordLoader {
	private final UserContext core;
	private final Connection connection;
	private final CoreSettings settings;
	private final LoggerFactory.Log logger;
	private final QueryHelper helper;

	private Table<String, String, RenderableItem> courses;
	private Table<String, String, List<CourseGrant>> grants;

	private Timestamp cutoff;
	private Boolean enabled = false;

	public static Function<TranscriptRecord, Value> keyFunction = new KeyFunction();

	private static String[] keys;

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	private static final int inClauseMaxLimit = 1000;

	/*
	 * Decodes the string table.
	 */
	static {
		String[] strings = new String[56];
		int count = 0;
		String[] keyTable = new String[3];
		String data = "";
		int length = ""
				.length();
		char chunkLength = '\t';
		setKeyTable(keyTable);
		int position = -1;
		read: while (true) {
			int key = 242;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 240;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 139;
						break;
					case 3:
						mask = 197;
						break;
					case 4:
						mask = 13;
						break;
					case 5:
						mask = 135;
						break;
					default:
						mask = 253;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String decoded = new String(chars).intern();
				switch (stage) {
				case 0:
					strings[count++] = decoded;
					if ((position += chunkLength) < length) {
						chunkLength = data.charAt(position);
						break;
					}
					encodedStrings = strings;
					decodedStrings = new String[56];
					break read;
				default:
					strings[count++] = decoded;
					if ((position += chunkLength) < length) {
						chunkLength = data.charAt(position);
						continue read;
					}
					data = "";
					length = ""
							.length();
					chunkLength = '?';
					position = -1;
					break;
				}
				key = 105;
				position++;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	public RecordLoader(UserContext core, Connection connection, CoreSettings settings,
			LoggerFactory.Log logger) {
		this.core = core;
		this.connection = connection;
		this.logger = logger;
		this.settings = settings;
		helper = new QueryHelper(core, connection);
		grants = HashBasedTable.create();
	}

	public Table<String, String, List<CourseGrant>> getGrants() {
		return grants;
	}

	public void setCourses(Table<String, String, RenderableItem> courses) {
		this.courses = courses;
	}

	public void setCutoff(Timestamp cutoff) {
		this.cutoff = cutoff;
	}

	public void setEnabled(boolean b) {
		this.enabled = b;
	}

	private boolean isEnabled() {
		return enabled;
	}

	public QueryHelper getHelper() {
		return helper;
	}

	public List<TrainingItem> loadRecords(Set<String> conditions, Timestamp now) {
		List<TrainingItem> rows = new ArrayList<>(500);
		String filters = CollectionUtils.isNotEmpty(conditions) ? InClause.inList(decrypt(24558, 30861),
				filterValidIds(conditions)) : "";
		String sql = decrypt(24540, -16800)
				+ (StringUtils.isNotBlank(filters) ? (decrypt(24526, 28916) + filters)
						: "") + decrypt(24554, 3926);
		ParamBuilder builder = new ParamBuilder();
		builder.add(ParamBuilder.ofTimestamp(now));
		builder.addStrings(LearningType.TRAINING.getKey(),
				LearningType.TRAINING_OR_ASSESSMENT.getKey());
		builder.add(ParamBuilder.ofTimestamp(now));
		builder.add(ParamBuilder.ofTimestamp(now));
		builder.add(ParamBuilder.ofTimestamp(now));
		builder.add(ParamBuilder.ofTimestamp(now));
		QueryExecutor.execute(decrypt(24555, -15575),
				connection, sql, buildListCallback(rows), builder.build());
		return rows;
	}

	public Map<String, Boolean> loadFlags() {
		final Map<String, Boolean> active = Maps.newHashMap();
		decrypt(24560, 25224);
		QueryExecutor.execute(decrypt(24524, -27108),
				connection, decrypt(24560, 25224), buildCallback(active));
		return active;
	}

	private RowProcessor buildCallback(Map<String, Boolean> active) {
		return new MapCallback(this, active);
	}

	/*
	 * Loads the training items, limited to the given ids when there are any.
	 */
	public List<TrainingItem> loadTraining(Set<String> conditions) {
		List<TrainingItem> rows = new ArrayList<>(500);
		String filters = CollectionUtils.isNotEmpty(conditions) ? InClause.inList(decrypt(24562, 6016),
				filterValidIds(conditions)) : "";
		String sql = decrypt(24539, -26055)
				+ (StringUtils.isNotBlank(filters) ? (decrypt(24526, 28916) + filters)
						: "") + decrypt(24546, -22396);
		ParamBuilder builder = new ParamBuilder();
		builder.addStrings(LearningType.TRAINING.getKey(),
				LearningType.TRAINING_OR_ASSESSMENT.getKey());
		QueryExecutor.execute(decrypt(24523, -958),
				connection, sql, buildListCallback(rows), builder.build());
		return rows;
	}

	private Set<String> filterValidIds(Collection<String> filters) {
		return filters.stream().filter(Validate::isValidId)
				.collect(Collectors.toSet());
	}

	private RowProcessor buildListCallback(List<TrainingItem> rows) {
		return new ListCallback(this, rows);
	}

	private void logError(CourseRevisionCriterion criterion) {
		logger.log(LogLevel.ERROR,
				decrypt(24547, 8515) + criterion);
	}

	/*
	 * Loads the transcript records for the given course and ids, in batches
	 * of ids.
	 */
	public List<TranscriptRecord> findCandidates(String course,
			Set<String> filters) {
		String[] keyTable = getKeyTable();
		if (CollectionUtils.isEmpty(filters)) {
			return Collections.emptyList();
		}
		DatabaseType criteria = DatabaseType.forConnection(connection);
		List<Object> branchParams = Lists.newArrayList();
		String branch = new TranscriptDao(connection).buildBranchQuery(core, criteria,
				true, true, Lists.newArrayList(course), null, false,
				branchParams, false).toString();
		StringBuilder sql = new StringBuilder();
		List<TranscriptRecord> rows = new ArrayList<>();
		for (List<String> slice : Iterables.partition(filterValidIds(filters),
				inClauseMaxLimit)) {
			sql.setLength(0);
			sql.append(decrypt(24557, -8393))
					.append(decrypt(24519, -30507) + branch + decrypt(24538, -20766))
					.append(decrypt(24575, 21765))
					.append(decrypt(24568, -24587))
					.append(decrypt(24561, -6507))
					.append(InClause.inList(decrypt(24516, -6769), slice));
			rows.addAll(QueryExecutor.queryList(decrypt(24513, -32674),
					connection, sql.toString(), RecordLoader::readRow, branchParams));
			if (keyTable == null) {
				break;
			}
		}
		return rows;
	}

	/*
	 * Picks the best record for each rule of the item and keys the result by
	 * course.
	 */
	public Map<String, Map<String, TranscriptRecord>> mapResults(
			TrainingItem record, String course,
			List<TranscriptRecord> results, UserRecordIndex cache) {
		logger.debug(decrypt(24564, 19287) + record.id);
		String[] keyTable = getKeyTable();
		Map<String, TranscriptRecord> matches = new HashMap<>();
		AppliedCourse app = null;
		if (cache != null) {
			app = cache.get(record.id);
		}
		for (Map.Entry<String, RuleSetting> entry : record.rules
				.entrySet()) {
			String ruleId = entry.getKey();
			RuleSetting criteria = entry.getValue();
			TranscriptRecord best = selectBest(
					results,
					criteria.criterion == CourseRevisionCriterion.ANY ? keyPredicate(ruleId)
							: valuePredicate(ruleId));
			if (best != null) {
				matches.put(ruleId, best.withSelected(hasValue(ruleId, app)));
			}
			if (keyTable == null) {
				break;
			}
		}
		Map<String, Map<String, TranscriptRecord>> result = new HashMap<>();
		result.put(course, matches);
		return result;
	}

	private boolean hasValue(String key, AppliedCourse app) {
		if (app == null) {
			return false;
		}
		return app.getRecord(key) != null;
	}

	/*
	 * Select the best of all transcript records matching the predicate.
	 */
	TranscriptRecord selectBest(List<TranscriptRecord> results,
			Predicate<TranscriptRecord> predicate) {
		FluentIterable<TranscriptRecord> iterable = FluentIterable.from(results).filter(
				predicate);
		if (iterable == null || iterable.isEmpty()) {
			return null;
		}
		return getOrdering().max(iterable);
	}

	private Ordering<TranscriptRecord> getOrdering() {
		return Ordering.from(new RecordOrdering(this));
	}

	private Predicate<TranscriptRecord> keyPredicate(
			String ruleId) {
		return new KeyPredicate(this, ruleId);
	}

	private Predicate<TranscriptRecord> valuePredicate(
			String ruleId) {
		return new ValuePredicate(this, ruleId);
	}

	/*
	 * Indexes the latest records for a single item.
	 */
	public Map<String, Map<String, TranscriptRecord>> findBest(TrainingItem item,
			Set<String> users, boolean insteadEffective, boolean ignoreSourceStatus) {
		Map<String, Map<String, Map<String, TranscriptRecord>>> simplest = indexLatest(
				Collections.singletonList(item), users, insteadEffective, ignoreSourceStatus);
		return simplest.get(item.id);
	}

	/*
	 * Checks whether any of the items matches the non-null predicate.
	 */
	private static boolean hasAnyRecord(List<TrainingItem> trainings) {
		return FluentIterable.from(trainings).anyMatch(new NonNullPredicate());
	}

	/*
	 * Maintain only the latest record for a user and rule.
	 */
	public Map<String, Map<String, Map<String, TranscriptRecord>>> indexLatest(
			List<TrainingItem> trainings, Set<String> filters, boolean insteadEffective, boolean ignoreSourceStatus) {
		String[] keyTable = getKeyTable();
		if (!hasAnyRecord(trainings)) {
			return Maps.newHashMap();
		}
		Map<String, Map<String, Map<String, TranscriptRecord>>> index = Maps
				.newHashMap();
		Set<String> ids = collectIds(trainings);
		Multimap<Value, TranscriptRecord> lookup = Multimaps.index(
				queryRows(ids, filters, insteadEffective, ignoreSourceStatus), keyFunction);
		for (TranscriptRecord result : queryEffectiveRows(ids, filters,
				insteadEffective, ignoreSourceStatus)) {
			// Create the nested maps for the item and then for the user.
			if (!index.containsKey(result.note)) {
				index.put(result.note,
						new HashMap<String, Map<String, TranscriptRecord>>());
			}
			Map<String, Map<String, TranscriptRecord>> row = index
					.get(result.note);
			if (!row.containsKey(result.userId)) {
				row.put(result.userId,
						new HashMap<String, TranscriptRecord>());
			}
			if (result.startTime == null && keyTable != null) {
				continue;
			}
			Iterable<TranscriptRecord> all = lookup.get(keyFunction.apply(result));
			TranscriptRecord latest = Iterables.getLast(
					Iterables.filter(all, new LatestRecordPredicate(this, result)), null);
			if (latest != null) {
				TranscriptRecord optimized = new TranscriptRecord(latest.name,
						result.userId, result.ruleId, null,
						latest.remaining, latest.type,
						latest.status,
						latest.startTime, latest.courseId, latest.duration,
						latest.date, latest.note);
				optimized.setSelected(result.selected);
				row.get(optimized.userId).put(optimized.ruleId, optimized);
			}
			if (keyTable == null) {
				break;
			}
		}
		return index;
	}

	public List<TranscriptRecord> queryRows(Set<String> ids,
			Set<String> filters, boolean account, boolean ignoreSourceStatus) {
		String[] keyTable = getKeyTable();
		List<TranscriptRecord> rows = new ArrayList<>();
		List<List<String>> partitions;
		if (filters == null) {
			partitions = Collections.singletonList(null);
			if (keyTable == null) {
				partitions = Lists.partition(Lists.newArrayList(filters), 300);
			}
		} else {
			partitions = Lists.partition(Lists.newArrayList(filters), 300);
		}
		for (List<String> conditions : partitions) {
			List<Object> params = new ArrayList<>();
			DatabaseType criteria = DatabaseType.forConnection(connection);
			List<Object> branchParams = Lists.newArrayList();
			String branch = new TranscriptDao(connection).buildBranchQuery(core, criteria, true,
					account, conditions, null, false, branchParams, ignoreSourceStatus)
					.toString();
			StringBuilder builder = new StringBuilder();
			builder.append(decrypt(24572, -9382));
			builder.append(decrypt(24566, -8504) + branch + decrypt(24538, -20766));
			builder.append(decrypt(24552, 19608));
			builder.append(decrypt(24512, -7134));
			builder.append(decrypt(24573, -26651));
			builder.append(decrypt(24521, -23460));
			builder.append(InClause.inList(decrypt(24556, 6767), filterValidIds(ids)));
			if (account) {
				builder.append(decrypt(24542, -197));
			}
			builder.append(decrypt(24549, 14524));
			params.addAll(branchParams);
			if (account) {
				params.add(ParamBuilder.ofString(CourseRevisionCriterion.EFFECTIVE
						.getCode()));
				params.add(ParamBuilder.ofInt(NavItem.HOME.getId()));
				params.add(ParamBuilder.ofInt(NavItem.HOME.getId()));
				params.add(ParamBuilder.ofInt(-2));
				params.add(ParamBuilder.ofString(CourseRevisionCriterion.ANY
						.getCode()));
			}
			rows.addAll(QueryExecutor.queryList(decrypt(24553, 30052),
					connection, builder.toString(), new RowMapper(this), params));
			if (keyTable == null) {
				break;
			}
		}
		return rows;
	}

	public List<TranscriptRecord> queryEffectiveRows(Set<String> ids,
			Set<String> filters, boolean account, boolean ignoreSourceStatus) {
		String[] keyTable = getKeyTable();
		List<TranscriptRecord> rows = new ArrayList<>();
		List<List<String>> partitions;
		if (filters == null) {
			partitions = Collections.singletonList(null);
			if (keyTable == null) {
				partitions = Lists.partition(Lists.newArrayList(filters), 300);
			}
		} else {
			partitions = Lists.partition(Lists.newArrayList(filters), 300);
		}
		for (List<String> conditions : partitions) {
			List<Object> params = new ArrayList<>();
			DatabaseType criteria = DatabaseType.forConnection(connection);
			List<Object> branchParams = Lists.newArrayList();
			String branch = new TranscriptDao(connection).buildBranchQuery(core, criteria, true,
					account, conditions, null, false, branchParams, ignoreSourceStatus)
					.toString();
			StringBuilder builder = new StringBuilder();
			builder.append(decrypt(24543, 537));
			builder.append(decrypt(24548, -15067) + branch + decrypt(24538, -20766));
			builder.append(decrypt(24563, 5484));
			builder.append(decrypt(24565, 31350));
			builder.append(decrypt(24550, 28798));
			builder.append(decrypt(24574, 24606));
			builder.append(InClause.inList(decrypt(24556, 6767), filterValidIds(ids)));
			if (conditions != null && !conditions.isEmpty()) {
				builder.append(decrypt(24541, 18515)
						+ User.placeholders(conditions.size()));
			}
			if (account) {
				builder.append(decrypt(24517, 15747));
			}
			builder.append(decrypt(24569, 15159));

			StringBuilder subquery = new StringBuilder();
			subquery.append(decrypt(24544, -22351));
			subquery.append(decrypt(24566, -8504) + builder.toString() + decrypt(24522, 1546));
			subquery.append(decrypt(24537, -4141));
			subquery.append(decrypt(24526, 28916) + User.statusClause(""));
			if (conditions != null && !conditions.isEmpty()) {
				subquery.append(decrypt(24571, -15311)
						+ InClause.inPlaceholders(decrypt(24520, 22326), conditions.size()));
			}
			params.addAll(branchParams);
			if (conditions != null && !conditions.isEmpty()) {
				params.addAll(Arrays.asList(ParamBuilder
						.ofStrings(conditions)));
			}
			if (account) {
				params.add(ParamBuilder.ofString(CourseRevisionCriterion.EFFECTIVE
						.getCode()));
				params.add(ParamBuilder.ofInt(NavItem.HOME.getId()));
				params.add(ParamBuilder.ofInt(NavItem.HOME.getId()));
				params.add(ParamBuilder.ofInt(-2));
				params.add(ParamBuilder.ofString(CourseRevisionCriterion.ANY
						.getCode()));
			}
			params.add(new TimestampParam(EKPDate.now()));
			if (conditions != null && !conditions.isEmpty()) {
				params.addAll(Arrays.asList(ParamBuilder
						.ofStrings(conditions)));
			}
			rows.addAll(QueryExecutor.queryList(
					decrypt(24536, -2958), connection, subquery.toString(),
					new EffectiveRowMapper(this), params));
			if (keyTable == null) {
				break;
			}
		}
		return rows;
	}

	/*
	 * Aggregates each user's records for the item into a summary.
	 */
	public Map<String, Summary> buildSummary(TrainingItem record, long now,
			Map<String, Map<String, TranscriptRecord>> results,
			Map<String, UserRecordIndex> cache, boolean saving,
			boolean ignoreSource) {
		String[] keyTable = getKeyTable();
		Map<String, Summary> summaries = new HashMap<>();
		Timestamp current = new Timestamp(now);

		Map<String, Map<String, TranscriptRecord>> ordered = results;
		if (core != null && core.getSite().getConfig().isCustomMappingEnabled()) {
			ResultMapper mapper = null;
			if (record.id.equals(CertificationMapper.getItemId(core
					.getDomain()))) {
				mapper = new CertificationMapper(connection, core.getDomain());
			} else if (record.id
					.equals(CertificationManager.getItemId(core.getDomain()))) {
				mapper = new CertificationManager(
						connection, core.getDomain());
			}
			if (mapper != null) {
				ordered = mapper.map(results);
			}
		}

		for (Map.Entry<String, Map<String, TranscriptRecord>> result : ordered
				.entrySet()) {
			String user = result.getKey();
			if (!summaries.containsKey(user)) {
				summaries.put(user,
						new Summary(user));
			}
			Summary summary = summaries.get(user);
			for (Map.Entry<String, TranscriptRecord> row : result.getValue()
					.entrySet()) {
				String id = row.getKey();
				TranscriptRecord r = row.getValue();
				UserRecordIndex session = cache == null ? null : cache
						.get(r.userId);
				AppliedCourse app = session == null ? null : session
						.get(record.id);
				RuleSetting s = record.rules.get(id);
				if (s == null && keyTable != null) {
					continue;
				}
				if (!isBefore(s, r, current,
						app == null ? null : app.getRecord(id))) {
					summary.matchedRules.put(id, s);
					if (!saving || checkRule(r, r.userId, s, ignoreSource)) {
						summary.matchedCount++;
					}
					if (s.required) {
						summary.requiredCount++;
					}
					if (summary.latestStart == null
							|| (r.startTime != null && r.startTime.after(summary.latestStart))) {
						summary.latestStart = r.startTime;
						if (keyTable == null) {
							summary.expiredRules.add(id);
						}
					}
				} else {
					summary.expiredRules.add(id);
				}
				if (keyTable == null) {
					break;
				}
			}
			if (keyTable == null) {
				return summaries;
			}
		}
		return summaries;
	}

	private boolean isQualified(TranscriptRecord record, String user,
			RuleSetting criteria, AccessStatus status) {
		if (!isEnabled()) {
			return status.granted;
		}
		if (courses == null) {
			return status.granted;
		}
		if (criteria == null) {
			return status.granted;
		}
		if (!criteria.required) {
			return status.granted;
		}
		RenderableItem course = courses.get(user, criteria.course.id);
		if (course == null
				|| course.itemType != DynamicAttributeMapper.COURSE) {
			return status.granted;
		}
		if (!status.granted && criteria.course.graceAllowed) {
			// Can be newly granted
			return recordGrants(record, user, criteria, status);
		} else {
			// Already granted
			return true;
		}
	}

	/*
	 * Records the grants for a failing user; returns true while the user is
	 * still inside the grace period.
	 */
	private boolean recordGrants(TranscriptRecord record, String user,
			RuleSetting criteria, AccessStatus status) {
		String[] keyTable = getKeyTable();
		GracePeriod grace = criteria.course.gracePeriod;
		Timestamp expiry = criteria.expiryDate;
		if (expiry != null && status.hasExpiry && grace.isEnabled()
				&& grace.addTo(expiry).after(cutoff)) {
			return true;
		}
		Timestamp access = status.accessDate;
		if (access != null && grace.isEnabled() && grace.addTo(access).after(cutoff)) {
			return true;
		}
		String courseId = criteria.course.id;
		List<String> messages = CollectionUtils
				.isEmpty(record.messages) ? Lists.newArrayList(criteria.id)
				: record.messages;
		List<CourseGrant> grantsList = Lists.newArrayList();
		for (String message : messages) {
			if (!hasStatus(user, message)) {
				grantsList.add(new CourseGrant(user,
						courseId, message, criteria.course.revision,
						grace.getLength().intValue(), access, expiry,
						grace.getUnit(),
						CourseRevisionCriterion.EFFECTIVE));
			}
			if (keyTable == null) {
				break;
			}
		}
		grants.put(user, courseId, grantsList);
		return false;
	}

	public AccessStatus computeStatus(String employee, String condition,
			Set<String> courses, Map<String, AccessStatus> cache,
			boolean forceReload) {
		return helper.getStatus(employee, condition, courses, cache, forceReload);
	}

	public boolean checkRule(TranscriptRecord record, String user,
			RuleSetting criteria, boolean ignoreSource) {
		CourseRevisionCriterion criterion = criteria.criterion;
		switch (criterion) {
		case ANY:
			return true;
		case EFFECTIVE:
			if (NavItem.HOME.equals(record.type)) {
				criteria.accessStatus = computeStatusLoaded(user,
						record.ruleId, Sets.newHashSet(),
						Maps.newHashMap(), ignoreSource);
				if (isQualified(record, user, criteria, criteria.accessStatus)) {
					return true;
				}
			} else if (record.remaining == record.duration.intValue()) {
				return true;
			} else if (record.remaining == -2) {
				criteria.accessStatus = computeStatus(user,
						record.ruleId, Sets.newHashSet(),
						Maps.newHashMap(), ignoreSource);
				if (isQualified(record, user, criteria, criteria.accessStatus)) {
					return true;
				}
			}
			break;
		default:
			logError(criterion);
			break;
		}

		if (!isEnabled()) {
			return false;
		}
		criteria.accessStatus = computeStatus(user,
				record.ruleId, Sets.newHashSet(), Maps.newHashMap(), ignoreSource);
		return isQualified(record, user, criteria, criteria.accessStatus);
	}

	boolean isBefore(RuleSetting s, TranscriptRecord r, Timestamp current,
			GrantRecord row) {
		if (!s.validity.hasExpiry()) {
			return false;
		}
		return row == null ? s.validity.expiryFrom(r.startTime).before(current)
				: row.getExpiryDate().before(current);
	}

	public void refresh() {
		helper.clear();
	}

	public void reload(Set<String> users, boolean clearCache,
			ImmutableMultimap<String, String> affected) {
		helper.reload(users, clearCache, affected);
	}

	public AccessStatus computeStatusLoaded(String employee, String condition,
			Set<String> courses, Map<String, AccessStatus> cache,
			boolean forceReload) {
		return helper.getCachedStatus(employee, condition, courses, cache, forceReload,
				true);
	}

	public AccessStatus computeStatusFast(String employee, String condition,
			Set<String> courses, Map<String, AccessStatus> cache,
			boolean forceReload) {
		return helper.getDirectStatus(employee, condition, courses, cache, forceReload,
				true);
	}

	public boolean hasStatus(String employee, String condition) {
		AccessStatus status = computeStatusLoaded(employee, condition,
				Sets.newHashSet(), Maps.newHashMap(), true);
		return status.granted;
	}

	public Set<String> getKeys(TrainingItem record, Map<String, Summary> summaries) {
		Map<String, String> values = buildValues(record, summaries);
		return values.keySet();
	}

	public Map<String, String> buildValues(TrainingItem record,
			Map<String, Summary> summaries) {
		RecordExporter exporter = new RecordExporter(core, connection);
		String[] keyTable = getKeyTable();
		Map<String, String> keysResult = new HashMap<>();
		if (record.rules.isEmpty() || summaries.isEmpty()) {
			return keysResult;
		}
		int required = record.rules.size();
		for (String set : summaries.keySet()) {
			Summary summary = summaries.get(set);
			qualifies: {
				// A complete match skips the minimum checks.
				if (record.allRequired) {
					if (summary.matchedCount == required) {
						break qualifies;
					}
					if (keyTable != null) {
						continue;
					}
				}
				int available = record.minimumRequired;
				int max = record.minimumMatched;
				if (max > required) {
					max = required;
				}
				if (summary.requiredCount < available && keyTable != null
						|| summary.matchedCount < max && keyTable != null) {
					continue;
				}
			}
			keysResult.put(set, Strings
					.nullToEmpty((String) exporter.describe(summary, record).first));
			if (keyTable == null) {
				return keysResult;
			}
		}
		return keysResult;
	}

	/*
	 * Resolves the given ids into the set of ids to exclude.
	 */
	private Set<String> expandIds(Set<String> filters) {
		Set<String> courses = Sets.newHashSet();
		String[] keyTable = getKeyTable();
		for (String filter : filters) {
			courses.addAll(User.resolveIds(connection, filter));
			if (keyTable == null) {
				break;
			}
		}
		return Sets.newHashSet(SuppressionDao.findUserIds(connection,
				Lists.newArrayList(courses)));
	}

	/*
	 * Collects the distinct ids of the given items.
	 */
	private static Set<String> collectIds(List<TrainingItem> records) {
		return records.stream().map(RecordLoader::getRecordId)
				.collect(Collectors.toSet());
	}

	/*
	 * Evaluates the training items and returns the keys produced for each
	 * item.
	 */
	public Multimap<String, String> collectRecords(Connection targetConnection,
			long now,
			Set<String> trainingIds, Set<String> filters,
			boolean saving, boolean ignoreSource) {
		String[] keyTable = getKeyTable();
		List<TrainingItem> trainings = loadTraining(trainingIds);
		if (!ignoreSource) {
			Set<String> ineligible = expandIds(filters);
			trainings = FluentIterable.from(trainings).filter(
					new ExclusionFilter(this, ineligible)).toList();
		}

		RecordExporter exporter = new RecordExporter(core, targetConnection);
		Map<String, UserRecordIndex> sessions = new RecordDao(targetConnection).loadIndex(
				collectIds(trainings), filters);
		Map<String, Map<String, Map<String, TranscriptRecord>>> results = indexLatest(
				trainings, filters, true, ignoreSource);
		Multimap<String, String> map = LinkedListMultimap.create();
		for (TrainingItem record : trainings) {
			Map<String, Map<String, TranscriptRecord>> result = results
					.get(record.id);
			if (result == null && keyTable != null) {
				continue;
			}
			saveResults(record, result, ignoreSource, sessions);
			Map<String, Summary> summaries = buildSummary(record, now, result,
					sessions, true, ignoreSource);
			Set<String> keys = getKeys(record, summaries);
			exporter.export(record, summaries, saving, keys);
			map.get(record.id).addAll(keys);
			if (keyTable == null) {
				break;
			}
		}
		return map;
	}

	/*
	 * A record is not suppressed when it started after the stored record was
	 * modified or when its source differs from the stored one.
	 */
	private boolean isSuppressed(RecordDao dao, TrainingItem record,
			TranscriptRecord r, Map<String, UserRecordIndex> cache,
			Map<String, String> ids) {
		UserRecordIndex session = cache == null ? null : cache
				.get(r.userId);
		AppliedCourse app = session == null ? null : session
				.get(record.id);
		GrantRecord row = app == null ? null : app.getRecord(r.ruleId);
		Timestamp modified = row == null ? null : row.getModified();
		if (modified != null && r.startTime != null
				&& modified.before(r.startTime)) {
			return false;
		}
		if (row != null && ids != null && !ids.isEmpty() && r.name != null
				&& !r.name.equals(ids.get(row.getSourceId()))) {
			dao.invalidate(r.userId, record.id, r.ruleId);
			return false;
		}
		return true;
	}

	public void saveResults(TrainingItem record,
			Map<String, Map<String, TranscriptRecord>> results,
			boolean ignoreSource, Map<String, UserRecordIndex> cache) {
		persist(null, record, results, ignoreSource, cache,
				Collections.emptyMap());
	}

	/*
	 * Applies the records of the active rules and marks the affected users.
	 */
	public void persist(RecordDao dao, TrainingItem record,
			Map<String, Map<String, TranscriptRecord>> results,
			boolean ignoreSource, Map<String, UserRecordIndex> cache,
			Map<String, Map<String, Map<String, String>>> lookup) {
		String[] keyTable = getKeyTable();
		boolean executed = dao != null;
		if (dao == null) {
			dao = new RecordDao(connection);
		}
		Set<String> exceptions = new HashSet<>();
		for (RuleSetting s : record.rules.values()) {
			if (isActive(s)) {
				Iterator<String> iterator = results.keySet().iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					String user = iterator.next();
					TranscriptRecord r = results.get(user).get(s.id);
					if (r != null) {
						Map<String, String> ids = !lookup.isEmpty()
								&& lookup.get(record.id) != null ? lookup.get(record.id).get(r.userId)
								: Collections.emptyMap();
						if (!r.selected || !isSuppressed(dao, record, r, cache, ids)) {
							applyRecord(record, ignoreSource, cache, dao, s, r);
							exceptions.add(user);
						}
					}
				} while (keyTable != null);
			}
			if (keyTable == null) {
				break;
			}
		}
		if (!executed) {
			dao.flush();
		}
		if (exceptions.isEmpty()) {
			return;
		}
		new SuppressionDao(core, connection).markUsers(exceptions, record.id,
				core.getUserId(), core.getUserProfile().getLanguage());
	}

	private void applyRecord(TrainingItem record, boolean ignoreSource,
			Map<String, UserRecordIndex> cache, RecordDao dao, RuleSetting s,
			TranscriptRecord r) {
		Context2 context = buildContext(r, s);
		Persister persister = new Persister(dao, this,
				context, settings);
		UserRecordIndex session = cache == null ? null : cache
				.get(r.userId);
		AppliedCourse app = session == null ? null : session
				.get(record.id);
		GrantRecord row = app == null ? null : app.findRecord(
				r.ruleId, r.startTime);
		Map<String, Timestamp> baseStamps = Maps.newHashMap();
		if (row != null) {
			baseStamps.put(record.id, row.getExpiryDate());
		}
		GrantRecord best = (GrantRecord) persister.persist(record,
				r.startTime, baseStamps, ignoreSource).second;
		if (best != null) {
			r.selected = true;
			r.appliedRecord = best;
			dao.update(cache, Lists.newArrayList(best));
		}
	}

	private Context2 buildContext(TranscriptRecord r, RuleSetting s) {
		String[] keyTable = getKeyTable();
		if (r.name == null) {
			CatalogItem item = new CatalogDao(core,
					connection).findById(r.courseId);
			List<TranscriptEntry> items = Lists.newArrayList();
			if (item != null) {
				List<TranscriptEntry> results = new TranscriptDao(connection).findTranscripts(r.userId);
				Iterator iterator = item.getCourseIds().iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					items.add(findTranscript((String) iterator.next(),
							results, s.criterion != CourseRevisionCriterion.ANY));
				} while (keyTable != null);
			}
			return new Context2(r, items, r.userId);
		}
		return new Context2(r, r.userId);
	}

	private TranscriptEntry findTranscript(String courseId, List<TranscriptEntry> results,
			boolean completed) {
		TranscriptEntry best = null;
		String[] keyTable = getKeyTable();
		for (TranscriptEntry result : results) {
			if (result.getCourseId().equals(courseId)
					&& (!completed || result.getStatus().intValue() == result.getTargetStatus()
							.intValue())) {
				best = result;
			}
			if (keyTable == null) {
				break;
			}
		}
		return best;
	}

	public boolean isActive(RuleSetting r) {
		return r != null && r.validity != null && r.validity.hasExpiry()
				&& r.validity.isRecurring();
	}

	private static String getRecordId(TrainingItem record) {
		return record.id;
	}

	private static TranscriptRecord readRow(ResultSet rs) throws SQLException {
		String userId = rs.getString(decrypt(24525, -19020));
		String ruleId = rs.getString(decrypt(24516, -6769));
		int remaining = rs.getInt(decrypt(24514, 1219));
		Timestamp start = rs.getTimestamp(decrypt(24515, 7413));
		NavItem type = NavItem.fromCode(rs
				.getString(decrypt(24518, 2081)));
		String name = rs.getString(decrypt(24527, 24621));
		String courseId = rs.getString(decrypt(24570, -13329));
		Integer duration = rs.getInt(decrypt(24551, 19486));
		Timestamp date = rs.getTimestamp(decrypt(24567, 17088));
		String status = rs.getString(decrypt(24559, 11458));
		Timestamp completed = rs.getTimestamp(decrypt(24545, 10875));
		TranscriptRecord e = new TranscriptRecord(name, userId, ruleId, null, remaining,
				type, status, start, courseId, duration, date);
		e.endTime = completed;
		return e;
	}

	public static void setKeyTable(String[] keys) {
		RecordLoader.keys = keys;
	}

	public static String[] getKeyTable() {
		return keys;
	}

	/*
	 * Decodes the string in the given slot once and caches it.
	 */
	private static String decrypt(int index, int key) {
		final int END = 256;
		int salt = (index ^ 0x5fef) & 0xffff;
		if (decodedStrings[salt] == null) {
			char[] bytes = encodedStrings[salt].toCharArray();
			int len;
			switch (bytes[0] & 0xff) {
				case 0:
					len = 255;
					break;
				case 1:
					len = 121;
					break;
				case 2:
					len = 154;
					break;
				case 3:
					len = 208;
					break;
				case 4:
					len = 207;
					break;
				case 5:
					len = 36;
					break;
				case 6:
					len = 69;
					break;
				case 7:
					len = 158;
					break;
				case 8:
					len = 59;
					break;
				case 9:
					len = 102;
					break;
				case 10:
					len = 197;
					break;
				case 11:
					len = 212;
					break;
				case 12:
					len = 243;
					break;
				case 13:
					len = 227;
					break;
				case 14:
					len = 223;
					break;
				case 15:
					len = 178;
					break;
				case 16:
					len = 114;
					break;
				case 17:
					len = 220;
					break;
				case 18:
					len = 143;
					break;
				case 19:
					len = 242;
					break;
				case 20:
					len = 87;
					break;
				case 21:
					len = 168;
					break;
				case 22:
					len = 4;
					break;
				case 23:
					len = 186;
					break;
				case 24:
					len = 194;
					break;
				case 25:
					len = 225;
					break;
				case 26:
					len = 94;
					break;
				case 27:
					len = 44;
					break;
				case 28:
					len = 189;
					break;
				case 29:
					len = 111;
					break;
				case 30:
					len = 191;
					break;
				case 31:
					len = 244;
					break;
				case 32:
					len = 145;
					break;
				case 33:
					len = 40;
					break;
				case 34:
					len = 169;
					break;
				case 35:
					len = 157;
					break;
				case 36:
					len = 241;
					break;
				case 37:
					len = 21;
					break;
				case 38:
					len = 100;
					break;
				case 39:
					len = 224;
					break;
				case 40:
					len = 239;
					break;
				case 41:
					len = 251;
					break;
				case 42:
					len = 113;
					break;
				case 43:
					len = 120;
					break;
				case 44:
					len = 82;
					break;
				case 45:
					len = 211;
					break;
				case 46:
					len = 160;
					break;
				case 47:
					len = 192;
					break;
				case 48:
					len = 42;
					break;
				case 49:
					len = 166;
					break;
				case 50:
					len = 109;
					break;
				case 51:
					len = 68;
					break;
				case 52:
					len = 77;
					break;
				case 53:
					len = 26;
					break;
				case 54:
					len = 252;
					break;
				case 55:
					len = 79;
					break;
				case 56:
					len = 246;
					break;
				case 57:
					len = 106;
					break;
				case 58:
					len = 80;
					break;
				case 59:
					len = 24;
					break;
				case 60:
					len = 14;
					break;
				case 61:
					len = 237;
					break;
				case 62:
					len = 0;
					break;
				case 63:
					len = 199;
					break;
				case 64:
					len = 22;
					break;
				case 65:
					len = 18;
					break;
				case 66:
					len = 247;
					break;
				case 67:
					len = 28;
					break;
				case 68:
					len = 147;
					break;
				case 69:
					len = 234;
					break;
				case 70:
					len = 142;
					break;
				case 71:
					len = 6;
					break;
				case 72:
					len = 135;
					break;
				case 73:
					len = 233;
					break;
				case 74:
					len = 139;
					break;
				case 75:
					len = 107;
					break;
				case 76:
					len = 116;
					break;
				case 77:
					len = 52;
					break;
				case 78:
					len = 13;
					break;
				case 79:
					len = 204;
					break;
				case 80:
					len = 99;
					break;
				case 81:
					len = 131;
					break;
				case 82:
					len = 64;
					break;
				case 83:
					len = 92;
					break;
				case 84:
					len = 205;
					break;
				case 85:
					len = 172;
					break;
				case 86:
					len = 73;
					break;
				case 87:
					len = 119;
					break;
				case 88:
					len = 254;
					break;
				case 89:
					len = 2;
					break;
				case 90:
					len = 183;
					break;
				case 91:
					len = 206;
					break;
				case 92:
					len = 54;
					break;
				case 93:
					len = 98;
					break;
				case 94:
					len = 38;
					break;
				case 95:
					len = 90;
					break;
				case 96:
					len = 104;
					break;
				case 97:
					len = 67;
					break;
				case 98:
					len = 83;
					break;
				case 99:
					len = 140;
					break;
				case 100:
					len = 1;
					break;
				case 101:
					len = 148;
					break;
				case 102:
					len = 56;
					break;
				case 103:
					len = 89;
					break;
				case 104:
					len = 228;
					break;
				case 105:
					len = 215;
					break;
				case 106:
					len = 221;
					break;
				case 107:
					len = 180;
					break;
				case 108:
					len = 37;
					break;
				case 109:
					len = 231;
					break;
				case 110:
					len = 86;
					break;
				case 111:
					len = 235;
					break;
				case 112:
					len = 249;
					break;
				case 113:
					len = 175;
					break;
				case 114:
					len = 33;
					break;
				case 115:
					len = 226;
					break;
				case 116:
					len = 84;
					break;
				case 117:
					len = 43;
					break;
				case 118:
					len = 161;
					break;
				case 119:
					len = 65;
					break;
				case 120:
					len = 105;
					break;
				case 121:
					len = 127;
					break;
				case 122:
					len = 218;
					break;
				case 123:
					len = 17;
					break;
				case 124:
					len = 213;
					break;
				case 125:
					len = 8;
					break;
				case 126:
					len = 196;
					break;
				case 127:
					len = 16;
					break;
				case 128:
					len = 209;
					break;
				case 129:
					len = 230;
					break;
				case 130:
					len = 173;
					break;
				case 131:
					len = 176;
					break;
				case 132:
					len = 115;
					break;
				case 133:
					len = 181;
					break;
				case 134:
					len = 11;
					break;
				case 135:
					len = 222;
					break;
				case 136:
					len = 30;
					break;
				case 137:
					len = 93;
					break;
				case 138:
					len = 125;
					break;
				case 139:
					len = 97;
					break;
				case 140:
					len = 202;
					break;
				case 141:
					len = 63;
					break;
				case 142:
					len = 129;
					break;
				case 143:
					len = 39;
					break;
				case 144:
					len = 240;
					break;
				case 145:
					len = 151;
					break;
				case 146:
					len = 133;
					break;
				case 147:
					len = 179;
					break;
				case 148:
					len = 128;
					break;
				case 149:
					len = 156;
					break;
				case 150:
					len = 78;
					break;
				case 151:
					len = 122;
					break;
				case 152:
					len = 62;
					break;
				case 153:
					len = 81;
					break;
				case 154:
					len = 31;
					break;
				case 155:
					len = 250;
					break;
				case 156:
					len = 138;
					break;
				case 157:
					len = 117;
					break;
				case 158:
					len = 171;
					break;
				case 159:
					len = 29;
					break;
				case 160:
					len = 210;
					break;
				case 161:
					len = 144;
					break;
				case 162:
					len = 126;
					break;
				case 163:
					len = 23;
					break;
				case 164:
					len = 5;
					break;
				case 165:
					len = 74;
					break;
				case 166:
					len = 177;
					break;
				case 167:
					len = 49;
					break;
				case 168:
					len = 190;
					break;
				case 169:
					len = 174;
					break;
				case 170:
					len = 123;
					break;
				case 171:
					len = 253;
					break;
				case 172:
					len = 88;
					break;
				case 173:
					len = 66;
					break;
				case 174:
					len = 170;
					break;
				case 175:
					len = 27;
					break;
				case 176:
					len = 112;
					break;
				case 177:
					len = 50;
					break;
				case 178:
					len = 20;
					break;
				case 179:
					len = 195;
					break;
				case 180:
					len = 70;
					break;
				case 181:
					len = 118;
					break;
				case 182:
					len = 91;
					break;
				case 183:
					len = 71;
					break;
				case 184:
					len = 162;
					break;
				case 185:
					len = 200;
					break;
				case 186:
					len = 85;
					break;
				case 187:
					len = 188;
					break;
				case 188:
					len = 149;
					break;
				case 189:
					len = 187;
					break;
				case 190:
					len = 75;
					break;
				case 191:
					len = 101;
					break;
				case 192:
					len = 110;
					break;
				case 193:
					len = 164;
					break;
				case 194:
					len = 124;
					break;
				case 195:
					len = 32;
					break;
				case 196:
					len = 216;
					break;
				case 197:
					len = 103;
					break;
				case 198:
					len = 132;
					break;
				case 199:
					len = 238;
					break;
				case 200:
					len = 76;
					break;
				case 201:
					len = 136;
					break;
				case 202:
					len = 9;
					break;
				case 203:
					len = 184;
					break;
				case 204:
					len = 53;
					break;
				case 205:
					len = 217;
					break;
				case 206:
					len = 134;
					break;
				case 207:
					len = 48;
					break;
				case 208:
					len = 150;
					break;
				case 209:
					len = 15;
					break;
				case 210:
					len = 108;
					break;
				case 211:
					len = 182;
					break;
				case 212:
					len = 236;
					break;
				case 213:
					len = 185;
					break;
				case 214:
					len = 7;
					break;
				case 215:
					len = 61;
					break;
				case 216:
					len = 25;
					break;
				case 217:
					len = 198;
					break;
				case 218:
					len = 245;
					break;
				case 219:
					len = 35;
					break;
				case 220:
					len = 95;
					break;
				case 221:
					len = 203;
					break;
				case 222:
					len = 201;
					break;
				case 223:
					len = 141;
					break;
				case 224:
					len = 3;
					break;
				case 225:
					len = 46;
					break;
				case 226:
					len = 96;
					break;
				case 227:
					len = 153;
					break;
				case 228:
					len = 146;
					break;
				case 229:
					len = 167;
					break;
				case 230:
					len = 57;
					break;
				case 231:
					len = 60;
					break;
				case 232:
					len = 248;
					break;
				case 233:
					len = 72;
					break;
				case 234:
					len = 152;
					break;
				case 235:
					len = 41;
					break;
				case 236:
					len = 214;
					break;
				case 237:
					len = 163;
					break;
				case 238:
					len = 47;
					break;
				case 239:
					len = 34;
					break;
				case 240:
					len = 45;
					break;
				case 241:
					len = 165;
					break;
				case 242:
					len = 12;
					break;
				case 243:
					len = 193;
					break;
				case 244:
					len = 51;
					break;
				case 245:
					len = 19;
					break;
				case 246:
					len = 219;
					break;
				case 247:
					len = 55;
					break;
				case 248:
					len = 159;
					break;
				case 249:
					len = 229;
					break;
				case 250:
					len = 155;
					break;
				case 251:
					len = 10;
					break;
				case 252:
					len = 137;
					break;
				case 253:
					len = 130;
					break;
				case 254:
					len = 232;
					break;
				default:
					len = 58;
					break;
			}
			int firstByte = (key & 0xff) - len;
			if (firstByte < 0) {
				firstByte += END;
			}
			int secondByte = ((key & 0xffff) >>> 8) - len;
			if (secondByte < 0) {
				secondByte += END;
			}
			for (int i = 0; i < bytes.length; i++) {
				int turn = i % 2;
				if (turn == 0) {
					bytes[i] = (char) (bytes[i] ^ firstByte);
					firstByte = ((firstByte >>> 3 | firstByte << 5) ^ bytes[i]) & 0xff;
				} else {
					bytes[i] = (char) (bytes[i] ^ secondByte);
					secondByte = ((secondByte >>> 3 | secondByte << 5) ^ bytes[i]) & 0xff;
				}
			}
			decodedStrings[salt] = new String(bytes).intern();
		}
		return decodedStrings[salt];
	}
}
