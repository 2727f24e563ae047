/*
 * Singleton loader that stores the set returned by RecordDao.loadNames for the context's
 * connection as the excluded names.
 */
package com.lorlator.loader;

import com.lorlator.dao.appl.resourcemanager.RecordDao;

import java.sql.Connection;
import java.util.Set;

public class ResourceLoader extends BaseHandler {
  private ResourceLoader() {
    super(false);
  }
  public static ResourceLoader INSTANCE = new ResourceLoader();
  @Override
  public void load(PolicyContext policyContext) {
    final Connection connection = policyContext.getConnection();
    // Static DAO call, so no DAO instance is created here.
    final Set<String> names = RecordDao.loadNames(connection);
    policyContext.setExcludedNames(names);
  }
}
