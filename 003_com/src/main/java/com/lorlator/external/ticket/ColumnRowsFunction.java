/*
 * Turns one record into a row: a lazy list with one entry per column, each entry computed by that
 * column's extractor on the record.
 */
package com.lorlator.external.ticket;

import com.google.common.collect.Lists;
import com.lorlator.util.Mapper;

import java.util.List;

final class ColumnRowsFunction<T> implements Mapper<T, List<String>> {

  ColumnRowsFunction(final List<Column<T>> columns) {
    this.columns = columns;
  }

  final List<Column<T>> columns;

  @Override
  public final List<String> apply(final T data) {
    return Lists.transform(columns, new ColumnValueFunction(this, data));
  }
}
