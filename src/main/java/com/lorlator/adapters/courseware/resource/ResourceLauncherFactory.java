package com.lorlator.adapters.courseware.resource;

import com.lorlator.launch.LaunchKind;
import com.lorlator.launch.Launcher;
import com.lorlator.launch.SettingsLauncher;

import java.sql.Connection;

/**
 * Makes the launcher of a resource course: the launcher of the content item its new launch settings point at.
 */
public class ResourceLauncherFactory
{
   /** The launcher of the module's course: new settings for the content of the course id (their path is the item id). */
   public Launcher create(Connection connection, String moduleId, String courseId)
   {
      // The settings are made on the same connection before the launcher looks up the item, so the
      // lookup can see them.
      return new ResourceLauncher(connection,
            new SettingsLauncher(LaunchKind.RESOURCE).createSettings(connection, null, null, courseId, null, null));
   }
}
