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
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.organization.OrganizationDao;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.appl.user.UserAccessResolver;
import com.lorlator.appl.user.UserRoleDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.user.AcceptedTermsDao;
import com.lorlator.dao.appl.user.GroupPermissionDao;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PermissionCacheManager implements MessageHandler {
	private Map<String, PermissionStore> caches = Maps.newHashMap();
	private ContextManager appContext;

	public PermissionCacheManager(ContextManager appContext, Connection connection) {
		super();
		this.appContext = appContext;
		initCaches(connection);
	}

	
	// Get the current List of ObjectPermission objects for the specified Object
	public List<ObjectPermission> listPermissions(ObjectType objectType, int objectId, Connection con) {
		List<ObjectPermission> permissions = Lists.newArrayList();
		PermissionStore cache = caches.get(objectType.getKey());
		Map<String, PermissionEntry> uent = cache.getEntries(objectId, con);
		for(PermissionEntry uent2: uent.values()) {
			String username = uent2.getName();
			for(String perm: uent2.getValues()) {
				permissions.add(new ObjectPermission(objectId, username, objectType, perm, null));
			}
		}
		return permissions;
	}
	
	protected PermissionStore createCache(ObjectType objectType) {
		if(appContext.getAccessContext().isCachingEnabled() && appContext.getFeatures().isCacheEnabled()) 
			return new CachedObject(objectType, appContext);
		else return new CachedPermissionStore(objectType);
	}
	
	protected void initCaches(Connection con) {
		Set<String> typesUsed = Sets.newHashSet();
		for(ObjectType objectType: ObjectType.values()) {
			if(!typesUsed.contains(objectType.getKey()) ) {
				PermissionStore cache = createCache(objectType);
				if(cache.initialize(con))
					caches.put(objectType.getKey(), cache);
				typesUsed.add(objectType.getKey());
			}
		}
	}

	public void savePermissionValue(ObjectType objectType, int objectId, Connection con, String permission) {
		PermissionStore cache = caches.get(objectType.getKey());
		if(cache == null) return;
		cache.save(permission, objectId, new PermissionDao(con).findEntries(permission, objectType, objectId));
	}

	public Set<String> getPermittedNames(Connection con, ObjectType objectType, UserProfile user, int...objectIds) {
		Set<String> users = Sets.newHashSet();
		PermissionStore cache = caches.get(objectType.getKey());
		if(user == null || cache == null) return users;
		List<PermissionEntry> actual = Lists.newArrayList();
		for(int objectId: objectIds) {
			Map<String, PermissionEntry> uent = cache.getEntries(objectId, con);
			if( uent != null) {
				actual.addAll(uent.values());
			}
		}
		return filterAllowed(con, user, actual);
	}

	private Set<String> filterAllowed(Connection con, UserProfile user, List<PermissionEntry> uent) {
		Set<String> users = Sets.newHashSet();
		for(PermissionEntry uent2: uent) {
			if(uent2 == null) continue;
			if(uent2.appliesTo(appContext, con, user)){
				users.add(uent2.getName());
			}
		}
		return users;
	}
	
	public void invalidate(String itemCode) {
		for(PermissionStore cache: caches.values()) {
			if(cache == null) continue;
			cache.invalidate(itemCode);
		}
	}
	
	public void removeEntry(String itemCode) {
		for(PermissionStore cache: caches.values()) {
			if(cache == null) continue;
			cache.remove(itemCode);
		}
	}	
	
	public void setIndex(String itemCode, int index) {
		for(PermissionStore cache: caches.values()) {
			if(cache == null) continue;
			cache.update(itemCode, index);
		}
	}
	public void touch(String itemCode) {
		for(PermissionStore cache: caches.values()) {
			if(cache==null) continue;
			cache.reload(itemCode);
		}
	}
	public void evict(String itemCode) {
		for(PermissionStore cache: caches.values()) {
			if(cache==null) continue;
			cache.delete(itemCode);
		}
	}

	public void flush(String itemCode) {
		for(PermissionStore cache: caches.values()) {
			if(cache==null) continue;
			cache.flush(itemCode);
		}
	}


	public void reset(String itemCode) {
		for(PermissionStore cache: caches.values()) {
			if(cache==null) continue;
			cache.clear(itemCode);
		}
	}

	
	private List<UserProfile> collectUsers(ContextManager appContext, Connection con, ObjectType objectType, List<String> users, List<PermissionEntry> permission) {
		//Create a List to hold the result
		List<UserProfile> result = Lists.newArrayList();
		//Lookup the Users for the List of Usernames from the cache provided by the ContextManager
		AccessContext lookup = appContext.getAccessContext();
		List<String> unknown = filterUnknown(lookup, con, users, result);
		//Load the remaining Users
		populateUsers(appContext, lookup, con, objectType, unknown, result, permission);
		return result;
	}

	private List<String> filterUnknown(AccessContext lookup, Connection con, List<String> usernames, List<UserProfile> users) {
		//Load the known Users
		Map<String, UserProfile> users2 = lookup.findCachedUsers(con, usernames);
		if(!users2.isEmpty()) users.addAll(users2.values());
		List<String> unknown =usernames.stream().filter(e-> {

			if(!users2.keySet().contains(e)) return true;
			else return false;
		}).collect(Collectors.toList()); 
		return unknown;
	}
	
	
	
	private void populateUsers(ContextManager appContext, AccessContext lookup, Connection con, ObjectType objectType, List<String> usernames, List<UserProfile> result, List<PermissionEntry> permission	) {
		// Create a Map to hold the result
		Map<String, UserProfile> users = Maps.newHashMap();
		// Prepopulate the Map with username keys and empty UserProfile values
		for (String username : usernames) {
			users.put(username, UserProfile.create(username));
		}

		Multimap<String, String> groups = ArrayListMultimap.create();
		Set<String> roleNames = Sets.newHashSet();
		if(hasRoles(permission, roleNames)) {
			groups = new GroupPermissionDao(con).findByGroups(usernames, roleNames);
		}



		// Load necessary data
		Map uoa = null;
		boolean hasOrgData = hasOrganizationData(permission);
		// Load the Organization data from the DB
		if (hasOrgData) {
			uoa = new OrganizationDao(con).findByUsernames(Sets.newHashSet(usernames));
		}


		AcceptedTermsDao assignmentDao = new AcceptedTermsDao(con);


		// Category Data Checking
		boolean hasCategories = hasCategoryData(permission);

		Multimap<String, Integer> rolesByUsername = ArrayListMultimap.create();
		Map<String, String> categoriesByUsername = Maps.newHashMap();
		// Load the Roles and Categories from the DB
		if (hasCategories) {
			rolesByUsername = new UserRoleDao(con).findRoleMultimap(usernames);
			categoriesByUsername = assignmentDao.findAccepted(usernames);
		}


		for (String username : usernames) {
			// Load UserProfile by username
			UserProfile user = users.get(username);

			// Assign the UserOrganization if necessary
			if(hasOrgData) {
				user.getOrganizationData().setOrganizationMap((Map) uoa.get(username));
			}
			
			// Assign the category and roles if necessary
			if (hasCategories) {
				Collection<Integer> roles = rolesByUsername.get(username);
				// Assign roles if necessary
				if (roles != null && !roles.isEmpty())
					user.setRoleIds(Sets.newHashSet(roles));
				// Assign the category name
				user.setAcceptedTerms(categoriesByUsername.get(username));
			}
			user.setGroupIds(Lists.newArrayList(groups.get(username)));
		}

		// Extra Data Loading and Checking
		boolean hasExtra = hasExtraData(permission);
		if (hasExtra) {
			assignmentDao.save(users);
		}
		result.addAll(users.values());
	}

	/**
	 * Collects the roles of all PermissionEntries into roleNames and tests
	 * whether any role was found.
	 */
	private boolean hasRoles(List<PermissionEntry> permission, Set<String> roleNames){
		for(PermissionEntry p: permission) {
			if(p==null) continue;
			List<String> roles = p.getGroupIds();
			if(roles != null) {
				roleNames.addAll(roles);
			}
		}
		return !roleNames.isEmpty();
	}
	
	/**
	 * Determines whether or not there are any defined Organization data fields
	 * within the PermissionEntry objects.
	 * 
	 * @param permission
	 *            A List of PermissionEntry objects.
	 * @return True if there is any defined Organization data fields within the
	 *         PermissionEntry objects, otherwise False
	 */
	private boolean hasOrganizationData(List<PermissionEntry> permission) {
		boolean found = false;
		for (PermissionEntry ent : permission) {
			if (ent == null)
				continue;
			if ((ent.getRestrictions() == null || ent.getRestrictions().isEmpty())
					&& Validate.isEmpty(ent.getExcludedValues())
					&& ent.getAllowedValues() != null && ent.getAllowedValues().contains(""))
				continue;
			if (!Validate.isEmpty(ent.getAllowedValues()) || 
					(ent.getRestrictions() != null && !ent.getRestrictions().isEmpty())) {
				found = true;
				break;
			}

		}
		return found;
	}

	/**
	 * Determines if there is any Category information that needs to be checked.
	 * 
	 * @param permission
	 *            A List of PermissionEntry objects that may contain category
	 *            information.
	 * @return True if there is any category information that needs to be
	 *         checked, otherwise False
	 */
	private boolean hasCategoryData(List<PermissionEntry> permission) {
		//Initializes the return value to false
		boolean found = false;
		for (PermissionEntry ent : permission) {
			if (ent == null)
				continue;
			if(!Validate.isEmpty(ent.getOrganizationNames())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Determines whether or not we need to check any Extra data.
	 * 
	 * @param permission
	 *            The list of PermissionEntry objects to be checked.
	 * @return True if there is any Extra data that needs to be checked,
	 *         otherwise False.
	 */
	private boolean hasExtraData(List<PermissionEntry> permission) {
		boolean found = false;
		for (PermissionEntry ent : permission) {
			if (ent == null)
				continue;
			if (    !Validate.isEmpty(ent.getAttribute1()) ||
					!Validate.isEmpty(ent.getAttribute2()) ||
					!Validate.isEmpty(ent.getAttribute3()) ||
					!Validate.isEmpty(ent.getAttribute4()) ||
					!Validate.isEmpty(ent.getAttribute5()) ||
					!Validate.isEmpty(ent.getAttribute6()) ||
					!Validate.isEmpty(ent.getAttribute7()) ||
					!Validate.isEmpty(ent.getAttribute8()) ) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Gets the permitted names for each username.
	 *
	 * @param appContext
	 * @param con
	 * @param objectType The Type of check to do
	 * @param usernames Usernames to check for
	 * @param unpack Resolve the usernames to other usernames first and merge their results
	 * @param checkLabels Passed on when resolving the usernames
	 * @param ids The Object IDs to check on
	 * @return The permitted names by username
	 */
	public Map<String, Set<String>> getPermissionsByUser(ContextManager appContext, Connection con, ObjectType objectType, List<String> usernames, boolean unpack, boolean checkLabels, int...ids) {
		//Creates the initial return Value
		Map<String, Set<String>> perms = Maps.newHashMap();
		// Retrieve the cache for the object type
		PermissionStore cache = caches.get(objectType.getKey());
		if(usernames == null || usernames.isEmpty() || cache == null) return perms;

		Multimap<String, String> paths = null;
		Map<String, Set<String>> pathNames = Maps.newHashMap();

		//Create a map of the usernames to permissions
		for(String s: usernames) {
			perms.put(s, Sets.newHashSet());
			pathNames.put(s, Sets.newHashSet());
		}

		if (unpack) {
			paths =
					new UserAccessResolver(appContext, con).resolve(usernames, checkLabels);
			usernames = Lists.newArrayList(paths.values());
		}

		List<PermissionEntry> permissions = Lists.newArrayList();
		for(int id: ids) {
			//Retrieve all of the permissions for the Object and add to the permissions list
			Map<String, PermissionEntry> m1 = cache.getEntries(id, con);
			if(m1 != null)
				permissions.addAll(m1.values());
		}

		//Collect all the users (UserProfiles)
		List<UserProfile> users = collectUsers(appContext, con, objectType, usernames, permissions);
		for(UserProfile user: users) {
			//Collect only the Permissions for the Object that the User is allowed to have!
			Set<String> allowed = filterAllowed(con, user, permissions);
			perms.put(user.getUsername(), allowed);
		}
		//When unpacking, merge the results of the resolved usernames into their original username
		if(unpack) {
			for(String name: paths.keySet()) {
				for(String label: paths.get(name)) {
					//Retrieves the permissions of the resolved username
					Set<String> locPerms = perms.get(label);
					//Add them to the original username
					pathNames.get(name).addAll(locPerms);
				}
			}

			return pathNames;
		}else return perms;
	}

	@Override
	public void handleMessage(Message message) {
		if(message.getType() == MessageType.GENERAL_PERMISSION_MANAGER) {
			PermissionMessages.handleGeneralPermission(message, this);
		}
	}

	@SuppressWarnings("javadoc")
	Map<String, PermissionStore> getCaches() {
		return caches;
	}
	
}
