/*
 * Renders a row's hash in decimal, so a hash of 4711 becomes "4711".
 */
package com.lorlator.external.ticket;

import com.lorlator.util.Mapper;

final class RowHashExtractor implements Mapper<Row2, String> {
  @Override
  public final String apply(final Row2 data) {
    return data.hash.toString();
  }
}
