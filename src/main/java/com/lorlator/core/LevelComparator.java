package com.lorlator.core;

import com.lorlator.appl.access.AccessRights;

import java.util.Comparator;

/**
 * Orders roles by the level each grants for one right; the combined role that asks ranks lowest,
 * so it never picks itself.
 */
public class LevelComparator implements Comparator<AccessRights>
{
	private final AccessRights owner;
	private final int rightId;

	public LevelComparator(AccessRights owner, int rightId)
	{
		this.owner = owner;
		this.rightId = rightId;
	}

	@Override
	public int compare(AccessRights a, AccessRights b)
	{
		// Integer.compare is used, not subtraction. levelOf can return Integer.MIN_VALUE, and a
		// difference would overflow.
		return Integer.compare(levelOf(a), levelOf(b));
	}

	private int levelOf(AccessRights role)
	{
		// Null and the asking role sort below every real level, so taking the highest never
		// returns the owner.
		if (role == null || role == owner) {
			return Integer.MIN_VALUE;
		}
		return role.levelFor(rightId);
	}
}
