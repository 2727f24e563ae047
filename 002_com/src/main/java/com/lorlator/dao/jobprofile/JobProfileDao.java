package com.lorlator.dao.jobprofile;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.PermissionProvider;
import com.lorlator.appl.context.AppContext;
import com.lorlator.appl.language.LanguageStringUpdater;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermissionRecord;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.settings.AppConfig;
import com.lorlator.audit.AuditCategory;
import com.lorlator.audit.AuditLogger;
import com.lorlator.config.Condition;
import com.lorlator.config.EmptyCondition;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.catalog.tree.CatalogElm;
import com.lorlator.core.catalog.tree.CatalogNode;
import com.lorlator.dao.InClauseBuilder;
import com.lorlator.dao.UniqueNameGenerator;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.db.ArgumentTypes;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.db.Clock2;
import com.lorlator.db.DaoStatistics;
import com.lorlator.db.QueryParam;
import com.lorlator.s.compare.Page;
import com.lorlator.tx.comp.CompetencyEntry;
import com.lorlator.tx.comp.jobprofile.JobProfileBrowser;
import com.lorlator.types.ObjectType;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.Validate;
import com.lorlator.util.TitleArgs;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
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
 * Data access for job profiles, their members and their competency links. Instance methods use the
 * connection given to the constructor; static methods take their own connection.
 */
public class JobProfileDao {

	private final Connection connection;
	
	private static final String baseQuery;
	private static final String extraQuery;
	private static final String selectByIdsPrefix;
	private static final String listQuery;
	public static final PagePlaceholder emptyPage;
	
	public JobProfileDao(Connection con) {
		this.connection = con;
	}
	
	public boolean exists(String pageNo){
		DaoStatistics.jobProfiles.existenceChecks.incrementAndGet();
		String query = decryptString(16114, 28414);
		return new BooleanQuery2(decryptString(16006, -23975), query, QueryParam.of(pageNo))
				.fetch(connection, BooleanResultType.INSTANCE).booleanValue();
	}
	
	public static final Page findOne(Connection connection, String pageNo){
		
		// Looks up a single id through the batch path. Returns null when nothing matches,
		// otherwise the first row.
		List<Page> jobprofile = findByIds(connection, Lists.newArrayList(pageNo));
		
		if(Validate.isEmpty(jobprofile)) return null;
		
		return jobprofile.get(0);
		
	}
	
