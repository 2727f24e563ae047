/*
 * Name lookup that returns every code unchanged; it carries the cached and fetched name maps but
 * passes null as its override map.
 */
package com.lorlator.lookup;

import java.util.Map;

class IdentityNameLookup
  extends NameLookup
{
  IdentityNameLookup(Map<Integer, String> idNames, Map<Integer, String> idLabels, Map<String, String> codeValues, Map<Integer, String> objectNames, Map<String, String> stringNames)
  {
    super(idNames, idLabels, codeValues, objectNames, stringNames, null, null);
  }
  
  @Override
  public String lookup(String code)
  {
    return code;
  }
}
