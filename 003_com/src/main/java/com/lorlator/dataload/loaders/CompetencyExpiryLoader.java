/*
 * Declares the competency expiry loader kind. Its createLoader ignores all of its arguments and
 * returns a new ExpiryRecords on every call, keeping the base class defaults for everything else.
 */
package com.lorlator.dataload.loaders;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.competency.ExpiryRecords;
import com.lorlator.tx.dataload.LoaderType;

public class CompetencyExpiryLoader extends LoaderDefinition {
  public CompetencyExpiryLoader() {
    super(LoaderType.COMPETENCY_EXPIRY_DATA_LOADER);
  }

  @Override
  public Loader createLoader(
      ContextManager context,
      DataLoadRequest request,
      String reason,
      ESignature2 signature) {
    return new ExpiryRecords();
  }
}
