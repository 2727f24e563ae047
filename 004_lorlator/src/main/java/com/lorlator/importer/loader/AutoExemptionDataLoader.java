/*
 * Registers itself under the auto-exemption policy loader type. Each createSource call returns a
 * new ExemptionRecords and ignores every argument it receives.
 */
package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.exemption.ExemptionRecords;
import com.lorlator.tx.dataload.LoaderType;

public class AutoExemptionDataLoader extends DataLoader {

	public AutoExemptionDataLoader() {
		super(LoaderType.AUTO_EXEMPTION_POLICY_DATA_LOADER);
	}
	
	@Override
	public Loader createSource(ContextManager c, 
									DataLoadContext context, 
									String dataCollectionLabel,
									SignatureContext signatureContext
	)
	{
		return new ExemptionRecords();
	}
	  
}
