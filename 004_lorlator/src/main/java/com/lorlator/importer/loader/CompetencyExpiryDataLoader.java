package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.importer.ElementList;
import com.lorlator.importer.competency.ExpirySource;
import com.lorlator.tx.dataload.DataLoadConfig;

public class CompetencyExpiryDataLoader extends DataLoader {

	public CompetencyExpiryDataLoader() {
		super(DataLoadConfig.COMPETENCY_EXPIRY_DATA_LOADER);
	}

	@Override
	public ElementList createSource(ContextManager c, 
									DataLoadContext context, 
									String dataCollectionLabel,
									SignatureContext signatureContext
	)
	{
		return new ExpirySource();
	}
}
