/*
 * Turns rows of a repository entry query into RepositoryEntry objects added to a caller-supplied
 * list. A row is dropped when it fails the owner test, or when folders are not skipped and its
 * parent location lacks folder permission.
 */
package com.lorlator.appl.repository;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.db.RowProcessor;
import com.lorlator.objects.ObjectType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

final class EntryRowFilter implements RowProcessor {
   final String ownerId;
   final boolean skipFolders;
   final boolean nonRecursive;
   final Set excludedIds;
   final PermittedObjectPool permissions;
   final List results;

   EntryRowFilter(String ownerId, boolean skipFolders, boolean nonRecursive, Set excludedIds, PermittedObjectPool permissions, List results) {
      this.ownerId = ownerId;
      this.skipFolders = skipFolders;
      this.nonRecursive = nonRecursive;
      this.excludedIds = excludedIds;
      this.permissions = permissions;
      this.results = results;
   }

   @Override
   public final void processRow(ResultSet resultSet) throws SQLException {
      // Columns are read by position: 1 id, 2 name, 3 location, 4 kind label, 5 content path, 6
      // owner id, 7 source name. The query must select them in that order.
      String entryId = resultSet.getString(1);
      String name = resultSet.getString(2);
      String location = resultSet.getString(3);
      EntryKind kind = EntryKind.fromLabel(resultSet.getString(4));
      String contentPath = resultSet.getString(5);
      String entryOwnerId = resultSet.getString(6);
      String sourceName = resultSet.getString(7);
      // A row is kept if it belongs to the owner, folders are skipped, it is a file in non-recursive mode, or its id is listed
      if (!sourceName.equals(this.ownerId) && !this.skipFolders
            && !(this.nonRecursive && kind == EntryKind.file) && !this.excludedIds.contains(entryId)) {
         return;
      }

      // A null location skips the permission check, so rows without a location pass; otherwise the
      // location is checked as a REPOSITORY_FOLDER id.
      if (!this.skipFolders && location != null && !this.permissions.isPermitted(ObjectType.REPOSITORY_FOLDER, location)) {
         return;
      }

      // Entries built here are never archived and carry no modification time.
      this.results.add(new RepositoryEntry(entryId, name, location, kind, entryOwnerId, contentPath, false, sourceName, null));
   }
}
