package com.lorlator.appl.language.translation;

import com.google.common.base.Predicate;

/**
 * Matches the keys that start with the prefix of the given rule.
 */
final class PrefixPredicate implements Predicate<String> {

   private final PrefixRule rule;

   PrefixPredicate(PrefixRule rule) {
      this.rule = rule;
   }

   @Override
   public boolean apply(String key) {
      // A null key yields false instead of throwing; the prefix is read again on every call.
      return key != null && key.startsWith(rule.getPrefix());
   }
}
