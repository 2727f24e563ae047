/*
 * Reads and writes job profiles over JDBC: the profile rows, their learning assignments,
 * competencies, member names and per-language title bundles. Static methods take the Connection on
 * each call, and the instance methods use the one held from construction, so the caller owns the
 * connection throughout. Most profile lookups run their main query first and then fill each
 * profile's language bundles with one extra query per profile. Shared Counters record how many
 * calls were made and how many rows were loaded. The removal path reads each profile's title,
 * backs up its bundles, runs its keyed updates and only then writes audit entries.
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
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.language.BackupBundle;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.notification.record.LearningRecord;
import com.lorlator.core.notification.record.LearningReference;
import com.lorlator.db.RowProcessor;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.UniqueNames;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.filter.IdFilter;
import com.lorlator.filter.IdFilters;
import com.lorlator.hierarchy.Clock;
import com.lorlator.graph.Counters;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.logging.AuditCategory;
import com.lorlator.logging.Roster;
import com.lorlator.objects.ObjectType;
import com.lorlator.selection.model.JobProfile;
import com.lorlator.dao.binding.Competency;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.model.profile.SelectionItem;
import com.lorlator.tx.comp.jobprofile.JobProfileBrowser;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.BooleanText;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Callers use the instance form when several calls share one connection; the deprecated static
 * helpers build a throwaway instance for a single call.
 */
public class JobProfileDao {
	/**
	 * Used only by instance methods; nothing here closes it, so its lifetime and transaction scope
	 * stay with the caller.
	 */
	private final Connection connection;
	/**
	 * Assigned once in the static block; findAllByKeys puts baseQuery in front of its key clause
	 * and findAllByNames puts selectByKeysPrefix in front of each batch clause.
	 */
	private static final String baseQuery;
	private static final String fallbackQuery;
	private static final String selectByKeysPrefix;
	private static final String groupPrefix;

	// The class's string table is not in the first commit, so its query texts stay hidden and unset.
	static {
		baseQuery = null;
		fallbackQuery = null;
		selectByKeysPrefix = null;
		groupPrefix = null;
	}

	public JobProfileDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Counts the call, binds the name as the only parameter and lets the HAS_ROWS handler turn
	 * "any row returned" into a Boolean, which is unboxed for the result.
	 */
	public boolean exists(String profileName) {
		Counters.JobProfiles.existsCalls.incrementAndGet();
		SqlQuery query = new SqlQuery(decodeString(-7421, -964), decodeString(-7419, 28493),
				SqlParameter.of(profileName));
		return query.query(connection, ConnectionSource.HAS_ROWS).booleanValue();
	}

