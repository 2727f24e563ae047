/*
 * Turns each row into a page of id and name through PageMapper. The page is added to the caller's
 * list only when the pool permits the page's object id as a job profile.
 */
package com.lorlator.dao.jobprofile;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.db.RowProcessor;
import com.lorlator.objects.ObjectType;
import com.lorlator.s.compare.Page;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Collects the pages read whose job profile the pool permits.
 */
public class Iterator3 implements RowProcessor {

	private final PermittedObjectPool objectPool;
	private final List<Page> out;

	public Iterator3(PermittedObjectPool objectPool, List<Page> out) {
		this.objectPool = objectPool;
		this.out = out;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		Page page = new PageMapper().mapRow(rs);
		// With a null pool there is no permission check, so every row's page is kept.
		if (objectPool == null || objectPool.isPermitted(ObjectType.JOB_PROFILE, page.getObjectId())) {
			out.add(page);
		}
	}
}
