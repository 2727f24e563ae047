package com.lorlator.launch;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.TitleFormatArgs;
import com.lorlator.export.ExportRecord;

import java.sql.Connection;

/**
 * A launcher of a course type whose content is launched from its settings alone (the content path under the course's
 * folder): the settings are kept as given; new ones point at the content of the id.
 */
public class SettingsLauncher implements Launcher
{
   private final int courseType;

   public SettingsLauncher(int courseType)
   {
      this.courseType = courseType;
   }

   @Override
   public ExportRecord applySettings(Connection connection, AccessContext cache, AssessmentContext context, TitleFormatArgs launchContext,
         String contentId, ExportRecord settings, SignatureContext signature)
   {
      // Stores nothing of its own and returns the same record it was given.
      return settings;
   }

   @Override
   public ExportRecord createSettings(Connection connection, AccessContext cache, AssessmentContext context, String contentId,
         TitleFormatArgs launchContext, SignatureContext signature)
   {
      // A record holding the content id and this course type; the remaining fields are fixed
      // defaults.
      return new ExportRecord("", "", true, true, null, false, contentId, "", null, courseType);
   }
}
