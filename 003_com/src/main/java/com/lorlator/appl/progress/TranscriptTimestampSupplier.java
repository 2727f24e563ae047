package com.lorlator.appl.progress;

import com.google.common.base.Supplier;
import com.lorlator.appl.transcript.TranscriptEntry3;

import java.sql.Timestamp;

/**
 * Supplies a transcript record's start time, or null without a record.
 */
final class TranscriptTimestampSupplier implements Supplier<Timestamp> {

  /**
   * The transcript item.
   */
  final TranscriptEntry3 transcriptItem;

  /**
   * Constructs the supplier.
   * @param item a transcript entry
   */
  TranscriptTimestampSupplier(final TranscriptEntry3 item) {
    this.transcriptItem = item;
  }

  /**
   * Retrieves the transcript entry's start time.
   * @see com.google.common.base.Supplier#get()
   * @return a timestamp
   */
  public Timestamp get() {
    return (transcriptItem == null) ? null : transcriptItem.getStartTime();
  }
}
