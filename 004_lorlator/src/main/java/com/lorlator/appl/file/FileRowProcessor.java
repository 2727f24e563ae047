/*
 * Turns each result-set row into a FileEntry and appends it to a list the caller owns. Columns 1
 * to 7 are key, title, folder, kind code, label, parent and description. The four flags decide
 * whether a row is appended directly or only after the PermittedObjectPool approves its object
 * type and key. Whether the call stops after a direct append depends on the static array read
 * through FileEntry.getKeys.
 */
package com.lorlator.appl.file;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.db.RowProcessor;
import com.lorlator.objects.ObjectType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class FileRowProcessor implements RowProcessor {
    final boolean enabled;
    final boolean excluded;
    final boolean archived;
    final boolean recursive;
    /**
     * Supplied by the caller and mutated in place, one add per accepted row.
     */
    final List rows;
    final PermittedObjectPool pool;

    FileRowProcessor(final boolean enabled, final boolean excluded, final boolean archived,
                     final boolean recursive, final List rows, final PermittedObjectPool pool) {
        this.enabled = enabled;
        this.excluded = excluded;
        this.archived = archived;
        this.recursive = recursive;
        this.rows = rows;
        this.pool = pool;
    }

    @Override
    public final void processRow(final ResultSet rs) throws SQLException {
        final String key = rs.getString(1);
        int[] outKeys = FileEntry.getKeys();
        final String title = rs.getString(2);
        final String folder = rs.getString(3);
        final Entity kind = Entity.parse(rs.getString(4));
        final String label = rs.getString(5);
        final String parent = rs.getString(6);
        final String description = rs.getString(7);
        // rows that need no permission check are added directly
        if (!this.enabled || this.excluded || this.archived
                || (this.recursive && !kind.getObjectType().equals(ObjectType.REPOSITORY_FOLDER))) {
            // Taken when checks are off, or the row is excluded or archived, or a recursive
            // listing meets a non-folder kind. For example, enabled=true and recursive=true with a
            // REPOSITORY_FOLDER kind skips this branch. Entries built here always get hidden=false
            // and a null timestamp.
            final FileEntry entry = new FileEntry(key, title, folder, kind, parent, label, false, description, null);
            this.rows.add(entry);
            // With a null key array the row ends here; otherwise control goes on to the pool check
            // below.
            if (outKeys == null) {
                return;
            }
        }
        // Rows the pool denies are dropped with no error.
        if (this.pool.isPermitted(kind.getObjectType(), key)) {
            final FileEntry entry = new FileEntry(key, title, folder, kind, parent, label, false, description, null);
            this.rows.add(entry);
        }
    }
}
