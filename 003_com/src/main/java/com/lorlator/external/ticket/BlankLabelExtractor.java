/*
 * Supplies an empty string for any ticket, ignoring every field of it.
 */
package com.lorlator.external.ticket;

import com.lorlator.util.Mapper;

final class BlankLabelExtractor implements Mapper<Ticket, String> {
  @Override
  public final String apply(final Ticket data) {
    return "";
  }
}
