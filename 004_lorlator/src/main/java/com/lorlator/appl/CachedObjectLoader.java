/*
 * Resolves CachedObject instances by key over a JDBC connection, going through the AccessContext
 * given at construction when there is one. createObject always builds a fresh object without the
 * store, getObject and findObject look up one key, and the loadObjects overloads fetch many keys
 * in a single lookupAll call.
 */
package com.lorlator.appl;

import com.lorlator.appl.cache2.AccessContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CachedObjectLoader
{
  final AccessContext cacheStore;
  
  public CachedObjectLoader(AccessContext paramAccessContext)
  {
    cacheStore = paramAccessContext;
  }
  

  public final CachedObject createObject(Connection connection, String paramString) {
    return CachedObject.create(connection, paramString);
  }
  

  public final CachedObject getObject(Connection connection, String paramString) {
    return findObject(connection, paramString);
  }
  
  public CachedObject findObject(Connection connection, String paramString) {
    AccessContext localAccessContext1 = cacheStore;
    // With no store configured, a single lookup falls back to building the object directly, the
    // same as createObject.
    if (localAccessContext1 == null) {
      return CachedObject.create(connection, paramString);
    }
    return cacheStore.lookup(connection, paramString);
  }
  
  public Map<String, CachedObject> loadObjects(Connection connection, List<String> paramList) {
    AccessContext localAccessContext1 = cacheStore;
    return localAccessContext1.lookupAll(connection, paramList);
  }
  
  protected Map<String, CachedObject> loadObjects(Connection connection, Collection<String> paramCollection) {
    // Copies the collection into an ArrayList because lookupAll takes a list; a List argument
    // binds to the public overload instead.
    return cacheStore.lookupAll(connection, new ArrayList(paramCollection));
  }
}
