/*
 * Static checks of a token map against word rules; only the map's keys are consulted. validate
 * first demands every required entry as a key. Each remaining token must then equal a known word
 * or claim a slot of the first prefix pattern it starts with. For each pattern, a list keeps the
 * distinct remainders after the pattern, and a BitSet marks which were claimed. Validation fails
 * on a repeated claim, a gap in any BitSet, or unequal claim counts among the exactlyRequired
 * patterns.
 */
package com.lorlator.appl.language.memory;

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

public final class LanguageMatcher {

    /**
     * Throws even when invoked reflectively, so no instance can exist.
     */
    private LanguageMatcher() {
        throw new AssertionError();
    }
    
    /**
     * Exact text comparison; the first match in iteration order wins.
     */
    static <T extends KeyedEntry> Optional<T> findMatch(String the, Iterable<T> units) {
        for (T unit : units) {
            if (unit.getText().equals(the)) {
                return Optional.of(unit);
            }
        }
        return Optional.absent();
    }

    /**
     * The first pattern whose key is a prefix of the token wins, so list order decides between
     * overlapping keys.
     */
    static <T extends PrefixPattern> Optional<T> findPrefixMatch(String the, Iterable<T> units) {
        for (T unit : units) {
            if (the.startsWith(unit.getKey())) {
                return Optional.of(unit);
            }
        }
        return Optional.absent();
    }
    
    public static <T extends KeyedEntry> boolean containsAllKeys(Map<String,String> the, Iterable<T> what) {
        for (KeyedEntry unit : what ) {
            if (!the.containsKey(unit.getText()))
                return false;
        }
        return true;
    }
    
    /**
     * Example: a token whose pattern yields a new remainder appends it at index n, sets bit n and
     * returns true. A remainder already stored with its bit set returns false, and so does a token
     * that no pattern matches. The matched pattern must have an entry in slots.
     */
    static <T extends PrefixPattern> boolean consumeSlot(String the, List<T> from, Map<T,Pair<List<String>, BitSet>> slots) {
        Optional<T> pattern = findPrefixMatch(the, from);
        if (pattern.isPresent()) {
            PrefixPattern p = pattern.get();
            Pair<List<String>,BitSet> pair = slots.get(p);
            List<String> keys = pair.getFirst();
            BitSet used = pair.getSecond();
            String key = p.trimSuffix(the);
            // Remainders are kept per pattern in first-seen order, so each bit index names one
            // remainder.
            int index = keys.indexOf(key);
            if (index == -1) {
                keys.add(key);
                index = keys.size() - 1;
            }            
            if (used.get(index))
                return false;
            used.set(index);
            return true;
        }
        return false;
    }
    
    static <T extends KeyedEntry> boolean matches(String the, Iterable<T> what) {
        return findMatch(the, what).isPresent();
    }
    
    /**
     * Gives each pattern a fresh list and BitSet, with length only as the BitSet's initial size. A
     * pattern listed twice keeps a single entry, keyed by its equals and hashCode.
     */
    static <T extends PrefixPattern> Map<T,Pair<List<String>,BitSet>> createSlots(List<T> from, int length) {
        Map<T,Pair<List<String>,BitSet>> slots = new HashMap<T,Pair<List<String>,BitSet>>();
        for (T p : from) {
            slots.put(p, Pair.of(new ArrayList<String>(), new BitSet(length)));
        }
        return slots;
    }
    
    public static boolean validate(Map<String,String> the, Iterable<KeyedEntry> knownWords, Iterable<KeyedEntry> required, List<PrefixPattern> totallyRequired, List<PrefixPattern> exactlyRequired) {
        if (!containsAllKeys(the, required)) {
            return false;
        } else {
            // Slots exist only for totallyRequired patterns, and sameCardinality looks
            // exactlyRequired patterns up here, so every exactlyRequired pattern must also be in
            // totallyRequired.
            Map<PrefixPattern, Pair<List<String>,BitSet>> slots = createSlots(totallyRequired, the.size());            
            for (String token : the.keySet()) {
                // a token must either be a known word or take a free slot of one of the prefix patterns
                if (!matches(token, knownWords)) {
                    if (!consumeSlot(token, totallyRequired, slots)) {
                        return false;
                    }
                }
            }
            if (hasGap(slots)) {
                return false;
            } else if (!sameCardinality(exactlyRequired, slots)) {
                return false;
            } else {
                return true;
            }
        }
    }
    
    /**
     * A null or empty list passes. Example: claimed counts of 2 and 2 pass, while 2 and 1 fail.
     */
    static boolean sameCardinality(List<PrefixPattern> required, Map<PrefixPattern,Pair<List<String>, BitSet>> slots) {
        if (required != null && !required.isEmpty()) {
            BitSet first = slots.get(required.get(0)).getSecond();
            int length = first.cardinality();
            for (PrefixPattern s : Iterables.skip(required, 1)) {
                BitSet other = slots.get(s).getSecond();
                if (length != other.cardinality()) {
                    return false;
                }
            }
        }
        return true;
    }
    
    static boolean hasGap(Map<PrefixPattern,Pair<List<String>, BitSet>> slots) {
        for (Pair<List<String>, BitSet> values : slots.values()) {
            BitSet slot = values.getSecond();
            // length is one past the highest set bit, so it equals cardinality only when bits 0 to
            // length-1 are all set. Example: bits {0,2} give cardinality 2 and length 3, which is
            // a gap.
            if (slot.cardinality() != slot.length()) {
                return true;
            }
        }        
        return false;
    }
    
    public static <S extends Set<KeyedEntry>> boolean conflicts(Map<String,String> the, Map<KeyedEntry,Iterable<KeyedEntry>> related) {
        for (Map.Entry<KeyedEntry,Iterable<KeyedEntry>> keyed : related.entrySet()) {
            if (covers(the, keyed.getKey())) {
                Iterable<KeyedEntry> entries = keyed.getValue();
                for (KeyedEntry entry : entries) {
                    if (covers(the, entry))
                        return false;                
                }
            }
        }
        return false;
    }
    
    /**
     * The PrefixPattern test comes first, so such entries are matched by prefix against each token
     * rather than by their full text.
     */
    private static boolean covers(Map<String,String> the, KeyedEntry unit) {
        if (unit instanceof PrefixPattern) {
            PrefixPattern pattern = (PrefixPattern)unit;
            for(String token : the.keySet()) {
                Optional<PrefixPattern> matched = findPrefixMatch(token, Collections.singleton(pattern));
                if (matched.isPresent()) 
                    return true;
            }            
            return false;
        } else {
            return the.containsKey(unit.getText());
        }
    }
    
    /**
     * Returns a new PrefixPredicate on each call.
     */
    public static final Predicate<String> predicateFor(PrefixPattern pattern) {
        return new PrefixPredicate(pattern);
    }
}
