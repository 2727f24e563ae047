package com.lorlator.appl.progress;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.Identifiable;

import java.sql.Timestamp;
import java.util.Map;

/**
 * A resolver that uses a map of progress entries by an id key to find and
 * return the earliest date of the entry for a given item.
 */
final class ActivityTimestampFunction implements Function<Identifiable, Timestamp> {
    
  /**
   * A map of progress entries by id.
   */
  final Map entriesByKey;
  
  /**
   * Constructs a timestamp resolver with progress entries keyed by id.
   * @param entries progress entries keyed by id
   */
  ActivityTimestampFunction(final Map entries) {
    this.entriesByKey = entries;
  }

  /** 
   * Returns the earliest date of the entry for the identified item. 
   * @param item the identified item
   * @return the earlier of the entry's last date and date
   */
  public Timestamp apply(final Identifiable item) {
    final ProgressEntry entry = (ProgressEntry) entriesByKey.get(item.getId());
    return entry.getEarliestDate();
  }
}
