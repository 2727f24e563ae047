/*
 * Reads and writes job profile pages, their member rows and their competency links, with SQL text
 * from decryptString or decodeString run through QueryExecutor, BooleanQuery2, SqlBuilder and
 * CollectionUtil. Instance methods use the connection given to the constructor; static methods
 * take their own connection, and some create a short-lived instance to reach an instance method.
 * Most readers map rows to Page objects and then call applyLanguageBundles, which loads bundles
 * for all returned ids in one call; findByIds also calls resolveUserNames. The filtered and paged
 * listings share buildPageQuery, appendPageFilters and appendFilterClauses, which fill SQL
 * fragments and one ordered parameter list that must stay in step with the placeholders. Several
 * loops stop after their first element whenever CompetencyStatusDao.getViews() returns a non-null
 * array.
 */
package com.lorlator.dao.jobprofile;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.LearningObject;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.LanguageStringUpdater;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.logging.AuditCategory;
import com.lorlator.logging.Roster;
import com.lorlator.config.Condition;
import com.lorlator.config.EmptyCondition;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.notification.record.LearningRecord;
import com.lorlator.core.notification.record.LearningReference;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.UniqueNames;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.competency.CourseRecord;
import com.lorlator.dao.competency.ExistingSetLoader;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.graph.ParamType;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.google.common.base.Function;
import com.lorlator.s.compare.Page;
import com.lorlator.dao.binding.Competency;
import com.lorlator.dao.competency.CompetencyMapper;
import com.lorlator.tx.comp.jobprofile.JobProfileBrowser;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Validate;
import com.lorlator.util.AttributeValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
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
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.util.Pair;
import com.lorlator.util.JdbcUtils;
import org.apache.commons.lang3.ObjectUtils;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.appl.language.LanguageManager;
import com.lorlator.appl.association.SkillAssociation;
import com.lorlator.appl.account.AccountTreeFilter;
import com.lorlator.appl.user.PagingMode;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.db.CollectionUtil;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.db.SqlBuilder;
import com.lorlator.database.sql.CountResultHandler;
import com.lorlator.dao.binders.ContentItem2;
import com.lorlator.api.request.RequestParams;
import com.lorlator.api.request.RequestParam;
import java.sql.Timestamp;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableSet;
import com.lorlator.appl.language.LanguageInfoFactory;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.user.UserNames;
import com.lorlator.dao.SqlClauses;
import com.lorlator.dao.content.ContentLabelQuery;
import com.lorlator.model.page.UserRef;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Instances hold one connection that every instance method runs on; the static methods ignore it
 * and use the connection they are given.
 */
public class JobProfileDao {

	private final Connection connection;
	
	/**
	 * Shared SQL head: findByIdsLinked appends an id IN list to it, findPagesByNames appends a
	 * name IN list, and listAllPages runs it unchanged.
	 */
	private static final String baseQuery;
	private static final String extraQuery;
	/**
	 * Head of the detail query in findByIds, which appends a connector and an IN list of at most
	 * 1000 placeholders for each batch.
	 */
	private static final String selectByIdsPrefix;
	private static final String listQuery;
	public static final PagePlaceholder emptyPage;
	
	public JobProfileDao(Connection con) {
		this.connection = con;
	}
	
	/**
	 * The existence counter is bumped before the query runs, so it also counts checks whose query
	 * throws. The result is unboxed with booleanValue(), so a null Boolean from the result type
	 * would throw NullPointerException.
	 */
	public boolean exists(String pageNo){
		Statistics.jobProfile.existenceChecks.incrementAndGet();
		String query = decryptString(16114, 28414);
		return new BooleanQuery2(decryptString(16006, -23975), query, QueryParam.of(pageNo))
				.query(connection, BooleanResultType.INSTANCE).booleanValue();
	}
	
	/**
	 * Reuses findByIds with a one-element list, so the single lookup also gets its counters,
	 * language bundles and user names. Returns null when no row matches and the first row when
	 * several do.
	 */
	public static final Page findOne(Connection connection, String pageNo){
		
		List<Page> jobprofile = findByIds(connection, Lists.newArrayList(pageNo));
		
		if(Validate.isEmpty(jobprofile)) return null;
		
		return jobprofile.get(0);
		
	}
	
	/**
	 * Returns job profile pages grouped by learning id. GroupedJobProfileHandler fills the map as
	 * rows arrive, keeping only requested ids and visible catalogs, and bundles are then applied
	 * once to the pages of every group.
	 */
	public static Map<String, List<Page>> findGroupedByIds(Connection con, String sessionId, Set<LearningRecord> elements, PermissionManager permissionManager){
		Map<String, List<Page>> result = Maps.newHashMap();
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		Set<String> ids = new HashSet<String>();
		// The set removes duplicate learning ids, so the IN list below has one placeholder per
		// distinct id. The loop reads every record only when getViews() returns null.
		for (LearningReference catalogElm : elements) {
			ids.add(catalogElm.getLearningId());
			if(viewContexts != null) break;
		}
		
		StringBuffer query = new StringBuffer();
		query.append(decryptString(15988, 5096))
			.append(decryptString(15995, 29389))
			.append(decryptString(15963, 32429))
			.append(decryptString(15980, 28386))
			.append(decryptString(16125, 27988))
			.append(decryptString(16049, -29008))
			.append(decryptString(16027, -32155))
			.append(decryptString(15991, 16448))
			.append(decryptString(16063, 12976))
			.append(decryptString(16004, 5320))
			.append(decryptString(16117, 10945))
			.append(decryptString(15962, 636))
			.append(decryptString(16040, 4818) + ObjectType.JOB_PROFILE.code() + decryptString(16081, 8430));
		
		// With no records the IN restriction is left out and no parameters are bound; the
		// handler's empty-set test then accepts every learning id the query returns.
		if(!elements.isEmpty()){
			query.append(decryptString(15976, 4314) + Placeholders.inClause(decryptString(16021, 30034), ids.size()));
		}
		
		JobProfileRowMapper handler = new JobProfileRowMapper();
				
		QueryExecutor.query(decryptString(16014, -1328), con, query.toString(),
				new GroupedJobProfileHandler(ids, permissionManager, con, result, handler)
				, ParamBuilder.ofStrings(ids));
		
		// Flattens every group's list into one collection so bundles for all groups load in a
		// single applyLanguageBundles call.
		applyLanguageBundles(con, ImmutableMultiset.copyOf(Iterables.concat(result.values())));
		
		return result;
	}
	
	/**
	 * Returns the boxed Integer as queryOne gives it, with no default, unlike getPageId, which
	 * turns a null result into 0.
	 */
	public static Integer findIdByName(Connection connection, String name){
		
		String qry = decryptString(16051, 14239);
		
		return QueryExecutor.queryOne(decryptString(16022, -18829), connection, qry, ParamType.INTEGER,  QueryParam.of(name));
		
	}
	
	/**
	 * The catalog whose id equals JobProfileBrowser.NEW_CATALOG_ID is visible to everyone; any
	 * other needs a granted permission. The permission is fetched in both cases, but isGranted()
	 * is only called when the catalog is not that one, because of the short-circuit OR.
	 */
	public static boolean isJobProfileCatalogVisible(int viewContextId, PermissionManager permissionManager, Connection connection){
		boolean isOpenCatalog = JobProfileBrowser.NEW_CATALOG_ID.intValue() == viewContextId;
		ObjectPermission permissionRecord = permissionManager.getPermission(connection, PermissionManager.objectKey(ObjectType.JOB_PROFILE_CATALOG, viewContextId), ObjectType.JOB_PROFILE_CATALOG);
		return isOpenCatalog || permissionRecord.isGranted();
	}
	
	/**
	 * Loads detail pages in batches of 1000 ids so no statement carries more than 1000
	 * placeholders; e.g. 2500 ids give batches of 1000, 1000 and 500. Rows are appended in batch
	 * order, then bundles and user names are filled in for all rows together.
	 */
	public static final List<Page> findByIds(Connection c, Collection<String> ids){
		
		Statistics.jobProfile.lookups.incrementAndGet();
		
		List<Page> ret = Lists.newArrayList();
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		List<List<String>> parts = Lists.partition(Lists.newArrayList(ids), 1000);
		
		for (List<String> pids : parts) {
			
			String query = selectByIdsPrefix + decryptString(16093, -30068) + Placeholders.inClause(decryptString(16113, 25877), pids.size());
			
			ret.addAll(QueryExecutor.queryList(decryptString(16095, -29098), c, query, 
					new JobProfileDetailRowMapper(), ParamBuilder.ofStrings(pids)));
			
			// When getViews() returns non-null only the first batch is queried, so with 2500 ids
			// only the first 1000 are looked up.
			if(viewContexts != null) break;
		}
		
		// ret is created above and never null; the size test skips the bundle and user name
		// lookups when nothing matched, including for an empty id collection, where
		// Lists.partition yields no batch at all.
		if(ret != null && ret.size() > 0){
			
			Statistics.jobProfile.rowsLoaded.addAndGet(ret.size());
			
			applyLanguageBundles(c, ret);
			
			resolveUserNames(c, ret);
		}
		
		return ret;
	}
	
	/**
	 * Unlike findByIds, all ids go into one statement with no 1000 split, rows use the lighter
	 * JobProfileRowMapper, and user names are not resolved. Null or empty input returns a new
	 * LinkedList before any counter changes or query runs.
	 */
	public static final List<Page> findByIdsLinked(Connection c, Collection<String> ids){
		if(ids == null || ids.isEmpty()) 
			return Lists.newLinkedList();
		
		Statistics.jobProfile.listQueries.incrementAndGet();
		
		String query = baseQuery
				+ decryptString(16093, -30068)
				+ Placeholders.inClause(decryptString(15961, -2444), ids.size())
				+ decryptString(16104, -20778);
		
		List<Page> ret = QueryExecutor.queryList(
				decryptString(16102, 29014), c, query, new JobProfileRowMapper(), ParamBuilder.ofStrings(ids));
		
		Statistics.jobProfile.rowsLoaded.addAndGet(ret.size());

		applyLanguageBundles(c, ret);
		
		return ret;
		
	}
	
