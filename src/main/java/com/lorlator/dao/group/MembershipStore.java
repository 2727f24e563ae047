package com.lorlator.dao.group;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The memberships of groups: those of the remote source and the local ones, which it updates.
 */
public interface MembershipStore {

	/** The remote memberships of the group. */
	Map<String, Set<String>> loadRemoteMemberships(String groupName);

	/** The ids of the members in the given remote memberships. */
	Set<String> collectMemberIds(Map<String, Set<String>> remoteMembers);

	/** The ids of the local members of the group. */
	Set<String> loadMemberIds(String groupName);

	/**
	 * Takes the listed members out of the local membership of the group.
	 */
	void removeMembers(String groupName, List<String> memberIds);

	/**
	 * Puts the listed members into the local membership of the group.
	 */
	void addMembers(String groupName, List<String> memberIds);
}
