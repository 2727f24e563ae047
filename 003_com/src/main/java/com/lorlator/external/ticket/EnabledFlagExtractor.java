/*
 * Renders a ticket's enabled flag as "1" when true and "0" when false.
 */
package com.lorlator.external.ticket;

import com.lorlator.util.Mapper;

final class EnabledFlagExtractor implements Mapper<Ticket, String> {
  @Override
  public final String apply(final Ticket data) {
    return data.enabled ? "1" : "0";
  }
}