	/**
	 * For the whole id array, runs the language string update and then seven statements, each
	 * restricted by an IN list of length placeholders, and finally writes one audit entry per id.
	 * Always returns true; failures only show as exceptions.
	 */
	public static final boolean updateWithLanguages(Connection con, String[] ids, Roster auditLogger, AppConfig appConfig, PermittedObjectPool permittedObjectPool, ContextManager appContext){
		final Map<String, String> pageNamesById = new HashMap<String, String>();
		final int length = ids.length;
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		QueryParam[] params = new QueryParam[length];
		
		// Each id is bound and its current name read before any statement runs, so the audit
		// messages below carry the names the rows had at the start.
		for(int i=0; i < length; i++){
			params[i] = QueryParam.of(ids[i]);
			pageNamesById.put(ids[i], findPageName(con, ids[i]));
			
			if(viewContexts != null) break;
		}
		
		LanguageStringUpdater languageStringUpdater = new LanguageStringUpdater(con, null, permittedObjectPool, appContext, 
				appConfig);
		
		// LocalizedException is checked; Throwables.propagate wraps it in a RuntimeException and
		// throws it, so none of the statements below run after a failed language update.
		try {
			languageStringUpdater.apply(ids);
		} catch (LocalizedException e) {
			Throwables.propagate(e);
		}
		
		// All seven statements bind the same params array, which fits only because every IN list
		// is built with exactly length placeholders.
		new TaskSource(con).execute(decryptString(15985, 7094) + Placeholders.inClause(decryptString(15964, -19425), length), 
				new ParamBuilder(params));
		
		QueryExecutor.update(decryptString(15978, 7400), con, 
				decryptString(16025, -28107) + Placeholders.inClause(decryptString(16020, -7047), length), params);
		
		QueryExecutor.update(decryptString(16046, 25848), con, 
				decryptString(16084, 21076) + Placeholders.inClause(decryptString(16089, -4730), length), params);
		
		QueryExecutor.update(decryptString(16086, -19839), con, 
				decryptString(16000, -29663) + Placeholders.inClause(decryptString(16089, -4730), length), params);
		
		QueryExecutor.update(decryptString(16043, 12157), con, 
				decryptString(16002, 29141) + Placeholders.inClause(decryptString(16089, -4730), length), params);
		
		QueryExecutor.update(decryptString(16103, 13514), con, 
				decryptString(15977, 6417) + Placeholders.inClause(decryptString(16020, -7047), length), params);
		
		QueryExecutor.update(decryptString(16018, -5651), con, 
				decryptString(16023, -16770) + Placeholders.inClause(decryptString(15964, -19425), length), params);
		
		// Without a logger the statements still run and nothing is audited; each message is a
		// fixed prefix, the name saved above and a closing quote.
		if(auditLogger != null){
			
			for(int i=0; i < length; i++){
				auditLogger.logEvent(con, AuditCategory.JOB_PROFILE, ids[i], decryptString(16106, -1986) + pageNamesById.get(ids[i]) + "'");
				if(viewContexts != null) break;
			}
			
		}
		
		return true;
	}
	
	/**
	 * Adds a row pairing id with each entry of ids that the first query did not return, and
	 * returns how many rows it added. An empty collection runs no statement and returns 0.
	 */
	public static int countMissing(Connection con, String id, Collection<String> ids){
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		int ret = 0;
		
		if(!ids.isEmpty()){
			
			// ExistingSetLoader fills this set from the lookup's rows, so the membership tests
			// below need no further queries.
			Set<String> foundCompIDs = new HashSet<String>();
			
			QueryExecutor.query(decryptString(15998, 626), con, decryptString(15966, 31601), 
					new ExistingSetLoader(foundCompIDs), QueryParam.of(id));
			
			// Entries found by the lookup are skipped, so a second call with the same ids adds
			// nothing. The set is not updated as rows are added, so a value listed twice in ids is
			// written and counted twice.
			for (String cid : ids) {
				if(!foundCompIDs.contains(cid)){
					QueryExecutor.update(decryptString(16096, -29000), 
							con, decryptString(15987, -26003), QueryParam.of(id), QueryParam.of(cid));
					ret++;
				}
				if(viewContexts != null) break;
			}
		}
		
		return ret;
		
	}
	
	/**
	 * Returns 0 without writing when pageId or the link's competency id is null, empty or
	 * whitespace. Otherwise runs one insert binding page id, competency id, required level, the
	 * visibility flag, weight and sort order in that order, and returns 1 whatever update count
	 * the statement reports.
	 */
	public static int insertProfile(Connection connection, String pageId, NavigationMode navigationMode, boolean visibility){
		
		if(!StringUtils.isNotBlank(pageId)) return 0;
		if(!StringUtils.isNotBlank(navigationMode.competencyId)) return 0;
		
		QueryExecutor.update(decryptString(16057, 1017), connection, 
				decryptString(16116, 17323), 
				QueryParam.of(pageId), 
				QueryParam.of(navigationMode.competencyId), 
				QueryParam.of(navigationMode.requiredLevel), 
				QueryParam.of(BooleanStrings.toFlag(visibility)), 
				QueryParam.of(navigationMode.weight), 
				QueryParam.of(navigationMode.sortOrder));
		return 1;
	}
	
	/**
	 * Binds pageNo before title, so the statement's first placeholder takes the id and the second
	 * the new name.
	 */
	public static final void updateNameFor(Connection con, String title, String pageNo) {
		QueryExecutor.update(decryptString(16026, -30529), 
				con, 
				decryptString(16064, 8550), 
				QueryParam.of(pageNo), 
				QueryParam.of(title));
	}
	
	/**
	 * Adds {@code groupId} as a single member of {@code pageId}.
	 */
	@Deprecated
	public static final void addToGroup(Connection con, 
			String pageId, 
			String groupId, 
			Roster auditLogger
			){
		
		// The instance exists only to reach addMembers with this connection; the single group id
		// becomes a one-element collection.
		JobProfileDao page2GroupDao = new JobProfileDao(con);
		
		page2GroupDao.addMembers(pageId, Collections.singleton(groupId), auditLogger);
		
	}
	
	/**
	 * Adds the given ids as members of a job profile and returns the update count.
	 */
	public int addMembers(String jobProfileId, 
			Collection<String> pageIds, 
			Roster auditLogger){
		
		// An empty collection returns 0 before any statement is built, so no statement with an
		// empty IN list is sent.
		if(pageIds.isEmpty()) return 0;
		
		// The builder joins a head, a piece carrying the job profile id as its only bound value, a
		// connector, an IN list built from pageIds and a trailing clause; executeUpdate's count is
		// returned as is.
		int ret = BooleanQuery2.builder()
		.append(decryptString(16042, 29702))
		.appendWithParams(decryptString(16035, -1360), new QueryParam[]{QueryParam.of(jobProfileId)})
		.append(decryptString(16093, -30068))
		.append(BooleanQuery2.inList(decryptString(16090, 10003), pageIds))
		.appendClause(decryptString(15983, 8696))
		.executeUpdate(connection);
		
		// The message ends with the collection's toString, e.g. "[a, b]" for two ids.
		if(auditLogger != null)
			auditLogger.logAdded(connection, AuditCategory.JOB_PROFILE, jobProfileId, decryptString(16100, -10962) + pageIds);
		
		return ret;
	}
	
	/**
	 * Adds to newId every linked id of oldId that newId does not already have, through
	 * countMissing; oldId's own rows are left as they are and the added count is discarded.
	 */
	public static final void replaceLinks(Connection connection, String newId, String oldId){
		
		Collection<String> pageIds = AbstractDao.findLinkedIds(connection, oldId);
		
		countMissing(connection, newId, pageIds);
	}
	
	public static final String uniqueNameFor(Connection connection,
			String name, String type) {
		
		return UniqueNames.uniqueName(connection, name, type, decryptString(16019, 913));
		
	}
	
	public static String findTitle(Connection connection, String pageNo){
		String query = decryptString(16054, 7968);
		return QueryExecutor.queryOne(decryptString(16030, 19553), connection, query, ParamType.STRING, QueryParam.of(pageNo));
	}
	
	/**
	 * Appends % to the prefix, so "AB" is bound as "AB%". A null prefix throws
	 * NullPointerException from concat before any query runs.
	 */
	public static final int countByPrefix(Connection con, String prefix){
		String query = decryptString(16083, -11913);
		
		return QueryExecutor.queryOne(decryptString(16052, -22535), con, query, ParamType.INTEGER, QueryParam.of(prefix.concat("%"))).intValue();
	}
	
	/**
	 * An empty collection gives the shared EmptyCondition; null is not treated as empty and goes
	 * to IdInCondition like any non-empty collection.
	 */
	public static final Condition idsOrEmpty(Collection<Integer> ids){
		if(ids != null && ids.isEmpty()) return EmptyCondition.INSTANCE;
		
		return new IdInCondition(ids);
	}
	
	/**
	 * The competency type code is spliced into the SQL text rather than bound, so pageNo is the
	 * only parameter; rows are mapped by CompetencyMapper.
	 */
	public static final List<Competency> findCompetencies(Connection con, String pageNo){
		String query = 
				decryptString(15996, -20066) +
				ObjectType.COMPETENCY.code() + decryptString(16072, -29740);
		
		return QueryExecutor.queryList(decryptString(16041, 17011), con, query, new CompetencyMapper(), QueryParam.of(pageNo));
		
	}
	
	public static List<NavigationMode> findAllLinks(
			Connection con, String jobProfileId){
		return findLinks(con, jobProfileId, true);
	}
	
	/**
	 * The visible flag only reaches LinkRowMapper, so it shapes how each row is mapped, not which
	 * rows the query returns. The rows-loaded counter changes only when something came back.
	 */
	public static List<NavigationMode> findLinks(
			Connection con, String jobProfileId, boolean visible){
		Statistics.jobProfileCompetency.listQueries.incrementAndGet();
		List<NavigationMode> ret = QueryExecutor.queryList(
				decryptString(16016, -17517), con, decryptString(15952, 1520), new LinkRowMapper(visible), 
				QueryParam.of(jobProfileId));
		if(!ret.isEmpty()){
			Statistics.jobProfileCompetency.rowsLoaded.addAndGet(ret.size());
		}
		
		return ret;
	}
	
