/*
 * Collects search settings through chained calls and turns them into a SearchParams, filling
 * paging, sorting, terms and id lists directly into it. build first checks that a permission or
 * user setup, a range, a filter and a context were all given. It then builds a UserSearchQuery
 * from the user, context, name fields and flags, sets it as the criteria's owner, and links a
 * parent builder's criteria last. The flags decide which users the query includes: includeInactive
 * sets the deleted switch, allowFullOrg sets the admin switch, fullAccess or full-org view sets
 * the inactive switch, and fullAccess sets the locked switch.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.PageSize;
import com.lorlator.appl.user.UserPrincipal;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.core.ContextManager;
import com.lorlator.core.InvalidRequestException;
import com.lorlator.core.index.user.UserFieldSet;
import com.lorlator.core.index.user.UserIndexField;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;
import com.lorlator.util.Values;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.sorting.SortOrder;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SearchRequestBuilder
{
	private final SearchParams criteria;
	/**
	 * Set by withPermittedPool, withUser, withPermissions and withFullAccess; build throws without
	 * it.
	 */
	private boolean configured = false;
	private boolean hasRange = false;
	private boolean hasFilter = false;
	private boolean hasContext = false;
	/**
	 * Absent unless withPermittedPool or withPermissions supplies one, and while absent
	 * permittedOrgs returns an empty list.
	 */
	private Optional<PermittedObjectPool> permittedPool = Optional.absent();
	private boolean includeInactive;
	private UserPrincipal user;
	/**
	 * Required by build through setContext; createQuery uses it whenever a user is set.
	 */
	private ContextManager context;
	private String givenName;
	private String familyName;
	private String currentPid;
	private Set<String> allowedIds;
	private boolean fullAccess;
	/**
	 * Only withPermittedPool turns this on. It lets canViewFullOrg return true and sets the
	 * query's admin inclusion.
	 */
	private boolean allowFullOrg;
	private Optional<Boolean> publicActivity = Optional.absent();
	/**
	 * When set, attachParent makes this builder's criteria point to the parent's criteria.
	 */
	private SearchRequestBuilder parent;

	public SearchRequestBuilder()
	{
		criteria = new SearchParams();
	}

	/**
	 * Besides storing the pool, this turns on allowFullOrg. With no user, or with a user whose
	 * role has the full-org-view permission, permittedOrgs then returns no organizations.
	 */
	public SearchRequestBuilder withPermittedPool(final PermittedObjectPool privileges)
	{
		permittedPool = Optional.of(privileges);
		allowFullOrg = true;
		configured = true;
		return this;
	}

	/**
	 * Grants full access and includes inactive users. Through populateQuery this makes deleted,
	 * inactive and locked users all searchable.
	 */
	public SearchRequestBuilder withUser(final UserPrincipal viewer)
	{
		withFullAccess();
		setUser(viewer);
		setIncludeInactive(true);
		configured = true;
		return this;
	}

	/**
	 * Replaces any earlier pool, even with an absent Optional, and leaves allowFullOrg as it was.
	 */
	public SearchRequestBuilder withPermissions(final boolean includeDeleted, final Optional<PermittedObjectPool> pp)
	{
		criteria.setIncludeDeleted(includeDeleted);
		permittedPool = pp;
		configured = true;
		return this;
	}

	public SearchRequestBuilder withFullAccess()
	{
		fullAccess = true;
		configured = true;
		return this;
	}

	public SearchRequestBuilder addSort(final IndexOrder order, final ColumnSorting backward)
	{
		criteria.setSorting(Pair.of(order, backward));
		return this;
	}

	/**
	 * The page index is passed unchanged as the start index. For example, page 2 with a size of 25
	 * becomes withRange(2, 25).
	 */
	public SearchRequestBuilder withPage(final int pageIndex, final PageSize pageSize)
	{
		return withRange(pageIndex, pageSize.getSize());
	}

	public SearchRequestBuilder withRange(final int startIndex, final int length)
	{
		criteria.setPage(startIndex, length);
		// The range length also becomes the result limit.
		criteria.setLimit(length);
		hasRange = true;
		return this;
	}

	public SearchRequestBuilder withFilter(final IndexDebugMode filter)
	{
		criteria.setSearchDef(filter);
		hasFilter = true;
		return this;
	}

	public SearchRequestBuilder clearFilters()
	{
		// When this builder is another builder's parent, the child's attachParent sees the
		// cancelled flag and sets a wide target query.
		criteria.markCancelled();
		return this;
	}

	public SearchRequestBuilder addIds(final Collection<String> id)
	{
		criteria.setFields(id);
		return this;
	}

	public SearchRequestBuilder addTerm(final String term)
	{
		criteria.setTerm(term);
		return this;
	}

	public SearchRequestBuilder withSingleId(final String singleId)
	{
		// withSingleId and addIds2 set the same excluded fields property, so whichever of them is
		// called last wins.
		criteria.setExcludedFields(Lists.newArrayList(singleId));
		return this;
	}

	public SearchRequestBuilder addIds2(final Collection<String> ids)
	{
		criteria.setExcludedFields(ids);
		return this;
	}

	public SearchRequestBuilder addTerms(final List<String> terms)
	{
		criteria.setFilterFields(terms);
		return this;
	}

	public SearchRequestBuilder addFields(final List<String> fields)
	{
		criteria.setColumns(fields);
		return this;
	}

	public SearchRequestBuilder addKeyword(final String keyword)
	{
		criteria.setKeyword(keyword);
		return this;
	}

	public SearchRequestBuilder setIncludeInactive(final boolean b)
	{
		includeInactive = b;
		return this;
	}

	public SearchRequestBuilder setUser(final UserPrincipal user)
	{
		this.user = user;
		// The user is kept here for query building and also passed to the criteria.
		criteria.setUser(user);
		return this;
	}

	public SearchRequestBuilder setContext(final ContextManager context)
	{
		this.context = context;
		hasContext = true;
		return this;
	}

	public SearchRequestBuilder setGivenName(final String givenName)
	{
		this.givenName = givenName;
		return this;
	}

	public SearchRequestBuilder setFamilyName(final String familyName)
	{
		this.familyName = familyName;
		return this;
	}

	public SearchRequestBuilder setCurrentPid(final String currentId)
	{
		currentPid = currentId;
		return this;
	}

	public SearchRequestBuilder setAllowedIds(final Set<String> allowedIds)
	{
		this.allowedIds = allowedIds;
		return this;
	}

	public SearchRequestBuilder addCodes(final List<String> code)
	{
		criteria.setHighlightFields(code);
		return this;
	}

	public SearchRequestBuilder addCategories(final List<Module> cat)
	{
		criteria.setColumnDefs(cat);
		return this;
	}

	public SearchRequestBuilder setPublicActivity(final boolean activity)
	{
		publicActivity = Optional.of(activity);
		return this;
	}

	public SearchRequestBuilder withoutHidden()
	{
		// populateQuery reads this descending flag and skips building the owner query entirely.
		criteria.setDescending(true);
		return this;
	}

	public SearchRequestBuilder setParent(final SearchRequestBuilder builder)
	{
		parent = builder;
		return this;
	}

	/**
	 * The completeness check runs before any query is built, and attachParent runs last. The
	 * returned object is this builder's own criteria, so later builder calls still change it.
	 */
	public SearchParams build() throws InvalidRequestException
	{
		throwIfIncomplete();
		populateQuery();
		attachParent();
		return criteria;
	}

	/**
	 * Without a user, it makes a query from the field set and sets the text. With a user, it makes
	 * a query over rows 1 to Integer.MAX_VALUE in index order, limited to the given organizations
	 * and using the context's settings and services.
	 */
	private UserSearchQuery createQuery(final String queryText, final List<String> organizations,
			final UserFieldSet fs)
	{
		UserSearchQuery query;
		if (user == null)
		{
			query = UserSearchQuery.create(fs);
			query.setQueryText(queryText);
			return query;
		}

		query = new UserSearchQuery(
				queryText,
				false,
				user, 1, Integer.MAX_VALUE,
				context.getSettings(),
				context.getServices(),
				fs,
				Pair.of(SortOrder.INDEX_ORDER, null),
				organizations);
		return query;
	}

	private void attachParent()
	{
		if (parent != null)
		{
			criteria.setParent(parent.criteria);
			if (parent.criteria.isCancelled())
			{
				// The target query has empty text and no organizations, uses the id and meta id
				// field set, and includes inactive, locked and deleted users.
				final UserSearchQuery q = createQuery("", Lists.newArrayList(), UserFieldSet.ID_AND_META_ID);
				q.setIncludeInactive(true);
				q.setIncludeLocked(true);
				q.setIncludeDeleted(true);

				criteria.setTarget(q);
			}
		}
	}

	/**
	 * Example: with withPermittedPool, withRange, withFilter and setContext but no user, fullOrg
	 * is true and the organization list is empty. The query then includes admins and inactive
	 * users but not deleted or locked ones.
	 */
	protected void populateQuery()
	{
		if (criteria.isDescending())
		{
			return;
		}

		final boolean fullOrg = canViewFullOrg(context, user);
		final UserSearchQuery query = createQuery(criteria.getQueryText(), permittedOrgs(fullOrg), null);
		if (query != null)
		{
			query.setIncludeDeleted(includeInactive);
			query.setIncludeAdmin(allowFullOrg);
			query.setIncludeInactive(fullAccess || fullOrg);
			query.setIncludeLocked(fullAccess);
			query.setExcludedStates(Sets.newHashSet());

			setIfNotBlank(query, UserIndexField.FAMILY_NAME, familyName);
			setIfNotBlank(query, UserIndexField.GIVEN_NAME, givenName);
			setIfNotBlank(query, UserIndexField.CURRENT_PID, currentPid);

			// A null set leaves the facet tags untouched, while an empty set is still passed on.
			if (allowedIds != null)
			{
				query.setFacetTags(allowedIds);
			}

			// Only an explicit setPublicActivity call adds this field, with the boolean converted
			// to text.
			if (publicActivity.isPresent())
			{
				setIfNotBlank(query, UserIndexField.PUBLIC_ACTIVITY,
						Values.booleanToText(publicActivity.get()));
			}

			criteria.setOwner(query);
		}
	}

	private void setIfNotBlank(final UserSearchQuery q, final UserIndexField field, final String value)
	{
		if (StringUtils.isNotBlank(value))
		{
			q.addField(field, value);
		}
	}

	/**
	 * Returns an empty list when there is no pool, full access, full-org view, no user, or an
	 * administrator user. Only a non-administrator user with a pool and neither of those flags
	 * gets the pool's ADMIN_ORGS ids.
	 */
	private List<String> permittedOrgs(final boolean fullOrg)
	{
		if (!permittedPool.isPresent() || fullAccess || fullOrg || user == null
				|| user.isAdministrator())
		{
			return Lists.newArrayList();
		}
		return permittedPool.get().getIds(ObjectType.ADMIN_ORGS);
	}

	/**
	 * Returns false whenever allowFullOrg is off and true when there is no user. Otherwise the
	 * user's role, resolved from its role id and domain id, decides through the full-org-view
	 * permission.
	 */
	private boolean canViewFullOrg(final ContextManager context, final UserPrincipal user)
	{
		if (!allowFullOrg)
		{
			return false;
		}

		if (user == null)
		{
			return true;
		}

		return context.getRoleResolver().getRole(user.getRoleId(), user.getDomainId())
				.hasPermission(Permission.RO_ALLOW_FULL_ORG_VIEW_OF_PARTICIPANTS);
	}

	private void throwIfIncomplete() throws InvalidRequestException
	{
		// All four flags are required: a permission or user setup, withRange or withPage,
		// withFilter, and setContext.
		if (!configured || !hasRange || !hasFilter || !hasContext)
		{
			throw new InvalidRequestException();
		}
	}
}
