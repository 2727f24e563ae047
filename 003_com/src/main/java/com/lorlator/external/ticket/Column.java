/*
 * Pairs a header name with a mapper that renders a record as text, and zips a column list with
 * records into a table of headers and rows.
 */
package com.lorlator.external.ticket;

import com.google.common.collect.Lists;
import com.lorlator.util.Mapper;
import com.lorlator.util.cell.TableData;

import java.util.List;

public final class Column<T> {

  public final Mapper<T, String> extractor;

  public final String name;

  public Column(final String name, final Mapper<T, String> extractor) {
    this.name = name;
    this.extractor = extractor;
  }

  public static final <T> TableData zipColumns(
      final List<Column<T>> columns,
      final List<T> data) {
    // Both lists are lazy Guava views, so extractors run when cells are read, not here.
    return new TableData(
        Lists.transform(columns, new ColumnNameFunction()),
        Lists.transform(data, new ColumnRowsFunction<T>(columns)));
  }
}