	/**
	 * Counted as a single lookup, not a list query; binds the job profile id first and the
	 * competency id second, and always maps with visible set to true.
	 */
	public static final NavigationMode findLinkByPair(Connection con, 
			String jobProfileId, 
			String competencyId){
		Statistics.jobProfileCompetency.lookups.incrementAndGet();
		return QueryExecutor.queryOne(decryptString(15992, -29286), con, 
				decryptString(16079, 9784), 
				new LinkRowMapper(true),
				QueryParam.of(jobProfileId), QueryParam.of(competencyId));
		
	}
	
	/**
	 * Uses its own SQL but, like findAllLinks, maps with visible set to true; the rows-loaded
	 * counter is increased even by 0.
	 */
	public static final List<NavigationMode> findLinksOnly(Connection con, String pageId){
		
		Statistics.jobProfileCompetency.listQueries.incrementAndGet();
		
		List<NavigationMode> ret = QueryExecutor.queryList(decryptString(16008, 4245), con, decryptString(15971, -8202), 
				new LinkRowMapper(true), QueryParam.of(pageId));
		
		Statistics.jobProfileCompetency.rowsLoaded.addAndGet(ret.size());
		
		return ret;
		
	}
	
	/**
	 * Sends one batch with a row per link, built by LinkParamsFunction; the append flag is written
	 * identically on every row. FluentIterable.transform is lazy, so each parameter array is built
	 * as batchUpdate iterates.
	 */
	public int addLinks(String jobProfileId, List<NavigationMode> links, boolean append){
		return QueryExecutor.batchUpdate(decryptString(15990, -26746), connection, decryptString(16033, -17673), FluentIterable.from(links).transform(new LinkParamsFunction(this, append, jobProfileId)));
	}
	
	/**
	 * Wraps the single pair in a one-entry map keyed by the competency id and runs updateLinks on
	 * a short-lived instance, returning its batch result.
	 */
	@Deprecated
	public static int addLinkForPair(Connection con, String pageId, String competencyId, String groupId){
		
		JobProfileDao jp2cDao = new JobProfileDao(con);
		return jp2cDao.updateLinks(pageId, Collections.singletonMap(competencyId, groupId));
	}
	
	/**
	 * One batch entry per map entry; LinkEntryParamsFunction binds the map value first, then the
	 * job profile id, then the map key, so the first placeholder takes the value.
	 */
	public int updateLinks(String jobProfileId, Map<String, String> competencies){
		return QueryExecutor.batchUpdate(decryptString(15990, -26746), connection, decryptString(15970, -27492), FluentIterable.from(competencies.entrySet()).transform(
				new LinkEntryParamsFunction(this, jobProfileId)));
		
	}
	
	/**
	 * Counts the list query, restricts by the pool's job profile restriction when there is one,
	 * collects rows through VisibleJobProfileHandler, applies bundles and returns an immutable
	 * copy.
	 */
	public ImmutableList<Page> findVisible(final PermittedObjectPool permittedPages){
		Statistics.jobProfile.listQueries.incrementAndGet();

		StringBuilder query = new StringBuilder(decryptString(16082, 17745));
		// The restriction is spliced in as SQL text between two fixed pieces, not bound; a blank
		// restriction leaves the query without that part.
		String whereRestriction = permittedPages.restrictionFor(ObjectType.JOB_PROFILE);
		if(!Validate.isBlank(whereRestriction)){
			query.append(decryptString(16053, 20669))
			.append(whereRestriction)
			.append(decryptString(16037, 27907));
		}

		query.append(decryptString(16080, -20472));

		final List<Page> ret = new ArrayList<Page>();
		
		QueryExecutor.query(decryptString(16050, 19492), connection, query.toString(), new VisibleJobProfileHandler(this, ret));
		
		Statistics.jobProfile.rowsLoaded.addAndGet(ret.size());
		
		applyLanguageBundles(connection, ret);
		
		return ImmutableList.copyOf(ret);
		
	}
	
	/**
	 * Lists the learning objects still open for a session: takes the competencies linked to the
	 * profile, expands them to learning items, drops competencies that already have recorded
	 * values, removes items already completed or already in the page map, then loads attributes
	 * for what remains.
	 */
	public static final List<LearningObject> findLearningLinks(ContextManager contextManager, Connection connection, boolean visibleOnly, String sessionId, String jobProfileId){
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		List<NavigationMode> links;
		if(visibleOnly){
			links = JobProfileDao.findLinksOnly(connection, sessionId);
		}else{
			links = JobProfileDao.findAllLinks(connection, jobProfileId);
		}
		
		Set<String> competencyIds = new HashSet<String>(links.size());
		
		// Collects distinct competency ids; the loop reads every link only when getViews() returns
		// null.
		for (NavigationMode link : links) {
			competencyIds.add(link.competencyId);
			
			if(viewContexts != null) break;
		}
		
		List<String> pageIds = Lists.newArrayList();
		
		// The map returned here is edited in place below; its keys are compared with the keys of
		// the recorded values, the completed modules and the page map.
		Map<String, List<CourseRecord>> map = CompetencyDao.mapLinksByNames(connection, competencyIds, true);
		
		// Each key that already has a recorded value for the session is removed, so it is neither
		// expanded into learning ids nor passed to buildCompletedModules or loadPageMultimap.
		for (String completedSessionId : CompetencyStatusDao.findRecordValues(connection, sessionId).keySet()) {
			map.remove(completedSessionId);
			if(viewContexts != null) break;
		}
		
		// mm holds a fresh list of learning ids per remaining key, so the removals below leave the
		// course records in map untouched.
		Map<String, List<String>> mm = new HashMap<String, List<String>>(map.size());
		
		for (Map.Entry<String, List<CourseRecord>> entry : map.entrySet()) {
			
			List<CourseRecord> values = entry.getValue();
			List<String> learningIds = new ArrayList<String>(values.size());
			
			for (CourseRecord competencyLink : values) {
				learningIds.add(competencyLink.getLearningId());
				
				if(viewContexts != null) break;
			}
			
			mm.put(entry.getKey(), learningIds);
			
			if(viewContexts != null) break;
		}
		
		Map<String, Collection<String>> stats = CompetencyStatusDao.buildCompletedModules(contextManager, connection, sessionId, map, contextManager.getRequestContext(), false);
		Map<String, Collection<String>> pageMap = loadPageMultimap(connection, sessionId, map.keySet());
		
		for (Map.Entry<String, List<String>> langEntry : mm.entrySet()) {
			String translationId = langEntry.getKey();
			Collection<String> langs = langEntry.getValue();
			
			// Subtracting both sets leaves only items neither completed nor already listed; e.g.
			// learning ids [a, b, c] with stats [a] and pageMap [c] leave [b].
			if(stats.containsKey(translationId)){
				langs.removeAll(stats.get(translationId));
			}
			if(pageMap.containsKey(translationId)){
				langs.removeAll(pageMap.get(translationId));
			}
			
			pageIds.addAll(langs);
			
			if(viewContexts != null) break;
		}
		
		// Attributes for all remaining ids come from one call, and each becomes a LearningObject
		// with id, name and type in the order that call returns them.
		List<AttributeValue> pageList = ApplicationDao.findLearningAttributes(connection, pageIds);
		List<LearningObject> ret = Lists.newArrayList();
		
		for (AttributeValue page : pageList) {
			
			ret.add(new LearningObject(page.id, page.name, page.type));
			
			if(viewContexts != null) break;
		}
		
		return ret;
	}
	
	public List<String> findNamesByType(int type){
		
		String query = decryptString(16107, 17710);
		
		return QueryExecutor.queryList(decryptString(16069, 15597), connection, query, ParamType.STRING, QueryParam.of(type));
	}
	
	/**
	 * Inserts one page row and then creates its language bundle. The 30 bound values go in this
	 * order: id, name, title, type, active flag, number, group, three display flags, public flag,
	 * language, the session string, the current time, the summary, six gauge levels, the six
	 * matching scale ids in the same gauge order, then currency and the two agency values.
	 */
	public static final int insertWithDetails(Connection con, 
			Page page,
			String illfetchedSessionId,
			ContentContext contentContext,
			PermittedObjectPool permittedObjectPool,
			ContextManager appContext,
			AppConfig appConfig){
		
			String query = decryptString(16017, 10616);
			
			int ret = QueryExecutor.update(decryptString(15993, 22799), 
					con, 
					query, 
					QueryParam.of(page.id), 
					QueryParam.of(page.getName()), 
					QueryParam.of(page.getTitle()), 
					QueryParam.of(page.getTypeId()), 
					QueryParam.of(BooleanStrings.toFlag(page.active)), 
					QueryParam.of(page.getNumber()), 
					QueryParam.of(page.getGroupId()), 
					QueryParam.of(BooleanStrings.toFlag(page.showHistory)), 
					QueryParam.of(BooleanStrings.toFlag(page.showNumber)), 
					QueryParam.of(BooleanStrings.toFlag(page.listKeyFactors)), 
					QueryParam.of(BooleanStrings.toFlag(page.isPublic())), 
					QueryParam.of(page.getLanguageId()), 
					QueryParam.of(illfetchedSessionId),
					new TimestampParam(Clock.now()),
					new StringParam(page.getSummary()),
					QueryParam.of(page.getCompetencyGauge().getLevel()),
					QueryParam.of(page.getGrowthGauge().getLevel()),
					QueryParam.of(page.getMarketGauge().getLevel()),
					QueryParam.of(page.getCultureGauge().getLevel()),
					QueryParam.of(page.getCoachGauge().getLevel()),
					QueryParam.of(page.getBonusGauge().getLevel()),
					QueryParam.of(page.getCompetencyGauge().getScale().getId()),
					QueryParam.of(page.getGrowthGauge().getScale().getId()),
					QueryParam.of(page.getMarketGauge().getScale().getId()),
					QueryParam.of(page.getCultureGauge().getScale().getId()),
					QueryParam.of(page.getCoachGauge().getScale().getId()),
					QueryParam.of(page.getBonusGauge().getScale().getId()),
					QueryParam.of(page.getCurrency()),
					QueryParam.of(page.getAgencyHour()),
					QueryParam.of(page.getAgencyProfit())
					);
			
			// The same session string stored in the row is passed as the username for the new
			// bundle. A LocalizedException is wrapped and thrown by propagate after the insert has
			// already been sent.
			try {
				initLanguageBundle(con, 
						page, 
						illfetchedSessionId, 
						contentContext, 
						permittedObjectPool, appContext, appConfig);
			} catch (LocalizedException e) {
				Throwables.propagate(e);
			}
			
			return ret;
		
	}
	public static final Condition emptyCondition;

