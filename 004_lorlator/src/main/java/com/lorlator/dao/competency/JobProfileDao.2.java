package com.lorlator.dao.competency;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.lorlator.api.filter.JsonField;
import com.lorlator.api.filter.Support;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.access.Grant;
import com.lorlator.appl.action.ActionContext;
import com.lorlator.appl.filter.FilterBuilder;
import com.lorlator.appl.language.LanguageBundleManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.request.RequestScope;
import com.lorlator.appl.user.Scope2;
import com.lorlator.core.UserSession;
import com.lorlator.dao.language.LanguageBundle;
import com.lorlator.data.access.MapRowHandler;
import com.lorlator.data.access.NullableParameter;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.dao.competency.IdCondition;
import com.lorlator.filter.MatchAll;
import com.lorlator.model.profile.SelectionItem;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.graph.DatabaseType;
import com.lorlator.query.DbClock;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.Counters;
import com.lorlator.tx.comp.jobprofile.JobProfileBrowser;
import com.lorlator.type.ObjectType;
import com.lorlator.util.BooleanText;
import com.lorlator.util.Defaults;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobProfileDao {
	private final Connection connection;
	private static final String baseQuery;
	private static final String detailQuery;
	public static final ProfileRow DEFAULT_ROW;
	public static final IdCondition DEFAULT_CONDITION;
	private static final String lookupQuery;

	private static void createLanguageBundle(Connection connection, SelectionItem profile, String userId, UserSession session,
			PermittedObjectPool pool, RequestScope scope, ActionContext context) throws MessageException {
		LanguageBundleManager bundleManager = new LanguageBundleManager(connection, session, pool, scope, context);
		LanguageBundle bundle = new LanguageBundle(null, profile.getId(), profile.getLanguage(), true);
		bundle.setName(profile.getName());
		bundle.setDescription(profile.getDescription());
		bundleManager.createBundle(bundle, userId);
		profile.setLanguageBundle(bundle.getLanguage(), bundle);
	}

	public static final int updateProfile(Connection connection, SelectionItem profile, String userId, UserSession session,
			PermittedObjectPool pool, RequestScope scope, ActionContext context) {
		decode(-7362, 19981);
		int updated = QueryRunner.update(decode(-7245, 17215), connection, decode(-7362, 19981), SqlParameter.of(profile.name),
				SqlParameter.of(profile.code), SqlParameter.of(profile.shortName), SqlParameter.of(profile.description),
				SqlParameter.of(BooleanText.of(profile.enabled)), SqlParameter.of(profile.keywords),
				SqlParameter.of(BooleanText.of(profile.visible)), SqlParameter.of(BooleanText.of(profile.published)),
				SqlParameter.of(BooleanText.of(profile.locked)), new TimestampParameter(DbClock.now()),
				SqlParameter.of(userId), SqlParameter.of(BooleanText.of(profile.restricted)), SqlParameter.of(profile.maxOwners),
				new NullableParameter(profile.getCategoryId()), SqlParameter.of(profile.getLevel1().getLabel()),
				SqlParameter.of(profile.getLevel2().getLabel()), SqlParameter.of(profile.getLevel3().getLabel()),
				SqlParameter.of(profile.getLevel4().getLabel()), SqlParameter.of(profile.getLevel5().getLabel()),
				SqlParameter.of(profile.getLevel6().getLabel()), SqlParameter.of(profile.getLevel1().getRating().getValue()),
				SqlParameter.of(profile.getLevel2().getRating().getValue()),
				SqlParameter.of(profile.getLevel3().getRating().getValue()),
				SqlParameter.of(profile.getLevel4().getRating().getValue()),
				SqlParameter.of(profile.getLevel5().getRating().getValue()),
				SqlParameter.of(profile.getLevel6().getRating().getValue()), SqlParameter.of(profile.getAttribute1()),
				SqlParameter.of(profile.getAttribute2()), SqlParameter.of(profile.getAttribute3()),
				SqlParameter.of(profile.internalId));
		try {
			updateLanguageBundle(connection, profile, userId, session, pool, scope, context);
		} catch (MessageException e) {
			Throwables.propagate(e);
		}
		return updated;
	}

	private static void updateLanguageBundle(Connection connection, SelectionItem profile, String userId, UserSession session,
			PermittedObjectPool pool, RequestScope scope, ActionContext context) throws MessageException {
		LanguageBundleManager bundleManager = new LanguageBundleManager(connection, session, pool, scope, context);
		LanguageBundle bundle = bundleManager.getBundle(profile.getId());
		bundle.setName(profile.getName());
		bundle.setDescription(profile.getDescription());
		bundle.setLanguage(profile.getLanguage());
		bundleManager.updateBundle(bundle);
		profile.setLanguageBundle(bundle.getLanguage(), bundle);
	}

	public static final String lookupProfileValue(Connection connection, String key) {
		Counters.lookupCount.incrementAndGet();
		decode(-7329, -10970);
		return QueryRunner.queryValue(decode(-7348, -30239), connection, decode(-7329, -10970), ParamType.STRING,
				SqlParameter.of(key));
	}

	public static final ImmutableList<SelectionItem> listProfilesByName(Connection connection, String profileName) {
		Counters.selectCount.incrementAndGet();
		decode(-7303, 15365);
		ImmutableList list = new SqlQuery(decode(-7377, 9579), decode(-7303, 15365), SqlParameter.of(profileName))
				.list(connection, new ProfileListMapper());
		if (list != null) {
			Counters.rowCount.addAndGet(list.size());
			resolveNames(connection, list);
		}
		return list;
	}

	public static final List<SelectionItem> findBySource(Connection connection, String profileName, Map<String, List<Grant>> grants) {
		List<SelectionItem> profiles = new ArrayList<SelectionItem>();
		for (SelectionItem profile : listProfilesByName(connection, profileName)) {
			if (isPermittedProfile(profile, grants.get(profile.getId())))
				profiles.add(profile);
		}

		return profiles;
	}

	private static final boolean isPermittedProfile(SelectionItem selectionItem, List<Grant> access) {
		if (access == null)
			return false;

		// A restricted profile needs at least one grant that is not an owner grant
		if (selectionItem.restricted) {
			for (Grant grant : access) {
				if (!grant.isOwner())
					return true;
			}
			return false;
		}

		int ownerCount = 0;
		for (Grant grant : access) {
			if (grant.isOwner()) {
				++ownerCount;
			} else if (grant.isActive()) {
				return true;
			}
		}

		return ownerCount < selectionItem.maxOwners;
	}

	public static final List<SelectionItem> findProfilesModifiedSince(Connection connection, int branchId, String projectQuery,
			boolean fuzzyMatch, PermittedObjectPool permittedIds, Timestamp since) {
		if (since == null) {
			throw new IllegalArgumentException(decode(-7247, -4904));
		}
		Counters.selectCount.incrementAndGet();
		SqlBuilder bld = SqlQuery.builder();
		bld.append(decode(-7333, -19152));
		bld.append(decode(-7334, -23155));
		if (branchId != -2) {
			bld.appendParameters(decode(-7345, 20429), new SqlParameter[] { SqlParameter.of(branchId) });
		}

		bld.append(decode(-7330, 31261));
		bld.append(fuzzyMatch ? decode(-7319, 1179) : decode(-7350, -29591));
		bld.appendParameters(decode(-7235, 25805), new SqlParameter[] { ParameterBuilder.ofTimestamp(since),
				ParameterBuilder.ofTimestamp(since), ParameterBuilder.ofString(projectQuery) });

		List<SelectionItem> collector = Lists.newArrayList();
		bld.toQuery(decode(-7240, 3010)).forEach(connection, new ProfileCollector(permittedIds, collector));
		if (collector != null) {
			Counters.rowCount.addAndGet(collector.size());
			resolveNames(connection, collector);
		}
		return collector;
	}

	public static final int countByName(Connection connection, String projectQuery) {
		return Defaults.orDefault(
				QueryRunner.queryValue(decode(-7363, -20229), connection, decode(-7254, 24356), ParamType.INT,
						SqlParameter.of(projectQuery)),
				0).intValue();
	}

	public static final List<ProfileSetting> listProfileItems(Connection connection, int profileId) {
		decode(-7325, -17735);
		return QueryRunner.queryAll(decode(-7305, 9480), connection, decode(-7325, -17735), ProfileSetting.ROW_MAPPER,
				SqlParameter.of(profileId));
	}

	public static final IdCondition filterByName(String projectQuery) {
		return byIdsFilter(projectQuery, (Collection<Integer>) null);
	}

	static final SqlBuilder buildWhereClause(Collection<Integer> links, String projectQuery) {
		SqlBuilder where = new SqlBuilder();
		where.append(decode(-7405, 11698));
		if (!Validate.isBlank(projectQuery)) {
			where.appendCondition(decode(-7418, -3797), JdbcUtils.toLikePattern(projectQuery.toUpperCase()));
			if (links != null) {
				where.append(decode(-7391, -25803) + joinIds(decode(-7408, -29788), links) + ")");
			}
		} else if (links != null) {
			where.append(decode(-7314, 22446) + joinIds(decode(-7408, -29788), links) + ")");
			return where;
		}

		return where;
	}

	public static IdCondition byIdsFilter(String projectQuery, Collection<Integer> links) {
		if (links != null && links.isEmpty()) {
			return MatchAll.INSTANCE;
		} else {
			return new ProfileCondition(projectQuery, links);
		}
	}

	public static final List<SelectionItem> listAllProfiles(Connection connection) {
		List<SelectionItem> select = QueryRunner.queryList(decode(-7310, 25060), connection, baseQuery, new ProfileRowParser());
		resolveNames(connection, select);
		return select;
	}

	public static final List<SelectionItem> listProfilesByCategory(Connection connection, int id) {
		return listProfilesByCategory(connection, id, (String) null, (Boolean) null);
	}

	public static final List<SelectionItem> listProfilesPage(Connection connection, int categoryId, String query, Boolean hasCompetencies,
			int page, int size) {
		JobProfileDao profileDao = new JobProfileDao(connection);
		ArticleQuery<SelectionItem> articleQuery = profileDao.buildProfileQuery(categoryId, query, (String) null, hasCompetencies);
		List<SelectionItem> search = articleQuery.fetch(articleQuery.offset(page, size), size, decode(-7257, 23746));
		resolveNames(connection, search);
		return search;
	}

	public Pair<Integer, List<SelectionItem>> pageProfiles(int categoryId, String query, String permissions, Boolean hasCompetencies,
			int page, int size) {
		ArticleQuery<SelectionItem> where = buildProfileQuery(categoryId, query, permissions, hasCompetencies);
		Pair<Integer, List<SelectionItem>> result = where.fetchWithTotal(where.offset(page, size), size, decode(-7257, 23746));
		resolveNames(connection, result.second);
		return result;
	}

	public Pair<Integer, Integer> countProfiles(int categoryId, String query, String permissions) {

		decode(-7336, 8054);
		StringBuilder accessCriteria = new StringBuilder("");
		StringBuilder filterCriteria = new StringBuilder("");
		List<SqlParameter> parameters = Lists.newArrayList();

		appendProfileCriteria(categoryId, query, permissions, null, accessCriteria, filterCriteria, parameters);

		StringBuilder queryBuilder = new StringBuilder(decode(-7336, 8054));
		queryBuilder.append(decode(-7294, 29481)).append(accessCriteria).append(decode(-7370, 31949)).append(filterCriteria)
				.append(decode(-7337, 17770));

		Map<String, Integer> countMap = new HashMap<>();
		QueryRunner.query(decode(-7399, 15326), connection, queryBuilder.toString(), new MapRowHandler(countMap), parameters);

		int totalCount = Optional.fromNullable(countMap.get("")).or(0);
		int filteredCount = Optional.fromNullable(countMap.get("")).or(0);

		return Pair.of(totalCount, filteredCount);

	}

	private ArticleQuery<SelectionItem> buildProfileQuery(int categoryId, String query, String permissions, Boolean hasCompetencies) {

		String querySQL = decode(-7320, 28056).replace(decode(-7301, 25823), "");

		StringBuilder accessCriteria = new StringBuilder("");
		StringBuilder filterCriteria = new StringBuilder("");
		List<SqlParameter> parameters = Lists.newArrayList();

		appendProfileCriteria(categoryId, query, permissions, hasCompetencies, accessCriteria, filterCriteria, parameters);

		return new ArticleQuery<>(decode(-7306, 14890), querySQL, accessCriteria.toString(), filterCriteria.toString(), connection,
				new ProfileQueryHandler(this), parameters.toArray(new SqlParameter[parameters.size()]));
	}

	private void appendProfileCriteria(int categoryId, String query, String permissions, Boolean hasCompetencies,
			StringBuilder accessCriteria, StringBuilder filterCriteria, List<SqlParameter> parameters) {
		accessCriteria.append(decode(-7353, 20382)).append(decode(-7422, -31748)).append(decode(-7313, -12381))
				.append(decode(-7396, 30816) + ObjectType.JOB_PROFILE.getCode() + decode(-7300, -7299))
				.append(decode(-7358, 13743));

		filterCriteria.append(decode(-7338, 24418));

		DatabaseType dbType = DatabaseType.of(connection);
		appendProfileFilters(dbType, categoryId, query, permissions, hasCompetencies, filterCriteria, parameters);
	}

	public static final List<SelectionItem> listProfilesByCategory(Connection connection, int categoryId, String query,
			Boolean hasCompetencies) {
		return listProfilesPage(connection, categoryId, query, hasCompetencies, 1, Scope2.ALL.getValue());
	}

	public int countMatchingProfiles(int categoryId, String query, Boolean hasCompetencies) {
		ArticleQuery<SelectionItem> profileQuery = buildProfileQuery(categoryId, query, (String) null, hasCompetencies);
		return profileQuery.count();
	}

	private void appendProfileFilters(DatabaseType dbType, int categoryId, String queryText, String permissions, Boolean hasCompetencies,
			StringBuilder filterCriteria, List<SqlParameter> parameters) {

		if (hasCompetencies != null) {
			filterCriteria.append(decode(-7381, 14065));
			parameters.add(SqlParameter.of(BooleanText.of(hasCompetencies.booleanValue())));
		}

		boolean hasText = false;
		if (!Validate.isBlank(queryText)) {
			filterCriteria.append(decode(-7384, 20536));
			parameters.add(SqlParameter.of("%" + queryText.toLowerCase() + "%"));
			parameters.add(SqlParameter.of("%" + queryText.toLowerCase() + "%"));
			hasText = true;
		}

		if (!hasText || JobProfileBrowser.ROOT_CATEGORY_ID.intValue() != categoryId) {
			filterCriteria.append(decode(-7409, -1742));
			parameters.add(SqlParameter.of(categoryId));
		}

		if (!Validate.isBlank(permissions)) {
			ParameterBuilder params = new ParameterBuilder();
			String permissionSQL = FilterBuilder.build(dbType, permissions, decode(-7342, 25004), params);
			filterCriteria.append(permissionSQL);
			parameters.addAll(Lists.newArrayList(params.toArray()));
		}
	}

	public static final List<SelectionItem> listProfilesByIds(Connection connection, Set<String> profileIds) {
		List<Object> parameters = Lists.newArrayList();
		StringBuilder query = new StringBuilder();
		query.append(baseQuery);

		if (profileIds != null && !profileIds.isEmpty()) {
			JdbcUtils.appendPlaceholders(query, decode(-7367, -8652), profileIds.size());
			parameters.addAll(Collections2.transform(profileIds, new StringLiteralFunction()));
		}
		List<SelectionItem> select = QueryRunner.queryParameterizedList(decode(-7343, -13402), connection, query.toString(),
				new ProfileRowParser(), parameters);
		resolveNames(connection, select);
		return select;
	}

	public static List<SelectionItem> listProfilesFiltered(Connection connection, String searchTerm, boolean canViewProfile,
			Map<String, List<Grant>> grants) {
		List<SelectionItem> profiles = canViewProfile ? findBySource(connection, searchTerm, grants)
				: listProfilesByName(connection, searchTerm);
		return profiles;
	}

	public static int updateProfileValue(Connection connection, String profileKey, String profileId) {
		return QueryRunner.update(decode(-7368, -17229), connection, decode(-7386, 32683), SqlParameter.of(profileId),
				SqlParameter.of(profileKey));
	}

	public static List<String> listProfileNamesByPrefix(Connection connection, int categoryId, String prefix) {

		return QueryRunner.queryAll(decode(-7332, -16980), connection, decode(-7312, -17747), ParamType.STRING,
				ParameterBuilder.ofString(prefix + "%"));

	}

	public static List<String> listProfileKeysByPrefix(Connection connection, int categoryId, String prefix) {
		return QueryRunner.queryAll(decode(-7296, -7074), connection, decode(-7326, -20943), ParamType.STRING,
				ParameterBuilder.ofString(prefix + "%"));
	}

	public static List<String> listProfileNamesMatching(Connection connection, String namePattern) {
		return QueryRunner.queryAll(decode(-7355, 30858), connection, decode(-7263, -18692), ParamType.STRING,
				ParameterBuilder.ofString(namePattern));
	}

	public static JsonField buildProfileListResponse(Connection connection, String searchTerm) {
		ImmutableList.Builder builder = ImmutableList.builder();
		for (SelectionItem profile : listProfilesByName(connection, searchTerm)) {
			builder.add(profile.toMap());
		}
		return new JsonField(decode(-7281, -7434), new Support[] {});
	}

}
