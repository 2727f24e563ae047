/*
 * Loader definition registered under the certification loader type; it creates a
 * CertificationDataLoader for each data load request it is asked to serve.
 */
package com.lorlator.q.certification;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.DataLoader;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.dataload.loaders.LoaderDefinition;
import com.lorlator.tx.dataload.LoaderType;

public final class CertificationLoaderFactory extends LoaderDefinition {
  public CertificationLoaderFactory() {
    super(LoaderType.CERTIFICATION_DATA_LOADER);
  }

  @Override
  public DataLoader createLoader(ContextManager context, DataLoadRequest request, String sourceUrl, ESignature2 cache) {
    // Each loader gets a new CertificationDetails, which reads the context's layout settings at
    // this moment.
    return new CertificationDataLoader(new CertificationDetails(context), cache);
  }
}
