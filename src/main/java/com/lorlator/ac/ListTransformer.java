package com.lorlator.ac;

import java.util.List;

/**
 * Turns a list into another list of the same elements, such as a shorter one.
 */
public interface ListTransformer {

  <E> List<E> transform(List<E> in);
}
