package com.lorlator.adapters.courseware.resource;

import com.lorlator.appl.content.ContentItem;
import com.lorlator.export.ExportRecord;
import com.lorlator.launch.LaunchKind;
import com.lorlator.launch.SettingsLauncher;

import java.sql.Connection;

/**
 * The launcher of a resource course: launches the content item its settings name (their path is the item id).
 */
public class ResourceLauncher extends SettingsLauncher
{
   public final ContentItem contentItem;

   public ResourceLauncher(Connection connection, ExportRecord settings)
   {
      super(LaunchKind.RESOURCE);
      // Without settings there is no content item, so contentItem may be null.
      this.contentItem = settings == null ? null : ContentItem.find(connection, settings.path);
   }
}
