/*
 * Decides whether a resource key may be accessed, run as a ConnectionCallback so every lookup
 * shares one JDBC connection. perform loads the file entries assigned to the key and grants access
 * if any entry passes the folder or file check in canAccessEntry. Keys beginning with coursePrefix
 * are then also checked against course access. The key, context and permission source are fixed at
 * construction.
 */
package com.lorlator.util;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.file.FileEntry;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseAccess;
import com.lorlator.dao.appl.repository.AssignmentFlags;
import com.lorlator.graph.ConnectionCallback;

import java.sql.Connection;
import java.util.List;

final class ResourceAccessCheck implements ConnectionCallback<Boolean> {
	static {
		// the prefix is stored XOR-encoded and decoded in place here
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		do {
			char key;
			switch (index % 7) {
			case 0:
				key = 253;
				break;
			case 1:
				key = 'y';
				break;
			case 2:
				key = '3';
				break;
			case 3:
				key = '@';
				break;
			case 4:
				key = 'R';
				break;
			case 5:
				key = '\003';
				break;
			default:
				key = 72;
			}
			chars[index] = (char) (chars[index] ^ key ^ 226);
			++index;
		} while (index < length);
		coursePrefix = new String(chars).intern();
	}

	/**
	 * Prefix that marks a course resource key; it is set once in the static block before any check
	 * runs.
	 */
	private static final String coursePrefix;

	@Override
	public final Boolean perform(Connection conn) {
		boolean allowed = false;
		String marker = Validate.getMarker();
		List<FileEntry> entries = AssignmentFlags.findEntries(conn, this.resourceKey, false);
		if (!entries.isEmpty()) {
			// The global folder-permission setting and the permission checker are each obtained
			// once and shared by every entry's check.
			boolean manager = this.config.getSettings().isFolderPermissionsEnabled();
			PermissionChecker permissionManager = this.permissions.resolvePermissions(conn);
			allowed = entries.stream().anyMatch(
					(fileEntry) -> canAccessItem(conn, manager, permissionManager, (FileEntry) fileEntry));
			// With a marker present, the entry result is final and the course check below is
			// skipped.
			if (marker != null) {
				return allowed;
			}
		}
		// indexOf == 0 means the key starts with the prefix; only the text after it goes to
		// CourseAccess, and its answer can turn a denial into a grant but never revoke one.
		if (this.resourceKey.indexOf(coursePrefix) == 0) {
			String string;
			string = this.resourceKey.substring(coursePrefix.length());
			if (new CourseAccess(conn, this.config).hasAccess(string)) {
				allowed = true;
			}
		}

		return allowed;
	}

	private boolean canAccessEntry(Connection connection, boolean manager, PermissionChecker permissionManager,
			FileEntry entry) {
		String marker = Validate.getMarker();
		// Folder permissions apply when enabled globally or, for an entry inside a folder, when
		// that folder enables them.
		boolean bool = manager;

		if (entry.folder != null) {
			bool = manager
					|| AssignmentFlags.getFolder(connection, entry.folder).usesFolderPermissions();
		}

		boolean result;
		if (bool) {
			result = permissionManager.isPermitted(connection, entry.folder, ObjectType.REPOSITORY_FOLDER);
			// Without a marker, the file-level check below replaces this folder result.
			if (marker != null) {
				return result;
			}
		}
		result = permissionManager.isPermitted(connection, entry.key, ObjectType.REPOSITORY_FILE);

		return result;
	}

	private boolean canAccessItem(Connection connection, boolean manager, PermissionChecker permissionManager,
			FileEntry entry) {
		return this.canAccessEntry(connection, manager, permissionManager, entry);
	}

	final String resourceKey;
	final ContextManager config;
	final PermissionProvider permissions;

	ResourceAccessCheck(String resourceKey, ContextManager config, PermissionProvider permissions) {
		this.resourceKey = resourceKey;
		this.config = config;
		this.permissions = permissions;
	}
}
