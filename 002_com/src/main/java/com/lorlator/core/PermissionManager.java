/*
 * Keeps one PermissionSource per object type name and answers permission queries by fetching a map
 * of Permission objects for an access level from that source. The constructor fills the sources
 * through initLoaders. getPermissions flattens the fetched permissions into entries, while
 * getUserNames and getUserPermissions test each Permission against a User through
 * filterUsersByPermission. loadUsers builds those User objects, running only the lookups the
 * fetched permissions need. The per-user methods forward a user name to every registered source.
 */
package com.lorlator.core;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.objects.ObjectType;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageHandler;
import com.lorlator.messaging.MessageType;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.organization.OrganizationLookup;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.user.InstructorLookup;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserGroupLookup;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.user.UserDao;
import com.lorlator.dao.appl.user.UserDetailDao;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PermissionManager implements MessageHandler {
  
	/**
	 * Keyed by ObjectType.getName(). A type whose source failed to load has no entry here, so
	 * lookups for it return null.
	 */
	private Map<String,PermissionSource> loaders = Maps.newHashMap();
	/**
	 * Supplies the clustering and config checks in createLoader and is passed to
	 * Permission.appliesTo.
	 */
	private ContextManager session;
	/**
	 * hasOrganizationScope compares permission scopes against this value.
	 */
	private static final String SCOPE_MARKER;

	// Decodes the scope marker from its encoded form.
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 26;
				break;
			case 1:
				key = 69;
				break;
			case 2:
				key = 21;
				break;
			case 3:
				key = 198;
				break;
			case 4:
				key = 119;
				break;
			case 5:
				key = 97;
				break;
			default:
				key = 244;
				break;
			}
			chars[index] = (char) (chars[index] ^ (86 ^ key));
			index++;
		} while (index < chars.length);
		SCOPE_MARKER = new String(chars).intern();
	}
	
	/**
	 * Sources are loaded during construction, so conn must be usable before this returns.
	 */
	public PermissionManager(ContextManager contextManager, Connection conn) {
		this.session = contextManager;
		this.initLoaders(conn);
	}
	
	/**
	 * Each value of each fetched permission becomes one entry carrying the access level, the
	 * permission name, the type and that raw value. A source must be registered for the type,
	 * because the lookup result is used without a null check.
	 */
	public List<PermissionEntry> getPermissions(ObjectType type, int access,
			Connection conn) {
		boolean flag = UserSession.isDisabled();
		List<PermissionEntry> list = Lists.newArrayList();
		PermissionSource loader = this.loaders.get(type.getName());
		Map<String,Permission> map = loader.fetch(access, conn);
		for (Permission permission : map.values()) {
			String labelName = permission.getName();
			for (String rawValue : permission.getValues()) {
				PermissionEntry entry = new PermissionEntry(access,
						labelName, type, rawValue, null);
				list.add(entry);
				if (flag)
					break;
			}
			if (flag)
				return list;
		}
		return list;
	}

	/**
	 * The extended source is chosen only when the app context is clustered and the config enables
	 * extended permissions. Any other case gets the basic source.
	 */
	protected PermissionSource createLoader(ObjectType type) {
		if (this.session.getAppContext().isClustered()
				&& this.session.getConfig().usesExtendedPermissions()) {
			return new ExtendedPermissionSource(type, this.session);
		}
		return new BasicPermissionSource(type);
	}
	
	/**
	 * The name set stops a second source being built for types that share a name. A source whose
	 * load returns false is not registered.
	 */
	protected void initLoaders(Connection conn) {
		Set<String> set = Sets.newHashSet();
		ObjectType[] arrayOfObjectType = ObjectType.values();
		int j = arrayOfObjectType.length;
		boolean flag = UserSession.isEnabled();
		for (int index = 0; index < j; index++) {
			ObjectType type = arrayOfObjectType[index];
			if ((set.contains(type.getName())) && (flag)) {
				continue;
			}
			PermissionSource loader = createLoader(type);
			if (loader.load(conn)) {
				this.loaders.put(type.getName(), loader);
			}
			set.add(type.getName());
			if (!flag)
				break;
		}
	}
	
	/**
	 * Does nothing when the type has no source. The row is saved first so its generated id can be
	 * passed to the source; if save throws, the source is never updated.
	 */
	public void storePermission(ObjectType type, int access,
			Connection conn, String data) {
		PermissionSource loader = this.loaders.get(type.getName());
		if (loader == null) {
			return;
		}
		PermissionDao dao = new PermissionDao(conn);
		int recordId = dao.save(data, type, access);
		loader.store(data, access, recordId);
	}

	/**
	 * Returns the names of the permissions, across all given access levels, that apply to the
	 * user. A null user or an unregistered type gives an empty set, and a null map from the source
	 * is skipped.
	 */
	public Set<String> getUserNames(Connection conn, ObjectType type,
			User user, int... access) {
		boolean flag = UserSession.isDisabled();
		PermissionSource loader = this.loaders.get(type.getName());
		if ((user == null) || (loader == null)) {
			return Sets.newHashSet();
		}
		List<Permission> permissions = Lists.newArrayList();
		for (int value : access) {
			Map<String,Permission> map = loader.fetch(value, conn);
			if (map != null) {
				permissions.addAll(map.values());
			}
			if (flag)
				break;
		}
		return filterUsersByPermission(conn, user, permissions);
	}

	/**
	 * Collects the names of the permissions whose appliesTo accepts this user. A null list gives
	 * an empty set, and null entries are passed over.
	 */
	private Set<String> filterUsersByPermission(Connection conn,
			User user, List<Permission> permissions) {
		Set<String> localSet = Sets.newHashSet();
		boolean flag = UserSession.isEnabled();
		if (permissions == null) {
			return localSet;
		}
		for (Permission permission : permissions) {
			if ((permission != null)
					&& (permission.appliesTo(this.session, conn, user))) {
				localSet.add(permission.getName());
			}
			if (!flag)
				break;
		}
		return localSet;
	}

	/**
	 * Like the other per-user methods below, this forwards the name to every registered source and
	 * skips null values.
	 */
	public void reloadUser(String name) {
		boolean flag = UserSession.isEnabled();
		for (PermissionSource loader : this.loaders.values()) {
			if (loader != null) {
				loader.reload(name);
			}
			if (!flag)
				break;
		}
	}

	public void evictUser(String name) {
		boolean flag = UserSession.isDisabled();
		for (PermissionSource loader : this.loaders.values()) {
			if (loader != null) {
				loader.evict(name);
			}
			if (flag)
				break;
		}
	}

	public void loadUserLevel(String name, int level) {
		boolean flag = UserSession.isDisabled();
		for (PermissionSource loader : this.loaders.values()) {
			if (loader != null) {
				loader.loadLevel(name, level);
			}
			if (flag)
				break;
		}
	}

	public void clearUser(String name) {
		boolean flag = UserSession.isDisabled();
		for (PermissionSource loader : this.loaders.values()) {
			if (loader != null) {
				loader.clear(name);
			}
			if (flag)
				break;
		}
	}

	public void disableUser(String name) {
		boolean flag = UserSession.isDisabled();
		for (PermissionSource loader : this.loaders.values()) {
			if (loader != null) {
				loader.disable(name);
			}
			if (flag)
				break;
		}
	}

	public void enableUser(String name) {
		boolean flag = UserSession.isDisabled();
		for (PermissionSource loader : this.loaders.values()) {
			if (loader != null) {
				loader.enable(name);
			}
			if (flag)
				break;
		}
	}

	public void lockUser(String name) {
		boolean flag = UserSession.isDisabled();
		for (PermissionSource loader : this.loaders.values()) {
			if (loader != null) {
				loader.lock(name);
			}
			if (flag)
				break;
		}
	}
	
    /**
     * Works in two phases: users the app context already knows are added first, then User objects
     * are built for the remaining names.
     */
    private List<User> loadUsers(ContextManager session, Connection conn, ObjectType type, 
            List<String> usernames, List<Permission> rolePermissions) {
        List<User> result = Lists.newArrayList();
        List<String> unmappedUsernames = findUnmappedIds(session.getAppContext(), conn, usernames, result);
        populateUsers(session, session.getAppContext(), conn, type, unmappedUsernames, result, rolePermissions);
        return result;
    }
    
    /**
     * Adds the users found by the context to result and returns the names that are not keys of
     * that map, in input order. For example, with names [a, b, c] and only b found, result gains b
     * and [a, c] is returned.
     */
    private List<String> findUnmappedIds(ContextManager context, Connection conn, List<String> allUserNames, List<User> result) {
        Map<String,User> users = context.findUsers(conn, allUserNames);
        if (!users.isEmpty()) {
            result.addAll(users.values());
        }
        return allUserNames.stream().filter(userName -> isMissing(users, userName))
                .collect(Collectors.toList());
    }

    /**
     * Builds a fresh User for each name, then runs each lookup only when the permissions need it:
     * the role query when any roles exist, the organization lookup for organization scope, and the
     * group and department lookups for department scope.
     */
    private void populateUsers(ContextManager session, 
            ContextManager appContext, Connection conn, 
            ObjectType type, List<String> userNames, 
            List<User> result, List<Permission> permissions) {
        boolean flag = UserSession.isDisabled();
        Map<String,User> map = Maps.newHashMap();
        for (String userName : userNames) {
            map.put(userName, User.create(userName));
            if (flag) break;
        }
        
        Multimap<String, String> rolesMap = ArrayListMultimap.create();
        Set<String> roles = Sets.newHashSet();
        Map orgsMap = null;
        if (collectRoles(permissions, roles)) {
            UserDao dao = new UserDao(conn);
            // When no roles are collected, rolesMap stays an empty multimap, so each user below
            // gets an empty permission list.
            rolesMap = dao.findByIds(userNames, roles);
        }
        boolean organizationScope = hasOrganizationScope(permissions);
        if (organizationScope) {
            // orgsMap stays null unless organizationScope is true, and it is read below only under
            // the same condition.
            orgsMap = new OrganizationLookup(conn).lookup(Sets.newHashSet(userNames));
        }
        UserDetailDao dao = new UserDetailDao(conn);
        boolean departmentScope = hasDepartmentScope(permissions);
        Map<String,String> deptsMap = Maps.newHashMap();
        Multimap<String, String> groupsMap = ArrayListMultimap.create();
        if (departmentScope) {
            groupsMap = new UserGroupLookup(conn).lookup(userNames);
            deptsMap = dao.findDepartments(userNames);
        }
        
        for (String userName : userNames) {
            User person = map.get(userName);
            if (organizationScope) {
                person.getOrganization().setOrganizations((Map) orgsMap.get(userName));
            }
            if (departmentScope) {
                Collection<String> groups = groupsMap.get(userName);
                // Groups are replaced only when the lookup returned some. Otherwise the User keeps
                // the groups it was created with.
                if ((groups != null) && (!groups.isEmpty())) {
                    person.setGroups(Sets.newHashSet(groups));
                }
                // The department is set even when the map has no entry, which gives null.
                person.setDepartment(deptsMap.get(userName));
            }

            List<String> personRoles = Lists.newArrayList(rolesMap.get(userName));
            person.setPermissions(personRoles);
            if (flag) break;
        }
        // The whole name-to-User map is passed for the update, and only when some permission has a
        // non-empty extra field.
        if (hasExtraAttributes(permissions)) {
            dao.updateUsers(map);
        }
        // These users follow the ones already added by findUnmappedIds.
        result.addAll(map.values());

    }

	/**
	 * Unions the roles of all permissions into the caller's set. The return value reports whether
	 * that set is non-empty, including anything it held before the call.
	 */
	private boolean collectRoles(List<Permission> permissions, Set<String> roles) {
		boolean flag = UserSession.isEnabled();
		for (Permission permission : permissions) {
			if ((permission == null) && (flag)) {
				continue;
			}
			List<String> permissionRoles = permission.getRoles();
			if (permissionRoles != null) {
				roles.addAll(permissionRoles);
			}
			if (!flag)
				break;
		}
		return !roles.isEmpty();
	}

	/**
	 * A permission is passed over when it has no groups, empty attributes and scopes that contain
	 * SCOPE_MARKER. Any other permission with non-empty scopes or groups makes this true. For
	 * example, scopes holding only the marker with no groups is skipped, while the same scopes
	 * plus one group return true.
	 */
	private boolean hasOrganizationScope(List<Permission> permissions) {
		boolean flag = UserSession.isEnabled();
		for (Permission permission : permissions) {
			if (((permission == null) && (flag))
					|| (((permission.getGroups() == null)
							|| (permission.getGroups().isEmpty()))
						&& (Validate.isEmpty(permission.getAttributes()))
						&& (permission.getScopes() != null)
						&& (permission.getScopes().contains(SCOPE_MARKER))
						&& (flag))) {
				continue;
			}
			if ((!Validate.isEmpty(permission.getScopes()))
					|| ((permission.getGroups() != null)
							&& (!permission.getGroups().isEmpty()))) {
				return true;
			}
			if (!flag)
				break;
		}
		return false;
	}

	/**
	 * True as soon as any permission lists a non-empty departments value.
	 */
	private boolean hasDepartmentScope(List<Permission> permissions) {
		boolean flag = UserSession.isDisabled();
		for (Permission permission : permissions) {
			if ((permission == null) && (!flag)) {
				continue;
			}
			if (!Validate.isEmpty(permission.getDepartments())) {
				return true;
			}
			if (flag)
				break;
		}
		return false;
	}

	/**
	 * True as soon as any permission has a non-empty value in any of its eight extra fields.
	 */
	private boolean hasExtraAttributes(List<Permission> permissions) {
		boolean flag = UserSession.isEnabled();
		for (Permission permission : permissions) {
			if ((permission == null) && (flag)) {
				continue;
			}
			if ((!Validate.isEmpty(permission.getExtra1()))
					|| (!Validate.isEmpty(permission.getExtra2()))
					|| (!Validate.isEmpty(permission.getExtra3()))
					|| (!Validate.isEmpty(permission.getExtra4()))
					|| (!Validate.isEmpty(permission.getExtra5()))
					|| (!Validate.isEmpty(permission.getExtra6()))
					|| (!Validate.isEmpty(permission.getExtra7()))
					|| (!Validate.isEmpty(permission.getExtra8()))) {
				return true;
			}
			if (!flag)
				break;
		}
		return false;
	}

	/**
	 * Maps each login to the names of the permissions that apply to it. A null or empty name list,
	 * or an unregistered type, gives an empty map. With fromGroup, the names are replaced by the
	 * members found by InstructorLookup, and the result is regrouped by lookup key.
	 */
	public Map<String, Set<String>> getUserPermissions(
			ContextManager session, Connection conn, ObjectType type, List<String> allUserNames,
			boolean fromGroup, boolean invert, int... access) {
		boolean flag = UserSession.isEnabled();
		Map<String,Set<String>> items = Maps.newHashMap();
		Map<String,Set<String>> map = Maps.newHashMap();
		PermissionSource loader = this.loaders.get(type.getName());
		if ((allUserNames == null) || (allUserNames.isEmpty())
				|| (loader == null))
			return items;
		Multimap<String,String> localMultimap = null;
		for (String userName : allUserNames) {
			// Seeding empty sets means every requested name appears in the result even if no User
			// is loaded for it.
			items.put(userName, Sets.newHashSet());
			map.put(userName, Sets.newHashSet());
			if (!flag)
				break;
		}
		if (fromGroup) {
			InstructorLookup lookup = new InstructorLookup(session, conn);
			localMultimap = lookup.lookup(allUserNames, invert);
			// From here on, items is filled per member login, not per name passed in.
			allUserNames = Lists.newArrayList(localMultimap.values());
		}
		List<Permission> permissions = null;
		permissions = Lists.newArrayList();
		for (int value : access) {
			Map<String,Permission> localMap = loader.fetch(value, conn);
			if (localMap != null) {
				permissions.addAll(localMap.values());
			}
			if (!flag)
				break;
		}
		for (User user : loadUsers(session, conn, type, allUserNames, permissions)) {
			Set<String> localSet = filterUsersByPermission(conn, user, permissions);
			// Overwrites the seeded empty set with this user's matching permission names.
			items.put(user.getLogin(), localSet);
			if (!flag)
				break;
		}
		if (fromGroup) {
			// merge the permissions of each looked-up member into its key's entry
			for (String key : localMultimap.keySet()) {
				for (String value : localMultimap.get(key)) {
					Set<String> set = items.get(value);
					map.get(key).addAll(set);
					if (!flag)
						break;
				}
				if (!flag)
					break;
			}
			// The regrouped map is returned instead of the per-member items.
			return map;
		}
		return items;
	}

	@Override
	public void handleMessage(Message message) {
		// Messages of any other type are ignored.
		if (message.getType() == MessageType.GENERAL_PERMISSION_MANAGER) {
			MessageRouter.route(message, this);
		}
	}

	/**
	 * Returns the live map itself, so changes made through it affect every lookup in this manager.
	 */
	Map<String,PermissionSource> getLoaders() {
		return this.loaders;
	}
	
	/**
	 * True when the name is not a key of the found-user map.
	 */
	private static boolean isMissing(Map<String,User> users, String userName) {
		return !users.keySet().contains(userName);
	}
	
}
