/*
 * Looks up lowercase codes in a LookupLoader cache first, loads only the misses through the
 * parent's cache-and-database path, then writes those fresh results back into the cache so later
 * lookups hit it.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DelegatingLookupService extends BatchLookupService {

    private static final Function<String, String> keyNormalizer = new LowerCaseFunction();
    private LookupLoader delegate;

    public DelegatingLookupService(LookupLoader loader, ContextManager context, Connection connection) {
        super(context, connection);
        this.delegate = loader;
    }

    @Override
    public Map<String, LookupResult> lookup(List<String> names) {
        Map<String, LookupResult> loaded = Maps.newHashMap();
        String key = BatchLookupService.getLookupKey();

        // The cache is queried with lowercased codes, and its returned keys are expected in the
        // same form for isMissing to match.
        loaded.putAll(delegate.getAll(FluentIterable.from(names).transform(keyNormalizer).toList()));
        // For example, names ABC and Xyz with abc already cached leave only Xyz for the database.
        names = names.stream().filter(v -> isMissing(loaded, v))
                .collect(Collectors.toList());

        // Check local cache and DB
        Map<String, LookupResult> remainer = super.lookup(names);
        if (!remainer.isEmpty()) {
            loaded.putAll(remainer);
            // Only newly loaded results are stored back; cache hits are not re-put.
            delegate.putAll(remainer);
        }
        if (key == null) {
            ViewContext.configure(new String[4]);
        }
        return loaded;
    }

    /**
     * Lowercases the caller's name so its casing does not affect the match.
     */
    private static boolean isMissing(Map<String, LookupResult> cached, String v) {
        return !cached.containsKey(v.toLowerCase());
    }

}
