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
import com.lorlator.appl.lookup.UserLookup;
import com.lorlator.appl.organization.OrganizationView;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.permission.PermissionRecord;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserBinder;
import com.lorlator.appl.user.UserGroupLoader;
import com.lorlator.dao.appl.item.ItemRecordDao;
import com.lorlator.dao.appl.user.AssignmentDao;
import com.lorlator.dao.appl.user.UserDao;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PermissionCacheManager implements MessageHandler {
	private Map<String, LanguageItem> caches = Maps.newHashMap();
	private ContextManager appContext;

	public PermissionCacheManager(ContextManager appContext, Connection connection) {
		super();
		this.appContext = appContext;
		initCaches(connection);
	}

	
	// Get the current List of PermissionRecord objects for the specified Object
	public List<PermissionRecord> listPermissions(ObjectType objectType, int objectId, Connection con) {
		List<PermissionRecord> permissions = Lists.newArrayList();
		LanguageItem cache = caches.get(objectType.getKey());
		Map<String, PermissionEntry> uent = cache.listPermissions(objectId, con);
		for(PermissionEntry uent2: uent.values()) {
			String username = uent2.getName();
			for(String perm: uent2.getPermissions()) {
				permissions.add(new PermissionRecord(objectId, username, objectType, perm, null));
			}
		}
		return permissions;
	}
	
	protected LanguageItem createCache(ObjectType objectType) {
		if(appContext.getUserLookup().isEnabled() && appContext.getFeatures().isCacheEnabled()) 
			return new RecordCache(objectType, appContext);
		else return new ItemCodeCache(objectType);
	}
	
	protected void initCaches(Connection con) {
		Set<String> typesUsed = Sets.newHashSet();
		for(ObjectType objectType: ObjectType.values()) {
			if(!typesUsed.contains(objectType.getKey()) ) {
				LanguageItem cache = createCache(objectType);
				if(cache.initCache(con))
					caches.put(objectType.getKey(), cache);
				typesUsed.add(objectType.getKey());
			}
		}
	}

	public void savePermissionValue(ObjectType objectType, int objectId, Connection con, String permission) {
		LanguageItem cache = caches.get(objectType.getKey());
		if(cache == null) return;
		cache.savePermission(permission, objectId, new ItemRecordDao(con).loadPermission(permission, objectType, objectId));
	}

	public Set<String> getPermittedNames(Connection con, ObjectType objectType, UserAssignment user, int...objectIds) {
		Set<String> users = Sets.newHashSet();
		LanguageItem cache = caches.get(objectType.getKey());
		if(user == null || cache == null) return users;
		List<PermissionEntry> actual = Lists.newArrayList();
		for(int objectId: objectIds) {
			Map<String, PermissionEntry> uent = cache.listPermissions(objectId, con);
			if( uent != null) {
				actual.addAll(uent.values());
			}
		}
		return filterAllowed(con, user, actual);
	}

	private Set<String> filterAllowed(Connection con, UserAssignment user, List<PermissionEntry> uent) {
		Set<String> users = Sets.newHashSet();
		for(PermissionEntry uent2: uent) {
			if(uent2 == null) continue;
			if(uent2.isAllowed(appContext, con, user)){
				users.add(uent2.getName());
			}
		}
		return users;
	}
	
	public void invalidate(String itemCode) {
		for(LanguageItem cache: caches.values()) {
			if(cache == null) continue;
			cache.invalidate(itemCode);
		}
	}
	
	public void removeEntry(String itemCode) {
		for(LanguageItem cache: caches.values()) {
			if(cache == null) continue;
			cache.removeEntry(itemCode);
		}
	}	
	
	public void setIndex(String itemCode, int index) {
		for(LanguageItem cache: caches.values()) {
			if(cache == null) continue;
			cache.setIndex(itemCode, index);
		}
	}
	public void touch(String itemCode) {
		for(LanguageItem cache: caches.values()) {
			if(cache==null) continue;
			cache.touch(itemCode);
		}
	}
	public void evict(String itemCode) {
		for(LanguageItem cache: caches.values()) {
			if(cache==null) continue;
			cache.evict(itemCode);
		}
	}

	public void flush(String itemCode) {
		for(LanguageItem cache: caches.values()) {
			if(cache==null) continue;
			cache.flush(itemCode);
		}
	}


	public void reset(String itemCode) {
		for(LanguageItem cache: caches.values()) {
			if(cache==null) continue;
			cache.reset(itemCode);
		}
	}

	
	private List<UserAssignment> collectUsers(ContextManager appContext, Connection con, ObjectType objectType, List<String> users, List<PermissionEntry> permission) {
		//Create a List to hold the result
		List<UserAssignment> result = Lists.newArrayList();
		//Lookup the Users for the List of Usernames from the cache provided by the ContextManager
		UserLookup lookup = appContext.getUserLookup();
		List<String> unknown = filterUnknown(lookup, con, users, result);
		//Load the remaining Users
		populateUsers(appContext, lookup, con, objectType, unknown, result, permission);
		return result;
	}

	private List<String> filterUnknown(UserLookup lookup, Connection con, List<String> usernames, List<UserAssignment> users) {
		//Load the known Users
		Map<String, UserAssignment> users2 = lookup.load(con, usernames);
		if(!users2.isEmpty()) users.addAll(users2.values());
		List<String> unknown =usernames.stream().filter(e-> {

			if(!users2.keySet().contains(e)) return true;
			else return false;
		}).collect(Collectors.toList()); 
		return unknown;
	}
	
	
	
	private void populateUsers(ContextManager appContext, UserLookup lookup, Connection con, ObjectType objectType, List<String> usernames, List<UserAssignment> result, List<PermissionEntry> permission	) {
		// Create a Map to hold the result
		Map<String, UserAssignment> users = Maps.newHashMap();
		// Prepopulate the Map with username keys and empty UserAssignment values
		for (String username : usernames) {
			users.put(username, UserAssignment.of(username));
		}

		Multimap<String, Integer> groups = ArrayListMultimap.create();
		Set<String> roleNames = Sets.newHashSet();
		if(hasRoles(permission, roleNames)) {
			groups = new UserDao(con).findGroups(usernames, roleNames);
		}



		// Load necessary data
		Map uoa = null;
		boolean hasOrgData = hasOrganizationData(permission);
		// Load the Organization data from the DB
		if (hasOrgData) {
			uoa = new OrganizationView(con).loadOrganizations(Sets.newHashSet(usernames));
		}


		AssignmentDao assignmentDao = new AssignmentDao(con);


		// Category Data Checking
		boolean hasCategories = hasCategoryData(permission);

		Multimap<String, String> rolesByUsername = ArrayListMultimap.create();
		Map<String, String> categoriesByUsername = Maps.newHashMap();
		// Load the Roles and Categories from the DB
		if (hasCategories) {
			rolesByUsername = new UserGroupLoader(con).loadRoles(usernames);
			categoriesByUsername = assignmentDao.loadCategories(usernames);
		}


		for (String username : usernames) {
			// Load UserAssignment by username
			UserAssignment user = users.get(username);

			// Assign the UserOrganization if necessary
			if(hasOrgData) {
				user.getOrganization().setOrgMap((Map) uoa.get(username));
			}
			
			// Assign the category and roles if necessary
			if (hasCategories) {
				Collection<String> roles = rolesByUsername.get(username);
				// Assign roles if necessary
				if (roles != null && !roles.isEmpty())
					user.setRoles(Sets.newHashSet(roles));
				// Assign the category name
				user.setCategory(categoriesByUsername.get(username));
			}
			user.setGroups(Lists.newArrayList(groups.get(username)));
		}

		// Extra Data Loading and Checking
		boolean hasExtra = hasExtraData(permission);
		if (hasExtra) {
			assignmentDao.loadExtraData(users);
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
			List<String> roles = p.getRoles();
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
			if ((ent.getOrganizations() == null || ent.getOrganizations().isEmpty())
					&& Validate.isEmpty(ent.getCategoryIds())
					&& ent.getCategories() != null && ent.getCategories().contains(""))
				continue;
			if (!Validate.isEmpty(ent.getCategories()) || 
					(ent.getOrganizations() != null && !ent.getOrganizations().isEmpty())) {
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
			if(!Validate.isEmpty(ent.getRoleCodes())) {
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
			if (    !Validate.isEmpty(ent.getExtra1()) ||
					!Validate.isEmpty(ent.getExtra2()) ||
					!Validate.isEmpty(ent.getExtra3()) ||
					!Validate.isEmpty(ent.getExtra4()) ||
					!Validate.isEmpty(ent.getExtra5()) ||
					!Validate.isEmpty(ent.getExtra6()) ||
					!Validate.isEmpty(ent.getExtra7()) ||
					!Validate.isEmpty(ent.getExtra8()) ) {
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
		LanguageItem cache = caches.get(objectType.getKey());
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
					new UserBinder(appContext, con).resolveUsers(usernames, checkLabels);
			usernames = Lists.newArrayList(paths.values());
		}

		List<PermissionEntry> permissions = Lists.newArrayList();
		for(int id: ids) {
			//Retrieve all of the permissions for the Object and add to the permissions list
			Map<String, PermissionEntry> m1 = cache.listPermissions(id, con);
			if(m1 != null)
				permissions.addAll(m1.values());
		}

		//Collect all the users (UserAssignments)
		List<UserAssignment> users = collectUsers(appContext, con, objectType, usernames, permissions);
		for(UserAssignment user: users) {
			//Collect only the Permissions for the Object that the User is allowed to have!
			Set<String> allowed = filterAllowed(con, user, permissions);
			perms.put(user.getId(), allowed);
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
	Map<String, LanguageItem> getCaches() {
		return caches;
	}
	
}
