package com.lorlator.custom.competency.loader;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.cache2.DataLoader;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.dataload.loaders.LoaderDefinition;
import com.lorlator.core.ContextManager;
import com.lorlator.tx.dataload.DataLoaderType;

public final class CompetencyDataLoadTask extends LoaderDefinition
{
    private final String courseKey;

    public CompetencyDataLoadTask(String str)
    {
        super(DataLoaderType.COMPETENCY_DATA_LOADER);
        courseKey = str;
    }

    @Override
    public DataLoader createLoader(ContextManager context, DataLoadRequest request, String name,
                            ESignature2 signature)
    {
        return new CompetencyDataLoader(courseKey);
    }
}
