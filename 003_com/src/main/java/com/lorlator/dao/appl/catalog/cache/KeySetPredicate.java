/*
 * Guava predicate that accepts a submission when its note is in the given set.
 */
package com.lorlator.dao.appl.catalog.cache;

import com.google.common.base.Predicate;
import com.lorlator.appl.catalog.submission.Submission;

import java.util.Set;

final class KeySetPredicate
  implements Predicate<Submission>
{
  /**
   * Raw set; matching relies on the elements' equals via contains.
   */
  final Set keys;
  
  KeySetPredicate(Set set)
  {
    this.keys = set;
  }
  
  @Override
  public boolean apply(Submission submission)
  {
    return 
    
      this.keys.contains(submission.getNote());
  }
}
