/*
 * Maps a column to its header name, used to build a table's header row.
 */
package com.lorlator.external.ticket;

import com.lorlator.util.Mapper;

final class ColumnNameFunction implements Mapper<Column, String> {
  @Override
  public final String apply(final Column data) {
    return data.name;
  }
}
