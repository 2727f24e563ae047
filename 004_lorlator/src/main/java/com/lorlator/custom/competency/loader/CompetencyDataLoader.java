package com.lorlator.custom.competency.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.task.ElementList;
import com.lorlator.importer.loader.DataLoadContext;
import com.lorlator.importer.loader.DataLoader;
import com.lorlator.tx.dataload.DataLoadConfig;

public final class CompetencyDataLoader extends DataLoader {

    private final String name;

    public CompetencyDataLoader(String targetFile) {
        super(DataLoadConfig.COMPETENCY_DATA_LOADER);
        this.name = targetFile;
    }

    @Override
    public ElementList createSource(ContextManager con, DataLoadContext data, String whereClause, SignatureContext sigContext) {
        return new RegradeParams(name);
    }

}
