/*
 * Reads and writes job profile rows and their per-profile competency rows over JDBC, assembling
 * statement text from fixed fragments plus IN lists sized by SetFormatter or KeywordQuery and
 * running it through QueryExecutor. Loaders map rows, add to counters in Statistics, then enrich
 * the profiles with attachLanguageBundles, and loadAll also calls attachDisplayNames. Instance
 * methods share the connection passed to the constructor, while static methods take one per call;
 * the deprecated static wrappers build a short-lived instance to reach the instance variants.
 * Every caught IllegalArgumentException goes through unwrapError, which hands back the same
 * object, so it propagates unchanged.
 */
package com.lorlator.dao.competency;

import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.LearningObject;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionFlags;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.preference.PreferenceChecker;
import com.lorlator.appl.search.SearchIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataSource;
import com.lorlator.core.notify.model.CompetencyEntry;
import com.lorlator.core.notify.model.CompetencyReference;
import com.lorlator.criteria.Criteria;
import com.lorlator.criteria.Criterion;
import com.lorlator.dao.SetFormatter;
import com.lorlator.dao.ValueLookup;
import com.lorlator.dao.appl.CourseDao;
import com.lorlator.jdbc.BooleanResultHandler;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.lookup.ConnectionLock;
import com.lorlator.lookup.LogCategory;
import com.lorlator.model.profile.JobProfile;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.comp.Competency;
import com.lorlator.tx.comp.jobprofile.JobProfileBrowser;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Data access for job profiles and their competency assignments.
 */
public class JobProfileDao {

	/**
	 * Used by every instance method; this class never opens or closes it.
	 */
	private final Connection connection;

	private static final String SELECT_SQL;

	private static final String QUERY_TEXT;

	private static final String DETAIL_SELECT_SQL;

	private static final String EXTRA_QUERY_TEXT;

	public static final CompetencyQuery COMPETENCY_QUERY;

	public JobProfileDao(Connection conn) {
		this.connection = conn;
	}

	/**
	 * Adds to the existence-check counter, then runs one query bound only to objId and converts
	 * its result to a primitive through BooleanResultHandler.
	 */
	public boolean hasAssignment(String objId) {
		Statistics.jobProfile.existenceChecks.incrementAndGet();
		decryptString(-1609, -6414);
		KeywordQuery q = new KeywordQuery(decryptString(-1571, 31689), decryptString(-1609, -6414),
				Argument.of(objId));
		return q.execute(connection, BooleanResultHandler.INSTANCE).booleanValue();
	}