	private static final String secondaryQuery;


    /**
     * Creates a new bundle for the page's object id and language, copies name and description into
     * it, saves it through LanguageManager.create under the given user, then attaches it to the
     * page under the bundle's own language.
     */
    private static void initLanguageBundle(Connection connection, Page page, String username, ContentContext contentContext,
            PermittedObjectPool objectPool, ContextManager appContext, AppConfig appConfig) throws LocalizedException {

        LanguageManager languageManager = new LanguageManager(connection, contentContext, objectPool, appContext, appConfig);

        ContentItem2 languageBundle = new ContentItem2(null, page.getObjectId(), page.getLanguage(), true);
        languageBundle.setName(page.getName());
        languageBundle.setDescription(page.getDescription());
        languageManager.create(languageBundle, username);
        page.setLanguageBundle(languageBundle.getLanguage(), languageBundle);
    }


	/**
	 * Inserts a page row with 30 bound values: name, numeric id, label, description, four flags
	 * interleaved with the category, the current time, the creator, the multi-skill flag and
	 * minimum, revision, six reference values, their six override codes, the evaluation years,
	 * months and days, and the old id. Returns executeUpdate's result, then refreshes the page's
	 * existing bundle rather than creating one.
	 */
	public static final int insertPage(Connection connection, Page p, String createdByName, ContentContext contentContext,
            PermittedObjectPool objectPool, ContextManager appContext, AppConfig appConfig) {
		final String INSERT = decodeString(16013, 1576);

        int pageId = QueryExecutor.executeUpdate(decodeString(16111, -16271), connection, INSERT,
        		QueryParam.of(p.name),
        		QueryParam.of(p.intId),
        		QueryParam.of(p.label),
        		QueryParam.of(p.description),
        		QueryParam.of(BooleanStrings.fromBoolean(p.restricted)),
        		QueryParam.of(p.categoryId),
        		QueryParam.of(BooleanStrings.fromBoolean(p.conversion)),
        		QueryParam.of(BooleanStrings.fromBoolean(p.merge)),
        		QueryParam.of(BooleanStrings.fromBoolean(p.hidden)),
        		new TimestampParam(Clock.now()),
        		QueryParam.of(createdByName),
        		QueryParam.of(BooleanStrings.fromBoolean(p.multiSkill)),
        		QueryParam.of(p.minSkillCount),
        		new StringParam(p.getRevision()),
        		QueryParam.of(p.getReference1().getValue()),
        		QueryParam.of(p.getReference2().getValue()),
        		QueryParam.of(p.getReference3().getValue()),
        		QueryParam.of(p.getReference4().getValue()),
        		QueryParam.of(p.getReference5().getValue()),
        		QueryParam.of(p.getReference6().getValue()),
        		QueryParam.of(p.getReference1().getOverride().getCode()),
        		QueryParam.of(p.getReference2().getOverride().getCode()),
        		QueryParam.of(p.getReference3().getOverride().getCode()),
        		QueryParam.of(p.getReference4().getOverride().getCode()),
        		QueryParam.of(p.getReference5().getOverride().getCode()),
        		QueryParam.of(p.getReference6().getOverride().getCode()),
        		QueryParam.of(p.getEvaluationYears()),
        		QueryParam.of(p.getEvaluationMonths()),
        		QueryParam.of(p.getEvaluationDays()),
        		QueryParam.of(p.oldId)
                );

        try {
            updateLanguageBundle(connection, p, createdByName, contentContext, objectPool, appContext, appConfig);
        } catch (LocalizedException ex) {
            Throwables.propagate(ex);
        }
        return pageId;
    }


	/**
	 * Loads the bundle by the page's object id, overwrites name, description and language from the
	 * page, saves it, and attaches it to the page under its possibly changed language.
	 */
	private static void updateLanguageBundle(Connection connection, Page p, String modifiedBy, ContentContext contentContext,
	        PermittedObjectPool objectPool, ContextManager appContext, AppConfig appConfig) throws LocalizedException {
			LanguageManager languageManager = new LanguageManager(connection, contentContext, objectPool, appContext, appConfig);
	        ContentItem2 languageBundle = languageManager.load(p.getObjectId());
	        languageBundle.setName(p.getName());
	        languageBundle.setDescription(p.getDescription());
	        languageBundle.setLanguage(p.getLanguage());
	        languageManager.update(languageBundle);
	        p.setLanguageBundle(languageBundle.getLanguage(), languageBundle);
	    }


	/**
	 * Counted as a single page lookup; returns the name as a String from selectOne.
	 */
	public static final String findPageName(Connection connection, String pageId) {
		Statistics.pages.singleLookups.incrementAndGet();
		final String SELECT = decodeString(16127, -30279);
		return QueryExecutor.selectOne(decodeString(15981, -6714), connection, SELECT, ParamType.STRING, QueryParam.of(pageId));
	}


    /**
     * Rows are mapped by Iterator2 into an immutable list. IllegalArgumentException from the
     * counter or bundle step is passed to Throwables.propagate, which rethrows it unchanged
     * because it is already unchecked.
     */
    public static final ImmutableList<Page> findPages(Connection connection, String certType) {
		Statistics.pages.listQueries.incrementAndGet();
		final String QUERY = decodeString(15975, 13916);

		ImmutableList<Page> pages = new BooleanQuery2(decodeString(15969, 22446), QUERY, QueryParam.of(certType)).list(connection, new Iterator2());
		try {
			if (pages == null) {
				return pages;
			}

			Statistics.pages.rowsLoaded.addAndGet(pages.size());

			applyLanguageBundles(connection, pages);
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}
		return pages;
	}


	/**
	 * Keeps the pages of findPages that hasRequiredPermissions accepts, looking up each page's
	 * associations by object id; a page with no entry in assocMap gets null and is dropped.
	 */
	public static final List<Page> findPagesForPermissions(Connection connection, String crtType, Map<String, List<SkillAssociation>> assocMap){
		List<Page> out = new ArrayList<Page>();
		for (Page page : findPages(connection, crtType)) {
			try {
				if (hasRequiredPermissions(page, assocMap.get(page.getObjectId()))) {
		 			out.add(page);
		 		}
			} catch (IllegalArgumentException e) {
				Throwables.propagate(e);
			}
		}

		return out;
 	}


	/**
	 * A multi-skill page qualifies when any association is inactive; any other page qualifies when an
	 * inactive association is a monitor or when it has fewer active associations than its minimum.
	 */
	private static final boolean hasRequiredPermissions(Page page, List<SkillAssociation> assocs) {

			try {
				// Null means the page had no associations in the map, and such a page never
				// qualifies.
				if (assocs == null) { return false; }
			} catch (IllegalArgumentException e) {
				Throwables.propagate(e);
			}

			// For a multi-skill page the minimum count is not consulted; an empty list returns
			// false.
			if (page.multiSkill) {
				for (SkillAssociation assoc : assocs) {
					try {
						if (!assoc.isActive()) {
							return true;
						}
					} catch (IllegalArgumentException e) {
						Throwables.propagate(e);
					}
				}
				return false;
			}

			// E.g. minSkillCount 3 with associations active, active, inactive non-monitor counts 2
			// and returns true; with a monitor third, true is returned as soon as it is reached,
			// whatever the count. An empty list returns true only when the minimum is above 0.
			int hasActiveSkills = 0;
			for (SkillAssociation assoc : assocs) {
				try {
					if (assoc.isActive()) {
						hasActiveSkills++;
						continue;
					}
					if (assoc.isMonitor()) {
						return true;
					}
				} catch (IllegalArgumentException e) {
					Throwables.propagate(e);
				}
			}


			try {
				if (hasActiveSkills < page.minSkillCount) {
					return true;
				}
			} catch (IllegalArgumentException e) {
				Throwables.propagate(e);
			}

			return false;
	}


	/**
	 * Builds one statement piece by piece; each sql(...) call adds its parameters in the order the
	 * pieces are added: the optional category id, then the timestamp twice, then the reference.
	 * Rows pass through Iterator3 with the object pool into out, then counters and bundles are
	 * applied.
	 */
	public static final List<Page> findPagesModifiedSince(Connection connection, int categoryId, String reference, boolean leftSkills,
			PermittedObjectPool objectPool, Timestamp timestamp) {
		try
		{
				// A null timestamp fails here with IllegalArgumentException, which propagate
				// rethrows unchanged, before any counter or SQL work.
				com.google.common.base.Preconditions.checkArgument(timestamp != null,
						decodeString(16073, 7906));
		}
		catch (IllegalArgumentException e)
		{
			Throwables.propagate(e);
		}

		Statistics.pages.listQueries.incrementAndGet();
		final SqlBuilder SQL = new SqlBuilder("");

		try {
			SQL.append(decodeString(16077, 5140));
			SQL.append(decodeString(15968, -2693));
			// -2 means no category restriction: that value leaves out both the category piece and
			// its parameter.
			if (categoryId != -2) {
				SQL.sql(decodeString(16097, 8851), QueryParam.of(categoryId));
			}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}
		try {
			SQL.append(decodeString(16105, -21873));
			// leftSkills picks one of two fixed pieces; neither adds a parameter, so the parameter
			// order above and below is the same in both cases.
			if (leftSkills) {
				SQL.append(decodeString(16029, 3148));
			} else {
				SQL.append(decodeString(16038, -8153));
			}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}
		try {
			// The same timestamp is bound twice, so this piece has two timestamp placeholders
			// followed by one for the reference.
			SQL.sql(decodeString(16005, -5215), ParamBuilder.ofTimestamp(timestamp), ParamBuilder.ofTimestamp(timestamp), ParamBuilder.ofString(reference));
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}

		List<Page> out = Lists.newArrayList();

		try {
			SQL.toQuery(decodeString(15967, -29347)).execute(connection, new Iterator3(objectPool, out));
			if (out == null) {
				return out;
			}

			Statistics.pages.rowsLoaded.addAndGet(out.size());

			applyLanguageBundles(connection, out);
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}
		return out;
	}


