package com.lorlator.launch;

import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.export.ExportRecord;

import java.io.File;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;

/**
 * A course type (appl.course.Course.forType / forMode): builds the launcher of a course's settings,
 * removes its content, and names the groups the mode links course revisions into.
 */
public class LaunchKind
{
   /** The course type of a resource (a test or file launched through a content item). */
   public static final int RESOURCE = 5;

   private final int courseType;

   public LaunchKind(int courseType)
   {
      this.courseType = courseType;
   }

   /** The launcher of the course's content: a resource launcher for resources, else one that launches from the settings. */
   public Launcher buildLauncher(Connection connection, String courseId, ExportRecord settings)
   {
      // Only RESOURCE gets a ResourceLauncher; every other type launches from its settings alone.
      if (courseType == RESOURCE)
         return new ResourceLauncher(connection, settings);
      return new SettingsLauncher(courseType);
   }

   /** Removes the content at the path (under the content root of the context) that a course of this type launched. */
   public void removeContent(Connection connection, String contentId, String path, SignatureContext signature)
   {
      // A null or empty path removes nothing; an empty one would resolve to the content root
      // itself.
      if (path == null || path.isEmpty())
         return;
      File content = new File(ContextManager.current().getInfo().getRoot(true), path);
      deleteTree(content);
   }

   private static void deleteTree(File file)
   {
      // listFiles is null for a plain file or an unreadable folder, so the recursion stops there.
      File[] children = file.listFiles();
      if (children != null)
         for (File child : children)
            deleteTree(child);
      // Children go first, since a folder deletes only once it is empty.
      file.delete();
   }

   /** The groups the mode links course revisions into: none is known for any mode. */
   public List<GroupMembership> getGroupMemberships()
   {
      // An immutable empty list; callers cannot add to it.
      return Collections.emptyList();
   }
}
