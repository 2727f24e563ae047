/*
 * Copies the given option names into its own list, sorts that copy once on construction, and hands
 * out only a read-only view of it.
 */
package com.lorlator.appl.learning.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Search options sorted by name, ignoring case.
 */
public class SortedOptionList
{
  private final List<String> options;

  public SortedOptionList(Collection<String> options)
  {
    // Copying first leaves the caller's collection unsorted and unchanged, and a repeated name
    // stays as a second entry.
    this.options = new ArrayList<String>(options);
    Collections.sort(this.options, new CaseInsensitiveComparator(this));
  }

  public List<String> getOptions()
  {
    return Collections.unmodifiableList(options);
  }
}
