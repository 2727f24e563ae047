/*
 * Computes one cell by applying the given column's extractor to the record captured at
 * construction and casting the result to String.
 */
package com.lorlator.external.ticket;

import com.lorlator.util.Mapper;

class ColumnValueFunction implements Mapper<Column, String> {
  ColumnValueFunction(final ColumnRowsFunction owner, final Object value) {
    this.owner = owner;
    this.value = value;
  }

  final ColumnRowsFunction owner;

  final Object value;

  @Override
  public final String apply(final Column data) {
    return (String) data.extractor.apply(value);
  }
}
