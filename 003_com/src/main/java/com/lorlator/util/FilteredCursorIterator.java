/*
 * Yields cursor elements while the peeked upcoming one passes the FilteredCollection's predicate,
 * ending at the first rejection rather than skipping it.
 */
package com.lorlator.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

class FilteredCursorIterator implements Iterator {

  FilteredCursorIterator(FilteredCollection receiver$, PeekingIterator cursor) {
    this.cursor = cursor;
	  this.filter = receiver$;
  }

  @Override
  public final boolean hasNext() {
    if (!this.cursor.hasNext())
      return false;
    // Example: with a predicate accepting positives over 3, 1, -2, 5, this yields 3 and 1, then
    // stops.
    Object element = this.cursor.peek();
    if (!FilteredCollection.getPredicate(this.filter).apply(element))
      return false;
    return true;
  }

  @Override
  public final Object next() {
    if (this.hasNext())
      return this.cursor.next();
      throw new NoSuchElementException();
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();

  }

  final PeekingIterator cursor;

  final FilteredCollection filter;
}
