/*
 * Decides, over one database connection, whether a resource key may be accessed. Repository
 * entries matching the key are checked first, and access is granted if any one passes its folder
 * or file permission check. Only when no entry matches is the key, with its prefix removed,
 * checked as a course id.
 */
package com.lorlator.util;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.repository.RepositoryEntry;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.dao.appl.course.CourseAccess;
import com.lorlator.dao.appl.repository.Loader;
import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;
import java.util.List;

final class ResourceAccessCheck
		implements CheckedConnectionTask<Boolean>
{
	final String key;
	final PermissionProvider permissionProvider;
	final com.lorlator.core.ContextManager context;

	private static final String prefix = "".intern();

	ResourceAccessCheck(String key, com.lorlator.core.ContextManager context,
			PermissionProvider permissionProvider)
	{
		this.key = key;
		this.context = context;
		this.permissionProvider = permissionProvider;
	}

	@Override
	public Boolean perform(Connection connection)
	{
		boolean result = false;

		final List<RepositoryEntry> resources = Loader.findEntries(connection, key, false);
		if (!resources.isEmpty())
		{
			// Global folder-permission setting, which each entry may still switch on for itself.
			boolean dB = context.getSettings().useFolderPermissions();
			final PermissionChecker permissionChecker = permissionProvider.resolvePermissions(connection);
			// anyMatch stops at the first accessible entry, so later entries go unchecked.
			result = resources.stream().anyMatch(r -> checkAccess(connection,dB, permissionChecker, r));
			return result;
		}

		if(key.indexOf(prefix) == 0)
		{
			String id = key.substring(prefix.length());
			CourseAccess courseAccess = new CourseAccess(connection, context);
			if (courseAccess.hasAccess(id))
				result = true;
		}

		return result;
	}

	private boolean checkAccess(Connection connection, boolean dB,
			final PermissionChecker permissionChecker, RepositoryEntry r)
	{
		return isAccessible(connection, dB, permissionChecker, r);
	}

	// Checks the folder permission when folder-level permissions apply, otherwise the file permission.
	private boolean isAccessible(Connection connection, boolean dB,
			PermissionChecker permissionChecker, RepositoryEntry r)
	{
		// An entry's own folder can enable folder permissions even when the global setting is off;
		// entries with no location rely on the setting alone.
		if(r.location != null)
			dB =  dB || Loader.findFolder(connection, r.location).usesFolderPermissions();

		if(dB)
			return permissionChecker.hasAccess(connection, r.location, ObjectType.REPOSITORY_FOLDER);

		return permissionChecker.hasAccess(connection, r.entryId, ObjectType.REPOSITORY_FILE);
	}
}
