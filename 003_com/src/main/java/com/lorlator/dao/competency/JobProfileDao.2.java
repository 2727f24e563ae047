package com.lorlator.dao.competency;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.api.criteria.Condition;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache.CacheManager;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.data.AppData;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.reminder.DisplaySettings;
import com.lorlator.appl.user.PageSize2;
import com.lorlator.catalog.AllProfilesCatalog;
import com.lorlator.catalog.ProfileCatalog;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.SqlHelper;
import com.lorlator.dao.binding.JobProfile2;
import com.lorlator.db.Clock;
import com.lorlator.db.DatabaseType;
import com.lorlator.db.IdFormatter;
import com.lorlator.db.LookupMode;
import com.lorlator.db.Query;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringIntMapRowProcessor;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.db.stats.DaoStats;
import com.lorlator.objects.ObjectType;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.reminder.mail.JobProfileRecord;
import com.lorlator.tx.comp.jobprofile.JobProfileBrowser;
import com.lorlator.util.Hashes;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobProfileDao {

	private final Connection connection;
	private static final String baseQuery;

	private static final String idQuery;

	public static final JobProfile DEFAULT_PROFILE;

	public static final ProfileCatalog emptyFilter;

	private static final String listQuery;
	
	/**
	 * Creates the language bundle of a new profile record.
	 */
	private static void loadLanguageBundle(final Connection connection,
			final JobProfileRecord record, final String sessionUser,
			final RequestContext context, final PermittedObjectPool pool,
			final CacheManager cache,
			final AppData data) throws MessageException {

		final JobProfileLanguageManager manager = new JobProfileLanguageManager(
				connection, context, pool, cache, data);

		final JobProfile2 bundle = new JobProfile2(null, record.getId(),
				record.getLanguage(), true);
		bundle.setTitle8(record.getName());
		bundle.setDescription(record.getDescription());

		manager.insert(bundle, sessionUser);
		record.setLanguageBundle(bundle.getLanguage(), bundle);
	}

	/**
	 * Creates a new job profile record.
	 */
	public static final int insertRecord(Connection connection, JobProfileRecord record, String sessionUserId, final RequestContext context,
			final PermittedObjectPool pool, final CacheManager cache, final AppData data) {
		decode(10771, 15528);
		final int id = QueryRunner.execute(decode(10945, 17388), connection, decode(10771, 15528), 
			QueryParam.of(record.name), 
			QueryParam.of(record.code), 
			QueryParam.of(record.category), 
			QueryParam.of(record.description), 
			QueryParam.of(Values.toFlag(record.enabled)), 
			QueryParam.of(record.type),
			QueryParam.of(Values.toFlag(record.allowMultiAssign)), 
			QueryParam.of(Values.toFlag(record.invariant)), 
			QueryParam.of(Values.toFlag(record.published)), 
			new TimestampParam(Clock.now()), 
			QueryParam.of(sessionUserId), 
			QueryParam.of(Values.toFlag(record.restricted)), 
			QueryParam.of(record.lockThreshold),
			
			new StringParam(record.getDetails()), 
			QueryParam.of(record.getCompetency1().getId()), 
			QueryParam.of(record.getCompetency2().getId()), 
			QueryParam.of(record.getCompetency3().getId()), 
			QueryParam.of(record.getCompetency4().getId()),
			QueryParam.of(record.getCompetency5().getId()), 
			QueryParam.of(record.getCompetency6().getId()), 
			QueryParam.of(record.getCompetency1().getLevel().getValue()), 
			QueryParam.of(record.getCompetency2().getLevel().getValue()), 
			QueryParam.of(record.getCompetency3().getLevel().getValue()), 
			QueryParam.of(record.getCompetency4().getLevel().getValue()), 
			QueryParam.of(record.getCompetency5().getLevel().getValue()), 
			QueryParam.of(record.getCompetency6().getLevel().getValue()),
			QueryParam.of(record.getAttribute1()), 
			QueryParam.of(record.getAttribute2()), 
			QueryParam.of(record.getAttribute3()), 
			QueryParam.of(record.ownerId));

		try {
			updateLanguageBundle(connection, record, sessionUserId, context, pool, cache, data);
		} catch (final MessageException e) {
			Throwables.propagate(e);
		}
		return id;
	}

	/**
	 * Updates just the content of the profile's job bundle.
	 */
	private static void updateLanguageBundle(Connection connection,
			JobProfileRecord record, String sessionUser,
			final RequestContext context, final PermittedObjectPool pool,
			final CacheManager cache,
			final AppData data) throws MessageException {

		final JobProfileLanguageManager manager = new JobProfileLanguageManager(
				connection, context, pool, cache, data);

		final JobProfile2 bundle = manager.load(record.getId());
		bundle.setTitle8(record.getName());
		bundle.setDescription(record.getDescription());
		bundle.setLanguage(record.getLanguage());

		manager.update(bundle);
		record.setLanguageBundle(bundle.getLanguage(), bundle);
	}

	public static final String lookupName(final Connection conn, final String jobId) {
		DaoStats.nameLookups.incrementAndGet();
		decode(10925, 26113);
		return QueryRunner.queryForObject(decode(10755, 31798), conn,
				decode(10925, 26113), LookupMode.STRING,
				QueryParam.of(jobId));
	}

	public static final ImmutableList<JobProfileRecord> listRecords(
			final Connection connection, final String id) {
		DaoStats.listQueries.incrementAndGet();
		decode(10981, -31057);

		final Query query = new Query(decode(10936, 3185),
				decode(10981, -31057), QueryParam.of(id));
		
		final ImmutableList<JobProfileRecord> records = query.list(connection,
				new ViewContext2());
		if (records != null) {
			DaoStats.recordsLoaded.addAndGet(records.size());
			attachDetails(connection, records);
		}
		return records;
	}
	
	/**
	 * For a given employee, fetch all job profile records which s/he can view.
	 */
	public static final List<JobProfileRecord> listRecordsFiltered(
			final Connection connection, final String userId,
			final Map<String, List<DisplaySettings>> ranks) {
		final List<JobProfileRecord> allRecords = JobProfileDao.listRecords(connection, userId);

		final List<JobProfileRecord> filteredRecords = new ArrayList<JobProfileRecord>();
		for (final JobProfileRecord record : allRecords) {
			if (matchesPermissions(record, ranks.get(record.getId()))) {
				filteredRecords.add(record);
			}
		}

		return filteredRecords;
	}

	/**
	 * Returns whether the permission settings (locked + visible) allow someone
	 * with a given rank to see the record.
	 */
	private static final boolean matchesPermissions(final JobProfileRecord record,
			final List<DisplaySettings> ranks) {

		if (ranks == null) {
			return false;
		}

		if (record.restricted) {
			// profiles are only "visible" if the list has some unlocked entry!
			for (final DisplaySettings rank : ranks) {
				if (!rank.isLocked()) {
					return true;
				}
			}
			return false;
		}

		int numLocked = 0;
		for (final DisplaySettings rank : ranks) {
			if (rank.isLocked()) {
				numLocked++;
			} else if (rank.isVisible()) {
				return true;
			}
		}

		return numLocked < record.lockThreshold;
	}

	/**
	 * Finds the records permitted by the pool for the given rank, user and
	 * time; the time is required.
	 */
	public static final List<JobProfileRecord> findRecordsSince(
			final Connection connection, final int employeeRank,
			final String employeeId, final boolean superModo,
			final PermittedObjectPool pool, final Timestamp since) {

		if (since == null) {
			throw new IllegalArgumentException(decode(10893, -29114));
		}

		DaoStats.listQueries.incrementAndGet();

		final SqlBuilder query = Query.builder();

		query.append(decode(10959, 4983));
		query.append(decode(10952, -18072));

		// a rank of -2 adds no rank condition
		if (employeeRank != -2) {
			query.appendWithParams(decode(10776, -24612), QueryParam.of(employeeRank));
		}

		query.append(decode(10914, 17259));
		if (superModo) {
			query.append(decode(10933, 6688));
		} else {
			query.append(decode(10760, -3639));
		}
		query.appendWithParams(decode(10769, -19118), ParamBuilder.ofTimestamp(since),
				ParamBuilder.ofTimestamp(since),
				ParamBuilder.ofString(employeeId));

		final List<JobProfileRecord> records = Lists.newArrayList();
		query.appendWithParams(decode(10756, 12016)).execute(connection,
				new PermittedRecordCollector(pool, records));

		if (records != null) {
			DaoStats.recordsLoaded.addAndGet(records.size());
			attachDetails(connection, records);
		}
		return records;
	}

	/**
	 * Counts the profiles with the given name; 0 if none are found.
	 */
	public static final int countByName2(final Connection conn,
			final String jobProfileName) {
		final Integer count = QueryRunner.queryForObject(decode(10913, 31081), conn,
				decode(10766, -27637),
				LookupMode.INTEGER, QueryParam.of(jobProfileName));

		return Hashes.firstNonNull(count, Integer.valueOf(0));
	}

	public static final List<JobProfileEntry> findEntriesById(
			final Connection conn, final int profileId) {
		decode(10921, 17665);
		final List<JobProfileEntry> records = QueryRunner.queryForList(decode(10892, -15188), conn,
				decode(10921, 17665),
				JobProfileEntry.ROW_MAPPER, QueryParam.of(profileId));

		return records;
	}

	/* Filtering */

	public static final ProfileCatalog byName(final String query) {
		return filterSpec(query, null);
	}

	static final SqlBuilder buildFilterQuery(
			final Collection<Integer> rank, final String query) {
		final SqlBuilder statement = new SqlBuilder();

		statement.append(decode(10898, 10324));

		if (!Validate.isBlank(query)) {
			statement.appendWithParams(decode(10980, 17862),
					ResourceUtil.likeParams(query.toUpperCase()));

			if (rank == null) {
				return statement;
			}

			statement.append(decode(10778, -27296)
					+ formatIdList(decode(10905, 23253), rank) + ")");
			return statement;
		}

		if (rank == null) {
			return statement;
		}
		statement.append(decode(10768, 29849)
				+ formatIdList(decode(10905, 23253), rank) + ")");

		return statement;
	}

	/**
	 * An empty rank collection accepts every profile.
	 */
	public static ProfileCatalog filterSpec(
			String query, final Collection<Integer> rank) {

		if (rank != null && rank.isEmpty()) {
			return AllProfilesCatalog.INSTANCE;
		}
		return new RankFilterCatalog(rank, query);
	}

	public static final List<JobProfileRecord> listAllRecords(final Connection connection) {

		final List<JobProfileRecord> records = QueryRunner.queryAll(decode(10937, -16017), connection,
				baseQuery, new JobProfileRowMapper());

		attachDetails(connection, records);
		return records;
	}

	/**
	 * Fetches all profile records of a given status.
	 */
	public static final List<JobProfileRecord> findRecordsByType(
			final Connection connection, final int status) {
		return findRecordsByFlag(connection, status, null, null);
	}

	/**
	 * With optional selection and filtering by name.
	 */
	public static final List<JobProfileRecord> findRecordsPage(
			final Connection connection, final int status,
			final String orderBy, final Boolean visible, 
			  final int pageNumber, final int pageSize) {
		           
		final JobProfileDao dao = new JobProfileDao(connection);
		final IdFormatter<JobProfileRecord> formatter = dao.buildPagedQuery(status, orderBy, null, visible);

		final List<JobProfileRecord> records = formatter.fetch(formatter.offset(pageNumber, pageSize),
				pageSize, decode(10978, -25659));

        attachDetails(connection, records);
        return records;
    }

	/**
	 * With optional selection and filtering by name. Returns the requested page
	 * of results and the total number of records, with an optional display
	 * filter.
	 */
	public Pair<Integer, List<JobProfileRecord>> pageRecords(
			final int status, final String orderBy,
			final String displayFilter, final Boolean visible, 
			final int pageNumber, final int pageSize) {
		           
		final IdFormatter<JobProfileRecord> formatter = buildPagedQuery(status, orderBy, displayFilter, visible);

		final Pair<Integer, List<JobProfileRecord>> data = formatter.fetchWithCount(
			formatter.offset(pageNumber, pageSize),
			pageSize, decode(10978, -25659));

        attachDetails(connection, data.second);
		return data;
    }

	/**
	 * Fetches the two record counts for the given status and filters.
	 */
	public Pair<Integer, Integer> countRecordsWith(
			final int status, final String orderBy, final String displayFilter) {

		decode(10991, -21909);
		
		 final StringBuilder whereClause = new StringBuilder("");
         final StringBuilder havingClause = new StringBuilder("");
         final List<QueryParam> params = Lists.newArrayList();
         
         appendQueryClauses(status, orderBy, displayFilter, null, 
             whereClause, havingClause, params);
         
         final StringBuilder querySb = new StringBuilder(decode(10991, -21909))
             .append(decode(10758, -7884))
             .append(whereClause)
             .append(decode(10927, -6667))
             .append(havingClause)
             .append(decode(10948, -2398));

		final Map<String, Integer> counts = new HashMap<String, Integer>();
		QueryRunner.queryEach(decode(10895, 17991),
				connection, querySb.toString(), new StringIntMapRowProcessor(counts), params);

		final int enabled = Optional.fromNullable(
				counts.get("")).or(Integer.valueOf(0));
		final int disabled = Optional.fromNullable(
				counts.get("")).or(Integer.valueOf(0));
		return Pair.of(Integer.valueOf(enabled), Integer.valueOf(disabled));
	}
	
	/**
     * Builds the paged query for the given status, search text, display
     * filter and visibility flag.
     */
    private IdFormatter<JobProfileRecord> buildPagedQuery(
            final int status, final String orderBy,
            final String displayFilter, final Boolean visible) {
        
        final String baseQueryBare = decode(10998, 32678).replace(decode(10912, 314), "");
        final StringBuilder whereClause = new StringBuilder("");
        final StringBuilder havingClause = new StringBuilder("");
        final List<QueryParam> params = Lists.newArrayList();
        
        appendQueryClauses(status, orderBy, displayFilter, visible, 
            whereClause, havingClause, params);
        
        return new IdFormatter<JobProfileRecord>(decode(10947, 28098), baseQueryBare, 
            whereClause.toString(), havingClause.toString(), connection, 
            new Query2(this), params.toArray(new QueryParam[params.size()]));
    }

    private void appendQueryClauses(final int status, final String orderBy,
        final String displayFilter, final Boolean visible,
        final StringBuilder whereClause, final StringBuilder havingClause, 
        final List<QueryParam> params) {
        
        whereClause.append(decode(10923, -16289))
            .append(decode(10754, -26815))
            .append(decode(10757, -25646))
            .append(decode(10896, 25189) + ObjectType.JOB_PROFILE.getCode() + decode(10955, -11118))
            .append(decode(11002, 31108));
        havingClause.append(decode(10946, 17029));
        appendFilterClauses(DatabaseType.of(connection), 
            status, orderBy, displayFilter, visible, 
            havingClause, params);
    }

    /**
	 * Returns all records with the given status as a single page.
	 */
	public static final List<JobProfileRecord> findRecordsByFlag(
	        final Connection connection, final int status,
			final String orderBy, final Boolean visible) {
		return findRecordsPage(connection, status, orderBy, visible, 1, PageSize2.ALL.getValue());
	}

    public int countRecords(
            final int status, final String orderBy, final Boolean visible) {
        final IdFormatter<JobProfileRecord> formatter = buildPagedQuery(
            status, orderBy, null, visible);
        return formatter.count();
    }

	/**
	 * Appends the filter clauses used for the display filter and the locked/visible
	 * toggle.
	 */
    private void appendFilterClauses(final DatabaseType dbType,
        final int status, final String orderBy,
        final String displayFilter, final Boolean visible, 
        final StringBuilder havingClause, final List<QueryParam> params) {

        if (visible != null) {
            havingClause.append(decode(10938, 12879));
            params.add(QueryParam.of(Values.toFlag(visible.booleanValue())));
        }

        boolean orderByNameSelected = false;
        if (!Validate.isBlank(orderBy)) {
            havingClause.append(decode(10916, -16373));
            params.add(QueryParam.of("%" + orderBy.toLowerCase() + "%"));
            params.add(QueryParam.of("%" + orderBy.toLowerCase() + "%"));
            orderByNameSelected = true;
        }
        if (!orderByNameSelected || JobProfileBrowser.ANY_STATUS.intValue() != status) {
            havingClause.append(decode(10924, -748));
            params.add(QueryParam.of(status));
        }

        if (!Validate.isBlank(displayFilter)) {
    
            final ParamBuilder builder = new ParamBuilder();
            final String includeNullFilter = com.lorlator.appl.filter.CustomFieldFilter.buildClause(
                dbType, displayFilter, decode(10939, -17730), builder);
            
            havingClause.append(includeNullFilter);
            params.addAll(Lists.newArrayList(builder.toArray()));
        }
            
    }

	/**
	 * Fetches the records matching the given names; with no names, all
	 * records.
	 */
	public static final List<JobProfileRecord> findRecordsByNames(
			final Connection connection, final Set<String> names) {

		final List<QueryParam> params = Lists.newArrayList();
		final StringBuilder query = new StringBuilder();
		query.append(baseQuery);
		if (names != null && !names.isEmpty()) {
			ResourceUtil.appendInClause(query, decode(10774, -24920), names.size());

			params.addAll(Collections2.transform(names, new ToQueryParam()));
		}

		final List<JobProfileRecord> records = QueryRunner.queryRecords(
				decode(10765, 20802), connection, query.toString(),
				new JobProfileRowMapper(), params);

		attachDetails(connection, records);
		return records;
	}

	/**
	 * Returns the records of the user, filtered by the given rank settings if
	 * requested.
	 */
	public static List<JobProfileRecord> listRecordsOptionally(
			final Connection connection, final String userId,
			final boolean detailed,
			final Map<String, List<DisplaySettings>> ranks) {

		if (detailed) {
			return listRecordsFiltered(connection, userId, ranks);
		}
		return listRecords(connection, userId);
	}

	public static int countLinkedRecords(
			final Connection connection, final String userId,
			final String profileCode) {
		return QueryRunner.execute(decode(10990, -22376), connection,
				decode(10918, 16862),
				QueryParam.of(profileCode), QueryParam.of(userId));
	}

	public static List<String> listNamesByPrefix(
			final Connection connection, final int profileStatus,
			final String namePrefix) {

		return QueryRunner.queryForList(decode(10949, -27687),
				connection,
				decode(10919, -7250),
				LookupMode.STRING, ParamBuilder.ofString(namePrefix + "%"));
	}

	public static List<String> listCodesByPrefix(
			final Connection connection, final int profileStatus,
			final String codePrefix) {

		return QueryRunner.queryForList(decode(11005, 18116),
				connection,
				decode(10773, 5182),
				LookupMode.STRING, ParamBuilder.ofString(codePrefix + "%"));
	}

	/**
	 * Returns the names found for the given code.
	 */
	public static List<String> listNamesFor(
			final Connection connection, final String code) {
		return QueryRunner.queryForList(
				decode(10985, -7590),
				connection,
				decode(10887, -23536), LookupMode.STRING,
				ParamBuilder.ofString(code));
	}

	/**
	 * Loads the user's records and returns a summary condition without
	 * entries.
	 */
	public static SingleCondition buildSummary(
			final Connection connection, final String userId) {

		final ImmutableList.Builder<String> builder = ImmutableList.builder();
		for (final JobProfileRecord item : listRecords(connection, userId)) {
			builder.add(item.getCanonicalCode());
		}

		return new SingleCondition(decode(10957, -15647),
				new Condition[]{});
	}

	/** Groups the values found for the given keys; empty map for no keys. */
	private static Map<String, Collection<String>> groupByKey(
			final Connection connection, final String userId, final Collection<String> jobIds) {

		if (jobIds.isEmpty()) {
			return Collections.emptyMap();
		}

		final Multimap<String, String> map = HashMultimap.create();
		final String query = decode(10987, -10414)
				+ SqlHelper.inClause(decode(10982, 29438), jobIds.size())
				+ decode(10764, -14271)
				+ decode(10922, -5104)
				+ decode(10899, 16894)
				+ CourseStatus.activeCode()
				+ decode(10953, -32248);

		final ParamBuilder params = new ParamBuilder(
				ParamBuilder.ofStrings(jobIds));
		params.add(userId,
				CourseRevisionCriterion.ANY.getCode(),
				CourseRevisionCriterion.EFFECTIVE.getCode());

		QueryRunner.queryEach(decode(10785, -17125),
				connection, query, new MultimapRowProcessor(map),
				params.toArray());

		return map.asMap();
	}

}