	/** The ids of the job profiles in the given catalog. */
	public static List<String> findBySource(Connection connection, String catalogId) {
		// Plain JDBC without an ORDER BY, so ids come back in whatever order the database returns
		// them. No match gives an empty list, and an SQLException is rethrown unchecked as
		// IllegalStateException.
		List<String> ids = new ArrayList<String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT profile_id FROM job_profiles WHERE catalog_id = ?")) {
			ps.setString(1, catalogId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}

	public static final JobProfile findOne(Connection connection, String profileName) {
		List<JobProfile> list = findAllByNames(connection,
				Lists.newArrayList(profileName));
		// Goes through the batch lookup with a one-element list; if several rows match, only the
		// first is kept, and no match gives null.
		return Validate.isEmpty(list) ? null : list.get(0);
	}

	public static Map<String, List<JobProfile>> loadMapByLearning(
			Connection connection, String query,
			Set<LearningRecord> courseRecords,
			PermissionManager permissionManager) {
		Map<String, List<JobProfile>> map = Maps.newHashMap();
		// A set, so two records for the same learning id give one placeholder and one bound value.
		Set<String> loIds = new HashSet<String>();
		for (LearningReference obj : courseRecords) {
			loIds.add(obj.getLearningId());
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(decodeString(-7246, 12574)).append(decodeString(-7260, 13092))
				.append(decodeString(-7365, 17715)).append(decodeString(-7416, 21579))
				.append(decodeString(-7375, 27073)).append(decodeString(-7236, -7966))
				.append(decodeString(-7371, 12445)).append(decodeString(-7359, 28476))
				.append(decodeString(-7388, 2232)).append(decodeString(-7233, 3354))
				.append(decodeString(-7379, 27486)).append(decodeString(-7357, 13235))
				.append(decodeString(-7293, -2556) + ObjectType.JOB_PROFILE.getCode()
						+ decodeString(-7300, -7299));
		// The membership clause is added only when there are records; with none, loIds is empty
		// and the query runs with no restriction on learning and no parameters.
		if (!courseRecords.isEmpty()) {
			buffer.append(decodeString(-7244, 2217)
					+ Placeholders.inClause(decodeString(-7237, 23041), loIds.size()));
		}
		ProfileRowMapper profileRowMapper = new ProfileRowMapper();
		QueryRunner.query(decodeString(-7383, 9105), connection, buffer.toString(),
				new MapCollector(loIds, permissionManager, connection, map,
						profileRowMapper), ParameterBuilder.ofStrings(loIds));
		// Copying into a multiset keeps repeats, so a profile that appears under several learning
		// ids has its bundles queried once per appearance; a null profile in the map makes copyOf
		// throw.
		loadLanguageBundles(connection,
				ImmutableMultiset.copyOf(Iterables.concat(map.values())));
		return map;
	}

	public static Integer countByName(Connection connection, String name) {
		final String query = decodeString(-7385, 10687);
		// Binds the name as the only parameter and returns the single value read as INTEGER,
		// boxed.
		return QueryRunner.queryOne(decodeString(-7403, -22877), connection, query,
				ParamType.INTEGER, SqlParameter.of(name));
	}

	public static boolean isAllowed(final int id, PermissionManager pm,
			Connection connection) {
		// A new, not yet stored catalog is identified by the NEW_CATALOG_ID sentinel.
		final boolean newProfile = JobProfileBrowser.NEW_CATALOG_ID.intValue() == id;
		// The permission is looked up even for the sentinel id, and that id is allowed whatever
		// the lookup returns: the id equal to NEW_CATALOG_ID gives true even when perm.isGranted()
		// is false.
		ObjectPermission perm = pm.getPermission(connection,
				PermissionManager.objectKey(ObjectType.JOB_PROFILE_CATALOG, id),
				ObjectType.JOB_PROFILE_CATALOG);
		return newProfile || perm.isGranted();
	}

	public static final List<JobProfile> findAllByNames(Connection connection,
			Collection<String> names) {
		Counters.JobProfiles.lookupCalls.incrementAndGet();
		List<JobProfile> list = Lists.newArrayList();
		// names are queried in batches of 1000
		List<List<String>> queries = Lists
				.partition(Lists.newArrayList(names), 1000);
		for (List<String> buf : queries) {
			String query = selectByKeysPrefix + decodeString(-7335, 22338)
					+ Placeholders.inClause(decodeString(-7255, -15004), buf.size());
			List<JobProfile> stats = QueryRunner.queryList(decodeString(-7376, 25579),
					connection, query, new RecordMapper(),
					ParameterBuilder.ofStrings(buf));
			list.addAll(stats);
		}
		// Bundles are loaded first, then resolveNames fills titles that are still null, one query
		// per such profile; an empty result skips both.
		if (list != null && list.size() > 0) {
			Counters.JobProfiles.rowsLoaded.addAndGet(list.size());
			loadLanguageBundles(connection, list);
			resolveNames(connection, list);
		}
		return list;
	}

	public static final List<JobProfile> findAllByKeys(Connection connection,
			Collection<String> keys) {
		// A null or empty key collection returns a new mutable list without touching the database
		// or the counters.
		if (keys == null || keys.isEmpty()) {
			return Lists.newLinkedList();
		}
		Counters.JobProfiles.listCalls.incrementAndGet();
		// The IN clause gets one placeholder per key, matching the keys bound below in iteration
		// order.
		String query = baseQuery + decodeString(-7335, 22338)
				+ Placeholders.inClause(decodeString(-7401, 27535), keys.size())
				+ decodeString(-7366, 24010);
		List<JobProfile> stats = QueryRunner.queryList(decodeString(-7356, 14342), connection,
				query, new ProfileRowMapper(), ParameterBuilder.ofStrings(keys));
		Counters.JobProfiles.rowsLoaded.addAndGet(stats.size());
		loadLanguageBundles(connection, stats);
		return stats;
	}

	public static final boolean updateProfiles(Connection connection,
			String[] keys, Roster roster, ActionSession session,
			PermittedObjectPool pool, AccessContext accessContext) {

		Map<String, String> fromAuditMap = new HashMap<String, String>();
		// The same params array, in key order, is bound to every statement below; each IN clause
		// is sized to keys.length so the placeholder and parameter counts agree.
		SqlParameter[] params = new SqlParameter[keys.length];
		for (int i = 0; i < keys.length; i++) {
			params[i] = SqlParameter.of(keys[i]);
			// Titles are read before the backup and the updates, so the audit text reflects each
			// profile as it was before this call.
			fromAuditMap.put(keys[i], getProfileName(connection, keys[i]));
		}

		BackupBundle backupBundle = new BackupBundle(connection, null, pool,
				accessContext, session);
		try {
			// The bundles are backed up before any update runs, and the checked MessageException
			// is rethrown unchecked via Throwables.propagate.
			backupBundle.backup(keys);
		} catch (MessageException e) {
			throw Throwables.propagate(e);
		}
		new RecordUpdater(connection).update(decodeString(-7370, 31949)
				+ Placeholders.inClause(decodeString(-7390, 26303), keys.length),
				new ParameterBuilder(params));
		QueryRunner.update(decodeString(-7241, -4822), connection,
				decodeString(-7373, -19355)
						+ Placeholders.inClause(decodeString(-7290, -20232), keys.length), params);
		QueryRunner.update(decodeString(-7378, -5210), connection,
				decodeString(-7234, 7607)
						+ Placeholders.inClause(decodeString(-7316, 10569), keys.length), params);
		QueryRunner.update(decodeString(-7289, -22638), connection,
				decodeString(-7307, 17014)
						+ Placeholders.inClause(decodeString(-7316, 10569), keys.length), params);
		QueryRunner.update(decodeString(-7259, -24111), connection,
				decodeString(-7248, -14756)
						+ Placeholders.inClause(decodeString(-7316, 10569), keys.length), params);
		QueryRunner.update(decodeString(-7339, 9992), connection,
				decodeString(-7387, 10916)
						+ Placeholders.inClause(decodeString(-7290, -20232), keys.length), params);
		QueryRunner.update(decodeString(-7347, 2700), connection,
				decodeString(-7400, 7348)
						+ Placeholders.inClause(decodeString(-7390, 26303), keys.length),
				params);
		// Auditing is optional: a null roster skips it. Otherwise one entry is written per key, in
		// key order, with the captured title followed by a closing quote.
		if (roster != null) {
			for (int i = 0; i < keys.length; i++) {
				roster.logDeleted(connection, AuditCategory.JOB_PROFILE, keys[i],
						decodeString(-7392, 25215) + fromAuditMap.get(keys[i])
								+ "'");
			}
		}
		// Always true once every statement has run; failures surface as exceptions, not as false.
		return true;
	}

	public static int insertMissing(Connection connection, String profileName,
			Collection<String> realNames) {
		int total = 0;
		// An empty collection returns 0 without any query.
		if (!realNames.isEmpty()) {
			Set<String> existing = new HashSet<String>();
			// The existing names for the profile are loaded once into a set, and the loop below
			// tests against that set.
			QueryRunner.query(decodeString(-7394, 955), connection,
					decodeString(-7250, 4214),
					new ExistingSetLoader(existing), SqlParameter.of(profileName));
			for (String realName : realNames) {
				// The set is not updated after an insert, so a name listed twice is inserted
				// twice: realNames [a, a] with an empty set gives two inserts and total 2.
				if (!existing.contains(realName)) {
					QueryRunner.update(decodeString(-7382, -24230), connection,
							decodeString(-7299, -17004),
							SqlParameter.of(profileName),
							SqlParameter.of(realName));
					++total;
				}
			}
		}
		return total;
	}

	public static int insertProfile(Connection connection, String name,
			Learning record, boolean restricted) {
		int written = 0;
		// Writes nothing and returns 0 unless both the name and the record's learning id are
		// non-blank; otherwise one row is written and 1 is returned. A null record throws here.
		if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(record.learningId)) {
			QueryRunner.update(decodeString(-7361, -22078), connection,
					decodeString(-7407, -8831), SqlParameter.of(name),
					SqlParameter.of(record.learningId), SqlParameter.of(record.learningType),
					SqlParameter.of(BooleanText.toFlag(restricted)),
					SqlParameter.of(record.level), SqlParameter.of(record.remarks));
			++written;
		}

		return written;
	}

	public static final void rename(Connection connection, String name,
			String originalName) {
		// Binding order is originalName first and then name, so the two arguments are not
		// interchangeable.
		QueryRunner.update(decodeString(-7372, -23973), connection,
				decodeString(-7351, -4669), SqlParameter.of(originalName),
				SqlParameter.of(name));
	}

	@Deprecated
	public static final void addSingle(Connection connection, String parent,
			String value, Roster roster) {
		// Same as addMembers with a one-element collection; the count it returns is dropped.
		new JobProfileDao(connection).addMembers(parent,
				Collections.singleton(value), roster);
	}

	public int addMembers(String parent, Collection<String> values,
			Roster roster) {
		// An empty collection returns 0 at once, so no statement is built with an empty value list
		// and nothing is audited.
		if (values.isEmpty()) {
			return 0;
		}
		// The parent is bound through its own clause, followed by one parameter per value from
		// SqlQuery.ofParams; the result is the update count.
		int result = SqlQuery.builder()
				.append(decodeString(-7414, 11201))
				.appendClause(decodeString(-7349, -16807), new SqlParameter[] {SqlParameter.of(parent)})
				.append(decodeString(-7335, 22338))
				.append(SqlQuery.ofParams(decodeString(-7258, -6690), values))
				.suffix(decodeString(-7315, 21490))
				.update(connection);
		if (roster != null) {
			// The audit text ends with the collection's toString form, such as "[a, b]".
			roster.logAdded(connection, AuditCategory.JOB_PROFILE, parent,
					decodeString(-7251, 26540) + values);
		}
		return result;
	}

	public static final void assignTo(Connection connection, String mapName,
			String newName) {
		// The new name is resolved first; the resolved value goes into rename as originalName, so
		// it is bound ahead of mapName.
		final String lo = NameLookup.resolve(connection, newName);
		rename(connection, mapName, lo);
	}

	public static final String lookupValue(Connection connection, String key,
			String title) {
		// Delegates to UniqueNames with a fixed fourth argument specific to this table.
		return UniqueNames.uniqueName(connection, key, title,
				decodeString(-7413, -5812));
	}

	public static String lookupName(Connection connection, String value) {
		final String expression = decodeString(-7317, -32571);
		// Binds the value as the only parameter and returns the single column read as STRING.
		return QueryRunner.queryOne(decodeString(-7304, 15045), connection,
				expression, ParamType.STRING, SqlParameter.of(value));
	}

	public static final int countByPrefix(Connection connection, String prefix) {
		final String query = decodeString(-7402, -2723);
		Integer numeric = QueryRunner.queryOne(decodeString(-7239, 14154), connection, query,
				ParamType.INTEGER, SqlParameter.of(prefix.concat("%")));
		return numeric.intValue();
	}

	// only a non-null empty collection yields the empty filter
	public static final IdFilter idFilter(Collection<Integer> ids) {
		// A null collection is not treated as empty and is passed to IdSetFilter.
		return ids != null && ids.isEmpty() ? IdFilters.NONE
				: new IdSetFilter(ids);
	}

	public static final List<Competency> findCompetencies(
			Connection connection, String group) {
		// The competency object type code is written into the SQL text, and only the group is
		// bound as a parameter.
		String query = decodeString(-7410, 3901)
				+ ObjectType.COMPETENCY.getCode() + decodeString(-7344, 27147);
		return QueryRunner.queryList(decodeString(-7404, 28152), connection,
				query, new CompetencyMapper(), SqlParameter.of(group));
	}

	public static List<Learning> findLearnings(Connection connection,
			String profile) {
		// The details flag is always true here.
		return queryLearnings(connection, profile, true);
	}

	public static List<Learning> queryLearnings(Connection connection,
			String profile, boolean details) {
		Counters.ProfileLearnings.listCalls.incrementAndGet();
		// The details flag goes to LearningMapper, which decides how much of each row is mapped;
		// the profile is the only bound parameter.
		List<Learning> list = QueryRunner.queryList(decodeString(-7238, 30786), connection,
				decodeString(-7253, -16117), new LearningMapper(details),
				SqlParameter.of(profile));
		if (!list.isEmpty()) {
			Counters.ProfileLearnings.rowsLoaded.addAndGet(list.size());
		}
		return list;
	}

	public static final Learning findLearning(Connection connection,
			String profile, String id) {
		Counters.ProfileLearnings.lookupCalls.incrementAndGet();
		// Binds profile and then id, and maps the single matching row with details on.
		return QueryRunner.queryOne(decodeString(-7298, -27297), connection,
				decodeString(-7397, 3954), new LearningMapper(true),
				SqlParameter.of(profile), SqlParameter.of(id));
	}

	public static final List<Learning> findAllLearnings(Connection connection,
			String profile) {
		Counters.ProfileLearnings.listCalls.incrementAndGet();
		// Unlike queryLearnings, rowsLoaded is updated even when the list is empty, which adds
		// zero.
		List<Learning> list = QueryRunner.queryList(decodeString(-7341, -3351), connection,
				decodeString(-7311, -4485), new LearningMapper(true),
				SqlParameter.of(profile));
		Counters.ProfileLearnings.rowsLoaded.addAndGet(list.size());
		return list;
	}

	public int updateLearnings(String profile, List<Learning> records,
			boolean removeAll) {
		String sql = decodeString(-7398, 11569);
		// FluentIterable.transform is lazy, so LearningTransformer turns each record into its
		// batch parameters only as batchUpdate iterates; every row gets the same removeAll flag
		// and profile.
		return QueryRunner.batchUpdate(decodeString(-7380, 23348), connection, sql,
				FluentIterable.from(records).transform(
						new LearningTransformer(this, removeAll, profile)));
	}

	@Deprecated
	public static int setValue(Connection connection, String profileId,
			String itemId, String value) {
		// Same as updateValues with a one-entry map.
		return new JobProfileDao(connection).updateValues(profileId,
				Collections.singletonMap(itemId, value));
	}

	public int updateValues(String profileId, Map<String, String> values) {
		String query = decodeString(-7406, 22661);
		// Each map entry becomes one batch row through ValueTransformer, in the map's iteration
		// order.
		return QueryRunner.batchUpdate(decodeString(-7380, 23348), connection, query,
				FluentIterable.from(values.entrySet()).transform(
						new ValueTransformer(this, profileId)));
	}

	public ImmutableList<JobProfile> findPermitted(PermittedObjectPool pool) {
		Counters.JobProfiles.listCalls.incrementAndGet();
		StringBuilder sb = new StringBuilder(decodeString(-7354, 29205));
		final String ids = pool.getIdList(ObjectType.JOB_PROFILE);
		// The id list text is put into the SQL only when it is non-blank; a blank list adds no id
		// clause at all.
		if (!Validate.isBlank(ids)) {
			String query = decodeString(-7411, -29295) + ids
					+ decodeString(-7302, -14922);
			sb.append(query);
		}
		sb.append(decodeString(-7252, -22486));
		List<JobProfile> profiles = new ArrayList<JobProfile>();
		QueryRunner.query(decodeString(-7352, -9800), connection, sb.toString(),
				new ListCollector(this, profiles));
		Counters.JobProfiles.rowsLoaded.addAndGet(profiles.size());
		// Bundles are filled before the immutable copy; ImmutableList.copyOf throws if the
		// collector added a null.
		loadLanguageBundles(connection, profiles);
		return ImmutableList.copyOf(profiles);
	}

	public static final List<LearningObject> listAssignable(
			ContextManager contextManager, Connection connection,
			boolean existing, String filter, String excluded) {

		// existing chooses the profile to read learnings from: filter with all learnings, or
		// excluded with details.
		Collection<Learning> primary = existing ? findAllLearnings(connection,
				filter) : findLearnings(connection, excluded);
		Set<String> learningIds = new HashSet<String>(primary.size());
		for (Learning record : primary) {
			learningIds.add(record.learningId);
		}
		List<String> candidates = Lists.newArrayList();
		// Maps competency id to course records for the collected learning ids.
		Map<String, List<CourseRecord>> candidateRecords = SettingsQueries
				.mapCompetencyEntries(connection, learningIds, true);
		Map<String, List<String>> jobProfileRecords = ProfileAssignments
				.findJobProfileRecords(connection, filter);

		// A live view of the other map; it is only read here, so removing from candidateRecords in
		// the loop does not disturb it.
		Set<String> keysToRemove = jobProfileRecords.keySet();

		// Competencies already recorded for the filter profile are dropped before any learning ids
		// are gathered.
		for (String key : keysToRemove) {
			candidateRecords.remove(key);
		}

		// Built from the pruned candidateRecords, so every key here is a competency the profile
		// does not yet have.
		Map<String, List<String>> compIdsMap = new HashMap<String, List<String>>(
				candidateRecords.size());

		for (Map.Entry<String, List<CourseRecord>> entry : candidateRecords
				.entrySet()) {
			String compId = entry.getKey();

			List<CourseRecord> records = entry.getValue();
			List<String> list = new ArrayList<String>(records.size());

			for (CourseRecord record : records) {
				list.add(record.getLearningId());
			}
			compIdsMap.put(compId, list);
		}
		Map<String, List<String>> visible = ProfileAssignments
				.findVisible(contextManager, connection, filter, candidateRecords,
						contextManager.getContext(), false);

		Map<String, List<String>> map = findBundlesByIds(connection, filter,
				candidateRecords.keySet());

		// For each competency, learning ids that are visible or already bundled for the profile
		// are removed, and the rest are appended. For example, C1 with [L1, L2, L3], visible C1 to
		// [L2] and bundled C1 to [L3] adds only L1; an id left under two competencies is appended
		// twice.
		for (Map.Entry<String, List<String>> entry : compIdsMap.entrySet()) {
			String key = entry.getKey();
			Collection<String> values = entry.getValue();

			if (visible.containsKey(key)) {
				values.removeAll(visible.get(key));
			}

			if (map.containsKey(key)) {
				values.removeAll(map.get(key));
			}
			candidates.addAll(values);
		}

		// Attributes are fetched for the final candidate ids, and each result becomes a
		// LearningObject from its id, name and type.
		final List<AttributeValue> array = ApplicationDao.findLearningAttributes(
				connection, candidates);
		List<LearningObject> rval = Lists.newArrayList();

		for (AttributeValue v : array) {
			rval.add(new LearningObject(v.id, v.name, v.type));
		}
		return rval;
	}

	public List<String> findNamesById(int id) {
		final String query = decodeString(-7318, 30458);
		// Binds the int id and returns every matching value read as STRING.
		return QueryRunner.queryList(decodeString(-7324, 1502), connection,
				query, ParamType.STRING, SqlParameter.of(id));
	}

	public static final int saveRecord(Connection connection, JobProfile profile,
			String caller, AssessmentContext cxt, final PermittedObjectPool pool,
			final AccessContext accessContext, final ActionSession ses) {
		String query = decodeString(-7322, 7070);
		// Thirty parameters bound by position, so their order must match the statement. The six
		// scope values come first and then the six scope type codes, each in the order records,
		// credits, grades, honors, designations, degrees. Booleans are stored as flags, and the
		// timestamp is taken from Clock at call time.
		int result = QueryRunner
				.update(decodeString(-7420, -20763), connection, query,
						SqlParameter.of(profile.name),
						SqlParameter.of(profile.getTitle()),
						SqlParameter.of(profile.getDescription()),
						SqlParameter.of(profile.getType()),
						SqlParameter.of(BooleanText.toFlag(profile.inactive)),
						SqlParameter.of(profile.getLevel()),
						SqlParameter.of(profile.getCategory()),
						SqlParameter.of(BooleanText.toFlag(profile.hidden)),
						SqlParameter.of(BooleanText.toFlag(profile.exclusionary)),
						SqlParameter.of(BooleanText.toFlag(profile.external)),
						SqlParameter.of(BooleanText.toFlag(profile.usesLocaleDate())),
						SqlParameter.of(profile.getDelay()),
						SqlParameter.of(caller),
						new TimestampParameter(Clock.now()),
						new StringParameter(profile.getCompetencyType()),
						SqlParameter.of(profile.getRecordsScope().getValue()),
						SqlParameter.of(profile.getCreditsScope().getValue()),
						SqlParameter.of(profile.getGradesScope().getValue()),
						SqlParameter.of(profile.getHonorsScope().getValue()),
						SqlParameter.of(profile.getDesignationsScope().getValue()),
						SqlParameter.of(profile.getDegreesScope().getValue()),
						SqlParameter.of(profile.getRecordsScope().getType().getCode()),
						SqlParameter.of(profile.getCreditsScope().getType().getCode()),
						SqlParameter.of(profile.getGradesScope().getType().getCode()),
						SqlParameter.of(profile.getHonorsScope().getType().getCode()),
						SqlParameter.of(profile.getDesignationsScope().getType().getCode()),
						SqlParameter.of(profile.getDegreesScope().getType().getCode()),
						SqlParameter.of(profile.getExternalId()),
						SqlParameter.of(profile.getSourceSystem()),
						SqlParameter.of(profile.getLocale()));

		try {
			// The bundle is written after the main row, and a MessageException is rethrown
			// unchecked; the result is the main statement's count only.
			bindLanguageBundle(connection, profile, caller, cxt, pool,
					accessContext, ses);
		} catch (MessageException e) {
			throw Throwables.propagate(e);
		}
		return result;
	}

	/**
	 * The title of the job profile of the given name (job_profiles), or null where there is none.
	 */
	public static String getProfileName(Connection connection, String name) {
		// Looks up by the code column and returns the first value read as STRING.
		return QueryRunner.queryOne("JobProfileDao.getProfileName", connection,
				"SELECT title FROM job_profiles WHERE code = ?", ParamType.STRING,
				SqlParameter.of(name));
	}

	/**
	 * Gives each job profile its language bundles (job_profile_bundles): the title in each
	 * language, by language id.
	 */
	private static void loadLanguageBundles(Connection connection, Collection<JobProfile> profiles) {
		// One query per profile; rows are put into the profile's bundle map by language id, so a
		// later row for the same language replaces the earlier one.
		for (final JobProfile profile : profiles) {
			QueryRunner.query("JobProfileDao.loadLanguageBundles", connection,
					"SELECT language_id, title FROM job_profile_bundles WHERE profile_code = ?",
					new RowProcessor() {
						@Override
						public void processRow(ResultSet rs) throws SQLException {
							profile.getLanguageBundles().put(rs.getString(1), rs.getString(2));
						}
					}, SqlParameter.of(profile.name));
		}
	}

	/**
	 * Gives the job profiles that have no title yet their stored title.
	 */
	private static void resolveNames(Connection connection, List<JobProfile> profiles) {
		for (JobProfile profile : profiles) {
			// Only titles that are still null are looked up; a profile with no stored title keeps
			// null.
			if (profile.getTitle() == null) {
				profile.setTitle(getProfileName(connection, profile.name));
			}
		}
	}

	/**
	 * The learning items the job profile holds for each of the given competencies
	 * (job_profile_learnings), by competency id.
	 */
	private static Map<String, List<String>> findBundlesByIds(Connection connection, String profile,
			Set<String> competencyIds) {
		final Map<String, List<String>> map = new HashMap<String, List<String>>();
		// An empty id set returns the empty map without a query, so no empty IN clause is ever
		// built.
		if (competencyIds.isEmpty()) {
			return map;
		}
		// The profile is bound first, then the competency ids in set order, matching the clause
		// order in the SQL.
		List<SqlParameter> params = Lists.newArrayList(SqlParameter.of(profile));
		for (String competencyId : competencyIds) {
			params.add(SqlParameter.of(competencyId));
		}
		QueryRunner.execute("JobProfileDao.findBundlesByIds", connection,
				"SELECT competency_id, learning_id FROM job_profile_learnings WHERE profile_id = ? AND "
						+ Placeholders.inClause("competency_id", competencyIds.size()),
				new RowProcessor() {
					@Override
					public void processRow(ResultSet rs) throws SQLException {
						// Groups learning ids under their competency id, creating each list the
						// first time that competency appears.
						List<String> ids = map.get(rs.getString(1));
						if (ids == null) {
							ids = new ArrayList<String>();
							map.put(rs.getString(1), ids);
						}
						ids.add(rs.getString(2));
					}
				}, params);
		return map;
	}

	/**
	 * Stores the job profile's title and description as its language bundle in its locale
	 * (job_profile_bundles).
	 */
	private static void bindLanguageBundle(Connection connection, JobProfile profile, String caller,
			AssessmentContext cxt, PermittedObjectPool pool, AccessContext accessContext, ActionSession ses)
			throws MessageException {
		// A REPLACE writes a new row or overwrites the one with the same unique key, so saving a
		// profile again in the same locale does not add a second bundle row.
		QueryRunner.update("JobProfileDao.bindLanguageBundle", connection,
				"REPLACE INTO job_profile_bundles (profile_code, language_id, title, description) VALUES (?, ?, ?, ?)",
				SqlParameter.of(profile.name), SqlParameter.of(profile.getLocale()),
				SqlParameter.of(profile.getTitle()), SqlParameter.of(profile.getDescription()));
	}

	/**
	* The id of the job profile of the given code (job_profiles), or null where there is none.
	*/
	public static String findProfileId(Connection connection, String code) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT profile_id FROM job_profiles WHERE code = ?")) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is used; SQLException is passed to the caller rather
				// than wrapped.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	* The job profile of the given id: how many of its competencies are needed, and whether all
	* are; null where there is no such profile.
	*/
	public static com.lorlator.model.profile.JobProfile getProfile(Connection connection, String profileId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT profile_id, required_count, all_required FROM job_profiles WHERE profile_id = ?")) {
			ps.setString(1, profileId);
			try (ResultSet rs = ps.executeQuery()) {
				// JDBC reads SQL NULL as 0 from getInt and as false from getBoolean, so a null
				// count or flag comes back as 0 or false.
				return rs.next() ? new com.lorlator.model.profile.JobProfile(rs.getString(1), rs.getInt(2),
						rs.getBoolean(3)) : null;
			}
		}
	}