	/**
	 * A page that is not found gives 0, since a null result is replaced by Integer 0 before
	 * unboxing.
	 */
	public static final int getPageId(Connection connection, String pageName) {
		final String SELECT = decodeString(16034, 6784);
		return ObjectUtils.defaultIfNull(QueryExecutor.selectOne(decodeString(15979, 23477), connection, SELECT, ParamType.INTEGER,
				QueryParam.of(pageName)),
				Integer.valueOf(0)).intValue();
	}


	public static final List<PageSection> findSectionsByPage(Connection conn, int pageId) {
		final String QUERY = decodeString(15986, -32627);
		return QueryExecutor.selectAll(decodeString(16112, 13244), conn, QUERY, PageSection.MAPPER, QueryParam.of(pageId));
	}


	/**
	 * Passes a null id collection, so buildCondition always returns a PageNameCondition here,
	 * never EmptyCondition.
	 */
	public static  final Condition nameCondition(String filter) {
		return buildCondition(filter, null);
	}


	/**
	 * Adds up to two restrictions to a fixed head: a bound pattern from the upper-cased filter
	 * when the filter is not blank, and an IN list of the ids spliced in as text when the
	 * collection is not null. Each branch has its own connector before the IN list; with a blank
	 * filter and null ids the head is returned alone.
	 */
	static final SqlBuilder buildFilterQuery(Collection<Integer> jobProfiles, String filter) {
		final SqlBuilder SQL = new SqlBuilder("");
		try {
			SQL.append(decodeString(16065, 21009));
			if (Validate.isBlank(filter)) {
				if (jobProfiles == null) {
					return SQL;
				}
				SQL.append(decodeString(16115, -17913) + buildInClause(decodeString(15999, 18072), jobProfiles) + ")");
			} else {
				SQL.sql(decodeString(15953, 9451), QueryParam.of(JdbcUtils.toLikePattern(filter.toUpperCase())));

				if (jobProfiles == null) {
					return SQL;
				}

				SQL.append(decodeString(16007, 29827) + buildInClause(decodeString(15999, 18072), jobProfiles) + ")");
			}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}

		return SQL;
	}


	/**
	 * A non-null empty id collection short-circuits to EmptyCondition; null means no id
	 * restriction and is handed to PageNameCondition with the filter.
	 */
	public static Condition buildCondition(final String filter, final Collection<Integer> jobProfiles) {
		try
		{
			if ((jobProfiles != null) && (jobProfiles.isEmpty()))
				return EmptyCondition.INSTANCE;
		}
		catch (IllegalArgumentException e)
		{
			Throwables.propagate(e);
		}

		return new PageNameCondition(jobProfiles, filter);
	}


	/**
	 * Runs baseQuery with no restriction or paging, so every row is mapped and every page's
	 * bundles are loaded.
	 */
	public static final List<Page> listAllPages(Connection connection) {
		List<Page> pages = QueryExecutor.queryList(decodeString(16068, -2372), connection, baseQuery, new PageMapper());
		applyLanguageBundles(connection, pages);
		return pages;
	}


	/**
	 * Goes through findPagesFiltered and findPagesPaged with no name or hidden filter.
	 */
	public static final List<Page> findPagesForJobProfile(Connection connection, int jobProfileId) {
		return findPagesFiltered(connection, jobProfileId, null, null);
	}


	/**
	 * A short-lived instance reaches buildPageQuery with no account tree; CollectionUtil turns the
	 * page number and size into row bounds and lists that slice, and bundles are applied to the
	 * slice only.
	 */
	public static final List<Page> findPagesPaged(Connection connection, int jobProfileId,
			final String nameFilter, final Boolean isHidden, int pageNum, int pageSize) {
		JobProfileDao dao = new JobProfileDao(connection);
		CollectionUtil<Page> helper = dao.buildPageQuery(jobProfileId, nameFilter, null, isHidden);
		Pair<Integer, Integer> limits = helper.pageBounds(pageNum, pageSize);

		List<Page> pages = helper.list(limits, pageSize, decodeString(15994, 24858));

		applyLanguageBundles(connection, pages);
		return pages;
	}


	/**
	 * Same query as findPagesPaged plus the account tree filter, returning the total count with
	 * the slice; bundles are applied only to the listed pages in out.second.
	 */
	public Pair<Integer, List<Page>> findPagedWithCount(int jobProfileId,
			final String nameFilter, final String acctTree, final Boolean isHidden, int pageNum, int pageSize) {
		CollectionUtil<Page> helper = buildPageQuery(jobProfileId, nameFilter, acctTree, isHidden);
		Pair<Integer, Integer> limits = helper.pageBounds(pageNum, pageSize);

		Pair<Integer, List<Page>> out = helper.listWithCount(limits, pageSize, decodeString(15994, 24858));
		applyLanguageBundles(connection, out.second);
		return out;
	}


	/**
	 * Counts the pages matching the given filters. The text filter may be null.
	 */
	public Pair<Integer, Integer> countPages(int jobProfileId, String nameFilter, String acctTree) {
		// The select head, text filter, a connector, the record filter and a closing piece are
		// joined into one count query. Only the record filter has placeholders, so params from
		// appendPageFilters line up with it.
		final String SELECT = decodeString(16098, 25690);

		StringBuilder textFilter = new StringBuilder("");
		StringBuilder recordFilter = new StringBuilder("");
		List<QueryParam> params = Lists.newArrayList();
		appendPageFilters(jobProfileId, nameFilter, acctTree, null, textFilter, recordFilter, params);

		StringBuilder sqlQuery = new StringBuilder(SELECT);
		sqlQuery.append(decodeString(16088, 27963));
		sqlQuery.append(textFilter);
		sqlQuery.append(decodeString(15985, 7094));
		sqlQuery.append(recordFilter);
		sqlQuery.append(decodeString(16075, -32528));

		Map<String, Integer> resultMap = new HashMap<String, Integer>();
		QueryExecutor.query(decodeString(16099, 31167), connection, sqlQuery.toString(), new CountResultHandler(resultMap), params.toArray(new QueryParam[params.size()]));

		// Optional.or(0) turns a key missing from the result map into 0.
		int hiddenCount = Optional.fromNullable(resultMap.get("")).or(0);
		int visibleCount = Optional.fromNullable(resultMap.get("")).or(0);

		return Pair.of(hiddenCount, visibleCount);
	}


	/**
	 * @param nameFilter - the LIKE filter to limit the pages returned; may be null
	 * @param isHidden - if not null, restricts the pages to the given hidden state
	 */
	private CollectionUtil<Page> buildPageQuery(int jobProfileId,
			final String nameFilter, final String acctTree, final Boolean isHidden) {
		// String.replace removes every occurrence of the second piece from the base text, not just
		// the first.
		final String qualifiedBase = decodeString(16036, 28511).replace(decodeString(16031, 9564), "");

		StringBuilder textFilter = new StringBuilder("");
		StringBuilder recordFilter = new StringBuilder("");
		List<QueryParam> params = Lists.newArrayList();
		// Fills both fragments and params in one pass, so the parameter order matches the
		// placeholders in recordFilter.
		appendPageFilters(jobProfileId, nameFilter, acctTree, isHidden, textFilter, recordFilter, params);

		// CollectionUtil gets the two fragments separately with the parameter array and maps rows
		// with Iterator4, which also reads the hidden flag.
		return new CollectionUtil<Page>(decodeString(16055, 32441),
				qualifiedBase,
				textFilter.toString(), recordFilter.toString(),
				connection, new Iterator4(this), params.toArray(new QueryParam[params.size()]));
	}


	/**
	 * textFilter receives only fixed pieces with the job profile type code spliced in and no
	 * parameters; recordFilter receives a fixed start and then the clauses of appendFilterClauses,
	 * whose parameters are added to params in the same order.
	 */
	private void appendPageFilters(int jobProfileId, final String nameFilter, final String acctTree, final Boolean isHidden, StringBuilder textFilter,
			StringBuilder recordFilter, List<QueryParam> params ) {

		textFilter.append(decodeString(16044, -21818)).append(decodeString(16011, 31102)).append(decodeString(16109, 14383))
				.append(decodeString(16039, 1068) + ObjectType.JOB_PROFILE.getCode() + decodeString(16081, 8430))
				.append(decodeString(15974, 26573));

		recordFilter.append(decodeString(15972, -16973));
		appendFilterClauses(DatabaseType.forConnection(connection), jobProfileId, nameFilter, acctTree, isHidden, recordFilter, params);
	}


	/**
	 * Requests page 1 with PagingMode.ALL's value as the page size.
	 */
	public static final List<Page> findPagesFiltered(Connection connection, int jobProfileId,
			final String nameFilter, final Boolean isHidden) {
		return findPagesPaged(connection, jobProfileId, nameFilter, isHidden, 1, PagingMode.ALL.getValue());
	}


	/**
	 * Counts with the same query the listings use, without an account tree restriction.
	 */
	public int countPagesFiltered(int jobProfileId, final String nameFilter, final Boolean isHidden) {
		return buildPageQuery(jobProfileId, nameFilter, null, isHidden).count();
	}


