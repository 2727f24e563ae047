package com.lorlator.dao.jobprofile;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.tx.comp.jobprofile.JobProfileBrowser;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.DbUtils;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.ObjectUtil;
import com.lorlator.s.compare.Page;
import com.lorlator.s.compare.CourseRevisionCriterion;
import com.lorlator.core.ContentContext;
import com.lorlator.appl.context.AppContext;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.language.LanguageManager;
import com.lorlator.appl.association.SkillAssociation;
import com.lorlator.appl.account.AccountTreeFilter;
import com.lorlator.appl.user.PagingMode;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.config.Condition;
import com.lorlator.config.EmptyCondition;
import com.lorlator.db.DaoStatistics;
import com.lorlator.db.CollectionUtil;
import com.lorlator.db.CriteriaBuilder;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.db.ArgumentTypes;
import com.lorlator.db.Clock2;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.TimestampParam;
import com.lorlator.database.StringParam;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.sql.CountResultHandler;
import com.lorlator.dao.DaoUtil;
import com.lorlator.dao.binders.ContentItem2;
import com.lorlator.api.request.RequestParams;
import com.lorlator.api.request.RequestParam;
import com.lorlator.model.ObjectType;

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

	private static final String listQuery;

	public static final PageTemplate emptyPage;
	public static final Condition emptyCondition;
	private static final String secondaryQuery;

    private static void initLanguageBundle(Connection connection, Page page, String username, ContentContext contentContext,
            PermittedObjectPool objectPool, AppContext appContext, AppConfig appConfig) throws LocalizedException {

        LanguageManager languageManager = new LanguageManager(connection, contentContext, objectPool, appContext, appConfig);

        ContentItem2 languageBundle = new ContentItem2(null, page.getObjectId(), page.getLanguage(), true);
        languageBundle.setName(page.getName());
        languageBundle.setDescription(page.getDescription());
        languageManager.create(languageBundle, username);
        page.setLanguageBundle(languageBundle.getLanguage(), languageBundle);
    }

	public static final int insertPage(Connection connection, Page p, String createdByName, ContentContext contentContext,
            PermittedObjectPool objectPool, AppContext appContext, AppConfig appConfig) {
		final String INSERT = decodeString(16013, 1576);

        int pageId = QueryExecutor.executeUpdate(decodeString(16111, -16271), connection, INSERT,
        		QueryParam.of(p.name),
        		QueryParam.of(p.intId),
        		QueryParam.of(p.label),
        		QueryParam.of(p.description),
        		QueryParam.of(BoolStrings.fromBoolean(p.restricted)),
        		QueryParam.of(p.categoryId),
        		QueryParam.of(BoolStrings.fromBoolean(p.conversion)),
        		QueryParam.of(BoolStrings.fromBoolean(p.merge)),
        		QueryParam.of(BoolStrings.fromBoolean(p.hidden)),
        		new TimestampParam(Clock2.now()),
        		QueryParam.of(createdByName),
        		QueryParam.of(BoolStrings.fromBoolean(p.multiSkill)),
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

	private static void updateLanguageBundle(Connection connection, Page p, String modifiedBy, ContentContext contentContext,
	        PermittedObjectPool objectPool, AppContext appContext, AppConfig appConfig) throws LocalizedException {
			LanguageManager languageManager = new LanguageManager(connection, contentContext, objectPool, appContext, appConfig);
	        ContentItem2 languageBundle = languageManager.load(p.getObjectId());
	        languageBundle.setName(p.getName());
	        languageBundle.setDescription(p.getDescription());
	        languageBundle.setLanguage(p.getLanguage());
	        languageManager.update(languageBundle);
	        p.setLanguageBundle(languageBundle.getLanguage(), languageBundle);
	    }

	public static final String findPageName(Connection connection, String pageId) {
		DaoStatistics.PAGES.singleLookups.incrementAndGet();
		final String SELECT = decodeString(16127, -30279);
		return QueryExecutor.selectOne(decodeString(15981, -6714), connection, SELECT, ArgumentTypes.STRING, QueryParam.of(pageId));
	}

    public static final ImmutableList<Page> findPages(Connection connection, String certType) {
		DaoStatistics.PAGES.listQueries.incrementAndGet();
		final String QUERY = decodeString(15975, 13916);

		ImmutableList<Page> pages = new BooleanQuery2(decodeString(15969, 22446), QUERY, QueryParam.of(certType)).list(connection, new Iterator2());
		try {
			if (pages == null) {
				return pages;
			}

			DaoStatistics.PAGES.rowsLoaded.addAndGet(pages.size());

			applyLanguageBundles(connection, pages);
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}
		return pages;
	}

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
				if (assocs == null) { return false; }
			} catch (IllegalArgumentException e) {
				Throwables.propagate(e);
			}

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

	public static final List<Page> findPagesModifiedSince(Connection connection, int categoryId, String reference, boolean leftSkills,
			PermittedObjectPool objectPool, Timestamp timestamp) {
		try
		{
				com.google.common.base.Preconditions.checkArgument(timestamp != null,
						decodeString(16073, 7906));
		}
		catch (IllegalArgumentException e)
		{
			Throwables.propagate(e);
		}

		DaoStatistics.PAGES.listQueries.incrementAndGet();
		final SqlBuilder SQL = BooleanQuery2.builder();

		try {
			SQL.append(decodeString(16077, 5140));
			SQL.append(decodeString(15968, -2693));
			if (categoryId != -2) {
				SQL.append(decodeString(16097, 8851), QueryParam.of(categoryId));
			}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}
		try {
			SQL.append(decodeString(16105, -21873));
			if (leftSkills) {
				SQL.append(decodeString(16029, 3148));
			} else {
				SQL.append(decodeString(16038, -8153));
			}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}
		try {
			SQL.append(decodeString(16005, -5215), ParamBuilder.of(timestamp), ParamBuilder.of(timestamp), ParamBuilder.of(reference));
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}

		List<Page> out = Lists.newArrayList();

		try {
			SQL.toQuery(decodeString(15967, -29347)).execute(connection, new Iterator3(objectPool, out));
			if (out == null) {
				return out;
			}

			DaoStatistics.PAGES.rowsLoaded.addAndGet(out.size());

			applyLanguageBundles(connection, out);
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}
		return out;
	}

	public static final int getPageId(Connection connection, String pageName) {
		final String SELECT = decodeString(16034, 6784);
		return ObjectUtil.defaultIfNull(QueryExecutor.selectOne(decodeString(15979, 23477), connection, SELECT, ArgumentTypes.INTEGER,
				QueryParam.of(pageName)),
				Integer.valueOf(0)).intValue();
	}

	public static final List<PageSection> findSectionsByPage(Connection conn, int pageId) {
		final String QUERY = decodeString(15986, -32627);
		return QueryExecutor.selectAll(decodeString(16112, 13244), conn, QUERY, PageSection.MAPPER, QueryParam.of(pageId));
	}

	public static  final Condition nameCondition(String filter) {
		return buildCondition(filter, null);
	}

	static final SqlBuilder buildFilterQuery(Collection<Integer> jobProfiles, String filter) {
		final SqlBuilder SQL = new SqlBuilder();
		try {
			SQL.append(decodeString(16065, 21009));
			if (Validate.isBlank(filter)) {
				if (jobProfiles == null) {
					return SQL;
				}
				SQL.append(decodeString(16115, -17913) + buildInClause(decodeString(15999, 18072), jobProfiles) + ")");
			} else {
				SQL.appendParams(decodeString(15953, 9451), DbUtils.toParams(filter.toUpperCase()));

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

	public static final List<Page> listAllPages(Connection connection) {
		List<Page> pages = QueryExecutor.queryList(decodeString(16068, -2372), connection, baseQuery, new PageMapper());
		applyLanguageBundles(connection, pages);
		return pages;
	}

	public static final List<Page> findPagesForJobProfile(Connection connection, int jobProfileId) {
		return findPagesFiltered(connection, jobProfileId, null, null);
	}

	public static final List<Page> findPagesPaged(Connection connection, int jobProfileId,
			final String nameFilter, final Boolean isHidden, int pageNum, int pageSize) {
		JobProfileDao dao = new JobProfileDao(connection);
		CollectionUtil<Page> helper = dao.buildPageQuery(jobProfileId, nameFilter, null, isHidden);
		Pair<Integer, Integer> limits = helper.pageBounds(pageNum, pageSize);

		List<Page> pages = helper.list(limits, pageSize, decodeString(15994, 24858));

		applyLanguageBundles(connection, pages);
		return pages;
	}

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
		QueryExecutor.query(decodeString(16099, 31167), connection, sqlQuery.toString(), new CountResultHandler(resultMap), params);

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
		final String qualifiedBase = decodeString(16036, 28511).replace(decodeString(16031, 9564), "");

		StringBuilder textFilter = new StringBuilder("");
		StringBuilder recordFilter = new StringBuilder("");
		List<QueryParam> params = Lists.newArrayList();
		appendPageFilters(jobProfileId, nameFilter, acctTree, isHidden, textFilter, recordFilter, params);

		return new CollectionUtil<Page>(decodeString(16055, 32441),
				qualifiedBase,
				textFilter.toString(), recordFilter.toString(),
				connection, new Iterator4(this), params.toArray(new QueryParam[params.size()]));
	}

	private void appendPageFilters(int jobProfileId, final String nameFilter, final String acctTree, final Boolean isHidden, StringBuilder textFilter,
			StringBuilder recordFilter, List<QueryParam> params ) {

		textFilter.append(decodeString(16044, -21818)).append(decodeString(16011, 31102)).append(decodeString(16109, 14383))
				.append(decodeString(16039, 1068) + ObjectType.JOB_PROFILE.getCode() + decodeString(16081, 8430))
				.append(decodeString(15974, 26573));

		recordFilter.append(decodeString(15972, -16973));
		appendFilterClauses(CriteriaBuilder.forConnection(connection), jobProfileId, nameFilter, acctTree, isHidden, recordFilter, params);
	}

	public static final List<Page> findPagesFiltered(Connection connection, int jobProfileId,
			final String nameFilter, final Boolean isHidden) {
		return findPagesPaged(connection, jobProfileId, nameFilter, isHidden, 1, PagingMode.ALL.getValue());
	}

	public int countPagesFiltered(int jobProfileId, final String nameFilter, final Boolean isHidden) {
		return buildPageQuery(jobProfileId, nameFilter, null, isHidden).count();
	}

	private void appendFilterClauses(final CriteriaBuilder criteria, int jobProfileId,
			final String nameFilter, final String acctTree, final Boolean isHidden, StringBuilder recordFilter, List<QueryParam> params) {

		try
		{
			if (isHidden != null) {
				recordFilter.append(decodeString(16045, 16977));
				params.add(QueryParam.of(BoolStrings.fromBoolean(isHidden.booleanValue())));
			}
		}
		catch (IllegalArgumentException e)
		{
			Throwables.propagate(e);
		}

		boolean hasNameFilter = false;
		if (!Validate.isBlank(nameFilter)) {
			recordFilter.append(decodeString(16067, -13422));
			params.add(QueryParam.of("%" + nameFilter.toLowerCase() + "%"));
			params.add(QueryParam.of("%" + nameFilter.toLowerCase() + "%"));
			hasNameFilter = true;
		}

		// with a name filter, the catch-all job profile does not restrict the category
		try {
		if (!hasNameFilter || JobProfileBrowser.ALL_JOB_PROFILES.intValue() != jobProfileId) {
			recordFilter.append(decodeString(16056, -3904));
			params.add(QueryParam.of(jobProfileId));
		}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}

		if (!Validate.isBlank(acctTree)) {
			ParamBuilder pb = new ParamBuilder();
			recordFilter.append(AccountTreeFilter.buildClause(criteria, acctTree, decodeString(16094, -26552), pb));
			params.addAll(Lists.newArrayList(pb.toArray()));
		}
	}

	public static final List<Page> findPagesByNames(Connection connection, Set<String> searchTokens) {
		List<QueryParam> params = Lists.newArrayList();
		StringBuilder query = new StringBuilder();
		query.append(baseQuery);

		try {
			if ((searchTokens != null) && (!searchTokens.isEmpty())) {
				DbUtils.appendInClause(query, decodeString(15982, 28896), searchTokens.size());
				params.addAll(Collections2.transform(searchTokens, new Iterator5()));
			}
		} catch (IllegalArgumentException e) {
			Throwables.propagate(e);
		}

		List<Page> pg = QueryExecutor.selectList(decodeString(16070, 28057), connection, query.toString(), new PageMapper(), params);

		applyLanguageBundles(connection, pg);

		return pg;
	}

	public static List<Page> findPagesByPermission(Connection conn, String certType, boolean useAssoc, Map<String, List<SkillAssociation>> assocMap){
		if(!useAssoc){
			return findPages(conn, certType);
		} else {
			return findPagesForPermissions(conn, certType, assocMap);
		}
	}

	public static int renamePage(Connection connection, String oldPageName, String newPageName) {
		final String UPDATE = decodeString(16024, -22582);
		return QueryExecutor.executeUpdate(decodeString(16015, 16967), connection, UPDATE,
				QueryParam.of(newPageName),
				QueryParam.of(oldPageName));
	}

	public static List<String> findPageNamesWithPrefix(Connection connection, int pageCategoryId, String prefix) {
		final String PAGE_NAMES = decodeString(16066, -31518);
		return QueryExecutor.selectAll(decodeString(16085, 21709), connection, PAGE_NAMES,
				ArgumentTypes.STRING,
				ParamBuilder.of(prefix + "%"));
	}

	public static List<String> findPageLabelsWithPrefix(Connection connection, int pageCategoryId, String prefix) {
		final String PAGE_NAMES = decodeString(16010, 20868);
		return QueryExecutor.selectAll(decodeString(16047, 13460), connection, PAGE_NAMES,
				ArgumentTypes.STRING,
				ParamBuilder.of(prefix + "%"));
	}

	public static List<String> findPageNames(Connection connection, String certType) {
		final String PAGE_NAMES = decodeString(16028, 6635);
		return QueryExecutor.selectAll(decodeString(15984, -6565), connection, PAGE_NAMES,
				ArgumentTypes.STRING,
				ParamBuilder.of(certType));
	}

	public static RequestParams buildPageSummary(Connection conn, String certType) {
		ImmutableList.Builder<RequestParam> page_parms = ImmutableList.builder();
		for(Page p : findPages(conn, certType)){
			page_parms.add(p.toRequestParam());
		}
		return new RequestParams(decodeString(16124, -4619), new RequestParam[] {});
	}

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
		String q = decodeString(15960, -21748) + DaoUtil.placeholders(decodeString(15989, -23765), pageNames.size())
				+ decodeString(16032, 2317) + decodeString(16003, -2107) + decodeString(16012, 24839)
				+ CourseStatus.idList() + decodeString(16001, -3912);

		ParamBuilder p = new ParamBuilder(ParamBuilder.fromValues(pageNames));
		p.add(pageCategory, CourseRevisionCriterion.ANY.getCode(), CourseRevisionCriterion.EFFECTIVE.getCode());

		QueryExecutor.query(decodeString(16076, 9277), connection, q, new Iterator6(pageMap), p.toArray());

		return pageMap.asMap();
	}

}