	public static Map<String, List<Page>> findGroupedByIds(Connection con, String sessionId, Set<CatalogElm> elements, PermissionManager permissionManager){
		Map<String, List<Page>> result = Maps.newHashMap();
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		Set<String> ids = new HashSet<String>();
		for (CatalogNode catalogElm : elements) {
			ids.add(catalogElm.getId());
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
		
		// The IN restriction is added only for a non-empty element set. Without it the query is
		// not limited to particular ids.
		if(!elements.isEmpty()){
			query.append(decryptString(15976, 4314) + InClauseBuilder.build(decryptString(16021, 30034), ids.size()));
		}
		
		JobProfileRowMapper handler = new JobProfileRowMapper();
				
		QueryExecutor.query(decryptString(16014, -1328), con, query.toString(),
				new GroupedJobProfileHandler(ids, permissionManager, con, result, handler)
				, ParamBuilder.of(ids));
		
		// All grouped lists are flattened into one multiset so language bundles are applied in a
		// single pass. A page that sits in several groups is counted once per occurrence.
		applyLanguageBundles(con, ImmutableMultiset.copyOf(Iterables.concat(result.values())));
		
		return result;
	}
	
	public static Integer findIdByName(Connection connection, String name){
		
		String qry = decryptString(16051, 14239);
		
		return QueryExecutor.queryOne(decryptString(16022, -18829), connection, qry, ArgumentTypes.INTEGER,  QueryParam.of(name));
		
	}
	
	public static boolean isJobProfileCatalogVisible(int viewContextId, PermissionManager permissionManager, Connection connection){
		// The open catalog is visible whatever its permission record says. The permission is still
		// looked up, and the result must not be null.
		boolean isOpenCatalog = JobProfileBrowser.defaultCatalogId.intValue() == viewContextId;
		PermissionRecord permissionRecord = permissionManager.findPermission(connection, PermissionManager.objectId(ObjectType.JOB_PROFILE_CATALOG, viewContextId), ObjectType.JOB_PROFILE_CATALOG);
		return isOpenCatalog || permissionRecord.isGranted();
	}
	
	public static final List<Page> findByIds(Connection c, Collection<String> ids){
		
		DaoStatistics.jobProfiles.lookups.incrementAndGet();
		
		List<Page> ret = Lists.newArrayList();
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		// Ids are queried in chunks of at most 1000 so each IN clause stays bounded. For example,
		// 2500 ids give three queries of 1000, 1000 and 500 placeholders.
		List<List<String>> parts = Lists.partition(Lists.newArrayList(ids), 1000);
		
		for (List<String> pids : parts) {
			
			String query = selectByIdsPrefix + decryptString(16093, -30068) + InClauseBuilder.build(decryptString(16113, 25877), pids.size());
			
			ret.addAll(QueryExecutor.queryList(decryptString(16095, -29098), c, query, 
					new JobProfileDetailRowMapper(), ParamBuilder.of(pids)));
			
			if(viewContexts != null) break;
		}
		
		// Statistics, language bundles and name resolution run only when at least one row was
		// loaded. An empty id collection yields an empty mutable list.
		if(ret != null && ret.size() > 0){
			
			DaoStatistics.jobProfiles.rowsLoaded.addAndGet(ret.size());
			
			applyLanguageBundles(c, ret);
			
			resolveNames(c, ret);
		}
		
		return ret;
	}
	
	public static final List<Page> findByIdsLinked(Connection c, Collection<String> ids){
		// Null or empty input returns a fresh linked list without querying or touching statistics.
		if(ids == null || ids.isEmpty()) 
			return Lists.newLinkedList();
		
		DaoStatistics.jobProfiles.listings.incrementAndGet();
		
		String query = baseQuery
				+ decryptString(16093, -30068)
				+ InClauseBuilder.build(decryptString(15961, -2444), ids.size())
				+ decryptString(16104, -20778);
		
		List<Page> ret = QueryExecutor.queryList(
				decryptString(16102, 29014), c, query, new JobProfileRowMapper(), ParamBuilder.of(ids));
		
		DaoStatistics.jobProfiles.rowsLoaded.addAndGet(ret.size());

		applyLanguageBundles(c, ret);
		
		return ret;
		
	}
	
	/**
	 * The order matters here. Page names are read before anything is deleted, so the audit
	 * messages can still include them. Language strings are applied before the deletes run. A
	 * LocalizedException is rethrown unchecked. The method always returns true once no exception
	 * escapes.
	 */
	public static final boolean updateWithLanguages(Connection con, String[] ids, AuditLogger auditLogger, AppConfig appConfig, PermittedObjectPool permittedObjectPool, AppContext appContext){
		final Map<String, String> pageNamesById = new HashMap<String, String>();
		final int length = ids.length;
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		// The same parameter array is bound to every statement below. Each IN clause is built with
		// the id count, so the placeholder count always matches.
		QueryParam[] params = new QueryParam[length];
		
		for(int i=0; i < length; i++){
			params[i] = QueryParam.of(ids[i]);
			pageNamesById.put(ids[i], findPageName(con, ids[i]));
			
			if(viewContexts != null) break;
		}
		
		LanguageStringUpdater languageStringUpdater = new LanguageStringUpdater(con, null, permittedObjectPool, appContext, 
				appConfig);
		
		try {
			languageStringUpdater.apply(ids);
		} catch (LocalizedException e) {
			Throwables.propagate(e);
		}
		
		new TaskSource(con).execute(decryptString(15985, 7094) + InClauseBuilder.build(decryptString(15964, -19425), length), 
				new ParamBuilder(params));
		
		QueryExecutor.update(decryptString(15978, 7400), con, 
				decryptString(16025, -28107) + InClauseBuilder.build(decryptString(16020, -7047), length), params);
		
		QueryExecutor.update(decryptString(16046, 25848), con, 
				decryptString(16084, 21076) + InClauseBuilder.build(decryptString(16089, -4730), length), params);
		
		QueryExecutor.update(decryptString(16086, -19839), con, 
				decryptString(16000, -29663) + InClauseBuilder.build(decryptString(16089, -4730), length), params);
		
		QueryExecutor.update(decryptString(16043, 12157), con, 
				decryptString(16002, 29141) + InClauseBuilder.build(decryptString(16089, -4730), length), params);
		
		QueryExecutor.update(decryptString(16103, 13514), con, 
				decryptString(15977, 6417) + InClauseBuilder.build(decryptString(16020, -7047), length), params);
		
		QueryExecutor.update(decryptString(16018, -5651), con, 
				decryptString(16023, -16770) + InClauseBuilder.build(decryptString(15964, -19425), length), params);
		
		if(auditLogger != null){
			
			for(int i=0; i < length; i++){
				auditLogger.logEvent(con, AuditCategory.JOB_PROFILE, ids[i], decryptString(16106, -1986) + pageNamesById.get(ids[i]) + "'");
				if(viewContexts != null) break;
			}
			
		}
		
		return true;
	}
	
	/**
	 * Inserts a link from id to each entry of ids that is not already linked, and returns how many
	 * were inserted. An empty ids collection returns 0 without any query.
	 */
	public static int countMissing(Connection con, String id, Collection<String> ids){
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		int ret = 0;
		
		if(!ids.isEmpty()){
			
			Set<String> foundCompIDs = new HashSet<String>();
			
			// Existing link ids are collected once up front so the loop below can check membership
			// in memory.
			QueryExecutor.query(decryptString(15998, 626), con, decryptString(15966, 31601), 
					new LinkedIdCollector(foundCompIDs), QueryParam.of(id));
			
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
	
	public static int insertProfile(Connection connection, String pageId, NavigationMode navigationMode, boolean visibility){
		
		// A blank page id or blank competency id skips the insert and returns 0. Otherwise the
		// method returns 1 whatever the update count was.
		if(!StringUtils.isNotBlank(pageId)) return 0;
		if(!StringUtils.isNotBlank(navigationMode.competencyId)) return 0;
		
		QueryExecutor.update(decryptString(16057, 1017), connection, 
				decryptString(16116, 17323), 
				QueryParam.of(pageId), 
				QueryParam.of(navigationMode.competencyId), 
				QueryParam.of(navigationMode.requiredLevel), 
				QueryParam.of(BoolStrings.toFlag(visibility)), 
				QueryParam.of(navigationMode.weight), 
				QueryParam.of(navigationMode.sortOrder));
		return 1;
	}
	
	/**
	 * Parameters are bound with the page number first and the title second.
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
			AuditLogger auditLogger
			){
		
		JobProfileDao page2GroupDao = new JobProfileDao(con);
		
		page2GroupDao.addMembers(pageId, Collections.singleton(groupId), auditLogger);
		
	}
	
	/**
	 * Adds the given ids as members of a job profile and returns the update count.
	 */
	public int addMembers(String jobProfileId, 
			Collection<String> pageIds, 
			AuditLogger auditLogger){
		
		// An empty collection returns 0 without running an update or writing an audit entry.
		if(pageIds.isEmpty()) return 0;
		
		int ret = BooleanQuery2.builder()
		.append(decryptString(16042, 29702))
		.appendWithParams(decryptString(16035, -1360), new QueryParam[]{QueryParam.of(jobProfileId)})
		.append(decryptString(16093, -30068))
		.append(BooleanQuery2.inList(decryptString(16090, 10003), pageIds))
		.appendClause(decryptString(15983, 8696))
		.executeUpdate(connection);
		
		// The audit entry is written only when a logger is supplied. It lists the whole requested
		// collection, not just the rows that were actually added.
		if(auditLogger != null)
			auditLogger.logChange(connection, AuditCategory.JOB_PROFILE, jobProfileId, decryptString(16100, -10962) + pageIds);
		
		return ret;
	}
	
	/**
	 * Copies to newId the links of oldId that newId does not already have. The links of oldId are
	 * left in place.
	 */
	public static final void replaceLinks(Connection connection, String newId, String oldId){
		
		Collection<String> pageIds = AbstractDao.findLinkedIds(connection, oldId);
		
		countMissing(connection, newId, pageIds);
	}
	
	public static final String uniqueNameFor(Connection connection,
			String name, String type) {
		
		return UniqueNameGenerator.uniqueName(connection, name, type, decryptString(16019, 913));
		
	}
	
	public static String findTitle(Connection connection, String pageNo){
		String query = decryptString(16054, 7968);
		return QueryExecutor.queryOne(decryptString(16030, 19553), connection, query, ArgumentTypes.STRING, QueryParam.of(pageNo));
	}
	
	public static final int countByPrefix(Connection con, String prefix){
		String query = decryptString(16083, -11913);
		
		// A "%" is appended so the pattern matches values that begin with prefix. Any wildcard
		// characters inside prefix keep their LIKE meaning.
		return QueryExecutor.queryOne(decryptString(16052, -22535), con, query, ArgumentTypes.INTEGER, QueryParam.of(prefix.concat("%"))).intValue();
	}
	
	public static final Condition idsOrEmpty(Collection<Integer> ids){
		// Only a non-null empty collection maps to the empty condition. A null collection is
		// passed on to IdInCondition.
		if(ids != null && ids.isEmpty()) return EmptyCondition.INSTANCE;
		
		return new IdInCondition(ids);
	}
	
	public static final List<CompetencyEntry> findCompetencies(Connection con, String pageNo){
		String query = 
				decryptString(15996, -20066) +
				ObjectType.COMPETENCY.code() + decryptString(16072, -29740);
		
		return QueryExecutor.queryList(decryptString(16041, 17011), con, query, new CompetencyRowMapper(), QueryParam.of(pageNo));
		
	}
	
	public static List<NavigationMode> findAllLinks(
			Connection con, String jobProfileId){
		// "All" here means the mapper is built with visible set to true.
		return findLinks(con, jobProfileId, true);
	}
	
	public static List<NavigationMode> findLinks(
			Connection con, String jobProfileId, boolean visible){
		DaoStatistics.jobProfileLinks.listings.incrementAndGet();
		List<NavigationMode> ret = QueryExecutor.queryList(
				decryptString(16016, -17517), con, decryptString(15952, 1520), new LinkRowMapper(visible), 
				QueryParam.of(jobProfileId));
		// Statistics are updated only when rows were found.
		if(!ret.isEmpty()){
			DaoStatistics.jobProfileLinks.rowsLoaded.addAndGet(ret.size());
		}
		
		return ret;
	}
	
	public static final NavigationMode findLinkByPair(Connection con, 
			String jobProfileId, 
			String competencyId){
		DaoStatistics.jobProfileLinks.lookups.incrementAndGet();
		return QueryExecutor.queryOne(decryptString(15992, -29286), con, 
				decryptString(16079, 9784), 
				new LinkRowMapper(true),
				QueryParam.of(jobProfileId), QueryParam.of(competencyId));
		
	}
	
	public static final List<NavigationMode> findLinksOnly(Connection con, String pageId){
		
		DaoStatistics.jobProfileLinks.listings.incrementAndGet();
		
		List<NavigationMode> ret = QueryExecutor.queryList(decryptString(16008, 4245), con, decryptString(15971, -8202), 
				new LinkRowMapper(true), QueryParam.of(pageId));
		
		DaoStatistics.jobProfileLinks.rowsLoaded.addAndGet(ret.size());
		
		return ret;
		
	}
	
	/**
	 * Runs one batched statement per link. The append flag and the profile id are forwarded to the
	 * parameter function.
	 */
	public int addLinks(String jobProfileId, List<NavigationMode> links, boolean append){
		return QueryExecutor.batchUpdate(decryptString(15990, -26746), connection, decryptString(16033, -17673), FluentIterable.from(links).transform(new LinkParamsFunction(this, append, jobProfileId)));
	}
	
	@Deprecated
	public static int addLinkForPair(Connection con, String pageId, String competencyId, String groupId){
		
		JobProfileDao jp2cDao = new JobProfileDao(con);
		return jp2cDao.updateLinks(pageId, Collections.singletonMap(competencyId, groupId));
	}
	
	/**
	 * Runs one batched statement per map entry, using the same statement name as addLinks.
	 */
	public int updateLinks(String jobProfileId, Map<String, String> competencies){
		return QueryExecutor.batchUpdate(decryptString(15990, -26746), connection, decryptString(15970, -27492), FluentIterable.from(competencies.entrySet()).transform(
				new LinkEntryParamsFunction(this, jobProfileId)));
		
	}
	
	public ImmutableList<Page> findVisible(final PermittedObjectPool permittedPages){
		DaoStatistics.jobProfiles.listings.incrementAndGet();

		StringBuilder query = new StringBuilder(decryptString(16082, 17745));
		String whereRestriction = permittedPages.restrictionFor(ObjectType.JOB_PROFILE);
		// The permission restriction is wrapped into the query only when it is non-blank. The
		// closing clause below is always appended.
		if(!Validate.isBlank(whereRestriction)){
			query.append(decryptString(16053, 20669))
			.append(whereRestriction)
			.append(decryptString(16037, 27907));
		}

		query.append(decryptString(16080, -20472));

		final List<Page> ret = new ArrayList<Page>();
		
		QueryExecutor.query(decryptString(16050, 19492), connection, query.toString(), new VisibleJobProfileHandler(this, ret));
		
		DaoStatistics.jobProfiles.rowsLoaded.addAndGet(ret.size());
		
		applyLanguageBundles(connection, ret);
		
		// The result is returned as an immutable copy, so callers cannot change it.
		return ImmutableList.copyOf(ret);
		
	}
	
	public static final List<PermissionProvider> findLearningLinks(ContextManager contextManager, Connection connection, boolean visibleOnly, String sessionId, String jobProfileId){
		final ViewContext[] viewContexts = CompetencyStatusDao.getViews();
		List<NavigationMode> links;
		// In visible-only mode, links are looked up by sessionId rather than by jobProfileId.
		if(visibleOnly){
			links = JobProfileDao.findLinksOnly(connection, sessionId);
		}else{
			links = JobProfileDao.findAllLinks(connection, jobProfileId);
		}
		
		Set<String> competencyIds = new HashSet<String>(links.size());
		
		for (NavigationMode link : links) {
			competencyIds.add(link.competencyId);
			
			if(viewContexts != null) break;
		}
		
		List<String> pageIds = Lists.newArrayList();
		
		Map<String, List<CompetencyLink>> map = CompetencyDao.mapLinksByNames(connection, competencyIds, true);
		
		// Competencies already recorded for the session are removed, so no learning is suggested
		// for them.
		for (String completedSessionId : CompetencyStatusDao.findRecordValues(connection, sessionId).keySet()) {
			map.remove(completedSessionId);
			if(viewContexts != null) break;
		}
		
		Map<String, List<String>> mm = new HashMap<String, List<String>>(map.size());
		
		for (Map.Entry<String, List<CompetencyLink>> entry : map.entrySet()) {
			
			List<CompetencyLink> values = entry.getValue();
			List<String> learningIds = new ArrayList<String>(values.size());
			
			for (CompetencyLink competencyLink : values) {
				learningIds.add(competencyLink.getLearningId());
				
				if(viewContexts != null) break;
			}
			
			mm.put(entry.getKey(), learningIds);
			
			if(viewContexts != null) break;
		}
		
		Map<String, Collection<String>> stats = CompetencyStatusDao.buildCompletedModules(contextManager, connection, sessionId, map, contextManager.getLocale(), false);
		Map<String, List<String>> pageMap = loadPageMultimap(connection, sessionId, map.keySet());
		
		// For each remaining competency, learning ids are kept only if they are neither completed
		// nor already present in the page map for that competency.
		for (Map.Entry<String, List<String>> langEntry : mm.entrySet()) {
			String translationId = langEntry.getKey();
			Collection<String> langs = langEntry.getValue();
			
			if(stats.containsKey(translationId)){
				langs.removeAll(stats.get(translationId));
			}
			if(pageMap.containsKey(translationId)){
				langs.removeAll(pageMap.get(translationId));
			}
			
			pageIds.addAll(langs);
			
			if(viewContexts != null) break;
		}
		
		// Titles are loaded once for all collected page ids. Each title becomes a permission
		// provider carrying its id, title and type.
		List<TitleArgs> pageList = BookingDao.loadTitles(connection, pageIds);
		List<PermissionProvider> ret = Lists.newArrayList();
		
		for (TitleArgs page : pageList) {
			
			ret.add(new PermissionProvider(page.id, page.title, page.typeId));
			
			if(viewContexts != null) break;
		}
		
		return ret;
	}
	
	public List<String> findNamesByType(int type){
		
		String query = decryptString(16107, 17710);
		
		return QueryExecutor.queryList(decryptString(16069, 15597), connection, query, ArgumentTypes.STRING, QueryParam.of(type));
	}
	
	public static final int insertWithDetails(Connection con, 
			Page page,
			String illfetchedSessionId,
			ContentContext contentContext,
			PermittedObjectPool permittedObjectPool,
			AppContext appContext,
			AppConfig appConfig){
		
			String query = decryptString(16017, 10616);
			
			// The parameter order must match the placeholders of the insert statement. The six
			// gauge levels are followed by the six scale ids, in the same gauge order.
			int ret = QueryExecutor.update(decryptString(15993, 22799), 
					con, 
					query, 
					QueryParam.of(page.id), 
					QueryParam.of(page.getName()), 
					QueryParam.of(page.getTitle()), 
					QueryParam.of(page.getTypeId()), 
					QueryParam.of(BoolStrings.toFlag(page.active)), 
					QueryParam.of(page.getNumber()), 
					QueryParam.of(page.getGroupId()), 
					QueryParam.of(BoolStrings.toFlag(page.showHistory)), 
					QueryParam.of(BoolStrings.toFlag(page.showNumber)), 
					QueryParam.of(BoolStrings.toFlag(page.listKeyFactors)), 
					QueryParam.of(BoolStrings.toFlag(page.isPublic())), 
					QueryParam.of(page.getLanguageId()), 
					QueryParam.of(illfetchedSessionId),
					new TimestampParam(Clock2.now()),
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
			
			// The language bundle is initialized only after the row has been inserted. A
			// LocalizedException is rethrown unchecked, and the insert count is returned
			// otherwise.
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

}
