/*
 * Loads training items and users' transcript records from the database, keeps the latest or best
 * record per user and rule, folds them into per-user summaries, derives output keys and saves
 * competency assignments. In collectRecords, data moves through loadTraining, an optional
 * exclusion step (expandIds), indexLatest (queryRows joined with queryEffectiveRows),
 * saveResults/persist, buildSummary and then getKeys/buildValues. The courses table, the enabled
 * flag and cutoff gate the grace-period path in isQualified/recordGrants, which fills the shared
 * grants table, so they must be set before checkRule runs. SQL text and column names come from
 * decrypt, which lazily fills a cache from the static string table. Access checks go through the
 * SectionResolver held in helper.
 */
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
import com.lorlator.dao.appl.catalog.lookup.CatalogEntry;
import com.lorlator.appl.allocation.Module;
import com.lorlator.dao.transcript.TranscriptRecord;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.series.model.CacheEntry;
import com.lorlator.series.model.ContentType2;
import com.lorlator.series.model.RecordType;
import com.lorlator.series.model.CompetencyRecord;
import java.util.Locale;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.transcript.CertificationSelector;
import com.lorlator.custom.porsche.transcript.TranscriptOrder;
import com.lorlator.custom.porsche.transcript.TranscriptHelper;
import com.lorlator.dao.QueryUtils;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.appl.catalog.lookup.CatalogDao;
import com.lorlator.dao.competency.CompetencyIndex;
import com.lorlator.dao.competency.CompetencyEntry;
import com.lorlator.dao.competency.BatchWriter;
import com.lorlator.dao.competency.SeriesRequestDao;
import com.lorlator.dao.competency.CompetencyGroup;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TimeOffset;
import com.lorlator.util.Validate;
import com.lorlator.core.enrollment.AccessResult;
import com.lorlator.core.enrollment.CourseKey;
import com.lorlator.core.enrollment.CourseRecord;
import com.lorlator.core.enrollment.CourseSummary;
import com.lorlator.core.enrollment.EnrollmentRequest;
import com.lorlator.core.enrollment.SeatAssigner;
import com.lorlator.core.enrollment.SectionCandidate;
import com.lorlator.core.enrollment.SectionRequest;
import com.lorlator.core.enrollment.SectionResolver;
import com.lorlator.core.enrollment.ValueResolver;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.view.completion.AcquireMethod;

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
	/**
	 * Supplies configuration, layout, actor id and system session to the DAOs and to the update
	 * marking in persist.
	 */
	private final ContextManager core;
	private final Connection connection;
	private final Locale settings;
	private final AbstractLogger logger;
	private final SectionResolver helper;

	/**
	 * Competency records keyed by user and series id; while null, isQualified falls back to the
	 * plain access result.
	 */
	private Table<String, String, CompetencyRecord> courses;
	/**
	 * Pending grace entries keyed by user and series id, filled by recordGrants; a later call for
	 * the same pair replaces the earlier list.
	 */
	private Table<String, String, List<CacheEntry>> grants;

	/**
	 * Compared against grace-extended dates in recordGrants; after(null) throws, so it must be set
	 * before that path runs.
	 */
	private Timestamp cutoff;
	/**
	 * Boxed flag, false by default; while false, checkRule never consults courses or records
	 * grants.
	 */
	private Boolean enabled = false;

	/**
	 * Gives the key that groups queryRows results in indexLatest; the same function is applied to
	 * effective rows for the lookup, so both sides share one key definition.
	 */
	public static Function<CourseRecord, CourseKey> keyFunction = new KeyFunction();

	/**
	 * Static and shared by every instance; many loops below only run past their first pass while
	 * it is non-null.
	 */
	private static String[] keys;

	/**
	 * Filled once by the static initializer with 56 encoded entries; decrypt reads slots from it.
	 */
	private static final String[] encodedStrings;
	/**
	 * Per-slot cache of decoded values, empty until decrypt fills a slot on first use.
	 */
	private static final String[] decodedStrings;

	/**
	 * Batch size for findCandidates; for example 2,500 valid ids run as three queries of 1,000,
	 * 1,000 and 500 ids.
	 */
	private static final int inClauseMaxLimit = 1000;

	/*
	 * Decodes the string table.
	 */
	static {
		// Builds the encoded string table in two passes over length-prefixed chunks: each chunk's
		// chars are XORed with the pass key combined with one of seven masks chosen by position
		// modulo 7, then interned and stored. The first pass uses key 242 with stage -1, the
		// second key 105 with stage 0; the table fields are assigned only when the second pass
		// runs out of data.
		String[] strings = new String[56];
		int count = 0;
		String[] keyTable = new String[3];
		String data = "";
		int length = ""
				.length();
		char chunkLength = '\t';
		// Installs a non-null three-slot key table, which the loops in the instance methods test.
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
					// Each char is XORed with key^mask, so the same char decodes differently at
					// different positions within the seven-step cycle.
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

	/**
	 * Only grants is initialised here; courses and cutoff stay null until their setters are
	 * called, and the helper shares this loader's context and connection.
	 */
	public RecordLoader(ContextManager core, Connection connection, Locale settings,
			AbstractLogger logger) {
		this.core = core;
		this.connection = connection;
		this.logger = logger;
		this.settings = settings;
		helper = new SectionResolver(core, connection);
		grants = HashBasedTable.create();
	}

	public Table<String, String, List<CacheEntry>> getGrants() {
		return grants;
	}

	public void setCourses(Table<String, String, CompetencyRecord> courses) {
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

	public SectionResolver getHelper() {
		return helper;
	}

	/**
	 * Returns matching items appended by ListCallback; with null or empty conditions no filter is
	 * added, and ids failing validation are dropped before the in-clause is built. The bound
	 * values must follow the placeholder order of the SQL fragments: one timestamp, the two
	 * acquire-method codes, then four more timestamps, all using the same now.
	 */
	public List<EnrollmentRequest> loadRecords(Set<String> conditions, Timestamp now) {
		List<EnrollmentRequest> rows = new ArrayList<>(500);
		// If every id fails validation the clause may be blank, in which case isNotBlank below
		// leaves the filter fragment out.
		String filters = CollectionUtils.isNotEmpty(conditions) ? QueryUtils.inClause(decrypt(24558, 30861),
				filterValidIds(conditions)) : "";
		String sql = decrypt(24540, -16800)
				+ (StringUtils.isNotBlank(filters) ? (decrypt(24526, 28916) + filters)
						: "") + decrypt(24554, 3926);
		ParamBuilder builder = new ParamBuilder();
		builder.add(ParamBuilder.ofTimestamp(now));
		builder.addStrings(AcquireMethod.TRAINING.code(),
				AcquireMethod.TRAINING_OR_ASSESSMENT.code());
		builder.add(ParamBuilder.ofTimestamp(now));
		builder.add(ParamBuilder.ofTimestamp(now));
		builder.add(ParamBuilder.ofTimestamp(now));
		builder.add(ParamBuilder.ofTimestamp(now));
		QueryExecutor.query(decrypt(24555, -15575),
				connection, sql, buildListCallback(rows), builder.toArray());
		return rows;
	}

	/**
	 * Runs a fixed query without parameters; MapCallback puts one Boolean per row into the
	 * returned map.
	 */
	public Map<String, Boolean> loadFlags() {
		final Map<String, Boolean> active = Maps.newHashMap();
		decrypt(24560, 25224);
		QueryExecutor.query(decrypt(24524, -27108),
				connection, decrypt(24560, 25224), buildCallback(active));
		return active;
	}

	private RowCallback buildCallback(Map<String, Boolean> active) {
		return new MapCallback(this, active);
	}

	/*
	 * Loads the training items, limited to the given ids when there are any.
	 */
	public List<EnrollmentRequest> loadTraining(Set<String> conditions) {
		List<EnrollmentRequest> rows = new ArrayList<>(500);
		String filters = CollectionUtils.isNotEmpty(conditions) ? QueryUtils.inClause(decrypt(24562, 6016),
				filterValidIds(conditions)) : "";
		String sql = decrypt(24539, -26055)
				+ (StringUtils.isNotBlank(filters) ? (decrypt(24526, 28916) + filters)
						: "") + decrypt(24546, -22396);
		ParamBuilder builder = new ParamBuilder();
		builder.addStrings(AcquireMethod.TRAINING.code(),
				AcquireMethod.TRAINING_OR_ASSESSMENT.code());
		QueryExecutor.query(decrypt(24523, -958),
				connection, sql, buildListCallback(rows), builder.toArray());
		return rows;
	}

	/**
	 * Returns a new set without invalid ids and without duplicates, leaving the caller's
	 * collection unchanged.
	 */
	private Set<String> filterValidIds(Collection<String> filters) {
		return filters.stream().filter(Validate::isValidId)
				.collect(Collectors.toSet());
	}

	private RowCallback buildListCallback(List<EnrollmentRequest> rows) {
		return new ListCallback(this, rows);
	}

	/**
	 * Reached from checkRule for any criterion other than ANY or EFFECTIVE; the rule is then
	 * treated as not yet met.
	 */
	private void logError(ContentType2 criterion) {
		logger.log(LogLevel.ERROR,
				decrypt(24547, 8515) + criterion);
	}

	/*
	 * Loads the transcript records for the given course and ids, in batches
	 * of ids.
	 */
	public List<CourseRecord> findCandidates(String course,
			Set<String> filters) {
		// Null or empty filters return an empty list without touching the database.
		String[] keyTable = getKeyTable();
		if (CollectionUtils.isEmpty(filters)) {
			return Collections.emptyList();
		}
		DatabaseType criteria = DatabaseType.of(connection);
		List<Object> branchParams = Lists.newArrayList();
		// The user subquery is built once for the single course, and its branchParams are bound
		// again for every batch, since the slice ids are passed to QueryUtils.inClause rather than
		// added as parameters.
		String branch = new EnrollmentDao(connection).buildUserQuery(core, criteria,
				true, true, Lists.newArrayList(course), null, false,
				branchParams, false).toString();
		StringBuilder sql = new StringBuilder();
		List<CourseRecord> rows = new ArrayList<>();
		for (List<String> slice : Iterables.partition(filterValidIds(filters),
				inClauseMaxLimit)) {
			// The builder is reused, so it is cleared before each batch to avoid carrying SQL from
			// the previous slice.
			sql.setLength(0);
			sql.append(decrypt(24557, -8393))
					.append(decrypt(24519, -30507) + branch + decrypt(24538, -20766))
					.append(decrypt(24575, 21765))
					.append(decrypt(24568, -24587))
					.append(decrypt(24561, -6507))
					.append(QueryUtils.inClause(decrypt(24516, -6769), slice));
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
	public Map<String, Map<String, CourseRecord>> mapResults(
			EnrollmentRequest record, String course,
			List<CourseRecord> results, CompetencyGroup cache) {
		// For each rule of the item, selectBest picks the highest-ordered record among results:
		// rules with status ANY match through keyPredicate, others through valuePredicate. A match
		// is copied with a flag telling whether the user's cached competency index already has an
		// entry for that rule. Rules with no match are left out, and the map is wrapped in a
		// one-entry map keyed by course.
		logger.debug(decrypt(24564, 19287) + record.id);
		String[] keyTable = getKeyTable();
		Map<String, CourseRecord> matches = new HashMap<>();
		CompetencyIndex app = null;
		// With no cache, app stays null and hasValue reports false for every rule.
		if (cache != null) {
			app = cache.get(record.id);
		}
		for (Map.Entry<String, SectionRequest> entry : record.sections
				.entrySet()) {
			String ruleId = entry.getKey();
			SectionRequest criteria = entry.getValue();
			CourseRecord best = selectBest(
					results,
					criteria.status == ContentType2.ANY ? keyPredicate(ruleId)
							: valuePredicate(ruleId));
			if (best != null) {
				matches.put(ruleId, best.copy(hasValue(ruleId, app)));
			}
			if (keyTable == null) {
				break;
			}
		}
		Map<String, Map<String, CourseRecord>> result = new HashMap<>();
		result.put(course, matches);
		return result;
	}

	private boolean hasValue(String key, CompetencyIndex app) {
		if (app == null) {
			return false;
		}
		return app.find(key) != null;
	}

	/*
	 * Select the best of all transcript records matching the predicate.
	 */
	CourseRecord selectBest(List<CourseRecord> results,
			Predicate<CourseRecord> predicate) {
		// Returns null when nothing passes the predicate; otherwise the maximum under
		// RecordOrdering, so changing that comparator changes which transcript wins.
		FluentIterable<CourseRecord> iterable = FluentIterable.from(results).filter(
				predicate);
		if (iterable == null || iterable.isEmpty()) {
			return null;
		}
		return getOrdering().max(iterable);
	}

	private Ordering<CourseRecord> getOrdering() {
		return Ordering.from(new RecordOrdering(this));
	}

	private Predicate<CourseRecord> keyPredicate(
			String ruleId) {
		return new KeyPredicate(this, ruleId);
	}

	private Predicate<CourseRecord> valuePredicate(
			String ruleId) {
		return new ValuePredicate(this, ruleId);
	}

	/*
	 * Indexes the latest records for a single item.
	 */
	public Map<String, Map<String, CourseRecord>> findBest(EnrollmentRequest item,
			Set<String> users, boolean insteadEffective, boolean ignoreSourceStatus) {
		Map<String, Map<String, Map<String, CourseRecord>>> simplest = indexLatest(
				Collections.singletonList(item), users, insteadEffective, ignoreSourceStatus);
		return simplest.get(item.id);
	}

	/*
	 * Checks whether any of the items matches the non-null predicate.
	 */
	private static boolean hasAnyRecord(List<EnrollmentRequest> trainings) {
		// An empty list gives false, which lets indexLatest return an empty map without running
		// any query.
		return FluentIterable.from(trainings).anyMatch(new NonNullPredicate());
	}

	/*
	 * Maintain only the latest record for a user and rule.
	 */
	public Map<String, Map<String, Map<String, CourseRecord>>> indexLatest(
			List<EnrollmentRequest> trainings, Set<String> filters, boolean insteadEffective, boolean ignoreSourceStatus) {
		// Builds item id → user id → course id → record. All candidate rows from queryRows are
		// grouped by keyFunction, then each effective row looks up its group and takes the last
		// candidate accepted by LatestRecordPredicate, so the order queryRows returns rows in
		// decides ties. The kept record takes section, status, page, score, date, catalog, pass
		// status, comment and request id from that candidate but user and course id from the
		// effective row, plus its selected flag.
		String[] keyTable = getKeyTable();
		if (!hasAnyRecord(trainings)) {
			return Maps.newHashMap();
		}
		Map<String, Map<String, Map<String, CourseRecord>>> index = Maps
				.newHashMap();
		Set<String> ids = collectIds(trainings);
		Multimap<CourseKey, CourseRecord> lookup = Multimaps.index(
				queryRows(ids, filters, insteadEffective, ignoreSourceStatus), keyFunction);
		for (CourseRecord result : queryEffectiveRows(ids, filters,
				insteadEffective, ignoreSourceStatus)) {
			// Create the nested maps for the item and then for the user.
			if (!index.containsKey(result.requestId)) {
				index.put(result.requestId,
						new HashMap<String, Map<String, CourseRecord>>());
			}
			Map<String, Map<String, CourseRecord>> row = index
					.get(result.requestId);
			if (!row.containsKey(result.userId)) {
				row.put(result.userId,
						new HashMap<String, CourseRecord>());
			}
			if (result.acquiredDate == null && keyTable != null) {
				continue;
			}
			Iterable<CourseRecord> all = lookup.get(keyFunction.apply(result));
			CourseRecord latest = Iterables.getLast(
					Iterables.filter(all, new LatestRecordPredicate(this, result)), null);
			if (latest != null) {
				CourseRecord optimized = new CourseRecord(latest.sectionId,
						result.userId, result.courseId, null,
						latest.statusCode, latest.page,
						latest.score,
						latest.acquiredDate, latest.catalogId, latest.passStatus,
						latest.comment, latest.requestId);
				optimized.setSelected(result.selected);
				// A later effective row for the same user and course overwrites the earlier one.
				row.get(optimized.userId).put(optimized.courseId, optimized);
			}
			if (keyTable == null) {
				break;
			}
		}
		return index;
	}

	public List<CourseRecord> queryRows(Set<String> ids,
			Set<String> filters, boolean account, boolean ignoreSourceStatus) {
		// Null filters mean one unrestricted pass with null conditions; a non-null set is cut into
		// batches of 300, so 650 users give three queries (300, 300, 50) and an empty set gives no
		// query and an empty list.
		String[] keyTable = getKeyTable();
		List<CourseRecord> rows = new ArrayList<>();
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
			DatabaseType criteria = DatabaseType.of(connection);
			List<Object> branchParams = Lists.newArrayList();
			// The user subquery is rebuilt for each batch, since its text and branchParams depend
			// on that batch's conditions.
			String branch = new EnrollmentDao(connection).buildUserQuery(core, criteria, true,
					account, conditions, null, false, branchParams, ignoreSourceStatus)
					.toString();
			StringBuilder builder = new StringBuilder();
			builder.append(decrypt(24572, -9382));
			builder.append(decrypt(24566, -8504) + branch + decrypt(24538, -20766));
			builder.append(decrypt(24552, 19608));
			builder.append(decrypt(24512, -7134));
			builder.append(decrypt(24573, -26651));
			builder.append(decrypt(24521, -23460));
			builder.append(QueryUtils.inClause(decrypt(24556, 6767), filterValidIds(ids)));
			if (account) {
				builder.append(decrypt(24542, -197));
			}
			builder.append(decrypt(24549, 14524));
			params.addAll(branchParams);
			// These five values must follow branchParams in exactly this order to match the extra
			// fragment appended above when account is true.
			if (account) {
				params.add(ParamBuilder.ofString(ContentType2.EFFECTIVE.code()));
				params.add(ParamBuilder.ofString(Module.ROOT.getCode()));
				params.add(ParamBuilder.ofString(Module.ROOT.getCode()));
				params.add(ParamBuilder.ofInt(-2));
				params.add(ParamBuilder.ofString(ContentType2.ANY.code()));
			}
			rows.addAll(QueryExecutor.queryList(decrypt(24553, 30052),
					connection, builder.toString(), new RowMapper(this), params));
			if (keyTable == null) {
				break;
			}
		}
		return rows;
	}

	public List<CourseRecord> queryEffectiveRows(Set<String> ids,
			Set<String> filters, boolean account, boolean ignoreSourceStatus) {
		// Uses the same batching rules as queryRows (null filters give one unrestricted pass, an
		// empty set gives no query), but wraps the inner query in an outer one that adds an
		// active-assignment filter and, for a batch, a second user restriction.
		String[] keyTable = getKeyTable();
		List<CourseRecord> rows = new ArrayList<>();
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
			DatabaseType criteria = DatabaseType.of(connection);
			List<Object> branchParams = Lists.newArrayList();
			String branch = new EnrollmentDao(connection).buildUserQuery(core, criteria, true,
					account, conditions, null, false, branchParams, ignoreSourceStatus)
					.toString();
			StringBuilder builder = new StringBuilder();
			builder.append(decrypt(24543, 537));
			builder.append(decrypt(24548, -15067) + branch + decrypt(24538, -20766));
			builder.append(decrypt(24563, 5484));
			builder.append(decrypt(24565, 31350));
			builder.append(decrypt(24550, 28798));
			builder.append(decrypt(24574, 24606));
			builder.append(QueryUtils.inClause(decrypt(24556, 6767), filterValidIds(ids)));
			// The batch's user ids appear twice as placeholders, once in the inner query here and
			// once in the outer clause below, so they are bound twice.
			if (conditions != null && !conditions.isEmpty()) {
				builder.append(decrypt(24541, 18515)
						+ UserAssignment.inList(conditions.size()));
			}
			if (account) {
				builder.append(decrypt(24517, 15747));
			}
			builder.append(decrypt(24569, 15159));

			StringBuilder subquery = new StringBuilder();
			subquery.append(decrypt(24544, -22351));
			subquery.append(decrypt(24566, -8504) + builder.toString() + decrypt(24522, 1546));
			subquery.append(decrypt(24537, -4141));
			subquery.append(decrypt(24526, 28916) + UserAssignment.activeFilter(""));
			if (conditions != null && !conditions.isEmpty()) {
				subquery.append(decrypt(24571, -15311)
						+ Placeholders.inClause(decrypt(24520, 22326), conditions.size()));
			}
			// Binding order is branch parameters, batch users, the five account values, the
			// current time, then the batch users again; it must mirror the order in which the
			// fragments were appended.
			params.addAll(branchParams);
			if (conditions != null && !conditions.isEmpty()) {
				params.addAll(Arrays.asList(ParamBuilder
						.ofStrings(conditions)));
			}
			if (account) {
				params.add(ParamBuilder.ofString(ContentType2.EFFECTIVE.code()));
				params.add(ParamBuilder.ofString(Module.ROOT.getCode()));
				params.add(ParamBuilder.ofString(Module.ROOT.getCode()));
				params.add(ParamBuilder.ofInt(-2));
				params.add(ParamBuilder.ofString(ContentType2.ANY.code()));
			}
			// Uses the clock at query time rather than any now passed to other methods.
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
	public Map<String, CourseSummary> buildSummary(EnrollmentRequest record, long now,
			Map<String, Map<String, CourseRecord>> results,
			Map<String, CompetencyGroup> cache, boolean saving,
			boolean ignoreSource) {
		// Groups each user's rule records into a CourseSummary. A rule whose record has not
		// expired (see isBefore) is added to the sections and to the required count when required;
		// the matched count rises unconditionally when not saving and only through checkRule when
		// saving. latestDate tracks the newest acquired date; expired rules go to expiredSections.
		// results must be non-null.
		String[] keyTable = getKeyTable();
		Map<String, CourseSummary> summaries = new HashMap<>();
		Timestamp current = new Timestamp(now);

		Map<String, Map<String, CourseRecord>> ordered = results;
		// With customization enabled, items whose id equals the TranscriptOrder or
		// CertificationSelector catalog key are first passed through that helper, and the
		// summaries are built from its output.
		if (core != null && core.getConfig().getCustomization().isEnabled()) {
			TranscriptHelper mapper = null;
			if (record.id.equals(TranscriptOrder.getCatalogKey(core.getLayout()))) {
				mapper = new TranscriptOrder(connection, core.getLayout());
			} else if (record.id
					.equals(CertificationSelector.getCatalogId(core.getLayout()))) {
				mapper = new CertificationSelector(connection, core.getLayout());
			}
			if (mapper != null) {
				ordered = mapper.apply(results);
			}
		}

		for (Map.Entry<String, Map<String, CourseRecord>> result : ordered
				.entrySet()) {
			String user = result.getKey();
			if (!summaries.containsKey(user)) {
				summaries.put(user,
						new CourseSummary(user));
			}
			CourseSummary summary = summaries.get(user);
			for (Map.Entry<String, CourseRecord> row : result.getValue()
					.entrySet()) {
				String id = row.getKey();
				CourseRecord r = row.getValue();
				CompetencyGroup session = cache == null ? null : cache
						.get(r.userId);
				CompetencyIndex app = session == null ? null : session
						.get(record.id);
				SectionRequest s = record.sections.get(id);
				// Records for rules the item no longer defines are skipped.
				if (s == null && keyTable != null) {
					continue;
				}
				if (!isBefore(s, r, current,
						app == null ? null : app.find(id))) {
					summary.sections.put(id, s);
					if (!saving || checkRule(r, r.userId, s, ignoreSource)) {
						summary.matchedCount++;
					}
					if (s.required) {
						summary.requiredCount++;
					}
					// When latestDate is still null it takes the record's date even if that date
					// is null, so a later dated record can still replace it.
					if (summary.latestDate == null
							|| (r.acquiredDate != null && r.acquiredDate.after(summary.latestDate))) {
						summary.latestDate = r.acquiredDate;
						if (keyTable == null) {
							summary.expiredSections.add(id);
						}
					}
				} else {
					summary.expiredSections.add(id);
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

	private boolean isQualified(CourseRecord record, String user,
			SectionRequest criteria, AccessResult status) {
		// Each check below falls back to the plain access result; only an enabled loader with a
		// courses table, a required rule and a COURSE-type competency entry for the user reaches
		// the grace logic.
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
		CompetencyRecord course = courses.get(user, criteria.series.id);
		if (course == null
				|| course.type != RecordType.COURSE) {
			return status.granted;
		}
		// A non-granted status on an extendable series goes to recordGrants; every other
		// combination reaching this point returns true.
		if (!status.granted && criteria.series.extendable) {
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
	private boolean recordGrants(CourseRecord record, String user,
			SectionRequest criteria, AccessResult status) {
		// Returns true while the grace period, added to either the reference date (when the status
		// asks for it) or the access creation date, still ends after cutoff; for example a 30-day
		// grace from a creation date 10 days before cutoff ends 20 days after it and returns true.
		// Otherwise it stores one CacheEntry for each related course id (or the rule's course id
		// when there are none) that the user does not yet hold, and returns false.
		String[] keyTable = getKeyTable();
		TimeOffset grace = criteria.series.extension;
		Timestamp expiry = criteria.referenceDate;
		if (expiry != null && status.useReferenceDate && grace.isDefined()
				&& grace.addTo(expiry).after(cutoff)) {
			return true;
		}
		Timestamp access = status.creationDate;
		if (access != null && grace.isDefined() && grace.addTo(access).after(cutoff)) {
			return true;
		}
		String courseId = criteria.series.id;
		List<String> messages = CollectionUtils
				.isEmpty(record.relatedCourseIds) ? Lists.newArrayList(criteria.courseId)
				: record.relatedCourseIds;
		List<CacheEntry> grantsList = Lists.newArrayList();
		for (String message : messages) {
			if (!hasStatus(user, message)) {
				grantsList.add(new CacheEntry(user,
						courseId, message, criteria.series.kind,
						grace.getAmount().intValue(), access, expiry,
						grace.getUnit(),
						ContentType2.EFFECTIVE));
			}
			if (keyTable == null) {
				break;
			}
		}
		// The list is stored even when empty, replacing any earlier list for this user and series.
		grants.put(user, courseId, grantsList);
		return false;
	}

	public AccessResult computeStatus(String employee, String condition,
			Set<String> courses, Map<String, AccessResult> cache,
			boolean forceReload) {
		// Delegates to helper.resolve; the cache map passed in is handed through unchanged.
		return helper.resolve(employee, condition, courses, cache, forceReload);
	}

	public boolean checkRule(CourseRecord record, String user,
			SectionRequest criteria, boolean ignoreSource) {
		// ANY always passes. EFFECTIVE passes on a root-page record through computeStatusLoaded,
		// on a status equal to the pass status, or on status -2 through computeStatus, each access
		// path then filtered by isQualified. Failing that and only when enabled, the access is
		// recomputed and isQualified decides. Every access check overwrites criteria.access on the
		// shared SectionRequest.
		ContentType2 criterion = criteria.status;
		switch (criterion) {
		case ANY:
			return true;
		case EFFECTIVE:
			if (Module.ROOT.equals(record.page)) {
				criteria.access = computeStatusLoaded(user,
						record.courseId, Sets.newHashSet(),
						Maps.newHashMap(), ignoreSource);
				if (isQualified(record, user, criteria, criteria.access)) {
					return true;
				}
			} else if (record.statusCode == record.passStatus.intValue()) {
				return true;
			} else if (record.statusCode == -2) {
				criteria.access = computeStatus(user,
						record.courseId, Sets.newHashSet(),
						Maps.newHashMap(), ignoreSource);
				if (isQualified(record, user, criteria, criteria.access)) {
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
		criteria.access = computeStatus(user,
				record.courseId, Sets.newHashSet(), Maps.newHashMap(), ignoreSource);
		return isQualified(record, user, criteria, criteria.access);
	}

	boolean isBefore(SectionRequest s, CourseRecord r, Timestamp current,
			CompetencyEntry row) {
		// An inactive expiry means the record never counts as expired.
		if (!s.expiry.isActive()) {
			return false;
		}
		// A cached competency entry's expiry date takes precedence over an expiry computed from
		// the record's acquired date.
		return row == null ? s.expiry.from(r.acquiredDate).before(current)
				: row.getExpiryDate().before(current);
	}

	public void refresh() {
		// Clears the helper's state; later access checks go back to the database.
		helper.clear();
	}

	public void reload(Set<String> users, boolean clearCache,
			ImmutableMultimap<String, String> affected) {
		// Lets the helper load access data for the given users in advance of the per-record
		// checks.
		helper.preload(users, clearCache, affected);
	}

	public AccessResult computeStatusLoaded(String employee, String condition,
			Set<String> courses, Map<String, AccessResult> cache,
			boolean forceReload) {
		// Same as computeStatus but through resolveWithDefaults with its final flag set to true.
		return helper.resolveWithDefaults(employee, condition, courses, cache, forceReload,
				true);
	}

	public AccessResult computeStatusFast(String employee, String condition,
			Set<String> courses, Map<String, AccessResult> cache,
			boolean forceReload) {
		// Uses resolveStrict with its final flag set to true.
		return helper.resolveStrict(employee, condition, courses, cache, forceReload,
				true);
	}

	public boolean hasStatus(String employee, String condition) {
		// Each call passes a new empty course set and cache with forceReload set, so no result is
		// reused between calls here.
		AccessResult status = computeStatusLoaded(employee, condition,
				Sets.newHashSet(), Maps.newHashMap(), true);
		return status.granted;
	}

	public Set<String> getKeys(EnrollmentRequest record, Map<String, CourseSummary> summaries) {
		// Computes the full value map, so the ValueResolver runs for every qualifying user even
		// though only the keys are returned.
		Map<String, String> values = buildValues(record, summaries);
		return values.keySet();
	}

	public Map<String, String> buildValues(EnrollmentRequest record,
			Map<String, CourseSummary> summaries) {
		// Returns user → resolved value for users whose summaries qualify; an item without
		// sections or an empty summary map gives an empty map.
		ValueResolver exporter = new ValueResolver(core, connection);
		String[] keyTable = getKeyTable();
		Map<String, String> keysResult = new HashMap<>();
		if (record.sections.isEmpty() || summaries.isEmpty()) {
			return keysResult;
		}
		int required = record.sections.size();
		for (String set : summaries.keySet()) {
			CourseSummary summary = summaries.get(set);
			// With requireAll, a user qualifies only when every section matched; otherwise the
			// user needs requiredCount of at least minRequired and matchedCount of at least
			// minSections capped at the section count. For example with 5 sections, minSections 7
			// is capped to 5, so a user with matchedCount 4 is skipped.
			qualifies: {
				// A complete match skips the minimum checks.
				if (record.requireAll) {
					if (summary.matchedCount == required) {
						break qualifies;
					}
					if (keyTable != null) {
						continue;
					}
				}
				int available = record.minRequired;
				int max = record.minSections;
				if (max > required) {
					max = required;
				}
				if (summary.requiredCount < available && keyTable != null
						|| summary.matchedCount < max && keyTable != null) {
					continue;
				}
			}
			// A null first value from the resolver is stored as an empty string so the user still
			// appears in the key set.
			keysResult.put(set, Strings
					.nullToEmpty(exporter.resolve(summary, record).first));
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
		// Collects every linked id for each filter and then resolves them all in one
		// SeriesRequestDao call; filters must be non-null.
		Set<String> courses = Sets.newHashSet();
		String[] keyTable = getKeyTable();
		for (String filter : filters) {
			courses.addAll(UserAssignment.findLinkedIds(connection, filter));
			if (keyTable == null) {
				break;
			}
		}
		return Sets.newHashSet(SeriesRequestDao.loadRowsByIds(connection,
				Lists.newArrayList(courses)));
	}

	/*
	 * Collects the distinct ids of the given items.
	 */
	private static Set<String> collectIds(List<EnrollmentRequest> records) {
		// Duplicate item ids collapse into one entry.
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
		// Loads the items, drops excluded ones unless sources are ignored, then indexes the latest
		// records, saves them, summarises them and exports values per item. Group data and the
		// ValueResolver use targetConnection, while records are read and saved through this
		// loader's own connection.
		String[] keyTable = getKeyTable();
		List<EnrollmentRequest> trainings = loadTraining(trainingIds);
		if (!ignoreSource) {
			Set<String> ineligible = expandIds(filters);
			trainings = FluentIterable.from(trainings).filter(
					new ExclusionFilter(this, ineligible)).toList();
		}

		ValueResolver exporter = new ValueResolver(core, targetConnection);
		Map<String, CompetencyGroup> sessions = new BatchWriter(targetConnection).loadGroups(
				collectIds(trainings), filters);
		Map<String, Map<String, Map<String, CourseRecord>>> results = indexLatest(
				trainings, filters, true, ignoreSource);
		Multimap<String, String> map = LinkedListMultimap.create();
		for (EnrollmentRequest record : trainings) {
			Map<String, Map<String, CourseRecord>> result = results
					.get(record.id);
			// Items with no indexed records produce no keys and are not saved.
			if (result == null && keyTable != null) {
				continue;
			}
			// Saving runs before summarising so that buildSummary and checkRule see the selected
			// flags and assignments set by applyRecord.
			saveResults(record, result, ignoreSource, sessions);
			Map<String, CourseSummary> summaries = buildSummary(record, now, result,
					sessions, true, ignoreSource);
			Set<String> keys = getKeys(record, summaries);
			exporter.apply(record, summaries, saving, keys);
			// LinkedListMultimap keeps the keys in the order they were added for each item.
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
	private boolean isSuppressed(BatchWriter dao, EnrollmentRequest record,
			CourseRecord r, Map<String, CompetencyGroup> cache,
			Map<String, String> ids) {
		// Returns false, meaning the record should be applied, when the stored entry was assigned
		// before the record's acquired date, or when the id map maps the stored section key to a
		// different section id, in which case the stored entry is removed first. In every other
		// case, including no stored entry, it returns true.
		CompetencyGroup session = cache == null ? null : cache
				.get(r.userId);
		CompetencyIndex app = session == null ? null : session
				.get(record.id);
		CompetencyEntry row = app == null ? null : app.find(r.courseId);
		Timestamp modified = row == null ? null : row.getAssignedDate();
		if (modified != null && r.acquiredDate != null
				&& modified.before(r.acquiredDate)) {
			return false;
		}
		if (row != null && ids != null && !ids.isEmpty() && r.sectionId != null
				&& !r.sectionId.equals(ids.get(row.getSectionKey()))) {
			dao.remove(r.userId, record.id, r.courseId);
			return false;
		}
		return true;
	}

	public void saveResults(EnrollmentRequest record,
			Map<String, Map<String, CourseRecord>> results,
			boolean ignoreSource, Map<String, CompetencyGroup> cache) {
		// Passes a null writer so persist creates and flushes its own, and an empty lookup so no
		// section ids are compared.
		persist(null, record, results, ignoreSource, cache,
				Collections.emptyMap());
	}

	/*
	 * Applies the records of the active rules and marks the affected users.
	 */
	public void persist(BatchWriter dao, EnrollmentRequest record,
			Map<String, Map<String, CourseRecord>> results,
			boolean ignoreSource, Map<String, CompetencyGroup> cache,
			Map<String, Map<String, Map<String, String>>> lookup) {
		// For each active recurring section, applies every user's record for that section's course
		// unless it was already selected and isSuppressed holds. A writer supplied by the caller
		// is not flushed here and must be flushed by the caller; one created here is flushed
		// before users are marked.
		String[] keyTable = getKeyTable();
		boolean executed = dao != null;
		if (dao == null) {
			dao = new BatchWriter(connection);
		}
		Set<String> exceptions = new HashSet<>();
		for (SectionRequest s : record.sections.values()) {
			if (isActive(s)) {
				Iterator<String> iterator = results.keySet().iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					String user = iterator.next();
					CourseRecord r = results.get(user).get(s.courseId);
					if (r != null) {
						// The per-user id map comes from lookup only when it has an entry for this
						// item; a missing user entry yields null, which isSuppressed treats like
						// no map.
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
		// All changed users are marked in a single call, and only when at least one record was
		// applied.
		new SeriesRequestDao(core, connection).markAllUpdated(exceptions, record.id,
				core.getActorId(), core.getSystemUserSession().getUser().getFullName());
	}

	private void applyRecord(EnrollmentRequest record, boolean ignoreSource,
			Map<String, CompetencyGroup> cache, BatchWriter dao, SectionRequest s,
			CourseRecord r) {
		// Builds the assignment context, supplies the cached entry's expiry at this course and
		// acquired date as the base date keyed by item id, and asks SeatAssigner for a best entry.
		// When one comes back, the record is marked selected, keeps the entry and the entry is
		// saved through the writer with the cache.
		SectionCandidate context = buildContext(r, s);
		SeatAssigner persister = new SeatAssigner(dao, null,
				context, settings);
		CompetencyGroup session = cache == null ? null : cache
				.get(r.userId);
		CompetencyIndex app = session == null ? null : session
				.get(record.id);
		CompetencyEntry row = app == null ? null : app.findAt(
				r.courseId, r.acquiredDate);
		Map<String, Timestamp> baseStamps = Maps.newHashMap();
		if (row != null) {
			baseStamps.put(record.id, row.getExpiryDate());
		}
		CompetencyEntry best = persister.assign(record,
				r.acquiredDate, baseStamps, ignoreSource).second;
		if (best != null) {
			r.selected = true;
			r.assignment = best;
			dao.save(cache, Lists.newArrayList(best));
		}
	}

	private SectionCandidate buildContext(CourseRecord r, SectionRequest s) {
		// A record without a section id gets one transcript lookup per course id of its catalog
		// entry, requiring a passing status unless the rule is ANY; entries with no match are
		// added as null. A missing catalog entry gives an empty list.
		String[] keyTable = getKeyTable();
		if (r.sectionId == null) {
			CatalogEntry item = new CatalogDao(core, connection).find(r.catalogId);
			List<TranscriptRecord> items = Lists.newArrayList();
			if (item != null) {
				List<TranscriptRecord> results = new EnrollmentDao(connection).findTranscripts(r.userId);
				Iterator iterator = item.getCourseIds().iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					items.add(findTranscript((String) iterator.next(),
							results, s.status != ContentType2.ANY));
				} while (keyTable != null);
			}
			return new SectionCandidate(r, items, r.userId);
		}
		return new SectionCandidate(r, r.userId);
	}

	private TranscriptRecord findTranscript(String courseId, List<TranscriptRecord> results,
			boolean completed) {
		// The last matching transcript in list order wins; completed requires the status to equal
		// the pass status.
		TranscriptRecord best = null;
		String[] keyTable = getKeyTable();
		for (TranscriptRecord result : results) {
			if (result.getCourseId().equals(courseId)
					&& (!completed || result.getStatus().intValue() == result.getPassStatus()
							.intValue())) {
				best = result;
			}
			if (keyTable == null) {
				break;
			}
		}
		return best;
	}

	public boolean isActive(SectionRequest r) {
		// Requires a non-null rule and expiry that is both active and recurring; persist applies
		// records only for such rules.
		return r != null && r.expiry != null && r.expiry.isActive()
				&& r.expiry.isRecurring();
	}

	private static String getRecordId(EnrollmentRequest record) {
		return record.id;
	}

	static CourseRecord readRow(ResultSet rs) throws SQLException {
		// Maps one row by column name; getInt yields 0 for SQL NULL while getObject with
		// Double.class keeps null, and the end time is set after construction because the
		// constructor does not take it.
		String userId = rs.getString(decrypt(24525, -19020));
		String ruleId = rs.getString(decrypt(24516, -6769));
		int remaining = rs.getInt(decrypt(24514, 1219));
		Timestamp start = rs.getTimestamp(decrypt(24515, 7413));
		Module type = Module.fromLabel(rs
				.getString(decrypt(24518, 2081)));
		String name = rs.getString(decrypt(24527, 24621));
		String courseId = rs.getString(decrypt(24570, -13329));
		Integer duration = rs.getInt(decrypt(24551, 19486));
		String date = rs.getString(decrypt(24567, 17088));
		Double status = rs.getObject(decrypt(24559, 11458), Double.class);
		Timestamp completed = rs.getTimestamp(decrypt(24545, 10875));
		CourseRecord e = new CourseRecord(name, userId, ruleId, null, remaining,
				type, status, start, courseId, duration, date, null);
		e.endTime = completed;
		return e;
	}

	/**
	 * Replaces the table shared by every instance, changing how all loops that test it behave.
	 */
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
		// Maps the call's index to a slot, decodes that slot once and returns the cached value
		// afterwards. The first char chooses a value len from the 256-entry switch, which is
		// subtracted from the low and high bytes of key to seed two rolling bytes, one for even
		// and one for odd positions.
		final int END = 256;
		// Only the low 16 bits of the XOR are used as the slot.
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
			// Subtraction wraps modulo 256; for example a low byte of 10 minus a len of 30 gives
			// -20, stored as 236.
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
					// The rolling byte is rotated right by 3 within 8 bits and XORed with the char
					// just decoded, so each even char depends on the one before it and chars must
					// be processed in order.
					firstByte = ((firstByte >>> 3 | firstByte << 5) ^ bytes[i]) & 0xff;
				} else {
					// Odd positions use their own rolling byte, updated the same way from the odd
					// chars.
					bytes[i] = (char) (bytes[i] ^ secondByte);
					secondByte = ((secondByte >>> 3 | secondByte << 5) ^ bytes[i]) & 0xff;
				}
			}
			// Interned and cached, so repeated calls with the same index return the same String
			// instance.
			decodedStrings[salt] = new String(bytes).intern();
		}
		return decodedStrings[salt];
	}
}
