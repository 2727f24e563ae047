package com.lorlator.tx.comp;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.objects.ObjectType;

import java.util.Set;

/**
 * What a user's permissions let a job profile search look at.
 */
public final class PlanPermissions {

	private PlanPermissions() {
	}

	/** The ids of the job profile catalogs the user may see. */
	public static Set<String> forCatalog(PermittedObjectPool pool) {
		// The ids come back as text, in whatever form the pool keeps them.
		return pool.getPermittedIds(ObjectType.JOB_PROFILE_CATALOG);
	}
}
