/*
 * Static factory that picks a transcript service implementation from a settings flag that is read
 * each time create is called.
 */
package com.lorlator.appl.transcript.report;

import com.lorlator.core.ContextManager;

public class ReportGeneratorFactory
{
    /**
     * Private so the class is used only through its static method.
     */
    private ReportGeneratorFactory()
    {
    }

    public static TranscriptService create(ContextManager app)
    {
        // Choose the implementation from the configured setting.
        if (app.getConfiguration()
                                              .getSettings()
                                              .isFeatureEnabled())
        {
            return new AlternateTranscriptService(app);
        }
        else
        {
            return new DefaultTranscriptService(app);
        }
    }
}
