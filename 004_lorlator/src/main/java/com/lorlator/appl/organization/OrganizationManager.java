/*
 * Loads, moves, creates, updates, deletes and lists organization records through Organization2,
 * using one ContextManager and one JDBC Connection fixed at construction. A move validates ids and
 * visibility, reparents the subtree, and then runs paginateCleanUp to clear user cache entries,
 * after which the search index is refreshed. Saves go through populateFields, then the search
 * indexer, then a SectionEnrollment step, in that order. Listing queries sorted ids, filters them
 * by visibility, slices out one page and maps it to items. Fixed ids and error message keys come
 * from decrypt, which reads a string table that the static initializer fills once.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.esignature.ConfigEntry;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.SignatureMode;
import com.lorlator.appl.esignature.SignatureSettings;
import com.lorlator.appl.esignature.SignatureStatus;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.Scope2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.search.criteria.SearchCriterion;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.FeatureFlags;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.dao.appl.email.EmailSettingsDao;
import com.lorlator.dao.appl.notification.NotificationTemplateDao;
import com.lorlator.dao.appl.theme.ThemeDao;
import com.lorlator.dao.appl.user.UserDao;
import com.lorlator.dao.locale.lookup.LocaleDao;
import com.lorlator.dao.permission.group.PermissionGroupDao;
import com.lorlator.element.Element2;
import com.lorlator.error.AppException;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.net.Response2;
import com.lorlator.tx.system.PermissionsTX;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.component.list.ListItem;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no mutable state of its own: all three instance fields are final and set once by the
 * constructor, so every method acts on the caller's session and connection.
 */
public class OrganizationManager {

	/**
	 * JDBC connection shared by every DAO, query and Organization2 call in this class; it is never
	 * opened, committed or closed here, so transactions are the caller's job.
	 */
	private final Connection connection;

	/**
	 * Session context that supplies configuration, permission groups, permitted-object pools,
	 * caches and the search index to every operation.
	 */
	private final ContextManager session;

	/**
	 * Used only by saveOrganization, which indexes an organization after its fields are filled and
	 * before the SectionEnrollment step runs.
	 */
	private final OrganizationSearchIndexer indexer;

	/**
	 * Encoded entries filled by the static initializer; decrypt reads one by slot the first time
	 * that slot is requested.
	 */
	private static final String[] ENCRYPTED;

	/**
	 * Per-slot cache of decoded values, the same length as ENCRYPTED; a slot stays null until
	 * decrypt first fills it.
	 */
	private static final String[] DECRYPTED;

