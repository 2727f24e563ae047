/*
 * Defines a competency loader definition that holds a course key and, from createLoader, returns a
 * CompetencyDataRecords built for that key; the context, request, name and signature arguments are
 * not used.
 */
package com.lorlator.custom.competency.loader;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.competency.CompetencyDataRecords;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.dataload.loaders.LoaderDefinition;
import com.lorlator.core.ContextManager;
import com.lorlator.tx.dataload.LoaderType;

public final class CompetencyDataLoadTask extends LoaderDefinition
{
    private final String courseKey;

    public CompetencyDataLoadTask(String key)
    {
        super(LoaderType.COMPETENCY_DATA_LOADER);
        courseKey = key;
    }

    @Override
    public Loader createLoader(ContextManager context, DataLoadRequest request, String name,
                            ESignature2 signature)
    {
        return new CompetencyDataRecords(courseKey);
    }
}
