/*
 * Exposes one map entry with String keys and String array values. Type mismatches surface as
 * ClassCastException when the key or value is read, not when the entry is wrapped.
 */
package com.lorlator.appl.course;

import java.util.Map;

class ReadOnlyEntry implements Map.Entry<String, String[]>
{
  // Enclosing instance
  final EntryIterator owner;

  ReadOnlyEntry(EntryIterator owner, Map.Entry entry)
  {
    this.owner = owner;
    this.entry = entry;
  }

  final Map.Entry entry;

  @Override
  public final String getKey()
  {
    return (String) entry.getKey();
  }

  @Override
  public final String[] getValue()
  {
    return (String[]) entry.getValue();
  }

  @Override
  public final String[] setValue(String[] sarg)
  {
    // Always throws, so values cannot be replaced through this entry.
    throw new UnsupportedOperationException();
  }
}
