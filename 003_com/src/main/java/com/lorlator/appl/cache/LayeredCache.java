/*
 * Two-level cache: a MemoryCache front built from the backing cache's enabled flag, config and
 * timeout sits before that backing cache. Reads through get and getAll check the front first, fall
 * back to the backing, and copy non-null loaded values into the front. Writes go only to the
 * backing, while putAll and removeAll drop the affected keys from the front so it holds no older
 * values. Size and content queries such as isEmpty, containsAll, entries and describe consult only
 * the backing.
 */
package com.lorlator.appl.cache;

import com.lorlator.util.logging.AsyncExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class LayeredCache<V> extends BaseCache<V> {

    private BaseCache<V> front;
    private BaseCache<V> backing;

    /**
     * super must run first because the front is built from the enabled, config and timeout fields
     * it sets; size and expireInSeconds are used only for the front.
     */
    public LayeredCache(int expireInSeconds, int size, BaseCache<V> backing) {
        super(backing.isEnabled(), backing.getConfig(), backing.getTimeout());
        this.backing = backing;
        front = new MemoryCache<>(size, expireInSeconds, enabled, config, timeout);
    }

    /**
     * Flushes the backing before the front; clear runs the other way round, front first.
     */
    public void flush() {
        backing.flush();
        front.flush();
    }

    public void describe(StringBuilder builder, Locale locale, boolean includeContent, boolean isHiddenAdmin, Map<String, Integer> hostMap) {
        backing.describe(builder, locale, includeContent, isHiddenAdmin, hostMap);
    }

    public void clear() {
        front.clear();
        backing.clear();
    }

    @Deprecated
    public Set<Map.Entry<String, V>> entries() {
        return backing.entries();
    }

    /**
     * Only the backing receives the value; the front entry is touched through peek first, the same
     * call evictFront makes.
     */
    public V put(String key, V value) {
        front.peek(key);
        return backing.put(key, value);
    }

    /**
     * Drops the keys from the front before writing, so a later read loads the new values from the
     * backing.
     */
    public void putAll(Map<String, V> map) {
        front.removeAll(map.keySet());
        backing.putAll(map);
    }

    /**
     * True if either level holds the key.
     */
    public boolean containsKey(String key) {
        return front.containsKey(key)
                || backing.containsKey(key);
    }

    public boolean containsAll(Collection<String> collection) {
        return backing.containsAll(collection);
    }

    public boolean isEmpty() {
        return backing.isEmpty();
    }

    public void removeAll(Collection<String> collection) {
        front.removeAll(collection);
        backing.removeAll(collection);
    }

    public Map<String, V> getAll(Iterable<String> keys) {
        return getAllOrLoad(keys, collection -> getAllBacking(keys, collection));
    }

    @Override
    protected V load(String key) {
        // BaseCache.get has already added the prefix, so the key reaching getOrLoad and front.get
        // is left unchanged by withPrefix a second time.
        return getOrLoad(key, this::loadBacking);
    }

    @Override
    protected V fetch(String key) {
        // The value returned is always the backing's.
        front.fetch(key);

        return backing.fetch(key);
    }

    @Override
    public <F> void forEachEntry(EntryVisitor<V, F> command) {
        // Visits front entries, then backing entries; a key held in both levels is passed to
        // command once per level.
        front.forEachEntry(command);
        backing.forEachEntry(command);
    }

    @Override
    public <F> void forEachMatching(EntryVisitor<V, F> command, Predicate<F> filter, String host, Collection<String> patterns) {
        // Empties the front before visiting the backing, so later reads load the records again
        // from the backing.
        front.clear();
        backing.forEachMatching(command, filter, host, patterns);
    }

    //internals
    V getOrLoad(String key, Function<String, V> loader) {

        // Null keys return null before either level is consulted.
        if(key == null) return null;

        // On a front hit, a log string for the key is submitted to the AsyncExecutor and the
        // backing is not consulted.
        if(front.containsKey(key)) {
            AsyncExecutor
                    .getInstance()
                    .submit(() -> describeKey(key));
            
            return front.get(key);
        }

        // Only non-null results are stored in the front, so a miss calls the loader again on the
        // next read.
        V value = loader.apply(key);
        if(value != null) {
            front.put(key, value);
        }

        return value;
    }

    /**
     * Example: keys a, b, c with only a in the front gives result {a} and missing {b, c}; if the
     * loader returns {b}, b is added to the front and result, and c is simply absent from the
     * returned map.
     */
    Map<String, V> getAllOrLoad(Iterable<String> keys, Function<Collection<String>, Map<String, V>> loader) {

        // Copied into a HashMap so the loaded values can be added without changing the map the
        // front returned.
        Map<String, V> result = new HashMap<>(front.getAll(keys));

        if(!result.isEmpty()) {
            AsyncExecutor
                    .getInstance()
                    .submit(() -> describeKeys(result));
        }

        Collection<String> missing = StreamSupport
                .stream(keys.spliterator(), false)
                .filter(key -> isMissing(result, key))
                .collect(Collectors.toSet());

        // When every key was found in the front, the loader is not called.
        if(!missing.isEmpty()) {
            Map<String, V> loaded = loader.apply(missing);

            front.putAll(loaded);

            result.putAll(loaded);
        }

        return result;
    }

    public void clearFront() {
        front.clear();
    }

    public void evictFront(String key) {
        front.peek(key);
    }

    private static boolean isMissing(Map<String, ?> map, String key) {
        return !map.containsKey(key);
    }

    private static String describeKeys(Map<String, ?> result) {
        // Keys are joined with no separator, so keys "a" and "b" give logPrefix followed by "ab".
        return logPrefix + String.join("", result.keySet());
    }

    private static String describeKey(String key) { return logPrefix + key; }

    private V loadBacking(String key) {
        return backing.load(key);
    }

    private Map<String, V> getAllBacking(Iterable<String> keys, Collection<String> collection) {
        return backing.getAll(keys);
    }


    /**
     * Begins the log strings built by describeKey and describeKeys.
     */
    private static final String logPrefix;

    // the prefix is stored encoded and decoded here
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 160;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 50;
                    break;
                case 4:
                    key = 206;
                    break;
                case 5:
                    key = 59;
                    break;
                default:
                    key = 253;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (198 ^ key));
            index++;
        } while (index < chars.length);
        logPrefix = new String(chars).intern();
    }
}
