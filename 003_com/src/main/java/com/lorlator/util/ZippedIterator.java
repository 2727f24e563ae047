/*
 * Advances two iterators in lockstep, emitting a Pair of their next elements while both have one.
 */
package com.lorlator.util;

import java.util.Iterator;

class ZippedIterator implements Iterator {

  ZippedIterator(ZippedIterable receiver$, Iterator xsIterator, Iterator ysIterator) {
    this.outer          = receiver$;
    this.firstIterator  = xsIterator;
    this.secondIterator = ysIterator;
  }

  @Override
  public final boolean hasNext() {
    if (!this.firstIterator.hasNext())
      return false;
    if (!this.secondIterator.hasNext())
      return false;
    return true;
  }

  @Override
  public final Pair next() {
    // Arguments evaluate left to right, so the first iterator advances before the second; next
    // does not check hasNext, so callers must.
    return new Pair(this.firstIterator.next(), this.secondIterator.next());
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  final Iterator firstIterator;

  final Iterator secondIterator;

  final ZippedIterable outer;
}
