/*
 * Orders transcript entries so that guest-mode entries come after all others, for example a guest
 * entry against a non-guest entry gives +1.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.SessionTypes;
import com.lorlator.appl.transcript.TranscriptEntry3;

import java.util.Comparator;

public class TranscriptOrderComparator implements Comparator<TranscriptEntry3> {
  @Override
  public int compare(TranscriptEntry3 a, TranscriptEntry3 b) {
    boolean a_gt_b = SessionTypes.Mode.guestMode.equals(a.getMode());
    boolean b_gt_a = SessionTypes.Mode.guestMode.equals(b.getMode());
    
    if (a_gt_b && ! b_gt_a)
      return +1;
    if (! a_gt_b && b_gt_a)
      return -1;
    // Entries with the same guest status compare equal, so a stable sort keeps their original
    // relative order.
    return 0;
  }
}
