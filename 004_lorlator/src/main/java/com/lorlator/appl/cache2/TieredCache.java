/*
 * Wraps an existing cache (front) with a second, bounded level (back) built from the given size
 * and ttl. Reads consult back first and fall through to front, copying what front returns into
 * back. getOrCompute handles single keys reached through get and lookup, and getAllOrCompute
 * handles batches; both log back hits through the shared Logger. Writes, clears and invalidations
 * reach front and, for several of them, back too. Description, entrySet, removeAll and isEmpty
 * reflect front only, and the enabled flag, config and ttl are taken from front at construction.
 */
package com.lorlator.appl.cache2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class TieredCache<V> extends AbstractCache<V> {
    /**
     * The wrapped cache given by the caller; any load that misses back is served from here.
     */
    private AbstractCache<V> front;
    /**
     * Built by the constructor with its own ttl and size limit, plus the enabled flag, config and
     * ttl inherited from front.
     */
    private AbstractCache<V> back;
    /**
     * Text placed before logged keys, decoded once in the static block below.
     */
    private static final String keyPrefix;

    static {
        // the log prefix is stored encoded and decoded here
        final char[] chars = "".toCharArray();
        int i = 0;
        do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 174;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 57;
                    break;
                case 5:
                    mask = 177;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (171 ^ mask));
            i++;
        } while (i < chars.length);
        keyPrefix = new String(chars).intern();
    }

    /**
     * super must run first, so enabled, config and ttl are read from front; back is then built
     * from those inherited fields.
     */
    public TieredCache(final int backMaxSize, final int backTtl, final AbstractCache<V> front) {
        super(front.isEnabled(), front.getConfig(), front.getTtl());
        this.front = front;
        this.back = new BackCache<V>(backTtl, backMaxSize, enabled, config, ttl);
    }

    @Override
    public void flush() {
        front.flush();
        back.flush();
    }

    @Override
    public void appendDescription(final StringBuilder builder, final Locale locale, final boolean printkeys, final boolean estimateMemory, final Map<String, Integer> sizes) {
        front.appendDescription(builder, locale, printkeys, estimateMemory, sizes);
    }

    @Override
    public void clear() {
        back.clear();
        front.clear();
    }

    @Override
    @Deprecated
    public Set<Map.Entry<String, V>> entrySet() {
        return front.entrySet();
    }

    @Override
    public V put(final String key, final V value) {
        back.fetch(key);
        return front.put(key, value);
    }

    @Override
    public void putAll(final Map<String, V> entries) {
        // Lookups consult back before front, so back is invalidated for these keys before front
        // takes the new values.
        back.invalidateAll(entries.keySet());
        front.putAll(entries);
    }

    @Override
    public boolean containsKey(String key) {
        // back is asked first and short-circuits, so front is queried only when back lacks the
        // key.
        return back.containsKey(key) || front.containsKey(key);
    }

    @Override
    public boolean removeAll(final Collection<String> keys) {
        return front.removeAll(keys);
    }

    @Override
    public boolean isEmpty() {
        return front.isEmpty();
    }

    @Override
    public void invalidateAll(final Collection<String> keys) {
        back.invalidateAll(keys);
        front.invalidateAll(keys);
    }

    @Override
    public Map<String, V> getAll(final Iterable<String> keys) {
        // getAllFromFront ignores the missing set and passes every requested key to front.getAll.
        return getAllOrCompute(keys, missing -> getAllFromFront(keys, missing));
    }

    @Override
    protected V lookup(String key) {
        // Reached from get with a key that is already prefixed; on a back miss, front.lookup
        // receives that same prefixed key.
        return getOrCompute(key, this::lookupFront);
    }

    @Override
    protected V lookupDirect(String key) {
        back.lookupDirect(key);
        return front.lookupDirect(key);
    }

    @Override
    public <F> void applyAll(ValueUpdater<V, F> updater) {
        back.applyAll(updater);
        front.applyAll(updater);
    }

    @Override
    public <F> void applyAllMatching(ValueUpdater<V, F> updater, Predicate<F> comparator, String key, Collection<String> keys) {
        // After front updates values, back's copies may no longer match, so back is emptied and
        // later lookups reload from front through getOrCompute.
        back.clear();
        front.applyAllMatching(updater, comparator, key, keys);
    }

    /**
     * Trace: with prefix "p:", get("abc") calls lookup("p:abc"). If back holds the key,
     * back.get("p:abc") adds no second prefix and returns the value. Otherwise the loader reads
     * front, and a non-null result is stored in back; a null from front is not stored, so it is
     * reloaded on every call.
     */
    V getOrCompute(String key, Function<String, V> loader) {
        if (key == null) {
            return null;
        } else {
        if (back.containsKey(key)) {
            // The message is passed as a supplier, so the string is built only if the logger calls
            // it.
            com.lorlator.util.logging.Logger.getInstance().log(() -> prefixKey(key));
            return back.get(key);
        } else {
            final V val = loader.apply(key);
            if (val != null) {
                back.put(key, val);
            }
            return val;
        }
            }
        }

    /**
     * keys is iterated twice, once by back.getAll and once by the stream, so it must be an
     * Iterable that can be traversed more than once.
     */
    Map<String, V> getAllOrCompute(Iterable<String> keys, Function<Collection<String>, Map<String,V>> loader) {
        // get known values
        final Map<String, V> vals = new HashMap<>(back.getAll(keys));
        // if we have any, log the key list
        if (!vals.isEmpty()) {
            com.lorlator.util.logging.Logger.getInstance().log(() -> keyListOf(vals));
        }
        // find the missing ones and bring them from the front, cache them, and combine them into the answer.
        Set<String> missing = StreamSupport.stream(keys.spliterator(), false)
                .filter((key) -> vals.containsKey(key) == false).collect(Collectors.toSet());
        // Example: requesting a, b and c while back holds only a gives vals {a} and missing {b,
        // c}. The loader's result is then stored in back and merged, and a front value for a key
        // already in vals replaces it.
        if (!missing.isEmpty()) {
            Map<String, V> evenMoreVals = loader.apply(missing);
            // Every value front returned goes into back, including keys that were not in missing.
            back.putAll(evenMoreVals);
            vals.putAll(evenMoreVals);
        }
        return vals;
    }

    /**
     * Empties back only; front keeps its data, so later reads refill back from it.
     */
    public void clearBack() {
        back.clear();
    }

    public void evictBack(String key) {
        back.fetch(key);
    }

    /**
     * Keys are joined with no separator after keyPrefix; for example, keys "a" and "b" give
     * keyPrefix + "ab". String.join requires the raw map's keys to be CharSequences.
     */
    private static String keyListOf(Map m) {
        return keyPrefix + String.join("", m.keySet());
    }

    private static String prefixKey(String key) {
        return keyPrefix + key;
    }

    /**
     * front.lookup is protected and is reachable here because both classes share a package.
     */
    private V lookupFront(String key) {
        return front.lookup(key);
    }

    private Map<String, V> getAllFromFront(Iterable<String> keys, Collection<String> missing) {
        return front.getAll(keys);
    }
}
