/*
 * Gathers the name tables a report needs: three maps taken from the reference cache, and object
 * and string names fetched from the database for the given codes. The static create method builds
 * these, then picks a subclass from the context options: a mapped lookup using stored name
 * mappings, or an identity lookup that returns codes as they are. Subclasses reach the fields
 * through the constructor that takes a ContextMarker. The getters return the stored maps
 * themselves, so changes made through them are seen by every holder.
 */
package com.lorlator.lookup;

import com.lorlator.appl.cache.ReferenceCache;
import com.lorlator.dao.appl.catalog.NameMappingDao;
import com.lorlator.dao.appl.catalog.lookup.CatalogLookup;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NameLookup
{
  private final Map<Integer, String> idNames;
  private final Map<Integer, String> idLabels;
  private final Map<String, String> codeValues;
  private final Map<Integer, String> objectNames;
  private final Map<String, String> stringNames;
  /**
   * Null for identity lookups; mapped lookups read it in lookup.
   */
  protected final Map<String, String> overrides;
  
  private NameLookup(Map<Integer, String> idNames, Map<Integer, String> idLabels, Map<String, String> codeValues, Map<Integer, String> objectNames, Map<String, String> stringNames, Map<String, String> overrides)
  {
    this.idNames = idNames;
    this.idLabels = idLabels;
    this.codeValues = codeValues;
    this.objectNames = objectNames;
    this.stringNames = stringNames;
    this.overrides = overrides;
  }
  
  public Map<String, String> getStringNames()
  {
    return stringNames;
  }
  
  public Map<Integer, String> getObjectNames()
  {
    return objectNames;
  }
  
  public Map<Integer, String> getIdNames()
  {
    return idNames;
  }
  
  public Map<Integer, String> getIdLabels()
  {
    return idLabels;
  }
  
  public Map<String, String> getCodeValues()
  {
    return codeValues;
  }
  
  /**
   * Resolves one code to its display value; each subclass decides what a code yields.
   */
  public abstract String lookup(String code);
  
  public static NameLookup create(Connection connection, ReferenceCache cache, Collection<String> codes, ContextSettings context)
  {
    Map idNameMap = cache.getIdNameCache().asMap();
    Map idLabelMap = cache.getIdLabelCache().asMap();
    Map codeValueMap = cache.getCodeValueCache().toMap();
    // Read once here; it decides whether batching stops early, and its inverse may be written back
    // after a mapped lookup is built.
    boolean flag = LookupFlag.isSet();
    HashMap objectNameMap = new HashMap();
    Map stringNameMap = new HashMap();
    batches:
    {
      if (codes.size() > 1000)
      {
        // large collections are looked up in batches of at most 1000 entries
        List list = new ArrayList(codes);
        int batch = 0;
        // Ceiling division: 2500 codes give 3 batches, covering 0-1000, 1000-2000 and 2000-2500.
        while (batch < (list.size() + 999) / 1000)
        {
          int from = batch * 1000;
          int to = Math.min(from + 1000, list.size());
          objectNameMap.putAll(CertificateDao.findNames(connection, list.subList(from, to)));
          stringNameMap.putAll(new CatalogLookup(connection).lookupNames(list.subList(from, to)));
          batch++;
          // With the flag set, only the first batch runs, and control falls through to the lookup
          // of all codes below.
          if (flag) {
            break;
          }
        }
        if (!flag) {
          // With the flag clear, every batch has run, so the single lookup over all codes is
          // skipped.
          break batches;
        }
      }
      objectNameMap.putAll(CertificateDao.findNames(connection, codes));
      stringNameMap.putAll(new CatalogLookup(connection).lookupNames(codes));
    }
    // Names are translated only when neither option turns translation off; either option alone
    // gives the identity lookup.
    if ((!context.getOptions().isTranslationDisabled()) && (!context.getOptions().isRawValueMode()))
    {
      NameLookup lookup = new MappedNameLookup(idNameMap, idLabelMap, codeValueMap, objectNameMap, stringNameMap, new NameMappingDao(connection).getMappings());
      if (ViewContext.current() != null) {
        // Stores the inverse of the value read above, and only when a view context is present.
        LookupFlag.set(!flag);
      }
      return lookup;
    }
    return new IdentityNameLookup(idNameMap, idLabelMap, codeValueMap, objectNameMap, stringNameMap);
  }
  
  /**
   * Constructor for subclasses; the marker argument is not read and may be null.
   */
  NameLookup(Map<Integer, String> idNames, Map<Integer, String> idLabels, Map<String, String> codeValues, Map<Integer, String> objectNames, Map<String, String> stringNames, Map<String, String> overrides, ContextMarker marker)
  {
    this(idNames, idLabels, codeValues, objectNames, stringNames, overrides);
  }
}
