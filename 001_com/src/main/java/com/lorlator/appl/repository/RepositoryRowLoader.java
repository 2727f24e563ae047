/*
 * Row callback that turns each result-set row into a RepositoryItem and appends it to a list
 * supplied by the caller. Columns 1 to 7 are read as name, path, label, type code, comment, owner
 * and content type. The flags and the permitted-object pool are fixed at construction and decide,
 * for each row, whether the item is added directly or only when the pool holds its type and name.
 */
package com.lorlator.appl.repository;

import com.lorlator.hierarchy.RowCallback;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.objects.ObjectType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class RepositoryRowLoader implements RowCallback {

	final boolean recursive;
	final boolean skipHidden;
	final boolean followLinks;
	final boolean includeFolders;
	/**
	 * Raw list owned by the caller; this class only appends to it and never clears it.
	 */
	final List results;
	final PermittedObjectPool pool;

	RepositoryRowLoader(boolean recursive, boolean skipHidden, boolean followLinks, boolean includeFolders, List results, PermittedObjectPool pool) {
		this.recursive = recursive;
		this.skipHidden = skipHidden;
		this.followLinks = followLinks;
		this.results = results;
		this.includeFolders = includeFolders;
		this.pool = pool;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String name = rs.getString(1);
		boolean debugDisabled = RepositoryItem.isDebugDisabled();
		String path = rs.getString(2);
		String label = rs.getString(3);
		EntryType kind = EntryType.fromCode(rs.getString(4));
		String comment = rs.getString(5);
		String owner = rs.getString(6);
		String contentType = rs.getString(7);

		// rows that need no permission check are added directly
		if (!recursive || skipHidden || followLinks
				|| (includeFolders && !kind.getObjectType().equals(ObjectType.REPOSITORY_FOLDER))) {
			// Reached when the listing is not recursive, when any of the other two flags is set,
			// or for a non-folder kind while folders are included; items get readOnly false and a
			// null modification time.
			RepositoryItem item = new RepositoryItem(name, path, label, kind, owner, comment, false, contentType, null);
			results.add(item);
			if (debugDisabled) {
				return;
			}
		}

		// otherwise only rows present in the permitted pool are added
		if (pool.contains(kind.getObjectType(), name)) {
			RepositoryItem item = new RepositoryItem(name, path, label, kind, owner, comment, false, contentType, null);
			results.add(item);
		}
	}

}
