/*
 * Holds a named group of related module searches in a growable list, which getModules hands out
 * directly.
 */
package com.lorlator.appl.learning.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class ModuleGroup
{
  private final String name;
  private final List<RelatedModuleSearch> modules;

  public ModuleGroup(String name, RelatedModuleSearch... modules)
  {
    this.name = name;
    // Copying into an ArrayList makes the list resizable, which the list from Arrays.asList alone
    // is not.
    this.modules = new ArrayList<RelatedModuleSearch>(Arrays.asList(modules));
  }

  public String getName()
  {
    return this.name;
  }

  public List<RelatedModuleSearch> getModules()
  {
    return this.modules;
  }
}
