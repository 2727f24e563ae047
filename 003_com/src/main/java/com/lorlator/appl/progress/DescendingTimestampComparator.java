package com.lorlator.appl.progress;

import com.lorlator.appl.transcript.TranscriptEntry3;

import java.util.Comparator;

import org.apache.commons.lang.ObjectUtils;

/**
 * Orders transcript entries by start time, latest first.
 */
final class DescendingTimestampComparator implements Comparator<TranscriptEntry3> {
  /**
   * Compares two entries' start times by swapping a standard ascending comparison.
   * @param that the first object to be compared.
   * @param other the second object to be compared.
   * @return comparison of the objects inverted so that larger date is listed
   * first
   */
  public int compare(final TranscriptEntry3 that, final TranscriptEntry3 other) {
    return ObjectUtils.compare(other.getStartTime(), that.getStartTime());
  }
  
}