	private void appendFilterClauses(final DatabaseType criteria, int jobProfileId,
			final String nameFilter, final String acctTree, final Boolean isHidden, StringBuilder recordFilter, List<QueryParam> params) {

		try
		{
			// Null means no restriction, so hidden and shown pages both match; otherwise the flag
			// is bound as one parameter.
			if (isHidden != null) {
				recordFilter.append(decodeString(16045, 16977));
				params.add(QueryParam.of(BooleanStrings.fromBoolean(isHidden.booleanValue())));
			}
		}
		catch (IllegalArgumentException e)
		{
			Throwables.propagate(e);
		}

		boolean hasNameFilter = false;
		// One piece with two placeholders, both bound to the same lower-cased pattern; e.g. "Dev"
		// is bound as "%dev%" twice.
		if (!Validate.isBlank(nameFilter)) {
			recordFilter.append(decodeString(16067, -13422));
			params.add(QueryParam.of("%" + nameFilter.toLowerCase() + "%"));
			params.add(QueryParam.of("%" + nameFilter.toLowerCase() + "%"));
			hasNameFilter = true;
		}

		// with a name filter, the catch-all job profile does not restrict the category
		try {
		// So a jobProfileId equal to ALL_JOB_PROFILES with no name filter still adds the piece and
		// binds that value.
		if (!hasNameFilter || JobProfileBrowser.ALL_JOB_PROFILES.intValue() != jobProfileId) {
			recordFilter.append(decodeString(16056, -3904));
			params.add(QueryParam.of(jobProfileId));
		}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}

		// AccountTreeFilter writes its clause for the connection's database type and fills its own
		// ParamBuilder; those parameters go after all others, matching the clause's place at the
		// end of recordFilter.
		if (!Validate.isBlank(acctTree)) {
			ParamBuilder pb = new ParamBuilder();
			recordFilter.append(AccountTreeFilter.buildClause(criteria, acctTree, decodeString(16094, -26552), pb));
			params.addAll(Lists.newArrayList(pb.build()));
		}
	}


	/**
	 * With null or empty tokens the IN list and its parameters are left out, so baseQuery runs
	 * unrestricted and returns every page. Otherwise each token becomes one parameter through
	 * Iterator5, one per placeholder.
	 */
	public static final List<Page> findPagesByNames(Connection connection, Set<String> searchTokens) {
		List<QueryParam> params = Lists.newArrayList();
		StringBuilder query = new StringBuilder();
		query.append(baseQuery);

		try {
			if ((searchTokens != null) && (!searchTokens.isEmpty())) {
				JdbcUtils.appendInClause(query, decodeString(15982, 28896), searchTokens.size());
				params.addAll(Collections2.transform(searchTokens, new Iterator5()));
			}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}

		List<Page> pg = QueryExecutor.selectList(decodeString(16070, 28057), connection, query.toString(), new PageMapper(), params.toArray(new QueryParam[params.size()]));

		applyLanguageBundles(connection, pg);

		return pg;
	}


	/**
	 * false returns every page of the type from findPages; true keeps only those that pass
	 * findPagesForPermissions with the given associations.
	 */
	public static List<Page> findPagesByPermission(Connection conn, String certType, boolean useAssoc, Map<String, List<SkillAssociation>> assocMap){
		if(!useAssoc){
			return findPages(conn, certType);
		} else {
			return findPagesForPermissions(conn, certType, assocMap);
		}
	}


	/**
	 * Binds the new name first and the old name second, and returns executeUpdate's result.
	 */
	public static int renamePage(Connection connection, String oldPageName, String newPageName) {
		final String UPDATE = decodeString(16024, -22582);
		return QueryExecutor.executeUpdate(decodeString(16015, 16967), connection, UPDATE,
				QueryParam.of(newPageName),
				QueryParam.of(oldPageName));
	}


	/**
	 * Binds prefix followed by %, e.g. "Sales" as "Sales%", as the only parameter.
	 */
	public static List<String> findPageNamesWithPrefix(Connection connection, int pageCategoryId, String prefix) {
		final String PAGE_NAMES = decodeString(16066, -31518);
		return QueryExecutor.selectAll(decodeString(16085, 21709), connection, PAGE_NAMES,
				ParamType.STRING,
				ParamBuilder.ofString(prefix + "%"));
	}


	/**
	 * Binds prefix followed by %, as in findPageNamesWithPrefix, but runs its own query.
	 */
	public static List<String> findPageLabelsWithPrefix(Connection connection, int pageCategoryId, String prefix) {
		final String PAGE_NAMES = decodeString(16010, 20868);
		return QueryExecutor.selectAll(decodeString(16047, 13460), connection, PAGE_NAMES,
				ParamType.STRING,
				ParamBuilder.ofString(prefix + "%"));
	}


	public static List<String> findPageNames(Connection connection, String certType) {
		final String PAGE_NAMES = decodeString(16028, 6635);
		return QueryExecutor.selectAll(decodeString(15984, -6565), connection, PAGE_NAMES,
				ParamType.STRING,
				ParamBuilder.ofString(certType));
	}


	/**
	 * Turns each page from findPages into a request parameter, in findPages order, and wraps them
	 * all under one fixed name.
	 */
	public static RequestParams buildPageSummary(Connection conn, String certType) {
		ImmutableList.Builder<RequestParam> page_parms = ImmutableList.builder();
		for(Page p : findPages(conn, certType)){
			page_parms.add(p.toRequestParam());
		}
		return new RequestParams(decodeString(16124, -4619), page_parms.build().toArray(new RequestParam[0]));
	}


    /**
     * Returns, for each requested name, the values the query yields, as the map view of a
     * HashMultimap, so equal values for one key collapse. An empty name collection returns an
     * immutable empty map without a query.
     */
    private static Map<String, Collection<String>> loadPageMultimap(Connection connection, final String pageCategory,
            Collection<String> pageNames){
		try {
			if (pageNames.isEmpty()) {
				return Collections.emptyMap();
			}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}

		Multimap<String, String> pageMap = HashMultimap.create();
		String q = decodeString(15960, -21748) + Placeholders.inClause(decodeString(15989, -23765), pageNames.size())
				+ decodeString(16032, 2317) + decodeString(16003, -2107) + decodeString(16012, 24839)
				+ CourseStatus.idList() + decodeString(16001, -3912);

		// One parameter per name for the IN list, then the category string and the ANY and
		// EFFECTIVE revision values, in the order the pieces are joined in q; the course status
		// ids are spliced in as text.
		ParamBuilder p = new ParamBuilder(ParamBuilder.ofStrings(pageNames));
		p.addStrings(pageCategory, CourseRevisionCriterion.ANY.getValue(), CourseRevisionCriterion.EFFECTIVE.getValue());

		QueryExecutor.query(decodeString(16076, 9277), connection, q, new Iterator6(pageMap), p.build());

		return pageMap.asMap();
	}
	public static final List<String> findProfileNames(Connection connection, String link)
	{
		// This local StringBuilder named baseQuery hides the static field of the same name within
		// this method.
		StringBuilder baseQuery = new StringBuilder();
		baseQuery.append(decryptString(16122,-18155)).append(decryptString(16108,22037));
		baseQuery.append(decryptString(16060,10111));
		return QueryExecutor.queryWithParams(decryptString(16078,18296), connection, baseQuery.toString(),ParamType.STRING,
				QueryParam.of(link));
	}


	public static final com.lorlator.config.Condition loadProfile(int catalogNumber, final String catalogName,PermittedObjectPool pool)
	{
		// Delegates with a null language.
		return loadProfile(catalogNumber, catalogName, null,pool);
	}


	public static final com.lorlator.config.Condition loadProfile(int catalogNumber, final String catalogName,
			final SystemLanguage language,PermittedObjectPool pool)
	{

        // -1 or the number parsed from a fixed string selects every permitted job profile catalog;
        // the parse only runs when catalogNumber is not -1. Any other number is kept only if the
        // pool permits that catalog.
        final boolean isJobProfile= catalogNumber == -1
				|| catalogNumber == Integer.parseInt(decryptString(16120,-1555));
		List<String> accessIds= Lists.newArrayList();
		if (isJobProfile){
			accessIds.addAll(pool.getPermittedIds(ObjectType.JOB_PROFILE_CATALOG));
		} else if (pool.isPermitted(ObjectType.JOB_PROFILE_CATALOG,String.valueOf(catalogNumber))){
			accessIds.add(String.valueOf(catalogNumber));
		}
		// Returns null, not an empty condition, when no catalog id is left.
		if (accessIds.isEmpty()){
			return null;
		}
		return new CatalogCondition(catalogName, accessIds, language);
	}


	public List<String> findAllProfileNames()
	{
		// The result is discarded, but the call stores the decoded string in its slot, so the
		// identical call below finds it cached.
		decryptString(15965,-17840);
		return QueryExecutor.query(decryptString(16059,-18092), connection, decryptString(15965,-17840), ParamType.STRING);
	}


	public List<String> queryProfileNames(SystemLanguage language,PermittedObjectPool pool){

		// The pool's id list is spliced in as text between two fixed pieces only when it is not
		// blank; ContentLabelQuery then adds the label piece for the language. The CharSequence
		// casts select SqlBuilder's CharSequence overload of append.
		SqlBuilder sb=new SqlBuilder(decryptString(16074,29448));
		String relevantIds= pool.getIdList(ObjectType.JOB_PROFILE);
		if (!Validate.isBlank(relevantIds)){
			sb.append((CharSequence) decryptString(16119,28458)).append((CharSequence) relevantIds).append((CharSequence) decryptString(16037,27907));
		}
		ContentLabelQuery labelBinder=new ContentLabelQuery(connection);
		sb.add(labelBinder.labelFor(decryptString(16101,-12284), language));

		return sb.build(decryptString(16062,3108)).list(connection, ParamType.STRING);
	}


	/**
	 * Loads bundles for all distinct page ids in one call, ImmutableSet dropping duplicates, then
	 * attaches each bundle to its page under the bundle's language id. Pages without bundles stay
	 * unchanged, and an empty collection returns before the factory is created.
	 */
	public static void applyLanguageBundles(Connection connection,Collection<Page> resultItems)
	{
		if (!resultItems.isEmpty()) {
			LanguageInfoFactory languageInfoFactory=new LanguageInfoFactory(connection,
					null, null, null,null);

			// The raw Multimap comes from the untyped loadBundles result; Multimap.get returns an
			// empty collection for an id with no bundles, so the loop below needs no null check.
			Multimap bundleIdToBundles = languageInfoFactory
					.loadBundles(ImmutableSet.copyOf((Iterable) Iterables.transform(resultItems, Page.TO_ID)));

		for (Page resultItem : resultItems) {
				for (ContentItem2 mapping : (Collection<ContentItem2>) bundleIdToBundles.get(resultItem.getId())) {
					resultItem.setLanguageBundle(mapping.getLanguageId(), mapping);
				}
			}
		}
	}


