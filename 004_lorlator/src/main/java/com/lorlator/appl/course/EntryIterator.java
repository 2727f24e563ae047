/*
 * Iterates the entries of a raw iterator and wraps each one in a ReadOnlyEntry, so callers can
 * neither replace values nor remove entries.
 */
package com.lorlator.appl.course;

import java.util.Iterator;
import java.util.Map;

class EntryIterator implements Iterator<Map.Entry<String, String[]>>
{
  // Enclosing instance
  final RequestParameterSet owner;

  EntryIterator(RequestParameterSet owner, Iterator iterator)
  {
    this.owner = owner;
    this.iterator = iterator;
  }

  final Iterator iterator;

  @Override
  public final boolean hasNext()
  {
    return iterator.hasNext();
  }

  @Override
  public final Map.Entry<String, String[]> next()
  {
    // This cast is unchecked: an element that is not a Map.Entry throws ClassCastException here.
    Map.Entry e = (Map.Entry)iterator.next();

    return new ReadOnlyEntry(this, e);
  }

  @Override
  public final void remove()
  {
    // Removal is refused so the underlying collection cannot be changed through this iterator.
    throw new UnsupportedOperationException();
  }
}
