/*
 * Combines several AccessRights objects into one and answers each query by picking one member role
 * and asking that role for its level. levelFor is the hub: getPrivilegeLevel returns its result,
 * and canRead, hasFullAccess, meetsThreshold and isReadOnly compare it with a threshold. The first
 * list entry is the default role and supplies the name, so the list must not be empty.
 */
package com.lorlator.core;

import com.google.common.collect.Collections2;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompositeRole extends AccessRights {
	private static final long serialVersionUID = -3478289184046304509L;
	/**
	 * The caller's list is stored by reference.
	 */
	private List<? extends AccessRights> roles;
	private AccessRights defaultRole;

	public CompositeRole(List<? extends AccessRights> roles) {
		this.roles = roles;
		// An empty list throws IndexOutOfBoundsException here.
		defaultRole = roles.get(0);
	}	

	/**
	 * Uses the highest-ranked member by levelComparator for the privilege-level right and for ids
	 * that AccessRight.fromId does not know, and otherwise the member pickRole chooses from the
	 * right's scope.
	 */
	@Override public int levelFor(int fromRight) {
		AccessRights role;
		//RO_PRIVILEGE_LEVEL should be resolved by getPrivilegeLevel() func, so it get's some special handling here
		if (fromRight == AccessRight.RO_PRIVILEGE_LEVEL.getId()) {
			role = Collections.max(roles, levelComparator(fromRight));
		} else {
			AccessRight right = AccessRight.fromId(fromRight);
			if (right == null) {
				role = Collections.max(roles, levelComparator(fromRight));
			} else {
				role = pickRole(fromRight, right);
			}
		}
		return role.levelFor(fromRight); //ask the chosen role rather than the composite
	}
	/**
	 * Collects each member's HIGHEST_ORGANIZATION_LEVEL_VISIBLE level with the markers translated,
	 * takes the minimum and translates it back. Example with a zero primary level, fromRight 3,
	 * and members reporting 98 and 5: the set becomes {3, 5}, and the minimum 3 equals
	 * administratorLevel, so 98 is returned.
	 */
	@Override public int resolveLevel(int fromRight) {
		// 98 and 99 are markers for the requested level and the one above it
		int administratorLevel = 98;
		int wildcardLevel = 99;
		int dataLevel = UserSession.primaryLevel();
		Set<Integer> usableLevels = new HashSet<Integer>(roles.size());
		for (AccessRights role : roles) {
			int highestLevel = role.levelFor(AccessRight.HIGHEST_ORGANIZATION_LEVEL_VISIBLE.getId());
			if (highestLevel == 98) {
				administratorLevel = fromRight;
				usableLevels.add(administratorLevel);
				// With a non-zero primary level this falls through, and the else branch below also
				// adds the raw 98.
				if (dataLevel == 0) {
					continue;
				}
			}
			if (highestLevel == 99) {
				wildcardLevel = fromRight + 1;
				usableLevels.add(wildcardLevel);
				if (dataLevel != 0) {
					usableLevels.add(highestLevel);
				}
			} else {
				usableLevels.add(highestLevel);
			}
			// A non-zero primary level stops after the first member, so only the default role
			// counts.
			if(dataLevel != 0) {
				break;
			}
		}
		// Every pass adds at least one value, so the set is empty only if there are no members.
		int lowestValidLevel = Collections.min(usableLevels);
		if (lowestValidLevel == administratorLevel) { return 98; }
		if (lowestValidLevel == wildcardLevel) { return 99; }
		return lowestValidLevel;
	}
	
	/**
	 * Relies on switch fall-through. With a zero secondary level every scope falls into default
	 * and gets the highest-ranked member. Otherwise ORGANIZATION_LEVEL gets the lowest-ranked
	 * member and HIGHEST_ORGANIZATION_LEVEL_VISIBLE gets the default role.
	 */
	private AccessRights pickRole(int fromRight, AccessRight right) {
		int dataLevel = UserSession.secondaryLevel();
		AccessRights role = null;
		switch (right.getScope()) {
			case ORGANIZATION_LEVEL: {
				role = Collections.min(roles, levelComparator(fromRight));
				if (dataLevel != 0) { break; }
			}
			case HIGHEST_ORGANIZATION_LEVEL_VISIBLE: {
				role = defaultRole;
				if(dataLevel != 0) { break; }
			}
			//all other types: highest level takes precedence
			default: {
				role = Collections.max(roles, levelComparator(fromRight));
			}
		}
		return role;
	}
	/**
	 * Feeds Collections.max and min in levelFor and pickRole; a subclass can override it to change
	 * the ordering.
	 */
	protected Comparator<AccessRights> levelComparator(final int fromRight) {
		return new LevelComparator(this, fromRight);
	}

	@Override public final boolean anyRoleAssigned() {
		// Guava's filter returns a view, so the predicate runs against the members at call time.
		return !Collections2.filter(roles, new AssignedRolePredicate(this)).isEmpty();
	}
	@Override public final int getPrivilegeLevel() {
		return levelFor(AccessRight.RO_PRIVILEGE_LEVEL.getId());
	}
	/**
	 * The argument goes to levelFor as a right id, not as a level.
	 */
	@Deprecated public boolean isReadOnly(int level) {
		return levelFor(level) >= AccessLevel.READ_ONLY.ordinal();
	}

	@Override public boolean canRead(AccessRight right) {
		return levelFor(right.getId()) >= AccessLevel.READ_ONLY.ordinal();
	}

	@Override public boolean hasFullAccess(AccessRight right) {
		return levelFor(right.getId()) >= AccessLevel.UNRESTRICTED.ordinal();
	}

	@Override public final boolean meetsThreshold(AccessRight right) {
		// itemIdParam is inherited from AccessRights.
		return levelFor(right.getId()) >= this.itemIdParam;
	}
	@Override public String getName() {
		return defaultRole.getName();
	}


}