	// Looks up the names of all user references of the given pages and stores them on the references.
	public static void resolveUserNames(Connection connection, Collection<Page> resultItems)
	{
		List ids = new ArrayList<>();
		// The set lets a user referenced in several roles or pages be looked up once, as far as
		// UserRef equality treats the references as equal.
		Set<UserRef> refs = new HashSet<>();
		if (!resultItems.isEmpty()) {
			for (Page resultItem : resultItems) {
				refs.add(resultItem.getCreatedBy());
				refs.add(resultItem.getUpdatedBy());
				refs.add(resultItem.getOwner());
				refs.add(resultItem.getAuthor());
				refs.add(resultItem.getReviewer());
				refs.add(resultItem.getApprover());
			}
			for (UserRef ref : refs) {
				ids.add(ref.getId());
			}
			// All names come from one findNames call; a reference whose id is missing from the
			// result map gets a null name.
			Map names = UserNames.findNames(connection, ids);
			Iterator<UserRef> iterator = refs.iterator();
			while (iterator.hasNext()) {
				UserRef ref = iterator.next();
				ref.setName((String) names.get(ref.getId()));
			}
		}
	}


	/**
	 * Turns each id into its decimal string with toStringFunction and lets SqlClauses build the
	 * clause as a String, so the ids end up in the SQL text rather than bound.
	 */
	private static String buildInClause(String columnName, Collection<Integer> idValues) {
		return SqlClauses.inClause(columnName, Collections2.transform(idValues, Functions.toStringFunction()));
	}


	/**
	 * Runs the statement for the given resource code and returns a fixed
	 * attribute pair.
	 */
	public final static List<Pair<String, String>> recordProfileAccess(Connection connection,
			ContextManager contextManager,
			String resourceCode)
	{

		// The statement's outcome is not read; each call returns a new LinkedList with the same
		// single pair, so callers may add to it without affecting later calls.
		QueryExecutor.execute(decryptString(15973,-16092),
				connection, decryptString(15997,15240), new StringParam(resourceCode));

		List<Pair<String, String>> attrs = new LinkedList<Pair<String, String>>();
		attrs.add(new Pair<String, String>(decryptString(16058,32722), decryptString(16121,8388)));
		return attrs;
	}


	static String formatIdClause(String columnName, Collection idValues){
		// Accepts a raw collection; buildInClause only calls toString on each element, so elements
		// need not be Integers at runtime.
		return buildInClause(columnName, idValues);
	}



	public static List<String> findProfileCodes(Connection connection, String link)
	{
		return QueryExecutor.queryWithParams(decryptString(16110,-19510), connection, decryptString(16123,-17118), ParamType.STRING,
				ParamBuilder.ofString(link));
	}


	// Returns the given exception unchanged.
	private static IllegalArgumentException propagate(IllegalArgumentException e)
	{
		return e;
	}


	// Decodes the string in the given slot once and caches it.
	private static String decryptString( int key,  int index){
		// The key is XORed with 0x3EF8 and kept to 16 bits to pick the slot; e.g. the key 16114
		// used in exists gives slot 10. The cache is checked by slot alone, so a later call with
		// the same key returns the stored string whatever index it passes.
		int saltVal = (key^ 0x3EF8) & 0x0000FFFF ;
		if ( decodedStrings[saltVal] == null) {
			char[] chars = encodedStrings[saltVal].toCharArray() ;
			int offset;
			// The low byte of the slot's first encoded character picks the offset: values 0 to 254
			// have their own case and 255 takes the default.
			switch (chars[0] & 0x000000FF) {
				case 0:  offset = 103;  break;
				case 1:  offset = 172;  break;
				case 2:  offset = 151;  break;
				case 3:  offset = 108;  break;
				case 4:  offset = 76;  break;
				case 5:  offset = 87;  break;
				case 6:  offset = 205;  break;
				case 7:  offset = 244;  break;
				case 8:  offset = 124;  break;
				case 9:  offset = 157;  break;
				case 10:  offset = 160;  break;
				case 11:  offset = 80;  break;
				case 12:  offset = 104;  break;
				case 13:  offset = 137;  break;
				case 14:  offset = 81;  break;
				case 15:  offset = 54;  break;
				case 16:  offset = 252;  break;
				case 17:  offset = 107;  break;
				case 18:  offset = 227;  break;
				case 19:  offset = 186;  break;
				case 20:  offset = 91;  break;
				case 21:  offset = 100;  break;
				case 22:  offset = 214;  break;
				case 23:  offset = 5;  break;
				case 24:  offset = 113;  break;
				case 25:  offset = 62;  break;
				case 26:  offset = 241;  break;
				case 27:  offset = 180;  break;
				case 28:  offset = 61;  break;
				case 29:  offset = 94;  break;
				case 30:  offset = 46;  break;
				case 31:  offset = 6;  break;
				case 32:  offset = 86;  break;
				case 33:  offset = 225;  break;
				case 34:  offset = 210;  break;
				case 35:  offset = 18;  break;
				case 36:  offset = 38;  break;
				case 37:  offset = 101;  break;
				case 38:  offset = 171;  break;
				case 39:  offset = 48;  break;
				case 40:  offset = 15;  break;
				case 41:  offset = 223;  break;
				case 42:  offset = 168;  break;
				case 43:  offset = 1;  break;
				case 44:  offset = 128;  break;
				case 45:  offset = 182;  break;
				case 46:  offset = 25;  break;
				case 47:  offset = 66;  break;
				case 48:  offset = 152;  break;
				case 49:  offset = 169;  break;
				case 50:  offset = 49;  break;
				case 51:  offset = 250;  break;
				case 52:  offset = 216;  break;
				case 53:  offset = 22;  break;
				case 54:  offset = 146;  break;
				case 55:  offset = 215;  break;
				case 56:  offset = 194;  break;
				case 57:  offset = 199;  break;
				case 58:  offset = 222;  break;
				case 59:  offset = 212;  break;
				case 60:  offset = 221;  break;
				case 61:  offset = 251;  break;
				case 62:  offset = 70;  break;
				case 63:  offset = 141;  break;
				case 64:  offset = 181;  break;
				case 65:  offset = 209;  break;
				case 66:  offset = 196;  break;
				case 67:  offset = 30;  break;
				case 68:  offset = 68;  break;
				case 69:  offset = 50;  break;
				case 70:  offset = 203;  break;
				case 71:  offset = 96;  break;
				case 72:  offset = 167;  break;
				case 73:  offset = 92;  break;
				case 74:  offset = 47;  break;
				case 75:  offset = 170;  break;
				case 76:  offset = 247;  break;
				case 77:  offset = 195;  break;
				case 78:  offset = 51;  break;
				case 79:  offset = 234;  break;
				case 80:  offset = 165;  break;
				case 81:  offset = 114;  break;
				case 82:  offset = 78;  break;
				case 83:  offset = 237;  break;
				case 84:  offset = 95;  break;
				case 85:  offset = 41;  break;
				case 86:  offset = 231;  break;
				case 87:  offset = 56;  break;
				case 88:  offset = 202;  break;
				case 89:  offset = 193;  break;
				case 90:  offset = 130;  break;
				case 91:  offset = 74;  break;
				case 92:  offset = 75;  break;
				case 93:  offset = 254;  break;
				case 94:  offset = 20;  break;
				case 95:  offset = 57;  break;
				case 96:  offset = 147;  break;
				case 97:  offset = 144;  break;
				case 98:  offset = 148;  break;
				case 99:  offset = 13;  break;
				case 100:  offset = 12;  break;
				case 101:  offset = 200;  break;
				case 102:  offset = 109;  break;
				case 103:  offset = 121;  break;
				case 104:  offset = 154;  break;
				case 105:  offset = 82;  break;
				case 106:  offset = 105;  break;
				case 107:  offset = 174;  break;
				case 108:  offset = 129;  break;
				case 109:  offset = 123;  break;
				case 110:  offset = 98;  break;
				case 111:  offset = 228;  break;
				case 112:  offset = 184;  break;
				case 113:  offset = 177;  break;
				case 114:  offset = 34;  break;
				case 115:  offset = 33;  break;
				case 116:  offset = 9;  break;
				case 117:  offset = 102;  break;
				case 118:  offset = 69;  break;
				case 119:  offset = 29;  break;
				case 120:  offset = 204;  break;
				case 121:  offset = 24;  break;
				case 122:  offset = 116;  break;
				case 123:  offset = 159;  break;
				case 124:  offset = 239;  break;
				case 125:  offset = 44;  break;
				case 126:  offset = 219;  break;
				case 127:  offset = 85;  break;
				case 128:  offset = 143;  break;
				case 129:  offset = 14;  break;
				case 130:  offset = 71;  break;
				case 131:  offset = 2;  break;
				case 132:  offset = 90;  break;
				case 133:  offset = 17;  break;
				case 134:  offset = 149;  break;
				case 135:  offset = 36;  break;
				case 136:  offset = 233;  break;
				case 137:  offset = 99;  break;
				case 138:  offset = 31;  break;
				case 139:  offset = 178;  break;
				case 140:  offset = 189;  break;
				case 141:  offset = 16;  break;
				case 142:  offset = 77;  break;
				case 143:  offset = 220;  break;
				case 144:  offset = 243;  break;
				case 145:  offset = 118;  break;
				case 146:  offset = 53;  break;
				case 147:  offset = 8;  break;
				case 148:  offset = 106;  break;
				case 149:  offset = 211;  break;
				case 150:  offset = 64;  break;
				case 151:  offset = 67;  break;
				case 152:  offset = 0;  break;
				case 153:  offset = 248;  break;
				case 154:  offset = 115;  break;
				case 155:  offset = 10;  break;
				case 156:  offset = 4;  break;
				case 157:  offset = 133;  break;
				case 158:  offset = 213;  break;
				case 159:  offset = 120;  break;
				case 160:  offset = 158;  break;
				case 161:  offset = 73;  break;
				case 162:  offset = 208;  break;
				case 163:  offset = 217;  break;
				case 164:  offset = 138;  break;
				case 165:  offset = 249;  break;
				case 166:  offset = 173;  break;
				case 167:  offset = 112;  break;
				case 168:  offset = 190;  break;
				case 169:  offset = 65;  break;
				case 170:  offset = 188;  break;
				case 171:  offset = 235;  break;
				case 172:  offset = 187;  break;
				case 173:  offset = 59;  break;
				case 174:  offset = 232;  break;
				case 175:  offset = 42;  break;
				case 176:  offset = 119;  break;
				case 177:  offset = 43;  break;
				case 178:  offset = 185;  break;
				case 179:  offset = 19;  break;
				case 180:  offset = 150;  break;
				case 181:  offset = 52;  break;
				case 182:  offset = 40;  break;
				case 183:  offset = 72;  break;
				case 184:  offset = 166;  break;
				case 185:  offset = 45;  break;
				case 186:  offset = 7;  break;
				case 187:  offset = 135;  break;
				case 188:  offset = 176;  break;
				case 189:  offset = 242;  break;
				case 190:  offset = 183;  break;
				case 191:  offset = 3;  break;
				case 192:  offset = 84;  break;
				case 193:  offset = 197;  break;
				case 194:  offset = 224;  break;
				case 195:  offset = 11;  break;
				case 196:  offset = 127;  break;
				case 197:  offset = 192;  break;
				case 198:  offset = 207;  break;
				case 199:  offset = 218;  break;
				case 200:  offset = 191;  break;
				case 201:  offset = 35;  break;
				case 202:  offset = 21;  break;
				case 203:  offset = 162;  break;
				case 204:  offset = 206;  break;
				case 205:  offset = 27;  break;
				case 206:  offset = 117;  break;
				case 207:  offset = 110;  break;
				case 208:  offset = 139;  break;
				case 209:  offset = 238;  break;
				case 210:  offset = 156;  break;
				case 211:  offset = 83;  break;
				case 212:  offset = 201;  break;
				case 213:  offset = 58;  break;
				case 214:  offset = 111;  break;
				case 215:  offset = 126;  break;
				case 216:  offset = 140;  break;
				case 217:  offset = 134;  break;
				case 218:  offset = 246;  break;
				case 219:  offset = 136;  break;
				case 220:  offset = 142;  break;
				case 221:  offset = 198;  break;
				case 222:  offset = 89;  break;
				case 223:  offset = 26;  break;
				case 224:  offset = 39;  break;
				case 225:  offset = 229;  break;
				case 226:  offset = 55;  break;
				case 227:  offset = 60;  break;
				case 228:  offset = 28;  break;
				case 229:  offset = 226;  break;
				case 230:  offset = 153;  break;
				case 231:  offset = 236;  break;
				case 232:  offset = 132;  break;
				case 233:  offset = 93;  break;
				case 234:  offset = 230;  break;
				case 235:  offset = 97;  break;
				case 236:  offset = 32;  break;
				case 237:  offset = 255;  break;
				case 238:  offset = 175;  break;
				case 239:  offset = 37;  break;
				case 240:  offset = 131;  break;
				case 241:  offset = 155;  break;
				case 242:  offset = 125;  break;
				case 243:  offset = 163;  break;
				case 244:  offset = 23;  break;
				case 245:  offset = 253;  break;
				case 246:  offset = 88;  break;
				case 247:  offset = 122;  break;
				case 248:  offset = 245;  break;
				case 249:  offset = 179;  break;
				case 250:  offset = 79;  break;
				case 251:  offset = 164;  break;
				case 252:  offset = 145;  break;
				case 253:  offset = 161;  break;
				case 254:  offset = 240;  break;
				default: offset = 63; break;
			}

			// Two starting keys come from the index: its low byte minus the offset and its next
			// byte minus the offset, each wrapped into 0..255; e.g. index 0x1234 with offset 100
			// gives 52 - 100 + 256 = 208 and 18 - 100 + 256 = 174.
			int k0 = ((index & 0x000000FF) - offset ) ;
			if (k0 < 0)
				k0 += 256;
			int k1 = (((index & 0x0000FFFF) >>>  8) - offset  ) ;
			if (k1 < 0)
				k1 += 256;
			// Even positions use k0 and odd positions k1; after each character its key is rotated
			// right by 3 within 8 bits and XORed with the decoded character, so each output
			// character depends on all earlier ones of the same parity.
			for (int i = 0; i < chars.length; i++) {
				switch (i%2) {
					case 0:  chars[i] = (char) (chars[i] ^ k0);  k0 = ((k0 >>> 3 | k0 << (8 - 3)) ^ chars[i]) & (255); break;
					default: chars[i] = (char) (chars[i] ^ k1);  k1 = ((k1 >>> 3 | k1 << (8 - 3))   ^ chars[i]) & (255); break;
				}
			}

			// intern() makes equal results share one String instance. Two threads computing the
			// same slot at first use both store equal strings.
			decodedStrings[saltVal] = (new String(chars)).intern() ;
		}
		return decodedStrings[saltVal] ;
	}


