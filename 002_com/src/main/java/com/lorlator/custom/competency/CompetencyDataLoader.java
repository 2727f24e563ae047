/*
 * Reader settings under the competency data-loader format which, when asked for an executable,
 * return a new CompetencyImportJob bound to the course location given at construction.
 */
package com.lorlator.custom.competency;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.service.Executable;
import com.lorlator.service.lookup.LookupRequest;
import com.lorlator.service.lookup.ReaderSettings;
import com.lorlator.tx.dataload.FormatFactory;

public final class CompetencyDataLoader extends ReaderSettings {
    private final String courseLocation;
    
    public CompetencyDataLoader(String location) {
        super(FormatFactory.COMPETENCY_DATA_LOADER);
        this.courseLocation = location;
    }

    @Override
    public Executable createExecutable(ContextManager contextManager, LookupRequest request, String name, SignatureContext signatureContext) {
        // Each call builds a fresh job; the context manager, request, name and signature context
        // are ignored, so only the stored location shapes the job.
        return new CompetencyImportJob(this.courseLocation);
    }
}
