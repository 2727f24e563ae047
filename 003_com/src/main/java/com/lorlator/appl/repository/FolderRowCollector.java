/*
 * Turns repository query rows into RepositoryEntry objects added to a caller-supplied list. For
 * each row it decides whether to add the entry straight away or only after a PermittedObjectPool
 * check on the entry's kind and id. The four constructor flags decide which path a row takes, and
 * the current user is read from RepositoryEntry's shared static field.
 */
package com.lorlator.appl.repository;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.db.RowProcessor;
import com.lorlator.objects.ObjectType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class FolderRowCollector implements RowProcessor {
   final boolean checkAccess;
   final boolean hideHidden;
   final boolean showFolders;
   final boolean requireFolder;
   final List rows;
   final PermittedObjectPool pool;

   FolderRowCollector(boolean checkAccess, boolean hideHidden, boolean showFolders, boolean requireFolder, List rows, PermittedObjectPool pool) {
      this.checkAccess = checkAccess;
      this.hideHidden = hideHidden;
      this.showFolders = showFolders;
      this.requireFolder = requireFolder;
      this.rows = rows;
      this.pool = pool;
   }

   @Override
   public final void processRow(ResultSet resultSet) throws SQLException {
      // Columns follow the same seven-position layout as EntryRowFilter: id, name, location, kind
      // label, content path, owner id, source name.
      String entryId = resultSet.getString(1);
      String name = resultSet.getString(2);
      String currentUser = RepositoryEntry.getCurrentUser();
      String location = resultSet.getString(3);
      EntryKind kind = EntryKind.fromLabel(resultSet.getString(4));
      String contentPath = resultSet.getString(5);
      String activeUser = currentUser;
      String ownerId = resultSet.getString(6);
      String sourceName = resultSet.getString(7);
      // Rows that need no permission check are added directly
      if (!this.checkAccess || this.hideHidden || this.showFolders
            || this.requireFolder && !kind.getKind().equals(ObjectType.REPOSITORY_FOLDER)) {
         RepositoryEntry entry = new RepositoryEntry(entryId, name, location, kind, ownerId, contentPath, false, sourceName, null);
         this.rows.add(entry);
         if (activeUser == null) {
            return;
         }
      }

      // The pool is asked about the entry itself, keyed by the entry's own kind and id, unlike
      // EntryRowFilter, which checks the parent location.
      if (this.pool.isPermitted(kind.getKind(), entryId)) {
         RepositoryEntry entry = new RepositoryEntry(entryId, name, location, kind, ownerId, contentPath, false, sourceName, null);
         this.rows.add(entry);
      }
   }
}
