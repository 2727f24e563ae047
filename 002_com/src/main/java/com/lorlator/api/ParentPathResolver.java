/*
 * Builds the list of catalog names from the root down to the given id. It looks up each id in the
 * session's catalog within config.scope and recurses on the parent id. It stops at the entry whose
 * parent id equals the terminator constant. The result is meant to feed a joiner such as
 * PathJoiner.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.core.ContextManager;
import com.lorlator.util.CollectionUtil;

import java.util.Collections;
import java.util.List;

class ParentPathResolver implements Function<String, List<String>>
{
  /**
   * Sentinel parent id that marks a root entry; it is set once, interned, in the static
   * initializer.
   */
  private static final String terminator;
  final ContextManager session;
  final SequencingRule config;
  final PathResolver resolver;
  
  ParentPathResolver(PathResolver resolver, ContextManager session, SequencingRule config)
  {
    this.resolver = resolver;
    this.session = session;
    this.config = config;
  }
  
  // Walks up the parent chain until the terminator is reached, collecting the names from the top down
  @Override
  public final List<String> apply(String from)
  {
    // Every id on the chain must exist in config.scope; otherwise orNull yields null and the next
    // line throws a NullPointerException.
    com.lorlator.appl.catalog.Catalog catalogEntry = ((com.lorlator.appl.catalog.Catalog)CatalogQueries.find(session, config.scope, from).orNull());
    String parentName = catalogEntry.getParentId();
    // The parent's path comes first, so a chain c to b to a, where a's parent is the terminator,
    // yields [a, b, c]. A parent chain that cycles never reaches the terminator and recurses until
    // the stack overflows.
    return terminator.equals(parentName) ? Collections.singletonList(catalogEntry.getName()) : 
      CollectionUtil.concat(apply(parentName), Collections.singletonList(catalogEntry.getName()));
  }
  
  // XOR-decodes the stored constant
  static
  {
    char[] data = "".toCharArray();
    int i = 0; char[] c; int k; int len = (c = data).length;
    do {
      switch (i % 7)
      {
      case 0: 
        k = 149;break;
      case 1: 
        k = 82;break;
      case 2: 
        k = 102;break;
      case 3: 
        k = 119;break;
      case 4: 
        k = 174;break;
      case 5: 
        k = 128;break;
      default: 
        k = 212;break;
      }
      
      c[i] = ((char)(c[i] ^ (125 ^ k)));
      i++;
    } while (len > i);
    terminator = new String(c).intern();
  }
}
