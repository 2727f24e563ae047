package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.importer.ElementList;
import com.lorlator.importer.exemption.AutoExemptionSource;
import com.lorlator.tx.dataload.DataLoadConfig;

public class AutoExemptionDataLoader extends DataLoader {

	public AutoExemptionDataLoader() {
		super(DataLoadConfig.AUTO_EXEMPTION_POLICY_DATA_LOADER);
	}
	
	@Override
	public ElementList createSource(ContextManager c, 
									DataLoadContext context, 
									String dataCollectionLabel,
									SignatureContext signatureContext
	)
	{
		return new AutoExemptionSource();
	}
	  
}
