package com.lorlator.appl.progress;

import com.google.common.base.Supplier;

import java.sql.Timestamp;

/** 
 * A supplier that returns the same instance of a timestamp for all requests.
 */
final class ConstantTimestampSupplier implements Supplier<Timestamp> {
  /**
   * The supplied timestamp.
   */
  final Timestamp value;
  
  /**
   * Constructs the supplier to provide a single timestamp thereafter.
   * @param timestamp the value to supply
   */
  ConstantTimestampSupplier(final Timestamp timestamp) {
    this.value = timestamp;
  }
  
  /**
   * Supplies the CTOR-initialized timestamp.
   * @see com.google.common.base.Supplier#get()
   */
  public Timestamp get() {
    return value;
  }
}
