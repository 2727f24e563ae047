package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.importer.ElementList;
import com.lorlator.importer.user.EntryStatus;
import com.lorlator.tx.dataload.DataLoadConfig;

public class UserProfileDataLoader extends DataLoader {

	public UserProfileDataLoader() {
		super(DataLoadConfig.USER_PROFILE_DATA_LOADER);
	}
	
	@Override
	public ElementList createSource(ContextManager manager, 
									DataLoadContext context, 
									String key, 
									SignatureContext signatureContext)
	{
		return new EntryStatus(manager);
	}
}
