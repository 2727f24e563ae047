/*
 * Storage contract for accounts, built on a string-keyed cache: batch lookup by logins and by
 * groups, single and multi lookup by alias, lookup by group, bulk save, and an indexUsers call
 * taking four caller-supplied maps keyed by alias, login and group.
 */
package com.lorlator.appl.user;

import com.google.common.collect.Multimap;
import com.lorlator.core.cache.StringCache;

import java.util.Collection;
import java.util.Map;

public interface UserRepository extends StringCache<UserAccount> {

	public void indexUsers(Map<String, UserAccount> aliasToUserMap, Map<String, UserAccount> loginToUserMap, Multimap<String, UserAccount> groupToUserMap, Multimap<String, UserAccount> aliasToGroup);

	public Map<String, UserAccount> findUsersByLogins(Collection<String> logins);

	public UserAccount findUser(String alias);

	public Map<String, Collection<UserAccount>> findUserGroups(Collection<String> groups);

	public Collection<UserAccount> findUsersByAlias(String alias);

	public Collection<UserAccount> findUsersByGroup(String group);

	public void saveUsers(Collection<UserAccount> users);

}
