/*
 * Declares the loader kind for automatic exemption policy data. Its createLoader ignores the
 * context, request, reason and signature, and returns a new ExemptionRecords on every call.
 */
package com.lorlator.dataload.loaders;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.tx.dataload.LoaderType;

public class AutoExemptionLoader extends LoaderDefinition {
  public AutoExemptionLoader() {
    super(LoaderType.AUTO_EXEMPTION_POLICY_DATA_LOADER);
  }

  @Override
  public Loader createLoader(
      ContextManager context,
      DataLoadRequest request,
      String reason,
      ESignature2 signature) {
    return new com.lorlator.dataload.exemption.ExemptionRecords();
  }
}
