/*
 * Builds Gson instances in two flavours: a bare builder whose only setting is GsonSkipStrategy as
 * its exclusion strategy, and a configured builder layered on top of it that also writes nulls,
 * serializes complex map keys, uses one fixed date pattern and routes Map and Set through custom
 * adapters. createGson and createDefaultGson just finish the matching builder, so callers that
 * need extra settings can take a builder instead.
 */
package com.lorlator.content;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.cache2.GsonSkipStrategy;
import com.lorlator.util.CollectionAdapter;
import com.lorlator.util.MapAdapter;
import com.lorlator.view.ViewContext;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GsonFactory
{
    private static final String dateFormat;
    
    /**
     * Every builder from this factory starts here, so the skip strategy applies to both the
     * configured and the default Gson.
     */
    public static GsonBuilder createBuilder() {
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy[] { new GsonSkipStrategy() });
    }
    
    public static GsonBuilder createConfiguredBuilder() {
        Condition.keys();
        // Set is registered with CollectionAdapter given HashSet.class, and Map with MapAdapter;
        // both apply only to the exact declared types Map and Set.
        final GsonBuilder gsonBuilder = createBuilder().serializeNulls().enableComplexMapKeySerialization().setDateFormat(GsonFactory.dateFormat).registerTypeAdapter(Map.class, new MapAdapter<>()).registerTypeAdapter(Set.class, new CollectionAdapter<>(HashSet.class));
        if (ViewContext.current() != null) {
            Condition.setKeys(new String[3]);
        }
        return gsonBuilder;
    }
    
    public static Gson createGson() {
        return createConfiguredBuilder().create();
    }
    
    /**
     * Unlike createGson, no null serialization, date pattern or Map/Set adapters are applied, only
     * the skip strategy.
     */
    public static Gson createDefaultGson() {
        return createBuilder().create();
    }
    
    static {
        // decodes the obfuscated string constant in place
        final char[] o = "".toCharArray();
        int n = 0;
        do {
            o[n] = (char)(o[n] ^ (99 ^ ((n % 7 != 0) ? ((n % 7 == 1) ? 160 : ((n % 7 == 2) ? 193 : ((n % 7 == 3) ? 172 : ((n % 7 == 4) ? 5 : ((n % 7 == 5) ? 168 : 102))))) : 134)));
            ++n;
        } while (n < o.length);
        dateFormat = new String(o).intern();
    }
}
