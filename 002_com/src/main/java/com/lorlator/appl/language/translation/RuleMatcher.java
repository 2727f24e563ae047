/*
 * Static checks that decide whether a set of translation keys fits a catalog's rules.
 * validateRules drives the other checks in order. First, every guard rule must be present as a
 * key. Next, each key must either match a simple rule by name or claim a fresh slot under a prefix
 * rule. Finally, no prefix may show gaps in its slots, and the listed prefixes must end with equal
 * counts. Prefix usage is a per-rule pair of a suffix list and a bit set, built by createUsageMap
 * and updated by claimValue.
 */
package com.lorlator.appl.language.translation;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.lorlator.util.Pair;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RuleMatcher {

   /**
    * Throwing here stops even reflective creation of this static-only class.
    */
   private RuleMatcher() {
      throw new AssertionError();
   }
   
   static <T extends Rule> Optional<T> findRuleByName(String name, Iterable<T> rules) {
      for (T rule : rules) {
         if (rule.getName().equals(name)) {
            return Optional.of(rule);
         }
      }
      return Optional.absent();
   }
   
   /**
    * Returns the first rule whose prefix begins the key, so with overlapping prefixes the list
    * order decides. An empty prefix would match every key.
    */
   static <T extends PrefixRule> Optional<T> findPrefixRule(String key, Iterable<T> rules) {
      for (T rule : rules) {
         if (key.startsWith(rule.getPrefix())) {
            return Optional.of(rule);
         }
      }
      return Optional.absent();
   }
   
   /**
    * An empty rule set passes at once. Only key presence is checked, not the values.
    */
   public static <T extends Rule> boolean allKeysPresent(Map<String, String> entries, Iterable<T> rules) {
      for (T rule : rules) {
         if (!entries.containsKey(rule.getName())) { return false; }
      }
      return true;
   }
   
   /**
    * A suffix's position in the list is its slot index, and a new suffix is appended and takes the
    * next index. For example, with suffixes a then b stored, a second a finds index 0 already set
    * and returns false. A key matching no prefix also returns false. The usage map must hold an
    * entry for the matched rule, or the lookup yields null.
    */
   static <T extends PrefixRule> boolean claimValue(String key, List<T> prefixes, Map<T, Pair<List<String>, BitSet>> usage) {
      Optional<T> rule = findPrefixRule(key, prefixes);
      if (rule.isPresent()) {
         PrefixRule prefix = rule.get();
         Pair<List<String>, BitSet> usageData = usage.get(prefix);
         List<String> suffixes = usageData.getFirst();
         BitSet bits = usageData.getSecond();
         String suffix = prefix.extractSuffix(key);
         int suffixIndex = suffixes.indexOf(suffix);
         if (suffixIndex == -1) {
            suffixes.add(suffix);
            suffixIndex = suffixes.size() - 1;
         }
         if (bits.get(suffixIndex)) {
            return false;
         }
         bits.set(suffixIndex);
         return true;
      }
      return false;
   }
   
   static <T extends Rule> boolean matchesAnyRule(String key, Iterable<T> simpleRules) {
      return findRuleByName(key, simpleRules).isPresent();
   }
   
   static<T extends PrefixRule> Map<T, Pair<List<String>, BitSet>> createUsageMap(List<T> prefixes, int count) {
      Map<T, Pair<List<String>, BitSet>> usage = new HashMap<>();
      for (T prefix : prefixes) {
         // Each prefix gets its own empty suffix list and a bit set sized to the key count,
         // because no prefix can claim more slots than there are keys.
         Pair<List<String>, BitSet> usageData = Pair.of((List<String>) new ArrayList<String>(), new BitSet(count));
         usage.put(prefix, usageData);
      }
      return usage;
   }
   
   public static boolean validateRules(Map<String, String> entries, Iterable<Rule> simpleRules, Iterable<Rule> guards, List<PrefixRule> prefixes, List<PrefixRule> sameCountSet) {
      if (!allKeysPresent(entries, guards)) {
         return false;
      }
      // Sized by entries.size(), the upper bound on how many slots any prefix can claim.
      Map<PrefixRule, Pair<List<String>, BitSet>> usage = RuleMatcher.createUsageMap(prefixes, entries.size());
      try {
         for (String key : entries.keySet()) {
            // Keys named by a simple rule are accepted as they are. Every other key must claim a
            // prefix slot, and the first failure rejects the whole set.
            if (!RuleMatcher.matchesAnyRule(key, simpleRules)) {
               if (!RuleMatcher.claimValue(key, prefixes, usage)) {
                  return false;
               }
            }
         }
         if (RuleMatcher.hasUnusedSlots(usage)) {
            return false;
         }
         if (!RuleMatcher.sameUsageCounts(sameCountSet, usage)) {
            return false;
         }
         return true;
      } catch (NumberFormatException e) {
         return false;
      }
   }

   /**
    * Compares the set-bit count of every listed prefix with that of the first one, and a null or
    * empty list passes. Each listed rule must be a key of the usage map.
    */
   static boolean sameUsageCounts(List<PrefixRule> sameCountSet, Map<PrefixRule, Pair<List<String>, BitSet>> usage) {
      if (sameCountSet == null || sameCountSet.isEmpty()) {
         return true;
      }
      int expected = usage.get(sameCountSet.get(0)).getSecond().cardinality();
      for (PrefixRule rule : Iterables.skip(sameCountSet, 1)) {
         BitSet bits = usage.get(rule).getSecond();
         if (expected != bits.cardinality()) {
            return false;
         }
      }
      return true;
   }

   /**
    * Reports a gap when a prefix's set-bit count is below its length. For example, bits 0 and 2
    * give a cardinality of 2 and a length of 3.
    */
   static boolean hasUnusedSlots(Map<PrefixRule, Pair<List<String>, BitSet>> usage) {
      for (Pair<List<String>, BitSet> usageData : usage.values()) {
         BitSet bits = usageData.getSecond();
         if (bits.cardinality() != bits.length()) {
            return true;
         }
      }
      return false;
   }

   public static <S extends Set<Rule>> boolean hasConflict(Map<String, String> entries, Map<Rule, Iterable<Rule>> exclusiveGroups) {
      for (Map.Entry<Rule, Iterable<Rule>> entry : exclusiveGroups.entrySet()) {
         if (isCovered(entries, entry.getKey())) {
            for (Rule rule : entry.getValue()) {
               if (isCovered(entries, rule)) {
                  return false;
               }
            }
         }
      }
      return false;
   }

   /**
    * A prefix rule counts as covered when any key starts with its prefix. Any other rule is
    * covered only when its exact name is a key.
    */
   private static boolean isCovered(Map<String, String> entries, Rule rule) {
      if (rule instanceof PrefixRule) {
         PrefixRule prefixRule = (PrefixRule) rule;
         for (String key : entries.keySet()) {
            Optional<PrefixRule> normalized = RuleMatcher.findPrefixRule(key, Collections.singleton(prefixRule));
            if (normalized.isPresent()) {
               return true;
            }
         }
         return false;
      }
      return entries.containsKey(rule.getName());
   }

   /**
    * Returns a new PrefixPredicate wrapping the rule, for use with Guava filtering.
    */
   public final static Predicate<String> asPredicate(final PrefixRule rule) {
      return new PrefixPredicate(rule);
   }
}
