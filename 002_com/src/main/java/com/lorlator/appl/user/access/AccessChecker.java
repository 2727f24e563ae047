/*
 * Rejects an access record whose privilege lookup returns more than one entry by throwing
 * AccessException, and returns normally for zero or one entry.
 */
package com.lorlator.appl.user.access;

import com.lorlator.exception.AccessException;
import com.lorlator.dao.appl.user.AccessRecord;

import java.util.Set;

public class AccessChecker {


   public void checkAccess(AccessRecord record, String privilegeSet, boolean isParentResource)
      throws AccessException {

       Set<String> l = record.accessFor(privilegeSet, isParentResource);

      try {
         if (isConflicting(l)) {
            throw new AccessException();
         }
         else {
            return;
         }
      } catch ( AccessException ex ) {
         throw wrapError(ex);
      }
   }

   private static AccessException wrapError( AccessException ex ) {
      return  ex ;
   }

   private boolean isConflicting( Set<String> l ) {
      // An empty set is not a conflict; only two or more entries are, e.g. a set of two names
      // makes checkAccess throw.
      return ( l.size() > 1);
   }
}
