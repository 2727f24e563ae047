/*
 * Yields a head element before the tail's elements; each iterator call wraps a fresh tail iterator
 * in a PrependedIterator, which reads the head via getHead.
 */
package com.lorlator.util;

import java.io.Serializable;
import java.util.Iterator;

final class PrependedIterable<A> implements Iterable<A>, Serializable {

  private PrependedIterable(A a, Iterable<A> as) {
    this.tail = as;
    this.head = a;
  }

  @Override
  public final Iterator<A> iterator() {
    Iterator<A> tailIterator = this.tail.iterator();
    return new PrependedIterator(this, tailIterator);
  }

  private static final long serialVersionUID = 8652756158713774065L;

  static Object getHead(PrependedIterable receiver$) {
    return receiver$.head;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  PrependedIterable(Object obj, Iterable iterable, PredicateConstructorTag $constructor_marker) {
    this ((A) obj, iterable);
  }

  private final Iterable<A> tail;

  private final A head;
}
