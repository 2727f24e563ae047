/*
 * A user profile loader tagged with its loader type. Each createSource call builds a new Columns
 * source from the given context manager and ignores the other arguments.
 */
package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.profile.Columns;
import com.lorlator.tx.dataload.LoaderType;

public class UserProfileDataLoader extends DataLoader {

	public UserProfileDataLoader() {
		super(LoaderType.USER_PROFILE_DATA_LOADER);
	}
	
	@Override
	public Loader createSource(ContextManager manager, 
									DataLoadContext context, 
									String key, 
									SignatureContext signatureContext)
	{
		return new Columns(manager);
	}
}
