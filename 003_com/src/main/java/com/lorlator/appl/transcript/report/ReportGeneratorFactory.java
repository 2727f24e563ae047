package com.lorlator.appl.transcript.report;

import com.lorlator.core.AppContext;

public class ReportGeneratorFactory
{
    private ReportGeneratorFactory()
    {
    }

    public static TranscriptService create(AppContext app)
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
