/*
 * Passes a row's code string through unchanged as the cell text.
 */
package com.lorlator.external.ticket;

import com.lorlator.util.Mapper;

final class RowCodeExtractor implements Mapper<Row2, String> {
  @Override
  public final String apply(final Row2 data) {
    return data.code;
  }
}