	/**
	 * Delegates to loadAll with a one-element list, so the row gets the same batching and
	 * enrichment; returns null when nothing matches, otherwise the first row.
	 */
	public static final JobProfile findOne(Connection c, String oid) {
		List list = loadAll(c, Lists.newArrayList(new String[] { oid }));
		try {
			if (Validate.isEmpty(list))
				return null;
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
		return (JobProfile) list.get(0);
	}

	/**
	 * Gathers the competency codes into a set, so duplicate codes bind only once, then streams
	 * matching rows into the `template` callback, which fills the returned map using the codes,
	 * checker, connection and mapper it is given.
	 */
	public static Map<String, List<JobProfile>> loadByEntries(Connection c, String filter,
			Set<CompetencyEntry> competencies, PermissionChecker checker) {
		String[] markers = RowBuilder.getStrings();
		Map names = Maps.newHashMap();
		Set codes = new HashSet<>();
		for (CompetencyReference comp : competencies) {
			codes.add(comp.getCode());
			if (markers == null)
				break;
		}
		StringBuffer adapter = new StringBuffer();
		try {
			adapter.append(decryptString(-1711, 13625)).append(decryptString(-1651, -3419))
					.append(decryptString(-1661, 17323)).append(decryptString(-1600, -14690))
					.append(decryptString(-1646, -12842)).append(decryptString(-1622, -17763))
					.append(decryptString(-1652, -6612)).append(decryptString(-1658, 9122))
					.append(decryptString(-1590, 8568)).append(decryptString(-1714, -28615))
					.append(decryptString(-1569, -15341)).append(decryptString(-1601, 13701))
					.append(decryptString(-1604, 9223) + ObjectType.JOB_PROFILE.getCode()
							+ decryptString(-1582, 10343));
			// With no competencies the IN clause is left out and the bound set is empty; e.g.
			// three entries sharing two codes yield an IN list of two placeholders.
			if (!competencies.isEmpty()) {
				adapter.append(decryptString(-1712, 20840)
						+ SetFormatter.inClause(decryptString(-1573, 26410), codes.size()));
			}
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
		JobProfileRowMapper rowMapper = new JobProfileRowMapper();
		QueryExecutor.forEachRow(decryptString(-1624, 17839), c, adapter.toString(),
				new template(codes, checker, c, names, rowMapper), ParamBuilder.ofValues(codes));
		// Flattens all map values into one collection so every profile in the result gets its
		// language bundle before the map is returned.
		attachLanguageBundles(c, ImmutableMultiset.copyOf(Iterables.concat(names.values())));
		return names;
	}

	public static Integer countForProfile(Connection c, String oid) {
		String s = decryptString(-1621, -26367);
		return QueryExecutor.querySingle(decryptString(-1598, 1626), c, s, LookupMode.INTEGER, Argument.of(oid));
	}

	/**
	 * True when oid is the root catalog id or the checker grants the catalog permission; the
	 * permission lookup runs before that check, so it happens even for the root.
	 */
	public static boolean canViewCatalog(int oid, PermissionChecker checker, Connection c) {
		boolean rootCatalog;
		try {
			rootCatalog = JobProfileBrowser.ROOT_CATALOG_ID.intValue() == oid;
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
		boolean isRootCatalog = rootCatalog;
		PermissionFlags p = checker
				.getPermission(c, PermissionChecker.objectKey(ObjectType.JOB_PROFILE_CATALOG, oid),
						ObjectType.JOB_PROFILE_CATALOG);
		try {
			try {
				return isRootCatalog || p.isGranted();
			} catch (IllegalArgumentException e) {
				throw unwrapError(e);
			}
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
	}

	/**
	 * Statement text is built per batch with one placeholder per id; e.g. 2500 ids run three
	 * queries of 1000, 1000 and 500, and the results are appended in batch order.
	 */
	public static final List<JobProfile> loadAll(Connection c, Collection<String> oids) {
		String[] markers = RowBuilder.getStrings();
		Statistics.jobProfile.lookups.incrementAndGet();
		Collection<String> oids_copy = oids;
		List result = Lists.newArrayList();
		// Queried in batches of 1000 ids
		for (List<String> ids : Lists.partition(Lists.newArrayList(oids_copy), 1000)) {
			String sql = DETAIL_SELECT_SQL + decryptString(-1643, 391)
					+ SetFormatter.inClause(decryptString(-1662, -9465), ids.size());
			result.addAll(QueryExecutor.queryList(decryptString(-1537, 15435), c, sql, new columns(),
					ParamBuilder.ofValues(ids)));
			if (markers == null)
				break;
		}
		try {
			try {
				// An empty result, including when oids is empty and no batch runs, returns here
				// without counting rows or attaching bundles and display names.
				if (result == null || result.size() <= 0)
					return result;
			} catch (IllegalArgumentException e) {
				throw unwrapError(e);
			}
			Statistics.jobProfile.rowsLoaded.addAndGet(result.size());
			attachLanguageBundles(c, result);
			attachDisplayNames(c, result);
			return result;
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
	}

	/**
	 * Null or empty input returns a new empty list without a query, so no statement with an empty
	 * IN list is built.
	 */
	public static final List<JobProfile> loadNonEmpty(Connection c, Collection<String> oids) {
		try {
			if (oids == null || oids.isEmpty())
				return Lists.newLinkedList();
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
		Statistics.jobProfile.listQueries.incrementAndGet();
		// Unlike loadAll, all ids go into one IN clause with no batching, and the rows come from
		// SELECT_SQL through JobProfileRowMapper with only language bundles attached.
		String sql = SELECT_SQL + decryptString(-1643, 391)
				+ SetFormatter.inClause(decryptString(-1615, -16471), oids.size()) + decryptString(-1678, -7218);
		List profiles = QueryExecutor.queryList(decryptString(-1726, 4216), c, sql, new JobProfileRowMapper(),
				ParamBuilder.ofValues(oids));
		try {
			if (profiles != null) {
				Statistics.jobProfile.rowsLoaded.addAndGet(profiles.size());
				attachLanguageBundles(c, profiles);
			}
			return profiles;
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
	}

	/**
	 * Steps run in a fixed order over the same ids: names read one by one, language data removed,
	 * then one CompetencyAssociationDao statement and six updates, each with an IN list of
	 * ids.length placeholders bound to iterator_args, and finally one removal log entry per id.
	 * Returns true whenever no exception escapes.
	 */
	public static final boolean assignProfiles(Connection c, String[] ids, ConnectionLock l,
			SearchIndex i, PermittedObjectPool p, PreferenceChecker prefChecker) {
		Map<String, String> nameMap = new HashMap<>();
		String[] markers = RowBuilder.getStrings();
		int i_ = ids.length;
		Argument[] iterator_args = new Argument[i_];
		// Names are looked up first so that they can still be logged afterwards
		for (int iterator_i = 0; iterator_i < i_; ++iterator_i) {
			iterator_args[iterator_i] = Argument.of(ids[iterator_i]);
			// One name query per id, made before any update runs.
			nameMap.put(ids[iterator_i], lookupName2(c, ids[iterator_i]));
			if (markers == null)
				break;
		}
		JobProfileLanguageManager jpm = new JobProfileLanguageManager(c, null, p,
				prefChecker, i);
		try {
			jpm.remove(ids);
		} catch (LocalizedException bce) {
			// Guava rethrows the exception, wrapped in RuntimeException when it is checked, so
			// none of the updates below run.
			Throwables.propagate(bce);
		}
		com.lorlator.dao.competency.CompetencyAssociationDao t = new CompetencyAssociationDao(c);
		t.execute(
				decryptString(-1613, 31908)
						+ SetFormatter.inClause(decryptString(-1665, 6526), ids.length),
				new ParamBuilder(iterator_args));
		QueryExecutor.update(decryptString(-1555, 25493), c,
				decryptString(-1718, 3153) + SetFormatter.inClause(decryptString(-1638, 13257), ids.length),
				iterator_args);
		QueryExecutor.update(decryptString(-1561, -9619), c,
				decryptString(-1722, 13872) + SetFormatter.inClause(decryptString(-1705, -10046), ids.length),
				iterator_args);
		QueryExecutor.update(decryptString(-1713, 11667), c,
				decryptString(-1679, -30600) + SetFormatter.inClause(decryptString(-1705, -10046), ids.length),
				iterator_args);
		QueryExecutor.update(decryptString(-1675, -13361), c,
				decryptString(-1567, -2676) + SetFormatter.inClause(decryptString(-1705, -10046), ids.length),
				iterator_args);
		QueryExecutor.update(decryptString(-1562, 30830), c,
				decryptString(-1704, 10388) + SetFormatter.inClause(decryptString(-1638, 13257), ids.length),
				iterator_args);
		QueryExecutor.update(decryptString(-1720, -23839), c,
				decryptString(-1617, 17709) + SetFormatter.inClause(decryptString(-1665, 6526), ids.length),
				iterator_args);
		// Logging happens only after every update has returned; a failing update throws before
		// anything is logged. Without a lock nothing is logged.
		if (l != null)
			for (int iterator_i = 0; iterator_i < ids.length; ++iterator_i) {
				l.logRemoval(c, LogCategory.JOB_PROFILE, ids[iterator_i],
						decryptString(-1574, 32394)
								+ (String) nameMap.get(ids[iterator_i]) + "'");
				if (markers == null)
					break;
			}
		return true;
	}

	/**
	 * Loads the values already stored for id into `assigned` through the columnLabels callback,
	 * then inserts each value not in that set and counts the inserts. E.g. stored {A} and values
	 * [A, B, C] give two inserts and a result of 2. Empty values run no query and return 0.
	 */
	public static int addMissing(Connection c, String id, Collection<String> values) {
		int result = 0;
		String[] markers = RowBuilder.getStrings();
		if (!values.isEmpty()) {
			Set assigned = new HashSet<>();
			QueryExecutor.forEachRow(decryptString(-1597, -11571), c,
					decryptString(-1579, 17114), new columnLabels(assigned),
					Argument.of(id));
			Iterator iterator_iterator = values.iterator();
			do {
				if (!iterator_iterator.hasNext())
					return result;
				String iterator_value = (String) iterator_iterator.next();
				try {
					// `assigned` is filled once before the loop and not updated here, so a missing
					// value listed twice in values is inserted and counted twice.
					if (!assigned.contains(iterator_value)) {
						QueryExecutor.update(decryptString(-1666, 9085), c,
								decryptString(-1572, 7477), Argument.of(id),
								Argument.of(iterator_value));
						++result;
					}
				} catch (IllegalArgumentException e) {
					throw unwrapError(e);
				}
			} while (markers != null);
		}
		return result;
	}

	/**
	 * Returns 0 without writing when id or r.code is null, empty or whitespace. Otherwise one
	 * insert binds id, code, title, the decoupled flag from BooleanStrings, type and note, and the
	 * method returns 1 whatever count the update reports.
	 */
	public static int insertRecord(Connection c, String id, JobProfileCompetencyRow r,
			boolean decoupled) {
		int result = 0;
		try {
			if (!StringUtils.isNotBlank(id))
				return result;
			if (!StringUtils.isNotBlank(r.code))
				return result;
		} catch (IllegalArgumentException e) {
			try {
				throw unwrapError(e);
			} catch (IllegalArgumentException rethrown) {
				throw unwrapError(rethrown);
			}
		}
		try {
			QueryExecutor.update(decryptString(-1727, -17804), c, decryptString(-1565, 20612),
					Argument.of(id), Argument.of(r.code), Argument.of(r.title),
					Argument.of(BooleanStrings.toFlag(decoupled)), Argument.of(r.type),
					Argument.of(r.note));
			++result;
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
		return result;
	}

	public static final void updateName(Connection c, String id, String name) {
		// The name is bound before the id, matching the order of placeholders in the statement.
		QueryExecutor.update(decryptString(-1578, 17310), c, decryptString(-1637, 19376),
				Argument.of(name), Argument.of(id));
	}

	@Deprecated
	public static final void assign(Connection c, String assignId, String id, ConnectionLock lock) {
		JobProfileDao module = new JobProfileDao(c);
		module.addToGroup(assignId, Collections.singleton(id), lock);
	}

	/**
	 * Empty input returns 0 with no statement and no log entry. Otherwise one statement binds id
	 * and an IN list of assignments and returns the affected row count. When a lock is given, the
	 * change is logged with the collection's string form, even if no row changed.
	 */
	public int addToGroup(String id, Collection<String> assignments, ConnectionLock lock) {
		try {
			if (assignments.isEmpty())
				return 0;
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
		int result = KeywordQuery.builder().append((CharSequence) decryptString(-1663, 24203))
				.appendWithArguments(decryptString(-1566, 9734), new Argument[] { Argument.of(id) })
				.append((CharSequence) decryptString(-1643, 391))
				.appendSql(KeywordQuery.inList(decryptString(-1540, 11387), assignments))
				.appendSql(decryptString(-1698, -13717))
				.executeUpdate(connection);
		try {
			if (lock != null)
				lock.logChange(connection, LogCategory.JOB_PROFILE, id,
						decryptString(-1556, 28112) + assignments);
			return result;
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
	}

	/**
	 * Copies the codes stored for id onto assignId through addMissing, so codes already present
	 * are skipped; the insert count is dropped.
	 */
	public static final void assignFrom(Connection c, String assignId, String id) {
		Collection assignments = ListLookup.loadCodes(c, id);
		addMissing(c, assignId, assignments);
	}

	public static final String lookupCode(Connection c, String name, String id) {
		return ValueLookup.lookup(c, name, id, decryptString(-1605, -29558));
	}

	public static String lookupName(Connection c, String id) {
		decryptString(-1644, 21988);
		return QueryExecutor.querySingle(decryptString(-1623, 12179), c, decryptString(-1644, 21988),
				LookupMode.STRING, Argument.of(id));
	}

	/**
	 * Appends "%" before binding, so "AB" is bound as "AB%"; a null prefix throws
	 * NullPointerException from concat.
	 */
	public static final int countByPrefix(Connection c, String prefix) {
		decryptString(-1723, 22157);
		return QueryExecutor.querySingle(decryptString(-1655, 6731), c, decryptString(-1723, 22157),
				LookupMode.INTEGER, Argument.of(prefix.concat("%"))).intValue();
	}

	/**
	 * A non-null empty collection gives Criteria.EMPTY, while null goes to IntegerCollection as it
	 * is.
	 */
	public static final Criterion toPermissionFilter(Collection<Integer> profilePermissionList) {
		try {
			try {
				if (profilePermissionList != null && profilePermissionList.isEmpty())
					return Criteria.EMPTY;
			} catch (IllegalArgumentException e) {
				throw unwrapError(e);
			}
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
		return new IntegerCollection(profilePermissionList);
	}

	public static final List<Competency> loadCompetencies(Connection c, String id) {
		// The competency type code is concatenated into the statement text, and only id is bound.
		String s = decryptString(-1550, -16624) + ObjectType.COMPETENCY.getCode()
				+ decryptString(-1639, 20563);
		return QueryExecutor.queryList(decryptString(-1702, -20538), c, s, new CompetencyRowMapper(),
				Argument.of(id));
	}

	/**
	 * Same as loadAssignmentsFiltered with includeNonCompetencies set to true.
	 */
	public static List<JobProfileCompetencyRow> loadAssignments(Connection c, String id) {
		return loadAssignmentsFiltered(c, id, true);
	}

	public static List<JobProfileCompetencyRow> loadAssignmentsFiltered(Connection c, String id,
			boolean includeNonCompetencies) {
		Statistics.jobProfileCompetency.listQueries.incrementAndGet();
		// ViewMapper receives the flag; the result is expected to be non-null, since isEmpty is
		// called on it without a check.
		List asn = QueryExecutor.queryList(decryptString(-1557, 24564), c,
				decryptString(-1634, -13395), new ViewMapper(includeNonCompetencies),
				Argument.of(id));
		try {
			if (!asn.isEmpty()) {
				Statistics.jobProfileCompetency.rowsLoaded.addAndGet(asn.size());
			}
			return asn;
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
	}

	public static final JobProfileCompetencyRow findAssignment(Connection c, String id,
			String code) {
		Statistics.jobProfileCompetency.lookups.incrementAndGet();
		return QueryExecutor.querySingle(decryptString(-1614, 28988), c,
				decryptString(-1635, 31474), new ViewMapper(true), Argument.of(id),
				Argument.of(code));
	}

	/**
	 * Runs a different statement from loadAssignments and checks for null before counting rows.
	 */
	public static final List<JobProfileCompetencyRow> loadAssignedAll(Connection c, String id) {
		Statistics.jobProfileCompetency.listQueries.incrementAndGet();
		List asn = QueryExecutor.queryList(decryptString(-1620, -28966), c,
				decryptString(-1552, 18412), new ViewMapper(true), Argument.of(id));
		try {
			if (asn != null) {
				Statistics.jobProfileCompetency.rowsLoaded.addAndGet(asn.size());
			}
			return asn;
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
	}

	public int updateAssignments(String profile, List<JobProfileCompetencyRow> rows,
			boolean visible) {
		// One batch element per row, built lazily by objectivesChanged from the visible flag and
		// profile; shares its statement label with updateValues but runs different SQL.
		return QueryExecutor.batchUpdate(decryptString(-1645, 1261), connection, decryptString(-1575, 8963),
				FluentIterable.from(rows).transform(new objectivesChanged(this, visible,
						profile)));
	}

	@Deprecated
	public static int updateValue(Connection c, String profile, String code, String title) {
		JobProfileDao module = new JobProfileDao(c);
		return module.updateValues(profile, Collections.singletonMap(code, title));
	}

	/**
	 * Each map entry becomes one batch element through the `mode` transform.
	 */
	public int updateValues(String profile, Map<String, String> mappings) {
		return QueryExecutor.batchUpdate(decryptString(-1645, 1261), connection,
				decryptString(-1607, 23521),
				FluentIterable.from(mappings.entrySet()).transform(new mode(this, profile)));
	}

	public ImmutableList<JobProfile> loadForPool(PermittedObjectPool s) {
		Statistics.jobProfile.listQueries.incrementAndGet();
		// The pool's filter SQL is spliced into the statement text between two fixed fragments
		// only when it is non-blank; the closing fragment is always added.
		StringBuilder query = new StringBuilder(decryptString(-1710, -15015));
		String poolQuery = s.getFilterSql(ObjectType.JOB_PROFILE);
		try {
			if (!Validate.isBlank(poolQuery)) {
				query.append(decryptString(-1648, -5813)).append(poolQuery)
						.append(decryptString(-1610, 25327));
			}
		} catch (IllegalArgumentException e) {
			throw unwrapError(e);
		}
		query.append(decryptString(-1612, -5443));
		List result = new ArrayList<>();
		// OrganizationRequest adds each row to result; bundles are attached before the immutable
		// copy is made.
		QueryExecutor.forEachRow(decryptString(-1542, 24105), connection, query.toString(),
				new OrganizationRequest(this, result));
		Statistics.jobProfile.rowsLoaded.addAndGet(result.size());
		attachLanguageBundles(connection, result);
		return ImmutableList.copyOf(result);
	}

	public static final List<LearningObject> loadLearnerItems(ContextManager context,
			Connection c, boolean assigned, String jobProfileId,
			String userToDate) {
		String[] markers = RowBuilder.getStrings();
		List allProfileData;
		// When assigned is true the rows are read by jobProfileId; otherwise loadAssignments is
		// called with userToDate as its id.
		if (assigned) {
			try {
				allProfileData = loadAssignedAll(c, jobProfileId);
			} catch (IllegalArgumentException e) {
				throw unwrapError(e);
			}
		} else {
			allProfileData = loadAssignments(c, userToDate);
		}
		List allProfileData_iterable = allProfileData;
		Set allProfileData_codeSet = new HashSet(allProfileData_iterable.size());
		for (JobProfileCompetencyRow allProfileData_codeSet_row : (List<JobProfileCompetencyRow>) allProfileData_iterable) {
			allProfileData_codeSet.add(allProfileData_codeSet_row.code);
			if (markers == null)
				break;
		}
		List list = Lists.newArrayList();
		// Maps each code to its list of CompetencyLearning entries for the collected code set.
		Map competencyMap = CompetencyDao2.loadCompetenciesBySet(c, allProfileData_codeSet, true);
		// Codes that are keys of the RowBuilder map for this profile are dropped here, so they are
		// left out of the exclusion and grouping lookups and add no items.
		for (String uidTouched_code : RowBuilder.loadMap(c,
				jobProfileId).keySet()) {
			competencyMap.remove(uidTouched_code);
			if (markers == null)
				break;
		}
		Map competencyLearnerIds = new HashMap(
				competencyMap.size());
		for (Map.Entry competencyMap_entry : (Set<Map.Entry>) competencyMap.entrySet()) {
			String competencyMap_entry_code = (String) competencyMap_entry.getKey();
			List competencyMap_entry_competencies = ((List) competencyMap_entry.getValue());
			List competencyMap_entry_learningIds = new ArrayList(
					competencyMap_entry_competencies.size());
			for (CompetencyLearning com : (List<CompetencyLearning>) competencyMap_entry_competencies) {
				competencyMap_entry_learningIds.add(com.getLearningId());
				if (markers == null)
					break;
			}
			competencyLearnerIds.put(competencyMap_entry_code, competencyMap_entry_learningIds);
			if (markers == null)
				break;
		}
		// Receives the reduced competencyMap and the context's current user; its values are the
		// learning ids to drop per code.
		Map all = RowBuilder.loadExcluded(context, c, jobProfileId,
				competencyMap, context.getCurrentUser(), false);
		Map groupedCompetencies = groupByCollection(c, jobProfileId,
				competencyMap.keySet());
		// Keep only the learning ids that are neither excluded nor already grouped
		for (Map.Entry competencyLearnerIds_entry : (Set<Map.Entry>) competencyLearnerIds.entrySet()) {
			String competencyLearnerIds_entry_code = (String) competencyLearnerIds_entry.getKey();
			Collection competencyLearnerIds_entry_ids = ((Collection) competencyLearnerIds_entry.getValue());
			try {
				if (all.containsKey(competencyLearnerIds_entry_code))
					competencyLearnerIds_entry_ids.removeAll(
							(Collection) all.get(competencyLearnerIds_entry_code));
			} catch (IllegalArgumentException e) {
				throw unwrapError(e);
			}
			try {
				if (groupedCompetencies.containsKey(competencyLearnerIds_entry_code))
					competencyLearnerIds_entry_ids.removeAll(
							(Collection) groupedCompetencies.get(competencyLearnerIds_entry_code));
			} catch (IllegalArgumentException e) {
				throw unwrapError(e);
			}
			// `list` is not deduplicated, so an id kept under two codes is passed twice to
			// CourseDao.loadTitles.
			list.addAll(competencyLearnerIds_entry_ids);
			if (markers == null)
				break;
		}
		// Each returned title row becomes one LearningObject with its id, title and type.
		List courses = CourseDao.loadTitles(c, list);
		List items = Lists.newArrayList();
		for (TitleAndId course : (List<TitleAndId>) courses) {

			items.add(new LearningObject(course.id, course.title, course.type));
			if (markers == null)
				break;
		}
		return items;
	}

	public List<String> loadIdsByType(int type) {
		decryptString(-1654, 25416);
		// The int type is the only bound argument; each row maps to a String.
		return QueryExecutor.queryList(decryptString(-1599, -8582), connection, decryptString(-1654, 25416),
				LookupMode.STRING, Argument.of(type));
	}

	public static final int insertProfile(Connection c, JobProfile p, String lang,
			DataSource ds, PermittedObjectPool grid, PreferenceChecker prefChecker,
			SearchIndex i) {
		decryptString(-1539, -14798);
		// Binds the profile fields in the statement's placeholder order: boolean fields go through
		// BooleanStrings.toFlag, the timestamp is Clock.now(), notes use StringParam, and the six
		// custom field values come before their six type ids.
		int result = QueryExecutor.update(decryptString(-1628, -15358), c, decryptString(-1539, -14798),
				Argument.of(p.id), Argument.of(p.getTitle()), Argument.of(p.getDescription()),
				Argument.of(p.getCode()), Argument.of(BooleanStrings.toFlag(p.active)), Argument.of(p.getCategory()),
				Argument.of(p.getKeywords()), Argument.of(BooleanStrings.toFlag(p.selfAssessment)),
				Argument.of(BooleanStrings.toFlag(p.managerAssessment)),
				Argument.of(BooleanStrings.toFlag(p.approvalRequired)),
				Argument.of(BooleanStrings.toFlag(p.isLocked())), Argument.of(p.getStatus()), Argument.of(lang),
				new TimestampParam(Clock.now()),
				new StringParam(p.getNotes()), Argument.of(p.getCustomField1().getValue()),
				Argument.of(p.getCustomField2().getValue()), Argument.of(p.getCustomField3().getValue()),
				Argument.of(p.getCustomField4().getValue()), Argument.of(p.getCustomField5().getValue()),
				Argument.of(p.getCustomField6().getValue()), Argument.of(p.getCustomField1().getType().getId()),
				Argument.of(p.getCustomField2().getType().getId()), Argument.of(p.getCustomField3().getType().getId()),
				Argument.of(p.getCustomField4().getType().getId()), Argument.of(p.getCustomField5().getType().getId()),
				Argument.of(p.getCustomField6().getType().getId()), Argument.of(p.getOwnerId()),
				Argument.of(p.getOrganizationId()), Argument.of(p.getExternalId()));
		try {
			// Runs only after the insert has returned; a LocalizedException is rethrown through
			// Guava, which leaves the inserted row to whatever transaction handling the connection
			// has.
			applyLanguage(c, p, lang, ds, grid, prefChecker, i);
		} catch (LocalizedException bce) {
			Throwables.propagate(bce);
		}
		return result;
	}

	// Returns the given exception unchanged so that callers can rethrow it.
	private static IllegalArgumentException unwrapError(IllegalArgumentException e) {
		return e;
	}

}
