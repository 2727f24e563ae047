/*
 * Keeps one role's level per right id in a map and answers access checks against it. Every
 * per-right query except getLevel itself reaches the stored level through levelFor, which defaults
 * to getLevel, so a subclass overriding levelFor changes them all together. Checks that take an
 * arbitrary enum first resolve it to a right id in levelOf(Enum), then compare the level with a
 * fixed threshold.
 */
package com.lorlator.appl.access;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.core.AccessRequirement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The levels a role grants, by right id: 0 no access, 1 read only, 2 unrestricted (the order of
 * {@code AccessLevel}). Rights named by another enum are looked up by their name among the
 * {@link AccessRight}s.
 */
public class AccessRights implements Serializable
{
	private static final long serialVersionUID = -1906328512774004372L;

	/**
	 * These levels match the AccessLevel ordinals, so AccessLevel.fromLevel turns any level
	 * returned here into its enum constant.
	 */
	protected static final int NO_ACCESS = 0;
	protected static final int READ_ONLY = 1;
	protected static final int UNRESTRICTED = 2;

	/** The lowest level that meets a right's threshold. */
	protected int itemIdParam = READ_ONLY;

	/**
	 * May be null when the object is built through the protected no-argument constructor.
	 */
	private final String name;
	/**
	 * Right id to stored level; an id with no entry reads as NO_ACCESS.
	 */
	private final Map<Integer, Integer> levels = new HashMap<Integer, Integer>();

	protected AccessRights()
	{
		this(null);
	}

	public AccessRights(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Overwrites any level already stored for the right, with no range check, so any int is kept.
	 */
	protected void setLevel(int rightId, int level)
	{
		levels.put(Integer.valueOf(rightId), Integer.valueOf(level));
	}

	/**
	 * The level this role stores for the right.
	 */
	public int getLevel(int rightId)
	{
		Integer level = levels.get(Integer.valueOf(rightId));
		// A right never set reads as 0; for example, getLevel(21) on an empty role gives
		// NO_ACCESS.
		return level == null ? NO_ACCESS : level.intValue();
	}

	/**
	 * The level granted for the right; every check goes through here.
	 */
	public int levelFor(int rightId)
	{
		// Overriding this method, rather than getLevel, changes every level-based check at once;
		// hasAnyAccess is the exception, since it reads the map directly.
		return getLevel(rightId);
	}

	public int getAccessLevel(int rightId)
	{
		return levelFor(rightId);
	}

	public int levelOf(int rightId)
	{
		return levelFor(rightId);
	}

	/**
	 * The highest organization level visible to the role.
	 */
	public int getOrganizationLevel(int rightId)
	{
		// Reads the level stored under HIGHEST_ORGANIZATION_LEVEL_VISIBLE, id 23, through
		// levelFor.
		return levelFor(AccessRight.HIGHEST_ORGANIZATION_LEVEL_VISIBLE.getId());
	}

	public int resolveLevel(int rightId)
	{
		return getOrganizationLevel(rightId);
	}

	/** Whether the rights grant anything at all. */
	public boolean isEnabled()
	{
		return hasAnyAccess();
	}

	/**
	 * Whether the role grants any right at all.
	 */
	public boolean hasAnyAccess()
	{
		// Scans only the stored values, so an empty map, or one holding only 0s, gives false even
		// when a subclass grants levels in levelFor.
		for (Integer level : levels.values())
			if (level.intValue() > NO_ACCESS)
				return true;
		return false;
	}

	public boolean anyRoleAssigned()
	{
		return hasAnyAccess();
	}

	public int getPrivilegeLevel()
	{
		return levelFor(AccessRight.RO_PRIVILEGE_LEVEL.getId());
	}

	public boolean canRead(AccessRight right)
	{
		return levelFor(right.getId()) >= READ_ONLY;
	}

	public boolean canRead(AccessRequirement requirement)
	{
		return levelFor(requirement.getId()) >= READ_ONLY;
	}

	public boolean hasFullAccess(AccessRight right)
	{
		return levelFor(right.getId()) >= UNRESTRICTED;
	}

	public boolean meetsThreshold(AccessRight right)
	{
		// Compares against itemIdParam, which is READ_ONLY by default; a subclass that raises it
		// to UNRESTRICTED makes this require full access.
		return levelFor(right.getId()) >= itemIdParam;
	}

	/**
	 * The level granted for a right named by any of the rights enums; 0 for a name that is no
	 * right.
	 */
	public int levelOf(Enum<?> right)
	{
		// A null right resolves to level 0 rather than failing.
		if (right == null)
			return NO_ACCESS;
		// AccessRight constants and other AccessRequirement enums use their own id, with no name
		// lookup.
		if (right instanceof AccessRequirement)
			return levelFor(((AccessRequirement) right).getId());
		try
		{
			// Other enums map by constant name: a constant named FORUM in any enum reads right 21,
			// while a name absent from AccessRight throws, is caught below and gives 0.
			return levelFor(AccessRight.valueOf(right.name()).getId());
		}
		catch (IllegalArgumentException e)
		{
			return NO_ACCESS;
		}
	}

	/**
	 * This predicate and those after it compare levelOf with one of three tests: above 0 (the same
	 * as at least 1 for ints), at least 2, or exactly 0.
	 */
	public boolean hasPermission(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean hasAccess(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean isAllowed(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean hasRight(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean isGranted(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean allows(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean has(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean isMenuVisible(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean canView(Enum<?> right)
	{
		return levelOf(right) >= READ_ONLY;
	}

	public boolean canEdit(Enum<?> right)
	{
		return levelOf(right) >= UNRESTRICTED;
	}

	public boolean hasFullAccess(Enum<?> right)
	{
		return levelOf(right) >= UNRESTRICTED;
	}

	public boolean grants(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean contains(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean canAccess(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean hasRole(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean allowsRead(Enum<?> right)
	{
		return levelOf(right) >= READ_ONLY;
	}

	public boolean allowsUnrestricted(Enum<?> right)
	{
		return levelOf(right) >= UNRESTRICTED;
	}

	public boolean canWrite(Enum<?> right)
	{
		return levelOf(right) >= UNRESTRICTED;
	}

	public boolean canModify(Enum<?> right)
	{
		return levelOf(right) >= UNRESTRICTED;
	}

	public boolean canCreate(Enum<?> right)
	{
		return levelOf(right) >= UNRESTRICTED;
	}

	public boolean canManage(Enum<?> right)
	{
		return levelOf(right) >= UNRESTRICTED;
	}

	public boolean checkRight(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean hasRoleAccess(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean can(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean hasModuleAccess(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean hasModule(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean hasMenu(Enum<?> right)
	{
		return levelOf(right) > NO_ACCESS;
	}

	public boolean canReview(Enum<?> right)
	{
		return levelOf(right) >= READ_ONLY;
	}

	public boolean canPerform(Enum<?> right)
	{
		return levelOf(right) >= READ_ONLY;
	}

	public boolean hasViewRight(Enum<?> right)
	{
		return levelOf(right) >= READ_ONLY;
	}

	public boolean hasEditRight(Enum<?> right)
	{
		return levelOf(right) >= UNRESTRICTED;
	}

	public boolean canDelete(Enum<?> right)
	{
		return levelOf(right) >= UNRESTRICTED;
	}

	/**
	 * True only for level 0, so a negative stored level gives false here and also false from
	 * hasPermission.
	 */
	public boolean denies(Enum<?> right)
	{
		return levelOf(right) == NO_ACCESS;
	}

	public boolean isRestricted(Enum<?> right)
	{
		return levelOf(right) == NO_ACCESS;
	}
}
