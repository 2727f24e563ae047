/*
 * Yields consecutive ints from the IntRange's start; hasNext is always true, so callers decide
 * when to stop.
 */
package com.lorlator.util;

import com.lorlator.util.Range.IntRange;

import java.util.Iterator;

class CountingIterator implements Iterator<Integer> {

  CountingIterator(IntRange source) {
    this.source = source;
    this.next   = IntRange.getStart(this.source);
  }

  @Override
  public final boolean hasNext() {
    return true;
  }

  @Override
  public final Integer next() {
    // Returns the current value, then advances; after Integer.MAX_VALUE it wraps to
    // Integer.MIN_VALUE.
    return next++;
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  final IntRange source;

  private int next;
}
