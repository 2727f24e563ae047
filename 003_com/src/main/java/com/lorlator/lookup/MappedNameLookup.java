/*
 * Name lookup that translates each code through the override map given at construction.
 */
package com.lorlator.lookup;

import java.util.Map;

class MappedNameLookup
  extends NameLookup
{
  MappedNameLookup(Map<Integer, String> idNames, Map<Integer, String> idLabels, Map<String, String> codeValues, Map<Integer, String> objectNames, Map<String, String> stringNames, Map<String, String> overrides)
  {
    super(idNames, idLabels, codeValues, objectNames, stringNames, overrides, null);
  }
  
  @Override
  public String lookup(String code)
  {
    // A code with no entry in the map yields null here, so callers get null for unmapped codes.
    return overrides.get(code);
  }
}
