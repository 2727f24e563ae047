/*
 * Holds a certification's code, description, integer key and two enrollment records, with static
 * helpers that find or index items by key.
 */
package com.lorlator.custom.porsche.award;

import com.lorlator.appl.Enrollment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Certification item view object (VO).
 */
public class CertificationItem
{
  public String code;
  public String description;
  public int key;
  
  
  public Enrollment primaryRecord;
  public Enrollment secondaryRecord;

  
  /**
   * Returns any item with a matching key, or null when none matches; with duplicate keys, which
   * one is returned is not fixed.
   */
  public static final CertificationItem findByKey( final Collection<CertificationItem> items, final int key ) {
    
    return items.stream().filter( item -> { return hasKey(key, item); } ).findAny().orElse(null);
  }
  
  /**
   * Items sharing a key overwrite each other, so the map keeps the last one iterated.
   */
  public static final Map<Integer, CertificationItem> indexByKey( final Collection<CertificationItem> items ) {

    final Map<Integer, CertificationItem> map = new HashMap<Integer, CertificationItem>();
    
    items.forEach( item -> { putByKey( map, item ) ; } );
    
    return map ;
  }

  
  private static void putByKey( final Map map, final CertificationItem item ) {
    map.put( item.key, item );
  }
  
  private static boolean hasKey( final int key, final CertificationItem item ) {
    return item.key == key;
  }
}
