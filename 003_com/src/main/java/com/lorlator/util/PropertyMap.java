package com.lorlator.util;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A read-only map of string keys to string values, similar to a Java Properties object.
 */
public abstract class PropertyMap extends AbstractMap<String, String> {

    /**
     * Subclasses provide lookup, and all the other views are built on it and on keySet().
     */
    @Override
    public abstract String get(Object key);
    
    protected PropertyMap() {}

    /**
     * Convert to a Java Properties object. 
     */
    public final Properties toProperties() {
        Properties properties = new Properties();
        // Copies every entry through entrySet(). Properties is a Hashtable, so a null value here
        // throws NullPointerException.
        properties.putAll(this);
        return properties;
    }

    @Override
    public abstract Set<String> keySet();

    @Override
    public final Set<Entry<String, String>> entrySet() {
        // The entry set is a view built from this map, not a copy.
        return new EntrySetView(this);
    }
    
    @Override
    public final boolean isEmpty() {
        // Both use only keySet(), so a subclass need not provide get for these calls.
        return keySet().isEmpty();
    }

    @Override
    public final boolean containsKey(Object key) {
        return keySet().contains(key);
    }

    /**
     * Get a PropertyMap which combines this PropertyMap with the given fallback map.
     */
    public final PropertyMap withFallback(final Map<String, String> fallback) {
        // This map is passed twice, and a fallback view is built over it.
        return new FallbackMap(this, this, fallback);
    }

    /**
     * Create a property map from a java Properties object.
     */
    public static PropertyMap fromProperties(Properties properties) {
        return new PropertiesMap(properties);
    }

    @Deprecated
    @Override
    public final String put(String key, String value) {
        // AbstractMap.put throws UnsupportedOperationException. The method stays final and
        // deprecated so that the map remains read-only.
        return super.put(key, value);
    }

    @Deprecated
    @Override
    public final String remove(Object key) {
        // AbstractMap.remove works through the entry set iterator, so the map stays read-only only
        // if that iterator does not support remove.
        return super.remove(key);
    }

    @Deprecated
    @Override
    public final void putAll(Map<? extends String, ? extends String> m) {
        super.putAll(m);
    }

    @Deprecated
    @Override
    public final void clear() {
        super.clear();
    }

    /**
     * Get a PropertyMap derived from this one using the given key prefix.
     */
    public final PropertyMap withPrefix(String prefix) {
        return new PrefixedMap(this, this, prefix);
    }
}
