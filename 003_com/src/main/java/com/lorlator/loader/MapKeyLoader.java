/*
 * Loads all mappings through a MappingDao built from the context and connection, and uses the keys
 * of the loaded map as the excluded names.
 */
package com.lorlator.loader;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.mapping.MappingDao;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

public class MapKeyLoader extends BaseHandler{
  private MapKeyLoader() {
    super(false);
  }
  public static MapKeyLoader INSTANCE = new MapKeyLoader();
  @Override
  public void load(PolicyContext policyContext) {
    final Connection connection = policyContext.getConnection();
    final ContextManager appContext = policyContext.getContext();
    final MappingDao dao = new MappingDao(appContext, connection);
    final Map<String, ?> map = dao.loadAll();
    // keySet() is a view backed by the loaded map rather than a copy, so it is handed on without
    // building a new set.
    final Set<String> keySet = map.keySet();
    policyContext.setExcludedNames(keySet);
  }
}
