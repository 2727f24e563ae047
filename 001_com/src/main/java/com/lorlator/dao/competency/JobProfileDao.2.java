package com.lorlator.dao.competency;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.api.filter.Block;
import com.lorlator.api.block.BlockElement;
import com.lorlator.appl.ApplicationException;
import com.lorlator.appl.config.SystemConfig;
import com.lorlator.appl.language.AltNameManager;
import com.lorlator.appl.locale.LanguageContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.role.RolePermission;
import com.lorlator.appl.user.PageSize;
import com.lorlator.core.SessionUser;
import com.lorlator.dao.SetFormatter;
import com.lorlator.dao.language.LanguageBundle;
import com.lorlator.db.jdbc.CountCollector;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.domain.jobprofile.ContentType2;
import com.lorlator.domain.jobprofile.JobProfile;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.CollectionConverter;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.hierarchy.SqlBuilder;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.objecttype.ObjectType;
import com.lorlator.tx.comp.jobprofile.JobProfileBrowser;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Defaults;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobProfileDao {
	
	private final Connection connection;
	
	private static final String baseQuery;
    
	private static final String countPrefix;
	
	public static final CompetencyQuery emptyFilter;
	
	public static final com.lorlator.filter.SearchFilter emptyFilter2;

	private static final String columnName;
	

	
	private static void applyLanguage(final Connection conn, final JobProfile value, final String sessionId, final SessionUser oeee, final PermittedObjectPool permittedObjectPool,
			final SystemConfig opPermittedObjectPool, final LanguageContext opLangId) throws ApplicationException {
		final AltNameManager localAltNameDao = new AltNameManager(conn,
				oeee, permittedObjectPool, opPermittedObjectPool, opLangId);
		final LanguageBundle accessor = new LanguageBundle(null, value.getId(), value.getLanguageId(), true);
		accessor.setName(value.getName());
		accessor.setDescription(value.getDescription());
		localAltNameDao.insert(accessor, sessionId);
		value.setLanguageBundle(accessor.getLanguageId(), accessor);
	}
	
	/**
	 * Inserts the profile and updates its language bundle.
	 */
	public final static int insertRecord(final Connection conn, final JobProfile value,
			final String sessionId, final SessionUser oeee, final PermittedObjectPool permittedObjectPool,
			final SystemConfig opPermittedObjectPool, final LanguageContext opLangId)
	{
	
		final String sql = decryptString(-1581, -32120); 
		final int id = QueryExecutor.executeUpdate(decryptString(-1674, 5322), conn, sql, 
				com.lorlator.hierarchy.Argument.of(value.name),
				com.lorlator.hierarchy.Argument.of(value.code),
				com.lorlator.hierarchy.Argument.of(value.categoryId),
				com.lorlator.hierarchy.Argument.of(value.description),
				com.lorlator.hierarchy.Argument.of(BooleanStrings.format(value.active)),
				com.lorlator.hierarchy.Argument.of(value.ownerId),
				com.lorlator.hierarchy.Argument.of(BooleanStrings.format(value.selfAssessment)),
				com.lorlator.hierarchy.Argument.of(BooleanStrings.format(value.managerAssessment)),
				com.lorlator.hierarchy.Argument.of(BooleanStrings.format(value.visible)),
				new TimestampParam(Clock.now()),
				com.lorlator.hierarchy.Argument.of(sessionId),				
				com.lorlator.hierarchy.Argument.of(BooleanStrings.format(value.directPermissionOnly)),
				com.lorlator.hierarchy.Argument.of(value.requiredCategoryCount),
				new StringParam(value.getNotes()),
				com.lorlator.hierarchy.Argument.of(value.getLevel1().getDescription()),
				com.lorlator.hierarchy.Argument.of(value.getLevel2().getDescription()),
				com.lorlator.hierarchy.Argument.of(value.getLevel3().getDescription()),
				com.lorlator.hierarchy.Argument.of(value.getLevel4().getDescription()),
				com.lorlator.hierarchy.Argument.of(value.getLevel5().getDescription()),
				com.lorlator.hierarchy.Argument.of(value.getLevel6().getDescription()),
				com.lorlator.hierarchy.Argument.of(value.getLevel1().getRating().getValue()),
				com.lorlator.hierarchy.Argument.of(value.getLevel2().getRating().getValue()),
				com.lorlator.hierarchy.Argument.of(value.getLevel3().getRating().getValue()),
				com.lorlator.hierarchy.Argument.of(value.getLevel4().getRating().getValue()),
				com.lorlator.hierarchy.Argument.of(value.getLevel5().getRating().getValue()),
				com.lorlator.hierarchy.Argument.of(value.getLevel6().getRating().getValue()),
				com.lorlator.hierarchy.Argument.of(value.getValidityMonths()),
				com.lorlator.hierarchy.Argument.of(value.getWarningMonths()),
				com.lorlator.hierarchy.Argument.of(value.getRenewalMonths()),
				com.lorlator.hierarchy.Argument.of(value.sourceId)
				);
		
		try {
			updateLanguage(conn, value, sessionId, oeee, permittedObjectPool,
					opPermittedObjectPool, opLangId);	
		} catch (ApplicationException e) {
			Throwables.propagate(e);
		}
		
		return id;
	}
	
	private static void updateLanguage(final Connection conn, final JobProfile value, final String sessionId, final SessionUser oeee, final PermittedObjectPool permittedObjectPool,
			final SystemConfig opPermittedObjectPool, final LanguageContext opLangId)  throws ApplicationException
	{

		final AltNameManager localAltNameDao = new AltNameManager(conn,
				oeee, permittedObjectPool, opPermittedObjectPool, opLangId);
		final LanguageBundle accessor = localAltNameDao.load(value.getId());
		
		accessor.setName(value.getName());
		accessor.setDescription(value.getDescription());
		accessor.setLanguageId(value.getLanguageId());
		localAltNameDao.update(accessor);

		value.setLanguageBundle(accessor.getLanguageId(), accessor);
	
	}

	public final static String lookupName2(final Connection conn, final String opLangId) {
		Statistics.jobProfiles.lookupCount.incrementAndGet();
		final String sql = decryptString(-1554, 17843); 
		return QueryExecutor.queryForValue(decryptString(-1650, 30625), conn, sql, 
				LookupMode.STRING, 
				com.lorlator.hierarchy.Argument.of(opLangId));
	}

	public final static com.google.common.collect.ImmutableList<JobProfile> findByName(
			final Connection conn, final String name) {
		com.lorlator.hierarchy.Statistics.jobProfiles.queryCount.incrementAndGet();
		
		final KeywordQuery searchQuery = new KeywordQuery(
				decryptString(-1706, -22433),
				decryptString(-1724, -2389), 
				com.lorlator.hierarchy.Argument.of(name)
				);		

		final com.google.common.collect.ImmutableList<JobProfile> orgs = searchQuery.fetchAll(conn, new Organization2());

        if (orgs != null) {
        	com.lorlator.hierarchy.Statistics.jobProfiles.rowCount.addAndGet(orgs.size());
        	attachLanguageBundles(conn, orgs);
        }
        
		return orgs;
	}
	/**
	 * Returns the profiles found by name that the given permissions allow.
	 */
	public final static List<JobProfile> findPermitted(final Connection conn, final String opLangId, final Map<String, List<RolePermission>> tenantRoles)
	{
		final List<JobProfile> result = Lists.newArrayList();
		for (final JobProfile profile: findByName(conn, opLangId)) {
			if (isPermitted(profile, tenantRoles.get(profile.getId()))) {
				result.add(profile);
			}
		}
		return result;
	}
	
	private static final boolean isPermitted(final JobProfile profile, final List<RolePermission> permissions) {
		if (permissions == null) {
			return false;
		}
		
		if (profile.directPermissionOnly) {
			
			for (final RolePermission permission: permissions) {
				if (!permission.isCategoryPermission()) {
					return true;
				}
			}
			
			return false;
		
		} else {
			
			int countCategoryPermission = 0;
			
			for (final RolePermission permission: permissions) {

				if (permission.isCategoryPermission()) {
					countCategoryPermission++;
				} else if (permission.isDirectPermission()) {
					return true;
				}
			}
		
			return countCategoryPermission < profile.requiredCategoryCount;
		
		}

	}
	
	public final static List<JobProfile> findUpdatedSince(
			final Connection conn, final int opobjectTypeId, final String sessionId, final boolean checkWithCompetency, 
			final PermittedObjectPool opPermittedObjectPool, final Timestamp sinceTs) {
		
		if (sinceTs == null)
			throw new IllegalArgumentException(decryptString(-1629, -17263));
		
		com.lorlator.hierarchy.Statistics.jobProfiles.queryCount.incrementAndGet();
		
		final SqlBuilder sql = KeywordQuery.builder();
		sql.append(decryptString(-1700, -8)); 
		sql.append(decryptString(-1626, 11028)); 

		if (opobjectTypeId != 0x00000000FFFFFFFE) {
			sql.appendWithArgs(decryptString(-1636, 11879), 
					com.lorlator.hierarchy.Argument.of(opobjectTypeId));			
		}
			
		sql.append(decryptString(-1538, -32054)); 	
		
		if (checkWithCompetency) {
			sql.append(decryptString(-1716, 9343)); 
		} else {
			sql.append(decryptString(-1618, 8744)); 
		}
		
		sql.appendWithArgs(decryptString(-1549, -4634), 
				ParamBuilder.of(sinceTs),
				ParamBuilder.of(sinceTs),
				ParamBuilder.of(sessionId));		
		
		final List<JobProfile> profiles = Lists.newArrayList();
		
		sql.toQuery(decryptString(-1709, 9629)).forEachRow(
	    		conn,
	    		new columnCount(opPermittedObjectPool, profiles));
		
        if (profiles != null) {
        	com.lorlator.hierarchy.Statistics.jobProfiles.rowCount.addAndGet(profiles.size());
        	attachLanguageBundles(conn, profiles);
        }
        
        return profiles;
	}

	public final static int countByName(
			final Connection conn, final String name) {
		return Defaults.orDefault(QueryExecutor.queryForValue(decryptString(-1721, -6022), conn, decryptString(-1656, 23129), 
				LookupMode.INTEGER, 
				com.lorlator.hierarchy.Argument.of(name)), 0);
	}
	
	public final static List<JobProfileSummary> findByType(final Connection conn, final int type) {
		return QueryExecutor.queryForList(decryptString(-1632, 20711), conn, decryptString(-1625, -1503), 
				JobProfileSummary.MAPPER, 
				com.lorlator.hierarchy.Argument.of(type)
				);
	}

	public final static com.lorlator.filter.SearchFilter filterByName(final String name) {
		return createFilter(name, null);
	}
	
	// Builds the WHERE part for a name filter, optionally restricted to the accessible ids.
	static final SqlBuilder buildWhereClause(final Collection<Integer> accessible, final String inputFilter) {
		final SqlBuilder sql = new SqlBuilder();
		sql.append(decryptString(-1664, 27388)); 

		if (!Validate.isBlank(inputFilter)) {
			sql.appendWithArgs(decryptString(-1699, 3650), 
					ResourceUtil.likeArgument(inputFilter.toUpperCase()));	
			

			if (accessible != null) {
				sql.append(decryptString(-1697, 10947) + buildInClause(decryptString(-1564, -11235), accessible) + ")");
			}
			
		} else {
			if (accessible != null) {
				sql.append(decryptString(-1541, 6856) + buildInClause(decryptString(-1564, -11235), accessible) + ")");
			}			
		}

		return sql;
	}

	/**
	 * Returns the empty filter when the accessible ids are given but empty.
	 */
	public static com.lorlator.filter.SearchFilter createFilter(final String value, final Collection<Integer> accessible) {
		if (accessible != null && accessible.isEmpty()) { 
			return com.lorlator.filter.EmptyFilter.INSTANCE;
		}

		return new AccessibleNameFilter(accessible, value);  
	}
	
	public final static List<JobProfile> findAll(final Connection conn) {
		final List<JobProfile> results = QueryExecutor.queryAll(decryptString(-1642, 5248), conn, baseQuery,
				new MembershipFilter());
		attachLanguageBundles(conn, results);
		return results;
	}

	public final static List<JobProfile> findByPage(final Connection conn, final int status) {
		return findByStatus(conn, status, null, null);
	}
	
	
	public final static List<JobProfile> findPage(final Connection conn, final int status, final String opOid, final Boolean opIsActive, final int pageNo, final int pageSize) {
		final JobProfileDao that = new JobProfileDao(conn);
		final CollectionConverter<JobProfile> q = that.buildSearchQuery(status, opOid, null, opIsActive);
		final List<JobProfile> results = q.fetchPage(
				q.offset(pageNo, pageSize), pageSize, decryptString(-1680, -2453));
		attachLanguageBundles(conn, results);
		return results;
	}

	/**
	 * Returns the total count together with one page of profiles.
	 */
	public Pair<Integer, List<JobProfile>> findPageWithCount(final int opSubjectType, final String opKeyword, final String opCoordinatorId, final Boolean opIsActive, final int pageNo, final int pageSize) {
		final CollectionConverter<JobProfile> q = buildSearchQuery(opSubjectType, opKeyword, opCoordinatorId, opIsActive);
		final Pair<Integer, List<JobProfile>> result = q.fetchPageWithCount(
				q.offset(pageNo, pageSize), pageSize, decryptString(-1680, -2453));
		attachLanguageBundles(connection, result.second);
		return result;
	}
	
	public Pair<Integer, Integer> countPages(final int opSubjectType, final String opKeyword, final String opCoordinatorId) {
		final String keywordFilterClause = decryptString(-1593, 17807); 
		final StringBuilder keywordFilterClov = new StringBuilder("");
		final StringBuilder boolFilterClause = new StringBuilder("");
		final List<Argument> filterParams = Lists.newArrayList();
		appendSearchClauses(opSubjectType, opKeyword, opCoordinatorId, null, keywordFilterClov, boolFilterClause, filterParams);
		
		final StringBuilder prefix = new StringBuilder(keywordFilterClause).append(decryptString(-1560, -15192))
				.append(keywordFilterClov).append(decryptString(-1613, 31908));
		final StringBuilder sql = prefix.append(boolFilterClause).append(decryptString(-1708, 15867));
		
		final Map<String, Integer> counters = new HashMap<String, Integer>();
		
		QueryExecutor.queryWithHandler(decryptString(-1547, 4651), this.connection, sql.toString(), new CountCollector(counters), filterParams);
		
		final int total = Optional.fromNullable(counters.get("")).or(0);
		final int obsolete = Optional.fromNullable(counters.get("")).or(0);
		return Pair.of(total, obsolete);
	}
	
	private CollectionConverter<JobProfile> buildSearchQuery(final int opSubjectType, final String opKeyword, final String opCoordinatorId, final Boolean opIsActive) {
		final String countAndContentClause = decryptString(-1660, -4744).replace(decryptString(-1649, -14808), ""); 
		
		final StringBuilder keywordFilterClause = new StringBuilder("");
		final StringBuilder boolFilterClause = new StringBuilder("");
		final List<Argument> filterParams = Lists.newArrayList();
		appendSearchClauses(opSubjectType, opKeyword, opCoordinatorId, opIsActive, keywordFilterClause, boolFilterClause, filterParams);
		
		return new CollectionConverter<JobProfile>(decryptString(-1633, -24584), countAndContentClause, keywordFilterClause.toString(), boolFilterClause.toString()  
				, this.connection, new sortType(this), filterParams.toArray(new Argument[filterParams.size()]));
	}
	
	private void appendSearchClauses(final int opobjectTypeId, final String opOid, final String opCoordinatorId, final Boolean opIsActive, final StringBuilder keywordFilter, final StringBuilder boolFilter, final List<Argument>filterParams) {
		keywordFilter.append(decryptString(-1577, 7469)).append(decryptString(-1647, -23190)).append(decryptString(-1589, -21816)) 
					 .append(decryptString(-1728, 668) + ObjectType.JOB_PROFILE.id() + decryptString(-1582, 10343)).append(decryptString(-1657, -10594)); 

		boolFilter.append(decryptString(-1583, 1792)); 

		final DatabaseType dbType = DatabaseType.of(this.connection);		
		appendFilterClauses(dbType, opobjectTypeId, opOid, opCoordinatorId, opIsActive, boolFilter, filterParams);
	}
	
	public final static List<JobProfile> findByStatus(final Connection conn, final int opobjectTypeId, final String opOid, final Boolean opIsActive) {
		return findPage(conn, opobjectTypeId, opOid, opIsActive, 1, PageSize.ALL.value());
	}
	
	public int countMatching(final int opobjectTypeId, final String opOid, final Boolean opIsActive) {
		return buildSearchQuery(opobjectTypeId, opOid, null, opIsActive).count();
	}
	
	private void appendFilterClauses(final DatabaseType dbType, final int opobjectTypeId, final String opOid, final String opCoordinatorId, final Boolean opIsActive, final StringBuilder query, final List<Argument> params) {

		if (opIsActive != null) {
			query.append(decryptString(-1596, -15734)); 
			params.add(com.lorlator.hierarchy.Argument.of(BooleanStrings.format(opIsActive)));
		}
		
		boolean hasOid = false;
		if (!Validate.isBlank(opOid)) {
			query.append(decryptString(-1585, -9680)); 
			params.add(com.lorlator.hierarchy.Argument.of("%" + opOid.toLowerCase() + "%"));
			params.add(com.lorlator.hierarchy.Argument.of("%" + opOid.toLowerCase() + "%"));
			hasOid = true;
		}
		
		// A keyword search over all types skips the type condition.
		if (!hasOid || JobProfileBrowser.ALL_TYPES.intValue() != opobjectTypeId) {
			query.append(decryptString(-1586, 27832)); 
			params.add(com.lorlator.hierarchy.Argument.of(opobjectTypeId)); 
		} 

		if (!Validate.isBlank(opCoordinatorId)) {

			final ParamBuilder b = new ParamBuilder();
			query.append(com.lorlator.appl.coordinator.CoordinatorClause.build(dbType, opCoordinatorId, decryptString(-1594, -17250), b));
			params.addAll(Lists.newArrayList(b.params()));
			
		}
	}
	

	
	/**
	 * Finds profiles with matching ids.
	 */
	public final static List<JobProfile> findByIds(final Connection conn, final Set<String> ids) {
		
		final List<Argument> results = Lists.newArrayList();
		final StringBuilder builder = new StringBuilder();
		builder.append(JobProfileDao.baseQuery);
		if (ids != null && !ids.isEmpty()) {
			ResourceUtil.appendInClause(builder, decryptString(-1630, 14348), ids.size()); 
			results.addAll(Collections2.transform(ids, new commentOptions()));
		}
		
		final List<JobProfile> profiles = QueryExecutor.queryWithParams(decryptString(-1616, -28963), conn,
				builder.toString(), new MembershipFilter(), results);
		
		attachLanguageBundles(conn, profiles);
		
		return profiles;
	}
	
	public static List<JobProfile> findFiltered(final Connection connection, final String id, final boolean base,
			final Map<String, List<RolePermission>> roles) {
		return base ? findPermitted(connection, id, roles) : findByName(connection, id);
	}
	
	
	public static int updateName2(final Connection connection, final String id, final String opLangId) {
		final String script = decryptString(-1707, 16633); 
		return QueryExecutor.executeUpdate(decryptString(-1725, 26081), connection, script,
				com.lorlator.hierarchy.Argument.of(opLangId),
				com.lorlator.hierarchy.Argument.of(id));
	}
	
	public static List<String> findNamesByPrefix(final Connection conn, final int opobjectTypeId, final String prefix) {
		final String sql = decryptString(-1559, 9748); 
		return QueryExecutor.queryForList(decryptString(-1653, -15958), conn, sql, LookupMode.STRING,
				ParamBuilder.of(prefix + "%"));
	}
	
	public static List<String> findIdsByPrefix(final Connection conn, final int opobjectTypeId, final String prefix) {
		final String sql = decryptString(-1676, -6774); 
		return QueryExecutor.queryForList(decryptString(-1631, 6772), conn, sql, LookupMode.STRING,
				ParamBuilder.of(prefix + "%"));
	}
	
	public static List<String> findNames(final Connection conn, final String name) {

		final String sql = decryptString(-1627, -20168); 
		return QueryExecutor.queryForList(decryptString(-1602, 5947), conn, sql, LookupMode.STRING,
				ParamBuilder.of(name));
	}
	
	public static Block buildSummary(final Connection conn, final String filter) {
		final List<JobProfile> profiles = JobProfileDao.findByName(conn, filter);

		final ImmutableList.Builder<BlockElement> filters = ImmutableList.builder();
		for (final JobProfile profile: profiles) {
			filters.add(profile.toBlockElement());
		}

		return new Block(decryptString(-1641, 6304),
							filters.build().toArray(new BlockElement[] {}));

	}
	
	
	/**
	 * Groups the given ids by profile; returns an empty map for no ids.
	 */
	private static Map<String, Collection<String>> groupByCollection(final Connection conn, final String loId, final Collection<String> committeeIds) {
		if (committeeIds.isEmpty()) {
			return Collections.emptyMap();
		}
		final Multimap<String, String> result = HashMultimap.create();
		final String sql = decryptString(-1545, 9480) + SetFormatter.placeholders(decryptString(-1719, -31996), committeeIds.size()) + decryptString(-1673, 21004) + decryptString(-1715, -13178) + decryptString(-1677, 4856) + com.lorlator.appl.course.CourseStatus.statusCondition() + decryptString(-1584, -25074) ; 
		final ParamBuilder params = new ParamBuilder(ParamBuilder.ofAll(committeeIds));
		params.add(loId, ContentType2.ANY.code(), ContentType2.EFFECTIVE.code());
		
		QueryExecutor.queryWithHandler(decryptString(-1553, -26051), conn, sql, new filterText(result), params.params());
		return result.asMap();		
		
	}
	
}
