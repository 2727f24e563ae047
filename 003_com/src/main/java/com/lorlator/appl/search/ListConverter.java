/*
 * Turns a single result of type R into a list of T.
 */
package com.lorlator.appl.search;

import java.util.List;

public interface ListConverter<T,R> {
    List<T> convert(R result);
}
