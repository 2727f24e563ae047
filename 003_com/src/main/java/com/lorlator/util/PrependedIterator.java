/*
 * Returns the outer iterable's head on the first next, then delegates to the tail; the started
 * flag marks the switch.
 */
package com.lorlator.util;

import java.util.Iterator;

class PrependedIterator implements Iterator {

  PrependedIterator(PrependedIterable outer$, Iterator delegate) {
    this.outer = outer$;
    this.delegate = delegate;
    this.started = false;
  }

  @Override
  public final boolean hasNext() {
    // Before starting, hasNext is true even with an empty tail, since the head is still due.
    if(this.started && !this.delegate.hasNext()) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public final Object next() {
    if(this.started) {
      return this.delegate.next();
    } else {
      this.started = true;
      return PrependedIterable.getHead(outer);
    }
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  final Iterator delegate;

  final PrependedIterable outer;

  private boolean started;
}
