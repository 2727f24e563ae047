/*
 * Pairs elements of two iterables by position, stopping when the shorter runs out; each iterator
 * call opens fresh iterators on both sources and hands them to a ZippedIterator.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.Iterator;

final class ZippedIterable<X, Y> implements Iterable<Pair<X, Y>>, Serializable {

  private ZippedIterable(Iterable<X> xs, Iterable<Y> ys) {
    this.firstSource = xs;
    this.secondSource = ys;
  }

  @Override
  public final Iterator<Pair<X, Y>> iterator() {
    Iterator<X>                xsIterator   = this.firstSource.iterator();
    Iterator<Y>                ysIterator   = this.secondSource.iterator();
    // Example: sources 1, 2, 3 and a, b yield Pair(1, a) then Pair(2, b).
    return new ZippedIterator(this, xsIterator, ysIterator);
  }

  private static final long serialVersionUID = 1771000876243578968L;

  @SuppressWarnings({"rawtypes", "unchecked"})
  ZippedIterable(Iterable iterable, Iterable iterable2, PredicateConstructorTag $constructor_marker) {
    this (iterable, iterable2);
  }

  private final Iterable<X> firstSource;

  private final Iterable<Y> secondSource;

}
