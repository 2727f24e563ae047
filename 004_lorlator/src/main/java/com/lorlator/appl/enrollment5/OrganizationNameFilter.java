/*
 * Guava predicate that selects the transcript row whose key equals one user name, used by
 * OrganizationLimit through Iterables.tryFind.
 */
package com.lorlator.appl.enrollment5;

import com.google.common.base.Predicate;
import com.lorlator.dao.transcript.TranscriptRow;

class OrganizationNameFilter implements Predicate<TranscriptRow> {
      
      
      final OrganizationLimit owner;
      final String name;

      OrganizationNameFilter(OrganizationLimit owner, String name) {
            this.owner = owner; this.name = name;
      }
      
      @Override
      public boolean apply(TranscriptRow o) {
            // The comparison is exact and case-sensitive, and it calls getKey on the row, so a row
            // with a null key throws.
            return o.getKey().equals(name);
      }
      
      
      
}
