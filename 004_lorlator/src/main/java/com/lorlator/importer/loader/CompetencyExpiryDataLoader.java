/*
 * A competency expiry loader tagged with its loader type. Each createSource call returns a fresh
 * ExpiryRecords and ignores the manager, context, label and signature context it receives.
 */
package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.competency.ExpiryRecords;
import com.lorlator.tx.dataload.LoaderType;

public class CompetencyExpiryDataLoader extends DataLoader {

	public CompetencyExpiryDataLoader() {
		super(LoaderType.COMPETENCY_EXPIRY_DATA_LOADER);
	}

	@Override
	public Loader createSource(ContextManager c, 
									DataLoadContext context, 
									String dataCollectionLabel,
									SignatureContext signatureContext
	)
	{
		return new ExpiryRecords();
	}
}