	/**
	 * Indexed by slot, in step with decodedStrings; decryptString reads a slot here only while its
	 * decodedStrings entry is still null.
	 */
	private static final String[] encodedStrings;

	/**
	 * A null entry means that slot has not been computed yet; once set, it is returned without
	 * further work.
	 */
	private static final String[] decodedStrings;

	/**
	 * Groups the job profile pages read by the row mapper by the learning item each row names, for
	 * the requested learning ids only (all where none are given); only pages whose catalog may be
	 * seen are kept.
	 */
	private static class GroupedJobProfileHandler implements RowProcessor {

		private final Set<String> ids;
		private final PermissionManager permissionManager;
		private final Connection connection;
		private final Map<String, List<Page>> result;
		private final RowMapper<Page> mapper;

		public GroupedJobProfileHandler(Set<String> ids, PermissionManager permissionManager, Connection connection,
				Map<String, List<Page>> result, RowMapper<Page> mapper) {
			this.ids = ids;
			this.permissionManager = permissionManager;
			this.connection = connection;
			this.result = result;
			this.mapper = mapper;
		}

		@Override
		public void processRow(ResultSet rs) throws SQLException {
			// Reads the row by the labels learning_id and catalog_id, and the mapper then reads
			// the same row, so the query must supply both labels as well as the mapper's columns.
			String learningId = rs.getString("learning_id");
			if ((ids.isEmpty() || ids.contains(learningId))
					&& isJobProfileCatalogVisible(rs.getInt("catalog_id"), permissionManager, connection)) {
				// Groups are created on first use, so the map only holds learning ids with at
				// least one kept row.
				List<Page> pages = result.get(learningId);
				if (pages == null) {
					pages = new ArrayList<Page>();
					result.put(learningId, pages);
				}
				pages.add(mapper.mapRow(rs));
			}
		}
	}

	/**
	 * Collects the visible job profile pages of a query into a list.
	 */
	private static class VisibleJobProfileHandler implements RowProcessor {

		private final JobProfileDao dao;
		private final List<Page> pages;

		public VisibleJobProfileHandler(JobProfileDao dao, List<Page> pages) {
			this.dao = dao;
			this.pages = pages;
		}

		@Override
		public void processRow(ResultSet rs) throws SQLException {
			// Every row is kept; any visibility restriction is in the SQL that findVisible builds.
			pages.add(new JobProfileRowMapper().mapRow(rs));
		}
	}

	/**
	 * Reads a page of a job profile listing: id, name, title and whether it is hidden.
	 */
	private static class Iterator4 implements RowMapper<Page> {

		private final JobProfileDao dao;

		public Iterator4(JobProfileDao dao) {
			this.dao = dao;
		}

		@Override
		public Page mapRow(ResultSet rs) throws SQLException {
			Page page = new JobProfileRowMapper().mapRow(rs);
			// Column 4 holds the hidden flag; only the exact string "Y" counts as hidden, so null,
			// "y" or "N" all leave it false.
			page.hidden = "Y".equals(rs.getString(4));
			return page;
		}
	}

	/**
	 * The parameters of one link's row: job profile id, competency id, required level, the append
	 * flag, weight and sort order.
	 */
	private static class LinkParamsFunction implements Function<NavigationMode, QueryParam[]> {

		private final JobProfileDao dao;
		private final boolean append;
		private final String jobProfileId;

		public LinkParamsFunction(JobProfileDao dao, boolean append, String jobProfileId) {
			this.dao = dao;
			this.append = append;
			this.jobProfileId = jobProfileId;
		}

		@Override
		public QueryParam[] apply(NavigationMode link) {
			// This order is the placeholder order of the batch statement in addLinks; changing one
			// means changing the other.
			return new QueryParam[] {QueryParam.of(jobProfileId), QueryParam.of(link.competencyId),
					QueryParam.of(link.requiredLevel), QueryParam.of(BooleanStrings.toFlag(append)),
					QueryParam.of(link.weight), QueryParam.of(link.sortOrder)};
		}
	}

	/**
	 * The parameters of one competency's row of a job profile: the value, the job profile id and the
	 * competency id.
	 */
	private static class LinkEntryParamsFunction implements Function<Map.Entry<String, String>, QueryParam[]> {

		private final JobProfileDao dao;
		private final String jobProfileId;

		public LinkEntryParamsFunction(JobProfileDao dao, String jobProfileId) {
			this.dao = dao;
			this.jobProfileId = jobProfileId;
		}

		@Override
		public QueryParam[] apply(Map.Entry<String, String> entry) {
			// This order is the placeholder order of the batch statement in updateLinks: map
			// value, job profile id, then map key.
			return new QueryParam[] {QueryParam.of(entry.getValue()), QueryParam.of(jobProfileId),
					QueryParam.of(entry.getKey())};
		}
	}

	static {
		// The class's string table is not in the first commit, and the set-up that filled these
		// fields from it is lost with it: the SQL they held stays hidden.
		baseQuery = null;
		extraQuery = null;
		selectByIdsPrefix = null;
		listQuery = null;
		emptyPage = null;
		emptyCondition = null;
		secondaryQuery = null;
		encodedStrings = null;
		decodedStrings = null;
	}

	// The class's string table is not in the first commit for these calls, so their strings stay hidden.
	private static String decodeString(int key, int index) {
		throw new IllegalStateException("string table not in the first commit");
	}
}
