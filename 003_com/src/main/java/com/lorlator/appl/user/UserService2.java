/*
 * Facade over a user store that resolves aliases and logins and expands them into accounts or
 * login lists. The constructor chooses the store once, a caching store when the context's cache
 * holds a repository for this class and a plain JDBC store otherwise, and all store access then
 * goes through that delegate. The mapping methods walk accounts through visitUsers with a callback
 * that indexes each one into a Guava multimap keyed by alias.
 */
package com.lorlator.appl.user;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class UserService2 {

	private final JdbcUserStore delegate;

	/**
	 * Uses the global ContextManager instance; the two-argument form lets callers pass their own
	 * context.
	 */
	@Deprecated
	public UserService2(final Connection con) {
		this(ContextManager.getInstance(), con);
	}

	public UserService2(final ContextManager appc, final Connection con) {
		final UserRepository store = (UserRepository) Cache.find(appc, getClass());
		// CachingUserStore can be assigned to the JdbcUserStore field, so it is a subtype; both
		// stores receive the same connection.
		delegate = (store == null) ? new JdbcUserStore(con) : new CachingUserStore(store, con);
	}

	public String resolveAlias(final String alias) {
		return delegate.resolveAlias(alias);
	}

	public String resolveLogin(final String login) {
		return delegate.resolveLogin(login);
	}

	public List<String> listLogins(final String alias, final boolean recursive) {
		final List<UserAccount> users = findUsers(alias, recursive);
		// A null result from findUsers passes through as null rather than as an empty list.
		return (users == null) ? null : FluentIterable.from(users).transform(UserAccount.loginOf).toList();
	}

	public List<String> listLoginsByAlias(final String alias, final boolean recursive) {
		// Resolves the alias first, then lists logins for the resolved value.
		return listLogins(resolveAlias(alias), recursive);
	}

	public List<String> listLoginsFiltered(final String alias, final boolean recursive, final boolean checkActivation) {
		return delegate.listLoginsFiltered(alias, recursive, checkActivation);
	}

	public Multimap<String, String> mapKeysToLogins(final List<String> aliasLogins, final boolean recursive) {
		// Returns a Guava view: logins are computed from the underlying multimap on each access,
		// not copied.
		return Multimaps.transformValues(mapKeysToUsers(aliasLogins, recursive), UserAccount.loginOf);
	}

	public Multimap<String, UserAccount> mapKeysToUsers(final List<String> aliasLogins, final boolean recursive) {
		final int loopFlag = User.getLoopFlag();
		final Multimap<String, UserAccount> keyToUsers = HashMultimap.create();
		Map<String, String> keyByLoginMap = resolveLoginMap(aliasLogins);
		if (keyByLoginMap != null) {
			// Collapses duplicate resolved values so each is visited only once, even when several
			// keys resolve to it.
			final HashSet<String> logins = Sets.newHashSet(keyByLoginMap.values());
			final Multimap<String, UserAccount> aliasToUserMap = HashMultimap.create();
			final Consumer<UserAccount> consumer = (userAcc) -> { indexAliasUser(aliasToUserMap, userAcc); };
			delegate.visitUsers(logins, recursive, consumer);
			for (final Map.Entry<String, String> e : keyByLoginMap.entrySet()) {
				// Looks the resolved value up among account aliases; e.g. key k1 resolving to a,
				// with visited accounts of alias a and logins x and y, yields k1 mapped to both
				// accounts.
				final Collection<UserAccount> users = aliasToUserMap.get(e.getValue());
				if (!Validate.isEmpty(users)) {
					// HashMultimap keeps one account per login under a key, since account equality
					// is by login only.
					keyToUsers.putAll(e.getKey(), users);
				}
				// a zero flag stops after the first entry
				if (loopFlag == 0) {
					// Which entry comes first follows the iteration order of the map returned by
					// resolveLoginMap.
					break;
				}
			}
		}
		return keyToUsers;
	}

	public Multimap<String, String> mapAliasesToLogins(final Collection<String> aliases, final boolean recursive) {
		final Multimap<String, String> aliasToLogins = HashMultimap.create();
		// Duplicate alias and login pairs collapse, because the multimap stores a hash set per
		// key.
		delegate.visitUsers(aliases, recursive, (userAcc) -> { indexAliasLogin(aliasToLogins, userAcc); });
		return aliasToLogins;
	}

	public Map<String, String> resolveLoginMap(final List<String> aliasLogins) {
		return delegate.resolveLoginMap(aliasLogins);
	}

	public Multimap<String, String> mapAliases(final Collection<String> aliases) {
		// Non-recursive shortcut for mapAliasesToLogins.
		return mapAliasesToLogins(aliases, false);
	}

	public void removeProfile(final User user) {
		removeUsers(user.getAccounts());
	}

	public void removeUsers(final Collection<UserAccount> users) {
		delegate.removeUsers(users);
	}

	public void storeProfiles(final Collection<User> affected) {
		delegate.storeProfiles(affected);
	}

	public List<UserAccount> findUsers(final String alias, final boolean recursive) {
		return delegate.findUsers(alias, recursive);
	}

	public List<UserAccount> findUsersFiltered(final String alias, final boolean recursive, final boolean checkActivation) {
		return delegate.findUsersFiltered(alias, recursive, checkActivation);
	}

	public void flush() {
		delegate.flush();
	}

	public Collection<UserAccount> findUsersByKey(final String alias) {
		return delegate.findUsersByKey(alias);
	}

	private static void indexAliasLogin(final Multimap<String, String> aliasLoginMap, final UserAccount userAcc) {
		aliasLoginMap.put(userAcc.getAlias(), userAcc.getLogin());
	}

	private static void indexAliasUser(final Multimap<String, UserAccount> aliasUserMap, final UserAccount userAcc) {
		aliasUserMap.put(userAcc.getAlias(), userAcc);
	}

}
