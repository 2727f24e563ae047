package com.lorlator.core.index.field;

import com.lorlator.appl.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A search for job profiles: the text searched for (in the title and code), the catalogs it may look in (none:
 * every catalog), the profiles it is limited to, and whether hidden profiles are found too.
 */
public class SessionMatcher {

	private final String searchText;
	private final boolean wildCard;
	private final Integer catalogId;
	private final Collection<String> catalogIds;
	private final boolean unrestricted;
	private final User user;
	private int limit;
	/**
	 * Hidden profiles are found unless this is turned off.
	 */
	private boolean includeHidden = true;
	private boolean exact;
	private boolean recursive;
	private boolean includeAll;
	/**
	 * Filled only by setIds, which copies the given set. An empty set adds no id condition to the
	 * search.
	 */
	private final Set<String> ids = new HashSet<>();

	private SessionMatcher(String searchText, boolean wildCard, Integer limit, Collection<String> catalogIds, Integer catalogId,
			boolean unrestricted, User user) {
		this.searchText = searchText;
		this.wildCard = wildCard;
		// A null limit gives the default of 25 hits.
		this.limit = limit == null ? 25 : limit;
		this.catalogIds = catalogIds;
		this.catalogId = catalogId;
		this.unrestricted = unrestricted;
		this.user = user;
	}

	/** A search in every catalog. */
	public static SessionMatcher create(String searchText, boolean wildCard, Integer limit, Integer catalogId, User user) {
		// An unrestricted search ignores the catalog list. A non-null catalog id still narrows it
		// to that one catalog.
		return new SessionMatcher(searchText, wildCard, limit, null, catalogId, true, user);
	}

	/** A search in the given catalogs only. */
	public static SessionMatcher create(String searchText, boolean wildCard, Integer limit, Collection<String> catalogIds, Integer catalogId, User user) {
		// A restricted search with a null or empty catalog list finds no profiles at all.
		return new SessionMatcher(searchText, wildCard, limit, catalogIds, catalogId, false, user);
	}

	public String getSearchText() {
		return searchText;
	}

	public boolean isWildCard() {
		return wildCard;
	}

	public Integer getCatalogId() {
		return catalogId;
	}

	public Collection<String> getCatalogIds() {
		return catalogIds;
	}

	public boolean isUnrestricted() {
		return unrestricted;
	}

	public User getUser() {
		return user;
	}

	public int getScope() {
		return limit;
	}

	/** The most profiles the search finds. */
	public void setScope(int limit) {
		// The value is not checked here; it is bound as given to the query's LIMIT.
		this.limit = limit;
	}

	public boolean isIncludeHidden() {
		return includeHidden;
	}

	public void setIncludeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
	}

	public Set<String> getIds() {
		return ids;
	}

	/** Limits the search to the given profiles. */
	public void setIds(Set<String> ids) {
		// This replaces the ids rather than adding to them, and later changes to the caller's set
		// do not reach the search.
		this.ids.clear();
		this.ids.addAll(ids);
	}

	public boolean isExact() {
		return exact;
	}

	/** Whether the text must match the whole title or code (otherwise a part of it). */
	public void setExact(boolean exact) {
		this.exact = exact;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public boolean isIncludeAll() {
		return includeAll;
	}

	public void setIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
	}
}
