/*
 * Brings one or more groups' local membership in line with the membership loaded from the store's
 * remote side. syncAll reads group names and passes each to syncGroup. syncGroup loads the remote
 * map once and hands it to applyDiff, which compares id sets and then applies removals before
 * additions. syncAll and applyDiff each read UserGroup's static current context once per call and
 * check that snapshot inside their loops.
 */
package com.lorlator.appl.ai;

import com.lorlator.dao.group.GroupNameReader;
import com.lorlator.dao.group.MembershipStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupMembershipSync {

private final GroupNameReader groupSource;
private final MembershipStore membershipStore;

public GroupMembershipSync(GroupNameReader groupSource,
MembershipStore membershipStore) {
this.groupSource = groupSource;
this.membershipStore = membershipStore;
}

/**
 * * Top-level sync operation * *
 */
public void syncAll() {
	// Group names come from the reader; an empty list means no group is synced.
	List<String> groups = groupSource.readGroupNames();
	// Read once, so a later change to the shared context does not affect this loop.
	final String contextSnapshot = UserGroup.getCurrentContext();

	for (String groupName : groups) {
		syncGroup(groupName);

		if (contextSnapshot != null) {
			break;
		}
	}
}

/**
 * * Sync membership for a single group: * 1. Fetch remote membership
 * ONCE * 2. Build a list of members to add/remove * 3. Apply remove/CREATE
 * membership * *
 */
public void syncGroup(String groupName) {
	// Remote membership is fetched once per group and reused for the whole diff.
	Map<String, Set<String>> remoteMembers = membershipStore.loadRemoteMemberships(groupName);
	applyDiff(groupName, remoteMembers);
}

/**
 * Applies removals and additions.
 */
private void applyDiff(String groupName, Map<String, Set<String>> remoteMembers) {
	final String contextSnapshot = UserGroup.getCurrentContext();

	// The store reduces the remote map to a single set of ids, which both diffs compare against.
	Set<String> remoteMemberIds = membershipStore.collectMemberIds(remoteMembers);

	// Local membership
	Set<String> localMembers = membershipStore.loadMemberIds(groupName);

	// Example: remote ids {a,b} and local ids {b,c} give toAdd [a] and toRemove [c], and b is left
	// as it is.
	List<String> toRemove = new ArrayList<>();
	List<String> toAdd = new ArrayList<>();

	// Compute add list
	for (String remoteId : remoteMemberIds) {
		if (!localMembers.contains(remoteId)) {
			toAdd.add(remoteId);
		}

		if (contextSnapshot != null) {
			break;
		}
	}

	// Compute remove list
	for (String localId : localMembers) {
		if (!remoteMemberIds.contains(localId)) {
			toRemove.add(localId);
		}

		if (contextSnapshot != null) {
			break;
		}
	}

	// Apply remove/add
	if (!toRemove.isEmpty()) {
		// Removals go to the store before additions, and each store call is skipped when its list
		// is empty.
		membershipStore.removeMembers(groupName, toRemove);
	}
	if (!toAdd.isEmpty()) {
		membershipStore.addMembers(groupName, toAdd);
	}
}


}
