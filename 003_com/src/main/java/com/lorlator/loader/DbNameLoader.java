/*
 * Singleton loader that copies the names from Searchable.loadNames on the context's connection
 * into a new set and stores it as the excluded names.
 */
package com.lorlator.loader;

import com.lorlator.dao.competency.Searchable;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

public class DbNameLoader extends PrefixedLoader {
  private DbNameLoader() {
  }

  public static DbNameLoader INSTANCE2 = new DbNameLoader();
  @Override
  public void load(PolicyContext policyContext) {
    final Connection connection = policyContext.getConnection();
    Set<String> excluded = new HashSet<>();
    // Copying into a HashSet merges duplicate names.
    excluded.addAll(new Searchable(connection).loadNames());
    policyContext.setExcludedNames(excluded);
  }
}
