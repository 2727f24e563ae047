/*
 * Extracts each row's timestamp so Guava orderings can compare rows by date.
 */
package com.lorlator.appl.equivalence;

import com.google.common.base.Function;

import java.sql.Timestamp;

final class TimestampFunction implements Function<Row2, Timestamp> {

    @Override
    public Timestamp apply(Row2 input) {
      return input.getTimestamp();
    }
  }
