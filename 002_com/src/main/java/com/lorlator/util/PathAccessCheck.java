/*
 * Decides, as a task run against a database connection, whether a path may be accessed. perform
 * first looks up repository entries for the path and grants access if any entry passes
 * checkAccess, which asks the permission manager about the entry's folder and/or file. Outside
 * strict mode that answer is final whenever entries exist; otherwise a path that begins with the
 * prefix is also tested against course folders, which can only turn the result to true. The three
 * fields are set once by the constructor and only read afterwards.
 */
package com.lorlator.util;

import com.lorlator.appl.repository.AccessTarget;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.dao.appl.course.CourseFolderDao;
import com.lorlator.dao.appl.repository.RepositoryDao;
import com.lorlator.db.CheckedTask;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;

final class PathAccessCheck implements CheckedTask<Boolean> {

    final com.lorlator.core.ContextManager appContext;
    final com.lorlator.util.PermissionProvider permissionProvider;
    final String path;
    /**
     * Matched only at the very start of the path in perform.
     */
    private static final String prefix;

    // Decodes the course folder path prefix
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 161;
                    break;
                case 2:
                    key = 140;
                    break;
                case 3:
                    key = 11;
                    break;
                case 4:
                    key = 63;
                    break;
                case 5:
                    key = 188;
                    break;
                default:
                    key = 176;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (124 ^ key));
            i++;
        } while (i < chars.length);
        prefix = new String(chars).intern();
    }

    PathAccessCheck(String path, com.lorlator.core.ContextManager appContext, PermissionProvider permissionProvider) {
        this.path = path;
        this.appContext = appContext;
        this.permissionProvider = permissionProvider;
    }

    @Override
    public final Boolean perform (Connection conn) {
        boolean strict = Validate.isStrict();
        boolean valid = false;
        // With no entries the repository branch is skipped and only the prefix test can grant
        // access.
        List<AccessTarget> targets = RepositoryDao.findByPath(conn, path, false);
        if (!targets.isEmpty()) {
            // Read once and passed to every per-entry check, so every entry sees the same setting.
            boolean canCreateFile = appContext.getSettings().isFolderPermissionEnabled();
            PermissionManager manager = permissionProvider.resolvePermissions(conn);
            valid = targets.stream().anyMatch(g -> checkEntryAccess(conn, canCreateFile, manager, g));
            // Non-strict example: entries exist but none pass, so false is returned without the
            // course-folder test.
            if (!strict) {
                return valid;
            }
        }
        // The remainder after the prefix is what the course-folder lookup receives.
        if (path.indexOf(prefix) == 0) {
            String folderPath = path.substring(prefix.length());
            CourseFolderDao dao = new CourseFolderDao(conn, appContext);
            if (dao.isAccessible(folderPath)) {
                valid = true;
            }
        }
        return valid;
    }

    private boolean checkEntryAccess(Connection conn, boolean canCreateFile, PermissionManager manager, AccessTarget target) {
        return checkAccess(conn, canCreateFile, manager, target);
    }

    private boolean checkAccess(Connection conn, boolean canCreateFile, PermissionManager manager, AccessTarget target) {
        // An entry with no folder id gets the folder check only when the setting is enabled.
        boolean intermediateCheck = canCreateFile;
        boolean strict = Validate.isStrict();
        if (target.folderId != null) {
            intermediateCheck = canCreateFile || RepositoryDao.findFolder(conn, target.folderId).usesFolderPermissions();
        }
        boolean granted;
        if (intermediateCheck) {
            granted = manager.hasAccess(conn, target.folderId, ObjectType.REPOSITORY_FOLDER);
            // In strict mode a folder-level result is overwritten by the file-level check below,
            // so the file check alone decides.
            if (!strict) {
                return granted;
            }
        }
        granted = manager.hasAccess(conn, target.fileId, ObjectType.REPOSITORY_FILE);
        return granted;
    }
}
