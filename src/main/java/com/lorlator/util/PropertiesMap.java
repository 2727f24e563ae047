/*
 * Presents a Properties object as a PropertyMap: string keys are looked up along with the
 * Properties' defaults, and any other key gives null.
 */
package com.lorlator.util;

import java.util.Properties;
import java.util.Set;

/**
 * A {@link PropertyMap} over a Java Properties object, defaults included.
 */
class PropertiesMap extends PropertyMap {
    final Properties properties;

    PropertiesMap(Properties properties) {
        this.properties = properties;
    }

    @Override
    public String get(Object key) {
        return key instanceof String ? properties.getProperty((String) key) : null;
    }

    @Override
    public Set<String> keySet() {
        // Includes keys from the defaults too, but skips entries whose key or value is not a
        // String; the returned set cannot be modified.
        return properties.stringPropertyNames();
    }
}