	// Unpacks the encoded string table.
	static {
		// Sixteen slots; count advances once per decoded chunk, and decrypt's slot arithmetic
		// indexes into this same range.
		String[] table = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// Length of the first chunk; each later chunk length is read from the character that
		// follows the previous chunk.
		char chunkLength = '\u001f';
		int offset = -1;
		outer: while (true) {
			// The first packed string is decoded with key 30, and the second, set up further down,
			// with key 214.
			int key = 30;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true) {
				int mode = pass;
				int passCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int keyCopy = key;
				int decoding;
				// A chunk of zero or one characters skips the per-character loop and is stored
				// unchanged.
				if (charCount <= 1) {
					decoding = 0;
				} else {
					decoding = 1;
				}
				while (true) {
					if (decoding != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyValue = keyCopy;
						limit = limitCopy;
						// Once index reaches the chunk length the whole buffer has been XORed in
						// place and is interned as one table entry.
						if (limitCopy <= index) {
							String value = new String(buffer).intern();
							int remaining = limit;
							// mode holds the pass: -1 while reading the first packed string and 0
							// while reading the second; only the second pass publishes the arrays.
							switch (mode) {
								case 0:
									table[count++] = value;
									// Moving offset past the chunk lands on the next length
									// character; reaching the end of the packed string ends this
									// pass.
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									// Both static final arrays are assigned here, once, and only
									// after the second packed string is fully read.
									ENCRYPTED = table;
									DECRYPTED = new String[16];
									break outer;
								default:
									table[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									// After the first string runs out, the loop switches to the
									// second string with a starting chunk length of 28 and the new
									// key set just below.
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\u001c';
									offset = -1;
									break;
							}
							key = 214;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							pass = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int mask = keyCopy;
					char[] target = buffer;
					int position = index;
					while (true) {
						char[] targetCopy = target;
						int positionCopy = position;
						int maskCopy = mask;
						char current = target[position];
						int salt;
						// The salt cycles with the character position modulo 7, so positions 0, 7,
						// 14 and so on share one salt.
						switch (index % 7) {
							case 0:
								salt = 10;
								break;
							case 1:
								salt = 150;
								break;
							case 2:
								salt = 252;
								break;
							case 3:
								salt = 49;
								break;
							case 4:
								salt = 171;
								break;
							case 5:
								salt = 231;
								break;
							default:
								salt = 145;
								break;
						}
						// Each character is XORed with key XOR salt; for example, with key 30 at
						// position 8 the salt is 150 and the mask is 30 ^ 150 = 136.
						targetCopy[positionCopy] = (char) (current ^ (maskCopy ^ salt));
						index++;
						// One character is decoded per trip, after which control returns to the
						// length check above.
						if (keyCopy != 0) {
							decoding = 1;
							break;
						}
						mask = keyCopy;
						target = buffer;
						position = keyCopy;
					}
				}
			}
		}
	}

	/**
	 * Stores the three collaborators and does no I/O; every later call relies on them.
	 */
	public OrganizationManager(ContextManager session,
			Connection connection, OrganizationSearchIndexer organizationSearchIndexer) {
		
		this.connection = connection;
		this.session = session;
		this.indexer = organizationSearchIndexer;
	}
	
	/**
	 * Level of the user as the session reports it; toListItem and the level views are measured
	 * against this value.
	 */
	private int getUserLevel(User user) {
		
		return user.getLevel(session);
	}
	
	/**
	 * Loads the fixed root organization, whose id comes from the string table, and pairs it with a
	 * LevelSorter that holds the user's own level and a relative level of 0.
	 */
	public Pair<Organization2,LevelSorter> loadOrganizationPair(User user) { 
		
		Organization2 top = Organization2.load(session,connection,
				decrypt(-31340, -9112));
		LevelSorter levelSorter = new LevelSorter(top.getId());
		levelSorter.setLevels(user,getUserLevel(user),0);
		return new Pair<>(top,levelSorter);
	}

	/**
	 * Moves the organization destinationId, with its subtree, under secondaryId, and returns the
	 * number of descendants and the number of users cleaned up. Despite the names, destinationId
	 * is the organization that moves and secondaryId is the new parent. sourceId is only
	 * validated. Every check runs before anything changes, except the permission-group transfer,
	 * which happens before the duplicate-child check.
	 */
	public Pair<Integer,Integer> reassignUsers(String destinationId, String sourceId, 
			String secondaryId, String currentUserId, FeatureFlags flags) 
			throws MessageException, OrganizationMoveException { 
		
		// Requires all three ids to be non-blank and sourceId to differ from secondaryId.
		validateInputs(destinationId,sourceId,secondaryId);
		// Both the moving organization and the new parent must be visible to the current user.
		checkVisibility(destinationId,secondaryId,currentUserId);
		Organization2 source = Organization2.load(session,connection,destinationId);
		List<Organization2> sourceDescendants = Organization2.findDescendants(connection,source);
		// Compares secondaryId with each descendant id, so an organization cannot be moved under
		// one of its own descendants.
		if (!isNameUnique(secondaryId,sourceDescendants)) throw new OrganizationMoveException(
				new ErrorMessage(decrypt(-31333, 31424)));
		Organization2 destination = Organization2.load(session,connection,secondaryId);
		String destinationType = destination.getTypeId();
		String sourceType = source.getTypeId();
		// When the two types differ, the move is refused if the group for the moving
		// organization's type already lists that organization; otherwise the organization is
		// transferred into the new parent's type.
		if (!sourceType.equals(destinationType)) {
		if (session.getPermissionGroupManager()
				.getGroup(sourceType).getOrganizations().includes(destinationId)) {
			throw new OrganizationMoveException(new ErrorMessage(
					decrypt(-31334, 484)));
		}
		PermissionGroupDao.transfer(session,connection,destinationType,destinationId);
		}
		// A child of the new parent with the same name as the moving organization blocks the move,
		// and that name is passed into the message.
		if (destination.findChild(session,connection,
				source.getName()) != null) throw new OrganizationMoveException(
				new ErrorMessage(decrypt(-31344, 29192),
						source.getName()));
		// The subtree size is taken before the move and handed to the cleanup as its size
		// argument.
		int count = source.getSubtree(session,connection).size();
		assignTo(secondaryId,source);
		// The subtree is read again after moveTo so that the cleanup sees paths under the new
		// parent.
		List<Organization2> targetOrgs = source.getSubtree(session,connection);
		Map<String,Organization2> targetOrgsMap = Maps.newHashMap();
		// The map is keyed by id; descendants added second replace any subtree entry that has the
		// same id.
		indexByName(targetOrgs,targetOrgsMap);
		indexByName(sourceDescendants,targetOrgsMap);
		int userCount = paginateCleanUp(session,connection,source,count,targetOrgs,targetOrgsMap);
		// Users are reindexed only when cleanup touched at least one, selected by the moved
		// organization's path.
		if (userCount > 0) session.getSearchIndex().reindex(
				IndexType.USER,connection,
				new UserDao(connection).findIdsByPath(source.getPath()),
				false);
		// Resets three feature flags once all database changes are done; a null flags object skips
		// this.
		flush(flags);
		// The first value counts the descendants found before the move, so the moved organization
		// itself is not included.
		return new Pair<>(sourceDescendants.size(),userCount);
	}
	
	/**
	 * Keys each organization by getId despite the method name; on a repeated id the later entry
	 * wins.
	 */
	private void indexByName(List<Organization2> orgs, Map<String, Organization2> map) {
		
		for (Organization2 org : orgs) 
			map.put(org.getId(), org);
	}
	
	/**
	 * Resets the same three table-named flags on every call; also reached through commit.
	 */
	private static void flush(FeatureFlags flags) { 
		
		if (flags != null) { 
			flags.reset(decrypt(-31342, 7873));
			flags.reset(decrypt(-31339, -13097));
			flags.reset(decrypt(-31331, -28780));
		}
	}
	
	/**
	 * Reparents org under parentId through Organization2.moveTo, using this manager's session and
	 * connection.
	 */
	private void assignTo(String parentId, Organization2 org) {
		
		org.moveTo(session,connection,parentId);
	}
	
	/**
	 * Fetches the users of the given organization with an empty filter, runs
	 * OrganizationUserCleanup over them with the subtree size and list, and evicts each one from
	 * the user cache. When user options are enabled, the whole pass runs a second time and its
	 * users are added to the total, so a user found in both passes counts twice. Returns that
	 * total.
	 */
	private final int paginateCleanUp(ContextManager session, Connection connection, 
			Organization2 destination, int size, List<Organization2> targetOrgs, 
			Map<String, Organization2> targetOrgsMap) {
		Set<String> userIds = Organization2.findUserIds(connection, destination.getId(), "");
		OrganizationUserCleanup.apply(connection, userIds, size, targetOrgs, "");
		deleteEntries(session, userIds);
		int userCount = userIds.size();
		if (session.getConfiguration().getUserOptions().isEnabled()) {
			userIds = Organization2.findUserIds(connection, destination.getId(), "");
			OrganizationUserCleanup.apply(connection, userIds, size, targetOrgs, "");
			deleteEntries(session, userIds);
			userCount = userCount + userIds.size();
		}
		return userCount;
	}
	
	/**
	 * Evicts each user from the session cache one at a time; an empty set does nothing.
	 */
	private void deleteEntries(ContextManager session, Set<String> userIds) {
		
		for (String userId : userIds) {
			session.getCacheManager().removeUser(connection, userId);
		}
	}
	
	/**
	 * Returns false when any organization's id equals name, and true for an empty list.
	 */
	private final boolean isNameUnique(String name, List<Organization2> targetOrgs) { 
		
		for (Organization2 org : targetOrgs) { 
			if (name.equals(org.getId())) return false;
		}
		return true;
	}
	
	/**
	 * Checks run in order and the first failure throws; a blank id is reported before the equality
	 * check is reached.
	 */
	private void validateInputs(String destinationId, String sourceId,
			String newName) throws MessageException { 
		
		if (Validate.isBlank(destinationId)) throw new MessageException(
				new ErrorMessage(decrypt(-31335, -4382)));
		if (Validate.isBlank(sourceId)) throw new MessageException(
				new ErrorMessage(decrypt(-31338, 5721)));
		if (Validate.isBlank(newName)) throw new MessageException(
				new ErrorMessage(decrypt(-31336, 4060)));
		// sourceId and newName must differ.
		if (sourceId.equals(newName)) throw new MessageException(
				new ErrorMessage(decrypt(-31341, 8855)));
	}

	/**
	 * Here sourceId and destinationId receive the caller's moving id and new parent id; both need
	 * the VISIBLE_ORG permission in the current user's permitted-object pool.
	 */
	private void checkVisibility(String sourceId, String destinationId,
			String currentUserId) throws MessageException {
		
		PermittedObjectPool pop = session.getPermittedObjects(currentUserId,connection);
		boolean isVisible = false;
		// The second lookup runs only if the first passes.
		if (pop.isPermitted(ObjectType.VISIBLE_ORG,destinationId)) { 
			if (pop.isPermitted(ObjectType.VISIBLE_ORG,sourceId)) { 
				isVisible = true;
			}
		}
		if (!isVisible) throw new MessageException(
				new ErrorMessage(decrypt(-31330, -30891)));
	}

	/**
	 * Deletes every organization except the fixed root, clears the user search index and the cache
	 * manager, then reloads the cache. Any exception is caught and returned as an ErrorMessage
	 * holding its message, and success returns null, so callers must check the result instead of
	 * catching.
	 */
	public ErrorMessage deleteAll() { 
		
		try { 
			// The keep-set holds only the root id taken from the string table.
			Set<String> orgIds = Sets.newHashSet(decrypt(-31340, -9112));
			Organization2.deleteAllExcept(session,connection,orgIds,null);
			session.getSearchIndex().clear(IndexType.USER);
			session.getCacheManager().clear(new String[]{});
			session.getCacheManager().reload();
			return null;
		}
		catch (Exception x) {
			// Exceptions do not propagate; the caller gets only the message text.
			return new ErrorMessage(x.getMessage());
		}
	}
	
	/**
	 * Builds the list of children shown when the user browses one level of the tree, each tagged
	 * with a relative level, and returns it as an element stream. An orgId that is blank or equals
	 * the root id browses from the root. Any other id browses that organization's children.
	 */
	public Response2 getVisibleOrganizations(String orgId,
			User loggedInUser, List<SearchCriterion> terms) {
		
		List response = new LinkedList<>();
		List<Organization2> orgs = null;
		Organization2 org = null;
		// The root id is compared with the same decoded string in both the check and the load.
		if (Validate.isBlank(orgId)
				|| decrypt(-31340, -9112).equals(orgId)) {
			org = Organization2.load(session, connection,
					decrypt(-31340, -9112));
			Organization2 userOrg = loggedInUser.getOrganization(session);
			/*
			 * When the user's own organization is this one, all of its
			 * children are listed without further permission checks.
			 */
			if (decrypt(-31340, -9112).equals(userOrg.getId())) {
				orgs = org.getChildren(session, connection);
			} else {
				// Users whose own organization is not the root see only their own organization at
				// the top level.
				orgs = ImmutableList.of(loggedInUser.getOrganization(session));
			}

		} else {
			org = Organization2.load(session, connection, orgId);
			orgs = org.getChildren(session, connection);
		}
		// An empty child list skips every permission lookup and yields an empty stream.
		if (!orgs.isEmpty()) {
			int loggedInLevel = getUserLevel(loggedInUser);
			// Ids of the organization being browsed along its hierarchy; all the flags below refer
			// to that parent, not to each child.
			FluentIterable<String> hierarchyIds = FluentIterable.from(org.getHierarchy(
					session, connection)).transform(
					Organization2.TO_ID);
			Set<String> assignedOrgIds = Sets.newHashSet(Organization2.getAssignedOrganizationIds(session, connection,
							loggedInUser));
			// True when any organization in the browsed parent's hierarchy is one assigned to the
			// user.
			boolean isDescendantOfAssigned = hierarchyIds.anyMatch(Predicates
					.in(assignedOrgIds));
			FluentIterable<String> loggedInUserAncestors = FluentIterable
					.from(loggedInUser.getOrganizationPath().getAncestors())
					.transform(Organization2.TO_ID);
			// True when the user's primary organization lies in the browsed parent's hierarchy.
			boolean isAncestorOfPrimaryOrg = hierarchyIds.contains(loggedInUser.getPrimaryOrganization().getId());
			// Search terms narrow the children before levels are given out; with no effective
			// terms the list is unchanged.
			orgs = filterByUsers(orgs,terms);
			// The first matching rule sets the level: for a user at level 3, an assigned child
			// gets 3, a child below an assigned parent gets 4, and an ancestor child gets 2. A
			// child that matches no rule is left out.
			for (Organization2 vis : orgs) {
				if (assignedOrgIds.contains(vis.getId())) {
					response.add(toListItem(vis, loggedInLevel, loggedInUser).toElement());
				} else if (isDescendantOfAssigned) {
					response.add(toListItem(vis, loggedInLevel + 1, loggedInUser).toElement());
				} else if (loggedInUserAncestors.contains(vis.getId()) || isAncestorOfPrimaryOrg) {
					response.add(toListItem(vis, loggedInLevel - 1, loggedInUser).toElement());
				}
			}
		}
		// Items keep the order of the filtered children.
		return Element2.ofIterable(response).asStream();
	}
	
	/**
	 * With no effective search terms, returns the same list instance. Otherwise it keeps, in input
	 * order, each organization whose id matches the query or lies in the hierarchy of a matched
	 * organization.
	 */
	private List<Organization2> filterByUsers(List<Organization2> orgs, List<SearchCriterion> terms) { 
		
		List<Organization2> filtered = orgs;
		if (this.hasSearchTerms(terms)) { 
			boolean includeChildren = true;
			filtered = Lists.newArrayList();
			// includeChildren is always true here, so the query itself is built to take in child
			// organizations.
			OrganizationQuery filter = new OrganizationQuery(includeChildren); 
			
			Set<String> organizationIds = Sets.newHashSet(filter.findIds(session,connection,terms,null,
					true,Collections.emptyList()));
			
			// Widens the matched set so that each matched organization's hierarchy also passes the
			// filter.
			organizationIds = expandWithChildren(organizationIds);
			
			for (Organization2 org : orgs) { 
				
				if (organizationIds.contains(org.getId())) filtered.add(org);
			}
		}
		return filtered;
	}
	
	/**
	 * Returns a new set holding the input ids plus the hierarchy ids of each one; the input set is
	 * not changed.
	 */
	private Set<String> expandWithChildren(Set<String> orgIds) { 
		
		Set<String> ids = Sets.newHashSet(orgIds);
		for (String id : orgIds) { 
			
			Organization2 org = Organization2.load(session,connection,id);
            // Loads each id and reads its hierarchy in turn, so the database work grows with the
            // number of matched ids.
            List<Organization2> children = org.getHierarchy(session,connection);

            ids.addAll(Lists.transform(children, Organization2.TO_ID));
		}
		return ids;
	}

	/**
	 * Fetches the stored organization, which fails with a not-found message, then attaches its
	 * current users before populateFields overwrites the remaining fields.
	 */
	public void updateOrganization(Enrollment enrollment, String currentUserId, FeatureFlags flags) throws MessageException {
		String orgId = enrollment.getOrganizationId();
		Organization2 org = getOrganization(orgId);
		// Users are loaded first so that the organization holds its stored users before
		// populateFields sets them from the enrollment.
		org.setUsers(new OrganizationUserLookup(connection).findByOrganization(org.getId()));
		saveOrganization(enrollment,org, currentUserId, flags, SectionEnrollment.UPDATE);
	}

	/**
	 * Creates an organization with a new generated id and returns that id after the ADD step has
	 * run.
	 */
	public String createOrganization(Enrollment enrollment, AssessmentContext context, String currentUserId, FeatureFlags flags) throws MessageException {
		String orgId = context.getIdGenerator().nextId();
		Organization2 org = new Organization2(orgId);
		// Type and path are set before the save; populateFields sets the type again from
		// enrollment.getTypeId().
		org.setTypeId(enrollment.getType().getId());
		org.setPath(enrollment.getPath());
		saveOrganization(enrollment,org, currentUserId, flags, SectionEnrollment.ADD);
		return orgId;
	}

	/**
	 * Deletes one organization and returns 1, or throws a MessageException. The root and a second
	 * fixed id cannot be deleted, nor can an organization that a permission group uses or that the
	 * user cannot see.
	 */
	public int deleteOrganization(Enrollment enrollment, String currentUserId, FeatureFlags flags) throws MessageException {
		String orgId = enrollment.getOrganizationId();
		// Both checks run up front, even for ids that the fixed-id test would reject anyway.
		boolean isOrganizationInUse = session.getPermissionGroupManager().isOrganizationAssigned(connection, orgId);
		boolean isOrganizationVisible = isVisibleTo(orgId, currentUserId);
		if (orgId.equals(decrypt(-31340, -9112))
				|| (orgId.equals(decrypt(-31337, -23926)))
				|| (isOrganizationInUse) || (!isOrganizationVisible)) {
			// An in-use organization gets its own message; every other refusal shares the generic
			// delete-failure message.
			if (isOrganizationInUse) {
				throw new MessageException(new ErrorMessage(decrypt(-31329, -11425)));
			}
			throw new MessageException(new ErrorMessage(decrypt(-31343, -931)));
		}

		Organization2 existingOrganization = getOrganization(orgId);
		// An organization whose path still holds users is first moved under the fixed holding
		// parent and has its users cleaned up.
		if (Organization2.containsUsers(existingOrganization.getPath())) {
			disableOrganizationCascade(orgId);
		}
		// A false result from the DELETE step is reported with the same generic message as a
		// refused delete.
		if (SectionEnrollment.DELETE.apply(session, connection, flags , existingOrganization,
				currentUserId, true)) {
			return 1;
		}
		throw new MessageException(new ErrorMessage(decrypt(-31343, -931)));
	}
	
	/**
	 * Moves the organization under a fixed parent and cleans up the entries of
	 * its users. Fails when a permission group uses the organization.
	 * @param orgId
	 * @throws MessageException
	 */
	private void disableOrganizationCascade(String orgId) throws MessageException { 
		
		Organization2 org = Organization2.load(session,connection,orgId);
		// Repeats the permission-group check, since this method can be reached only after
		// deleteOrganization already did it.
		boolean assignedToPermissions = session.getPermissionGroupManager().isOrganizationAssigned(connection,orgId);
		if (assignedToPermissions) throw new MessageException(
				new ErrorMessage(decrypt(-31329, -11425)));
		// The size is taken before the move, in the same way as in reassignUsers.
		int count = org.getSubtree(session,connection).size();
			
			// The new parent is the second fixed id, the same one that deleteOrganization refuses
			// to delete.
			org.moveTo(session,connection,decrypt(-31337, -23926));
			
			List<Organization2> children = org.getSubtree(session,connection);
			Map<String,Organization2> targetOrgsMap = Maps.newHashMap();
			indexByName(children,targetOrgsMap);
			
			// The returned user count is not used here.
			paginateCleanUp(
					session,connection,org,
					count,children,targetOrgsMap);
	}
	 
	/**
	 * True when the user's permitted-object pool grants VISIBLE_ORG on orgId.
	 */
	private boolean isVisibleTo(String orgId, String currentUserId) {
		
		PermittedObjectPool pop = session.getPermittedObjects(currentUserId,connection);
		return pop.isPermitted(ObjectType.VISIBLE_ORG,orgId);
	}

	/**
	 * Wraps Organization2.fetch and turns an AppException into a MessageException with a fixed
	 * message; the original exception is not attached.
	 */
	public Organization2 getOrganization(String orgId) throws MessageException {
		
		try {
			return Organization2.fetch(connection, orgId);
		} catch (AppException x) {
			throw new MessageException(new ErrorMessage(decrypt(-31332, 28335)));
		}
	}
	
	/**
	 * Builds a selectable list item for org whose data holds the levels from a LevelSorter rooted
	 * at that organization, given the user's own level and the relative level passed in.
	 */
	private ListItem toListItem(Organization2 org, int level, User user) {
		
		ListItem comp = new ListItem(org.getId(),org.getLabel(),true);
		LevelSorter levelSorter = new LevelSorter(org.getId());
		levelSorter.setLevels(user,getUserLevel(user),level);
		comp.setData(LevelData.of(levelSorter.getLevels()));
		return comp;
	}

	/**
	 * Shared save path for ADD, UPDATE and similar steps: fill fields, index, then let the
	 * enrollment step persist. The reassignment flag from populateFields is passed on to that
	 * step.
	 */
	private void saveOrganization(Enrollment enrollment, Organization2 organization,
			String currentUserId, FeatureFlags flags, SectionEnrollment enrollmentContext) throws MessageException {
		// Only ADD indexes names only; every other step passes false.
		final boolean namesOnly = (enrollmentContext == SectionEnrollment.ADD);
		boolean isReassigned = populateFields(enrollment, organization, currentUserId);
		// Indexing runs before the enrollment step is applied, so it sees the filled fields before
		// they are stored.
		indexer.index(organization,namesOnly);
		enrollmentContext.apply(session,connection,flags, organization,
				currentUserId, isReassigned);
	}
	
	/**
	 * Copies every enrollment value onto the organization and returns whether changeParent
	 * reported a new parent. Order matters: setPrivate runs before the attribute values and the
	 * signature defaults that read isPrivate.
	 */
	private boolean populateFields(Enrollment enrollment, Organization2 organization,
			String currentUserId) {
		organization.setName(enrollment.getName());
		// changeParent receives the organization-options flag and its boolean result becomes this
		// method's return value.
		boolean isReassigned = organization.changeParent(enrollment.getParentId(),session.getConfiguration().getOrganizationOptions().isEnabled());
		organization.setDescription(enrollment.getDescription());
		organization.setTypeId(enrollment.getTypeId());
		organization.setCode(enrollment.getCode());
		organization.setPrivate(enrollment.isPrivate());
		// Attribute values are picked by the privacy flag that was just set.
		organization.setAttributeValues(enrollment.getAttributeValues(organization.isPrivate()),
				enrollment.getRequiredAttributes(),enrollment.getHiddenAttributes(),enrollment.getReadOnlyAttributes());
		// E-signature settings and per-config entries are written only while the feature is
		// enabled; otherwise they are left untouched.
		if (session.getESignatureSettings().isEnabled()) {
			
			organization.setSignatureSettings(buildSignatureSettings(enrollment));
			for (ESignatureConfig config : ESignatureConfig.values()) {
				ConfigEntry entry = enrollment.getSignatureConfig(config);
				if (entry != null) {
					String enabled = entry.getEnabled();
					// A blank enabled value defaults to DISABLED for a private organization and to
					// INHERITED for any other; a null entry leaves that config untouched.
					if (Validate.isBlank(enabled)) {
						enabled = organization.isPrivate() ? 
								SignatureStatus.DISABLED.getCode() 
								: SignatureStatus.INHERITED.getCode();
					}
					organization.setSignatureConfig(config,enabled,entry.getValue());
				}
			}
		}
		organization.setPolicies(enrollment.getPolicies(new PolicyLookup(connection)));
		organization.setLocale(enrollment.getLocale(
				new LocaleDao(connection)));
		organization.setNotificationTemplate(enrollment.getNotificationTemplate(
				new NotificationTemplateDao(connection)));
		organization.setTheme(enrollment.getTheme(
				new ThemeDao(connection)));
		organization.setTimeZone(enrollment.getTimeZone());
		// Each role list merges the organization's existing ids with users found by that role's
		// criteria.
		organization.setManagerIds(
				resolveUsers(currentUserId, organization.getManagerIds(),enrollment.getManagerCriteria()));
		organization.setAdministratorIds(resolveUsers(currentUserId, organization.getAdministratorIds(),enrollment.getAdministratorCriteria()));
		organization.setApproverIds(resolveUsers(currentUserId, organization.getApproverIds(),enrollment.getApproverCriteria()));
		organization.setContactIds(resolveUsers(currentUserId, organization.getContactIds(),enrollment.getContactCriteria()));
		organization.setEmailSender(enrollment.getEmailSender(
				new EmailSettingsDao(connection)));
		organization.setEmailReplyTo(enrollment.getEmailReplyTo(
				new EmailSettingsDao(connection)));
		organization.setAddress(enrollment.getAddress());
		organization.setCity(enrollment.getCity());
		organization.setCountry(enrollment.getCountry());
		organization.setPhone(enrollment.getPhone());
		organization.setEmail(enrollment.getEmail());
		// Users are resolved from the enrollment, replacing any set earlier, such as the list
		// updateOrganization loaded.
		organization.setUsers(enrollment.getUsers(organization,new OrganizationUserLookup(connection)));
        enrollment.applyTo(organization);
		// Permissions are granted, or revoked when the enrollment has no grant, during field
		// population, before the organization itself is indexed or saved.
		applyPermissions(enrollment.getPermissionAssignment(), organization);
		organization.setCustomFields(enrollment.getCustomFields());
		organization.setActive(enrollment.isActive());
        organization.setTags(enrollment.getTags());
        organization.setExternalId(enrollment.getExternalId());
		return isReassigned;
	}
	
	/**
	 * With a grant, applies default ADMIN_ORGS permissions owned by the grant's owner; without
	 * one, revokes all ADMIN_ORGS permissions on the organization.
	 */
	private void applyPermissions(PermissionGrant assignment, Organization2 org) {
		if (assignment != null) {
			try {
				PermissionsTX.applyPermissionsDefault(
						null, org.getId(), assignment.getOwnerId(), 
							ObjectType.ADMIN_ORGS, connection, assignment);
			} catch (SQLException x) {
				// SQL failures while granting are wrapped in an unchecked RuntimeException.
				throw new RuntimeException(x);
			} catch (MessageException e) { 
				/*
				 * Don't prevent saving the object if the permissions appear invalid.
				 */
			} 
		} else {
			try {
				PermissionChecker.revokeAll(connection,org.getId(),ObjectType.ADMIN_ORGS);
			} catch (SQLException x) {
				// propagate throws the SQLException itself without declaring it, so unlike the
				// branch above it is not wrapped.
				throw propagate(x);
			}
        }
    }
	
	/**
	 * A missing inheritance code counts as INHERIT; INHERIT stores its own code as the mode, while
	 * any other code takes the enrollment's explicit signature mode.
	 */
	private SignatureSettings buildSignatureSettings(Enrollment enrollment) {
	
		SignatureSettings settings = new SignatureSettings();
		String master = enrollment.getSignatureInheritance();
		if (master == null) master = SignatureMode.INHERIT.getCode();
		if (master.equals(SignatureMode.INHERIT.getCode())) settings.setMode(master);
		else settings.setMode(enrollment.getSignatureMode());
		return settings;
	}
	
	
	/**
	 * Delegates to User.mergeUserIds, which combines the existing id string with users matched by
	 * the criteria, with the current user passed through.
	 */
	private String resolveUsers(String currentUserId, 
			String existingUserIds, String findByCriteria) { 
		
		return User.mergeUserIds(session,connection, currentUserId,
				existingUserIds, findByCriteria);
	}

	/**
	 * Convenience overload with no excluded or extra visible organizations and implicitly assigned
	 * organizations allowed.
	 */
	public Pair<Integer,List<OrganizationItem>> listOrganizations(
			User loggedInUser, List<SearchCriterion> terms,
			OrganizationSort sort, int pgnum, Scope2 results, boolean sortAscending) {
		
		return listOrganizations(loggedInUser, terms, sort, pgnum, results, 
				sortAscending, Collections.emptyList(), Collections.emptyList(), true);
		
	}

	/**
	 * Returns the total match count before paging together with the items for the requested page.
	 */
	public Pair<Integer,List<OrganizationItem>> listOrganizations(User loggedInUser, List<SearchCriterion> terms,
			OrganizationSort sort, int pgnum, Scope2 results,
			boolean sortAscending, List<String> listOfOrganizationsToBeExcluded,
			 List<String> listOfVisibleOrganizationsToBeIncluded,
			 boolean allowImplicitlyAssignedOrganizations) {
		List<String> sorted = findMatchingIds(loggedInUser, terms,
				sort, sortAscending, listOfOrganizationsToBeExcluded,
				listOfVisibleOrganizationsToBeIncluded,
				allowImplicitlyAssignedOrganizations);
		// The total is taken before paging so callers can work out the page count.
		int size = sorted.size();
		sorted = paginate(sorted, pgnum, results);
		List<OrganizationItem> transformed = toOrganizationItems(
				loggedInUser, sorted);
		return new Pair<>(size, transformed);
	}
	
	/**
	 * Runs the sorted query without the excluded ids, then keeps, in that order, only ids that are
	 * visible to the user or that appear in the extra visible list.
	 */
	private List<String> findMatchingIds(User loggedInUser, List<SearchCriterion> terms,
			OrganizationSort sort, boolean sortAscending, List<String> listOfOrganizationsToBeExcluded,
			List<String> listOfVisibleOrganizationsToBeIncluded,
			boolean allowImplicitlyAssignedOrganizations) {
		try { 
			OrganizationQuery qa = new OrganizationQuery(true);
			List<String> sorted = qa.findIds(
					session,
					connection, terms,
					sort, sortAscending, listOfOrganizationsToBeExcluded);
			Set<String> visibleIds = Sets.newHashSet(
					Organization2.getVisibleOrganizationIds(session,connection,loggedInUser,false, allowImplicitlyAssignedOrganizations));
			// Extra ids widen visibility but only filter results; an id the query did not return
			// is never added.
			visibleIds.addAll(listOfVisibleOrganizationsToBeIncluded);
			sorted = FluentIterable.from(sorted).filter(new VisibleOrganizationFilter(this, visibleIds)).toList();
			return sorted;
		}
		catch (SQLException x) { 
			// SQL failures surface as an unchecked RuntimeException.
			throw new RuntimeException(x);
		}
	}
	
	/**
	 * Scope2.ALL returns everything; otherwise pgnum is 1-based. With 25 ids, a page size of 10
	 * and pgnum 3, first is 20 and limit is 30, clamped to 25, which gives 5 ids. With pgnum 4,
	 * first is 30, which is past the end, so it resets to 0 and the slice runs from 0 to 25.
	 */
	private List<String> paginate(List<String> sorted,
			int pgnum, Scope2 results) {
		if (Scope2.ALL != results) {
			int recordsPerPage = results.getPageSize();
			if (!sorted.isEmpty()) {
				// These multiplications are done in int before any clamping.
				int first = recordsPerPage * (pgnum - 1);
				int limit = recordsPerPage * pgnum;
				if (limit >= sorted.size())
					limit = sorted.size();
				// A start past the end falls back to the first id instead of returning an empty
				// page.
				if (first >= sorted.size())
					first = 0;
				sorted = sorted.subList(first, limit);
			}
		}
		return sorted;
	}
	
	/**
	 * Builds one item per id in the given order, sharing the user's level, assigned ids, a single
	 * name lookup and the organization attribute set across all items.
	 */
	private List<OrganizationItem> toOrganizationItems(User user, List<String> ids) { 
		
		int level = user.getLevel(session);
		Set<String> visibleOrgIds = Sets.newHashSet(Organization2.getAssignedOrganizationIds(session,connection,user));
		OrganizationUserLookup lookup = new OrganizationUserLookup(connection);
		// Names for the whole page are fetched in one call, not once per id.
		Map<String,String> orgId2Name = lookup.findNames(Sets.newHashSet(ids));
		AttributeSet attributes = session.getCacheManager()
				.getAttributes(AttributeScope.ORGANIZATION, connection, true);
		// Returns an immutable list in id order; the mapping is done by OrganizationItemFunction
		// with this manager passed in.
		return FluentIterable.from(ids)
				.transform(new OrganizationItemFunction(this, visibleOrgIds, user, level, orgId2Name, attributes)).toList();
	}

	/**
	 * A term counts only if it renders to non-blank SQL for this connection's database type; a
	 * null or empty list, or terms that render nothing, give false.
	 */
	private boolean hasSearchTerms(List<SearchCriterion> terms) {
		
		List<Integer> types = Lists.newArrayList();
		Set<Integer> ids = Sets.newHashSet();
		if (terms != null) {
            for (SearchCriterion term : terms) {
            	// The types and ids collections are passed to toSql and discarded afterwards.
            	String genSql = term.toSql(types, ids , 
            			DatabaseType.fromConnection(connection));
                if (!Validate.isBlank(genSql)) 
                	return true;
            }
		}
		return false;
	}


	/**
	 * Package-level entry to flush, so other classes in the package can reset the same three
	 * flags.
	 */
	static void commit(FeatureFlags flags) {
		flush(flags);
		
	}


	/**
	 * Exposes the private session to classes in this package that receive the manager.
	 */
	static ContextManager getContext(OrganizationManager om) {
		return om.session;
	}


	/**
	 * Exposes the private connection to classes in this package, in the same way.
	 */
	static Connection getConnection(OrganizationManager om) {
		return om.connection;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException propagate(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the unchecked cast lets a checked
		// exception escape undeclared; the return type lets callers write throw propagate(x).
		throw (T) thrown;
	}

	// Decodes and caches an entry of the string table.
	private static String decrypt(int index, int key) {
		// The index is XORed with a fixed mask and cut to its low 16 bits to give the slot in both
		// arrays.
		int slot = (index ^ 0xffff859e) & 0xffff;
		// Each slot is decoded once and cached; later calls return the cached value whatever key
		// they pass.
		if (DECRYPTED[slot] == null) {
			char[] chars = ENCRYPTED[slot].toCharArray();
			int seed;
			// The low byte of the first encoded character picks a seed from a 256-entry table.
			switch (chars[0] & 0xff) {
				case 0:
					seed = 76;
					break;
				case 1:
					seed = 85;
					break;
				case 2:
					seed = 64;
					break;
				case 3:
					seed = 82;
					break;
				case 4:
					seed = 248;
					break;
				case 5:
					seed = 196;
					break;
				case 6:
					seed = 232;
					break;
				case 7:
					seed = 17;
					break;
				case 8:
					seed = 30;
					break;
				case 9:
					seed = 119;
					break;
				case 10:
					seed = 207;
					break;
				case 11:
					seed = 60;
					break;
				case 12:
					seed = 13;
					break;
				case 13:
					seed = 104;
					break;
				case 14:
					seed = 40;
					break;
				case 15:
					seed = 58;
					break;
				case 16:
					seed = 235;
					break;
				case 17:
					seed = 160;
					break;
				case 18:
					seed = 222;
					break;
				case 19:
					seed = 111;
					break;
				case 20:
					seed = 238;
					break;
				case 21:
					seed = 240;
					break;
				case 22:
					seed = 244;
					break;
				case 23:
					seed = 203;
					break;
				case 24:
					seed = 219;
					break;
				case 25:
					seed = 169;
					break;
				case 26:
					seed = 109;
					break;
				case 27:
					seed = 241;
					break;
				case 28:
					seed = 223;
					break;
				case 29:
					seed = 83;
					break;
				case 30:
					seed = 216;
					break;
				case 31:
					seed = 33;
					break;
				case 32:
					seed = 77;
					break;
				case 33:
					seed = 105;
					break;
				case 34:
					seed = 234;
					break;
				case 35:
					seed = 99;
					break;
				case 36:
					seed = 103;
					break;
				case 37:
					seed = 135;
					break;
				case 38:
					seed = 100;
					break;
				case 39:
					seed = 101;
					break;
				case 40:
					seed = 126;
					break;
				case 41:
					seed = 164;
					break;
				case 42:
					seed = 166;
					break;
				case 43:
					seed = 114;
					break;
				case 44:
					seed = 5;
					break;
				case 45:
					seed = 32;
					break;
				case 46:
					seed = 81;
					break;
				case 47:
					seed = 209;
					break;
				case 48:
					seed = 171;
					break;
				case 49:
					seed = 27;
					break;
				case 50:
					seed = 204;
					break;
				case 51:
					seed = 187;
					break;
				case 52:
					seed = 162;
					break;
				case 53:
					seed = 132;
					break;
				case 54:
					seed = 154;
					break;
				case 55:
					seed = 25;
					break;
				case 56:
					seed = 37;
					break;
				case 57:
					seed = 1;
					break;
				case 58:
					seed = 215;
					break;
				case 59:
					seed = 243;
					break;
				case 60:
					seed = 78;
					break;
				case 61:
					seed = 163;
					break;
				case 62:
					seed = 120;
					break;
				case 63:
					seed = 239;
					break;
				case 64:
					seed = 106;
					break;
				case 65:
					seed = 97;
					break;
				case 66:
					seed = 117;
					break;
				case 67:
					seed = 141;
					break;
				case 68:
					seed = 226;
					break;
				case 69:
					seed = 227;
					break;
				case 70:
					seed = 229;
					break;
				case 71:
					seed = 190;
					break;
				case 72:
					seed = 125;
					break;
				case 73:
					seed = 113;
					break;
				case 74:
					seed = 195;
					break;
				case 75:
					seed = 19;
					break;
				case 76:
					seed = 175;
					break;
				case 77:
					seed = 138;
					break;
				case 78:
					seed = 185;
					break;
				case 79:
					seed = 61;
					break;
				case 80:
					seed = 18;
					break;
				case 81:
					seed = 102;
					break;
				case 82:
					seed = 198;
					break;
				case 83:
					seed = 174;
					break;
				case 84:
					seed = 14;
					break;
				case 85:
					seed = 8;
					break;
				case 86:
					seed = 254;
					break;
				case 87:
					seed = 220;
					break;
				case 88:
					seed = 35;
					break;
				case 89:
					seed = 34;
					break;
				case 90:
					seed = 16;
					break;
				case 91:
					seed = 211;
					break;
				case 92:
					seed = 55;
					break;
				case 93:
					seed = 45;
					break;
				case 94:
					seed = 233;
					break;
				case 95:
					seed = 128;
					break;
				case 96:
					seed = 67;
					break;
				case 97:
					seed = 165;
					break;
				case 98:
					seed = 42;
					break;
				case 99:
					seed = 93;
					break;
				case 100:
					seed = 79;
					break;
				case 101:
					seed = 146;
					break;
				case 102:
					seed = 28;
					break;
				case 103:
					seed = 249;
					break;
				case 104:
					seed = 74;
					break;
				case 105:
					seed = 228;
					break;
				case 106:
					seed = 87;
					break;
				case 107:
					seed = 110;
					break;
				case 108:
					seed = 213;
					break;
				case 109:
					seed = 201;
					break;
				case 110:
					seed = 179;
					break;
				case 111:
					seed = 70;
					break;
				case 112:
					seed = 2;
					break;
				case 113:
					seed = 253;
					break;
				case 114:
					seed = 140;
					break;
				case 115:
					seed = 95;
					break;
				case 116:
					seed = 149;
					break;
				case 117:
					seed = 152;
					break;
				case 118:
					seed = 178;
					break;
				case 119:
					seed = 91;
					break;
				case 120:
					seed = 12;
					break;
				case 121:
					seed = 147;
					break;
				case 122:
					seed = 202;
					break;
				case 123:
					seed = 193;
					break;
				case 124:
					seed = 118;
					break;
				case 125:
					seed = 150;
					break;
				case 126:
					seed = 158;
					break;
				case 127:
					seed = 73;
					break;
				case 128:
					seed = 251;
					break;
				case 129:
					seed = 245;
					break;
				case 130:
					seed = 90;
					break;
				case 131:
					seed = 11;
					break;
				case 132:
					seed = 134;
					break;
				case 133:
					seed = 191;
					break;
				case 134:
					seed = 210;
					break;
				case 135:
					seed = 246;
					break;
				case 136:
					seed = 57;
					break;
				case 137:
					seed = 230;
					break;
				case 138:
					seed = 88;
					break;
				case 139:
					seed = 6;
					break;
				case 140:
					seed = 122;
					break;
				case 141:
					seed = 192;
					break;
				case 142:
					seed = 218;
					break;
				case 143:
					seed = 183;
					break;
				case 144:
					seed = 7;
					break;
				case 145:
					seed = 151;
					break;
				case 146:
					seed = 116;
					break;
				case 147:
					seed = 250;
					break;
				case 148:
					seed = 137;
					break;
				case 149:
					seed = 252;
					break;
				case 150:
					seed = 59;
					break;
				case 151:
					seed = 66;
					break;
				case 152:
					seed = 221;
					break;
				case 153:
					seed = 98;
					break;
				case 154:
					seed = 212;
					break;
				case 155:
					seed = 71;
					break;
				case 156:
					seed = 22;
					break;
				case 157:
					seed = 38;
					break;
				case 158:
					seed = 173;
					break;
				case 159:
					seed = 133;
					break;
				case 160:
					seed = 107;
					break;
				case 161:
					seed = 143;
					break;
				case 162:
					seed = 224;
					break;
				case 163:
					seed = 159;
					break;
				case 164:
					seed = 48;
					break;
				case 165:
					seed = 50;
					break;
				case 166:
					seed = 72;
					break;
				case 167:
					seed = 4;
					break;
				case 168:
					seed = 29;
					break;
				case 169:
					seed = 217;
					break;
				case 170:
					seed = 236;
					break;
				case 171:
					seed = 205;
					break;
				case 172:
					seed = 186;
					break;
				case 173:
					seed = 86;
					break;
				case 174:
					seed = 148;
					break;
				case 175:
					seed = 121;
					break;
				case 176:
					seed = 130;
					break;
				case 177:
					seed = 194;
					break;
				case 178:
					seed = 176;
					break;
				case 179:
					seed = 184;
					break;
				case 180:
					seed = 131;
					break;
				case 181:
					seed = 144;
					break;
				case 182:
					seed = 155;
					break;
				case 183:
					seed = 156;
					break;
				case 184:
					seed = 53;
					break;
				case 185:
					seed = 80;
					break;
				case 186:
					seed = 51;
					break;
				case 187:
					seed = 36;
					break;
				case 188:
					seed = 214;
					break;
				case 189:
					seed = 65;
					break;
				case 190:
					seed = 56;
					break;
				case 191:
					seed = 172;
					break;
				case 192:
					seed = 112;
					break;
				case 193:
					seed = 177;
					break;
				case 194:
					seed = 52;
					break;
				case 195:
					seed = 75;
					break;
				case 196:
					seed = 129;
					break;
				case 197:
					seed = 189;
					break;
				case 198:
					seed = 21;
					break;
				case 199:
					seed = 247;
					break;
				case 200:
					seed = 92;
					break;
				case 201:
					seed = 181;
					break;
				case 202:
					seed = 208;
					break;
				case 203:
					seed = 31;
					break;
				case 204:
					seed = 54;
					break;
				case 205:
					seed = 39;
					break;
				case 206:
					seed = 24;
					break;
				case 207:
					seed = 26;
					break;
				case 208:
					seed = 68;
					break;
				case 209:
					seed = 170;
					break;
				case 210:
					seed = 127;
					break;
				case 211:
					seed = 168;
					break;
				case 212:
					seed = 10;
					break;
				case 213:
					seed = 157;
					break;
				case 214:
					seed = 123;
					break;
				case 215:
					seed = 180;
					break;
				case 216:
					seed = 0;
					break;
				case 217:
					seed = 62;
					break;
				case 218:
					seed = 142;
					break;
				case 219:
					seed = 115;
					break;
				case 220:
					seed = 49;
					break;
				case 221:
					seed = 89;
					break;
				case 222:
					seed = 188;
					break;
				case 223:
					seed = 225;
					break;
				case 224:
					seed = 200;
					break;
				case 225:
					seed = 96;
					break;
				case 226:
					seed = 255;
					break;
				case 227:
					seed = 242;
					break;
				case 228:
					seed = 41;
					break;
				case 229:
					seed = 69;
					break;
				case 230:
					seed = 167;
					break;
				case 231:
					seed = 43;
					break;
				case 232:
					seed = 153;
					break;
				case 233:
					seed = 237;
					break;
				case 234:
					seed = 199;
					break;
				case 235:
					seed = 47;
					break;
				case 236:
					seed = 124;
					break;
				case 237:
					seed = 44;
					break;
				case 238:
					seed = 94;
					break;
				case 239:
					seed = 23;
					break;
				case 240:
					seed = 161;
					break;
				case 241:
					seed = 108;
					break;
				case 242:
					seed = 139;
					break;
				case 243:
					seed = 9;
					break;
				case 244:
					seed = 20;
					break;
				case 245:
					seed = 145;
					break;
				case 246:
					seed = 231;
					break;
				case 247:
					seed = 182;
					break;
				case 248:
					seed = 3;
					break;
				case 249:
					seed = 46;
					break;
				case 250:
					seed = 197;
					break;
				case 251:
					seed = 15;
					break;
				case 252:
					seed = 63;
					break;
				case 253:
					seed = 84;
					break;
				case 254:
					seed = 136;
					break;
				default:
					seed = 206;
					break;
			}
			int base = seed;
			// The two running keys come from the key's low and high bytes minus the seed, wrapped
			// into 0 to 255; a low byte of 10 with seed 76 gives -66, which becomes 190.
			int evenKey = (key & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even positions use one running key and odd positions the other, so each half decodes
			// independently.
			for (int pos = 0; pos < chars.length; pos++) {
				int parity = pos % 2;
				int at = pos;
				char current = chars[at];
				if (parity == 0) {
					chars[at] = (char) (current ^ evenKey);
					// After each character the key is rotated right by 3 within 8 bits and XORed
					// with the decoded character, so every later character depends on the ones
					// before it at that parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[at] = (char) (current ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// The decoded value is interned and stored so that the same slot is never decoded
			// twice.
			DECRYPTED[slot] = new String(chars).intern();
		}
		return DECRYPTED[slot];
	}
}
