package com.lorlator.appl.repository;

/**
 * Owner of the entry id extractor (EntryIdExtractor).
 */
public class EntryOwner
{
   /**
    * Files the uploaded file in the repository (table repository_entry) under the folder of the parent id, as an entry
    * of the owner kept under the resource key; the revision id and the session and user it was uploaded in are kept
    * with it. Returns the entry's id.
    */
   public static String createEntry(java.sql.Connection connection, String location, String folderName, String name,
         String parentId, EntryKind kind, String description, java.io.File file, String resourceKey, boolean archived,
         java.sql.Timestamp lastModified, String ownerId, String sessionId, Integer revisionId, String creatorId)
         throws java.sql.SQLException
   {
      // A random UUID made here, so the id can be returned without reading it back.
      String entryId = java.util.UUID.randomUUID().toString();
      try (java.sql.PreparedStatement ps = connection.prepareStatement("INSERT INTO repository_entry"
            + " (entry_id, name, location, entry_kind, owner_id, content_path, archived, source_name, last_modified,"
            + " parent_id, description, revision_id, session_id, created_by) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"))
      {
         ps.setString(1, entryId);
         ps.setString(2, name);
         ps.setString(3, location);
         // kind must not be null.
         ps.setString(4, kind.getLabel());
         ps.setString(5, ownerId);
         ps.setString(6, resourceKey);
         ps.setBoolean(7, archived);
         // source_name holds the file's absolute path, or the folder name when there is no file.
         ps.setString(8, file == null ? folderName : file.getAbsolutePath());
         ps.setTimestamp(9, lastModified);
         ps.setString(10, parentId);
         ps.setString(11, description);
         // A null revision is stored as SQL NULL; unboxing it for setInt would throw
         // NullPointerException.
         if (revisionId == null)
            ps.setNull(12, java.sql.Types.INTEGER);
         else
            ps.setInt(12, revisionId.intValue());
         ps.setString(13, sessionId);
         ps.setString(14, creatorId);
         // SQLException reaches the caller unwrapped, unlike EntryCreator.create.
         ps.executeUpdate();
      }
      return entryId;
   }
}
