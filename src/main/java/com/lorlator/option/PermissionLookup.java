package com.lorlator.option;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.newreports.ReportPermissions;
import com.lorlator.objects.ObjectType;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the participants (users) a user may see in reports.
 */
public final class PermissionLookup {

	public static final PermissionLookup INSTANCE = new PermissionLookup();

	private PermissionLookup() {
	}

	/** The ids of the participants the user's pool makes visible (the pool is read afresh where none is given). */
	public List<String> lookup(ReportPermissions permissions, String orgId, String userId, PermittedObjectPool pool) {
		// A given pool is used as is; only without one is the pool of userId in orgId read.
		PermittedObjectPool participants = pool != null ? pool : permissions.getPool(userId, orgId);
		// Copied, so the caller can change the list without touching the pool.
		return new ArrayList<String>(participants.getPermittedIds(ObjectType.VISIBLE_PARTICIPANT));
	}
}
