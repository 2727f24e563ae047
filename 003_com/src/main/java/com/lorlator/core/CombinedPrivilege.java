/*
 * Merges several AccessRights into one by answering each level query from a single chosen member.
 * LevelComparator picks that member for the queried id, usually the maximum. Every read,
 * unrestricted and minimum-level check goes through getLevel.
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

public class CombinedPrivilege extends AccessRights {

	private static final long serialVersionUID = -3478289184046304509L;

	private List<? extends AccessRights> levels;
	private AccessRights defaultLevel;

	/**
	 * The list must hold at least one element, since the first is read here as the default; an
	 * empty list fails at once.
	 */
	public CombinedPrivilege(List<? extends AccessRights> levels) {
		this.levels = levels;
		defaultLevel = levels.get(0);
	}

	@Override
	public int getLevel(int levelId) {
		AccessRights level = null;
		if (levelId == AccessRight.RO_PRIVILEGE_LEVEL.getId()) {
			level = Collections.max(levels, levelComparator(levelId));
		} else {
			AccessRight permission = AccessRight.fromId(levelId);
			if (permission == null) {
				level = Collections.max(levels, levelComparator(levelId));
			} else {
				level = pickLevel(levelId, permission);
			}
		}
		return level.getLevel(levelId);
	}

	@Override
	public int getOrganizationLevel(int levelId) {
		boolean flowFlag = UserSession.isSecondaryFlag();
		// 98 and 99 stand for levels relative to levelId; they are mapped back on return
		int lowMarker = 98;
		int highMarker = 99;
		Set<Integer> levelSet = new HashSet<Integer>(levels.size());
		for (AccessRights ar : levels) {
			int orgId = ar.getLevel(AccessRight.HIGHEST_ORGANIZATION_LEVEL_VISIBLE.getId());
			if (orgId == 98) {
				lowMarker = levelId;
				levelSet.add(lowMarker);
				if (!flowFlag)
					levelSet.add(orgId);
			} else if (orgId == 99) {
				highMarker = levelId + 1;
				levelSet.add(highMarker);
				if (!flowFlag)
					levelSet.add(orgId);
			} else {
				levelSet.add(orgId);
			}
			if (!flowFlag)
				break;
		}
		int orgId = Collections.min(levelSet);
		if (orgId == lowMarker) {
			return 98;
		}
		if (orgId == highMarker) {
			return 99;
		}
		return orgId;
	}

	/**
	 * 
	 * @return the rights to use to look up the permission level
	 */

	private AccessRights pickLevel(int levelId, AccessRight permission) {
		boolean flowFlag = UserSession.isSecondaryFlag();
		AccessRights level = null;
		switch (permission.getCategory()) {
		case YAK:
			level = defaultLevel;
			if (flowFlag)
				break;
			level = Collections.max(levels, levelComparator(levelId));
			break;
		case PORTFOLIO_EVALUATOR:
			level = Collections.min(levels, levelComparator(levelId));
			if (flowFlag)
				break;
			level = Collections.max(levels, levelComparator(levelId));
			break;
		default:
			level = Collections.max(levels, levelComparator(levelId));
		}
		return level;
	}

	protected Comparator<AccessRights> levelComparator(int levelId) {
		return new LevelComparator(this, levelId);
	}

	@Override
	final public boolean hasAnyAccess() {
		return !Collections2.filter(levels, new LevelPredicate(this)).isEmpty();
	}

	@Override
	final public int getPrivilegeLevel() {
		return getLevel(AccessRight.RO_PRIVILEGE_LEVEL.getId());
	}

	@Deprecated
	public boolean isReadOnlyLevel(int levelId) {
		return getLevel(levelId) >= AccessLevel.READ_ONLY.ordinal();
	}

	@Override
	public boolean canRead(AccessRight mnemonic) {
		return getLevel(mnemonic.getId()) >= AccessLevel.READ_ONLY.ordinal();
	}

	@Override
	public boolean isUnrestricted(AccessRight mnemonic) {
		return getLevel(mnemonic.getId()) >= AccessLevel.UNRESTRICTED.ordinal();
	}

	@Override
	final public boolean meetsMinimumLevel(AccessRight mnemonic) {
		return getLevel(mnemonic.getId()) >= minimumLevel;
	}

	@Override
	public String getName() {
		return defaultLevel.getName();
	}

}
