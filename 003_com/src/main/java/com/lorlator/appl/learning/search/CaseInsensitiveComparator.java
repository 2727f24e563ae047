/*
 * Orders strings by comparing their upper-cased forms, so strings differing only in letter case
 * compare as equal.
 */
package com.lorlator.appl.learning.search;

import java.util.Comparator;

class CaseInsensitiveComparator
        implements Comparator<String>
{
  final SortedOptionList owner;

  CaseInsensitiveComparator(SortedOptionList owner)
  {
    this.owner = owner;
  }

  @Override
  public int compare(String first, String second)
  {
    // A null argument throws NullPointerException.
    return first.toUpperCase().compareTo(second.toUpperCase());
  }
}
