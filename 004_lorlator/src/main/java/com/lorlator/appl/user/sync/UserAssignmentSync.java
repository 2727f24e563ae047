/*
 * Recomputes which assignees each user should have from stored assignment rules and writes the
 * differences. loadAssignments, or each iteration of syncAll, builds the user's search criteria
 * into the assignments field. updateAssignees then matches those criteria against the user's
 * current assignment map and diffs the result against the stored assignees. It removes and adds
 * rows, reindexes the affected users and sends a change notification. The criteria live in a
 * shared field, so updateAssignees uses whatever was built last on this instance.
 */
package com.lorlator.appl.user.sync;

import com.google.common.collect.Sets;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.query.Group2;
import com.lorlator.appl.user.search.CriteriaFactory;
import com.lorlator.appl.user.search.criteria.SearchCriterion;
import com.lorlator.appl.user.search.criteria.AssignmentCriteria;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.user.GroupPermissionDao;
import com.lorlator.dao.appl.user.AttributeDao;
import com.lorlator.view.ViewContext;
import com.lorlator.dao.appl.assignment.AssignmentRefresher;
import com.lorlator.watershed.assigneeChange.UserChangeNotificationSvc;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility to rerun all assignment rules.
 */
public class UserAssignmentSync {
	/**
	 * Both DAOs are bound to the primary connection, while updateAssignees writes through a new
	 * AttributeDao on the secondary connection.
	 */
	private final GroupPermissionDao userDao;
	private final AttributeDao assigneeDao;
	private final Connection primaryConnection;
	private final Connection secondaryConnection;
	private final ContextManager services;
	private final PermissionManager permissions;
	/**
	 * Criteria for the user being processed, replaced by each loadAssignments call and each
	 * syncAll iteration.
	 */
	private List<SearchCriterion> assignments;
	private static final String searchArgument;
	static {
		String p = "";
		int n = p.length();
		char[] buf = p.toCharArray();
		for (int i = 0; i < n; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 145;
				break;
			case 1:
				key = 200;
				break;
			case 2:
				key = 88;
				break;
			case 3:
				key = 184;
				break;
			case 4:
				key = 211;
				break;
			case 5:
				key = 26;
				break;
			default:
				key = 82;
				break;
			}
			buf[i] ^= 177 ^ key;
		}
		searchArgument = new String(buf).intern();
	}

	public UserAssignmentSync(Connection primaryConnection,
			Connection secondaryConnection, PermissionManager permissions) {
		this.userDao = new GroupPermissionDao(primaryConnection);
		this.assigneeDao = new AttributeDao(primaryConnection);
		this.primaryConnection = primaryConnection;
		this.secondaryConnection = secondaryConnection;
		this.services = ContextManager.getInstance();
		this.permissions = permissions;
	}

	/**
	 * Fetch/populate all assignment rules for the specified user.
	 */
	public void loadAssignments(String userId) {
		AssignmentCriteria  masterCopy = new AssignmentCriteria();
		int[] guard = ConfigFlags.getGuard();
		// The master copy gets the fixed id 9999 before the four loaders fill it with the user's
		// attribute, group, role and custom rules.
		masterCopy.setId(Integer.toString(9999));
		/* First populate the rules for the master copy.
		   */
		assigneeDao.loadAttributeCriteria(userId, null, masterCopy);
		assigneeDao.loadGroupCriteria(userId, masterCopy);
		assigneeDao.loadRoleCriteria(userId, masterCopy);
		assigneeDao.loadCustomCriteria(userId, masterCopy);
		int[] guardCopy = guard;
		// A pool is built only when a PermissionManager was given; otherwise null is passed on and
		// the restricted flag is false.
		PermittedObjectPool permit =
			(permissions == null) ? null : new PermittedObjectPool(
				this.services, this.secondaryConnection, permissions.getPermissions());
		/* In the second phase, expand the rules to search criteria.
		   */
		this.assignments = CriteriaFactory.fromRules(masterCopy, searchArgument);
		this.assignments.addAll(CriteriaFactory.fromPermissions(masterCopy, this.services, this.secondaryConnection,
			permissions));
		assignments.addAll(CriteriaFactory.fromObjectPool(masterCopy, secondaryConnection,
			(permissions == null) ? false : permissions.isRestricted(), permit, searchArgument));
		
		if (ViewContext.current() == null) {
			guard = new int[4];
			ConfigFlags.setGuard(guard);
		}
	}
	
	/**
	 * Evaluate all assignment rules for all users, and update assignments as
	 * required.
	 */
	public void syncAll(Group2 groupQueryAdaptor) {
		int[] guard = ConfigFlags.getGuard();
		// Users, every current assignment keyed by user id, and all stored criteria are loaded
		// before the loop, so each iteration reads from these maps.
		List<ConfigFlags> users = userDao.loadUsers();
		Map<String, Map<String, Set<String>>> assigneeMap = assigneeDao
			.loadAllAssignments();
		Map<String, AssignmentCriteria> previousCriteria = 
			new HashMap<String, AssignmentCriteria>();
		this.assigneeDao.loadAllAttributeCriteria(previousCriteria);
		this.assigneeDao.loadAllGroupCriteria(previousCriteria);
		this.assigneeDao.loadAllRoleCriteria(previousCriteria);
		this.assigneeDao.loadAllCustomCriteria(previousCriteria);
		boolean changed = false;
		Iterator<ConfigFlags> it = users.iterator();
		int[] guardCopy = guard;
		while (it.hasNext()) {
			ConfigFlags user = it.next();
			// Cleared first, so a user without stored criteria is matched with null criteria
			// rather than those of the previous user.
			assignments = null;
			AssignmentCriteria  masterCopy = previousCriteria.get(user
					.getUserId());
			if (masterCopy != null) {
				// Unlike loadAssignments, the criteria are marked inactive, and fromObjectPool
				// gets no pool and an unrestricted flag.
				masterCopy.setActive(false);
				assignments = CriteriaFactory.fromRules(masterCopy, searchArgument);
				assignments.addAll(CriteriaFactory.fromPermissions(masterCopy, this.services, this.secondaryConnection,
					permissions));
				assignments.addAll(CriteriaFactory.fromObjectPool(masterCopy, secondaryConnection,
					false, null, searchArgument));
			}
			// The |= keeps changed true once any user changes. assigneeMap.get yields null for a
			// user with no entry.
			changed |= updateAssignees(user.getUserId(),
				assigneeMap.get(user.getUserId()),
				user.isPasswordExempt(), groupQueryAdaptor.filterFor(user.getGroupKey
				()));
			if (guardCopy != null) {
				break;
			}
		}
		// The assignment refresh runs at most once, after the loop, and only if some user changed;
		// the user index is refreshed on every call.
		if (changed) {
			new AssignmentRefresher(secondaryConnection)
				.refresh();
		}
		services.getIndexManager().refresh(IndexType.USER);
	}

	/**
	 * Evaluate all assignment rules on the specified user and update assignments
	 * as needed.
	 */
	public void syncUser(String userId) {
		ConfigFlags user = userDao.loadUser(userId);
		// Current assignments are read before loadAssignments rebuilds the criteria. The filter
		// comes from AccessFilterLoader on the primary connection instead of a Group2 adaptor.
		Map<String, Set<String>> currentAssignee = this.assigneeDao.loadAssignments(userId);
		loadAssignments(user.getUserId());
		if (updateAssignees(userId, currentAssignee, user.isPasswordExempt()
				,
				com.lorlator.dao.filter.AccessFilterLoader.load(primaryConnection, user.getGroupKey()))) {
			new AssignmentRefresher(secondaryConnection).refresh();
		}
	}

	/**
	 * Scan assignments and update/remove as needed for the specified user.
	 */
	private boolean updateAssignees(String userId, Map<String, Set<String>> assignmentsList,
			boolean passwordExempt, AccessFilter filter) {
		// roles is the set the rules now call for; assignees is the set currently stored for the
		// user.
		Set<String> roles = this.assigneeDao.matchAssignees(assignmentsList,
			passwordExempt, this.assignments, filter, this.services, userId);
		int[] guard = ConfigFlags.getGuard();
		Set<String> assignees = this.assigneeDao.loadAssignees(userId);
		int[] guardCopy = guard;
		AttributeDao attrDao = new AttributeDao(this.secondaryConnection);
		/* Simple case first: if there are no assignees at all this time, we
		   don't have to diff the list.
		   */
		if (roles.isEmpty()) {
			// Only a positive removal count triggers reindexing and notification, and both cover
			// the previously stored assignees.
			if (attrDao.removeAllAssignees(userId) > 0) {
				reindexUsers(assignees);
				UserChangeNotificationSvc.getInstance()
					.notifyChanged(services,
						assignees);
				return true;
			}
			return false;
		}
		List<String> toRemove = new ArrayList<String>();
		List<String> toAdd = new ArrayList<String>();
		Iterator<String> it = roles.iterator();
		int[] loopGuard = guardCopy;
		while (it.hasNext()) {
			String roleId = it.next();
			// An id the rules require but that is not stored goes to toAdd.
			if (!assignees.contains(roleId)) {
				toAdd.add(roleId);
			}
			if (loopGuard != null) {
				break;
			}
		}
		it = assignees.iterator();
		loopGuard = guardCopy;
		while (it.hasNext()) {
			String assigneeId = it.next();
			// A stored id that the rules no longer require goes to toRemove.
			if (!roles.contains(assigneeId)) {
				toRemove.add(assigneeId);
			}
			if (loopGuard != null) {
				break;
			}
		}
		boolean result = false;
		// Removals are written before additions, and result becomes true if either list is
		// non-empty.
		if (!toRemove.isEmpty()) {
			attrDao.removeAssignees(userId, toRemove);
			result = true;
		}
		if (!toAdd.isEmpty()) {
			attrDao.addAssignees(userId, toAdd);
			result = true;
		}
		if (result) {
			// The union of added and removed ids is reindexed and notified in one call each.
			Set<String> reindexNeeded = Sets.newHashSet(toAdd);
			reindexNeeded.addAll(toRemove);
			reindexUsers(reindexNeeded);
			UserChangeNotificationSvc.getInstance().notifyChanged(
				services, reindexNeeded);
		}
		return result;
	}

	/**
	 * Reindex only the users in the specified collection and drop each of
	 * them from the member cache.
	 */
	protected void reindexUsers(final Collection<String> collection) {
		int[] guard = ConfigFlags.getGuard();
		// The whole collection is reindexed in one call on the secondary connection, then ids are
		// removed from the member cache.
		this.services.getIndexManager().reindex(IndexType.USER, secondaryConnection,
			ArticleQuery.forIds(collection), true);
		int[] guardCopy = guard;
		for (String userId : collection) {
			services.getMemberCache().remove(
				userId);
			if (guardCopy != null) {
				return;
			}
		}
	}
}
