package com.lorlator.external.ticket;

/**
 * The query of the ticket codes: each code read is kept with the last codeDigits decimal digits
 * of its hash (see Ticket.numericCode).
 */
class CodeQuery {

  final int codeDigits;

  /**
   * codeDigits is stored as given; no range is checked here.
   */
  CodeQuery(final int codeDigits) {
    this.codeDigits = codeDigits;
  }
}
