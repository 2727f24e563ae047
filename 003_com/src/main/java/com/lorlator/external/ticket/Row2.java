/*
 * Holds an immutable pair of a code string and a numeric hash, as built by RowReader.
 */
package com.lorlator.external.ticket;

import java.math.BigInteger;

public final class Row2 {

  public final String code;

  public final BigInteger hash;

  public Row2(final String code, final BigInteger hash) {
    this.code = code;
    this.hash = hash;
  }
}
