/*
 * Declares the user profile loader kind. Its createLoader ignores the request, reason and
 * signature and returns a new Columns built from the given context alone, keeping the base class
 * defaults.
 */
package com.lorlator.dataload.loaders;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.profile.Columns;
import com.lorlator.tx.dataload.LoaderType;

public class UserProfileLoader extends LoaderDefinition {
  public UserProfileLoader() {
    super(LoaderType.USER_PROFILE_DATA_LOADER);
  }

  @Override
  public Loader createLoader(
      ContextManager context,
      DataLoadRequest request,
      String esigReason,
      ESignature2 signature) {
    return new Columns(context);
  }
}
