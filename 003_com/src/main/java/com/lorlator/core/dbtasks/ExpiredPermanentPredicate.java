/*
 * Keeps a booking only when it is not temporary and the owning task's isExpired reports it expired
 * at the fixed cutoff time.
 */
package com.lorlator.core.dbtasks;

import com.google.common.base.Predicate;

class ExpiredPermanentPredicate implements Predicate<Booking> {
   final long cutoff;
   final GrantRevokeTask owner;

   ExpiredPermanentPredicate(final GrantRevokeTask owner, final long cutoff) {
      this.owner = owner;
      this.cutoff = cutoff;
   }

   @Override
   public boolean apply(final Booking input) {
      return !input.isTemporary() && owner.isExpired(input, cutoff);
   }
}