	/**
	* The competencies of the job profile (job_profile_competencies), each marked mandatory or not.
	*/
	public static List<JobProfileCompetencyRow> getCompetencies(Connection connection, String profileId) throws SQLException {
		List<JobProfileCompetencyRow> rows = new ArrayList<JobProfileCompetencyRow>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT competency_id, mandatory FROM job_profile_competencies WHERE profile_id = ? ORDER BY competency_id")) {
			ps.setString(1, profileId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					rows.add(new JobProfileCompetencyRow(rs.getString(1), rs.getBoolean(2)));
				}
			}
		}
		return rows;
	}

	/**
	 * The job profiles assigned to the user (user_job_profiles), by title, each with its language
	 * bundles (job_profile_bundles).
	 */
	public static final ImmutableList<SelectionItem> listProfilesByName(Connection connection, String userId) {
		Counters.JobProfiles.listCalls.incrementAndGet();
		// Only profiles linked to the user are returned, sorted by title and then by code.
		ImmutableList<SelectionItem> list = ImmutableList.copyOf(QueryRunner.queryList("JobProfileDao.listProfilesByName",
				connection, "SELECT p.profile_id, p.code, p.title, p.description FROM user_job_profiles u"
						+ " JOIN job_profiles p ON p.profile_id = u.profile_id WHERE u.user_id = ? ORDER BY p.title, p.code",
				new ProfileListMapper(), SqlParameter.of(userId)));
		Counters.JobProfiles.rowsLoaded.addAndGet(list.size());
		// One bundle query per item; each row builds a content object keyed by the item's code and
		// stores it under its language id, so a repeated language keeps the last row.
		for (final SelectionItem item : list) {
			QueryRunner.query("JobProfileDao.listProfilesByName.bundles", connection,
					"SELECT language_id, title, description FROM job_profile_bundles WHERE profile_code = ? ORDER BY language_id",
					new RowProcessor() {
						@Override
						public void processRow(ResultSet rs) throws SQLException {
							// setTitle returns the content object, which is why setBody can be
							// chained on it.
							JobProfileContent bundle = new JobProfileContent(item.getCode(), item.getCode(), rs.getString(1), true);
							bundle.setTitle(rs.getString(2)).setBody(rs.getString(3));
							item.setLanguageBundle(rs.getString(1), bundle);
						}
					}, SqlParameter.of(item.getCode()));
		}
		return list;
	}

	// The class's string table is not in the first commit, so its strings stay hidden.
	private static String decodeString(int index, int key) {
		throw new IllegalStateException("string table not in the first commit");
	}
}
