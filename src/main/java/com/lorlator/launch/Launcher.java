package com.lorlator.launch;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.TitleFormatArgs;
import com.lorlator.export.ExportRecord;

import java.sql.Connection;

/**
 * Launches a course's content and keeps its launch settings (an ExportRecord: type, address, path); 004's name for the
 * role of 003's export.ExportHandler (saveRecord / loadRecord), with the parameters LanguageBundleService passes.
 */
public interface Launcher
{
   /** Stores the settings of the content of the id; returns them as stored. */
   ExportRecord applySettings(Connection connection, AccessContext cache, AssessmentContext context, TitleFormatArgs launchContext,
         String contentId, ExportRecord settings, SignatureContext signature);

   /** New settings for the content of the id. */
   ExportRecord createSettings(Connection connection, AccessContext cache, AssessmentContext context, String contentId,
         TitleFormatArgs launchContext, SignatureContext signature);
}
