/*
 * Supplies the competency loader type to the import framework: the constructor tags the loader
 * with the competency loader type and keeps the target file name, and each createSource call wraps
 * that name in a new CompetencyDataRecords source.
 */
package com.lorlator.custom.competency.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.competency.CompetencyDataRecords;
import com.lorlator.importer.loader.DataLoadContext;
import com.lorlator.importer.loader.DataLoader;
import com.lorlator.tx.dataload.LoaderType;

public final class CompetencyDataLoader extends DataLoader {

    private final String name;

    public CompetencyDataLoader(String targetFile) {
        super(LoaderType.COMPETENCY_DATA_LOADER);
        this.name = targetFile;
    }

    @Override
    public Loader createSource(ContextManager con, DataLoadContext data, String whereClause, SignatureContext sigContext) {
        // The connection, load context, where clause and signature context go unused; only the
        // stored file name shapes the source.
        return new CompetencyDataRecords(name);
    }

}
