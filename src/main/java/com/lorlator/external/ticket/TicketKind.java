package com.lorlator.external.ticket;

/**
 * The kind of a ticket, known by its name.
 */
public final class TicketKind {

  /**
   * No equals is defined, so two kinds with the same name are still unequal objects.
   */
  public TicketKind(final String name) {
    this.name = name;
  }

  public final String name;
}
