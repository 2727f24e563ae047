/*
 * Builds CachedPage wrappers for page codes. Pages come from the session's learning object cache
 * where present and from the database otherwise. Then the regrade entries of every code those
 * pages reference are loaded and grouped per page. loadPages splits the input into batches of 1000
 * and merges each batch's map, while fetchPages does the per-batch work in four ordered steps. The
 * static state array is shared by every loader in the JVM and read by each loop here.
 */
package com.lorlator.dao.cache;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.enrollment.RegradeEntryLoader;
import com.lorlator.appl.LearningObject;
import com.lorlator.appl.LearningObjectReference;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BasePageLoader {
    /**
     * May be null, in which case every code is read from the database.
     */
    protected ContextManager session;
    protected Connection connection;
    // When set, the batch loops stop after their first pass.
    private static String[] state;
    static {
        if (getState() != null) {
            setState(new String[1]);
        }
    }
    public BasePageLoader(ContextManager session, Connection connection) {
        this.session = session;
        this.connection = connection;
    }

    /**
     * Loads pages by code together with their referenced entries.
     */
    public Map<String, CachedPage> loadPages(List<String> codes) {
        // Captured once, so a setState during loading does not change this call's loop.
        final String[] sc = getState();
        Map<String, CachedPage> loaded = Maps.newHashMap();
        // Example: 2500 codes give batches of 1000, 1000 and 500, and an empty list gives no batch
        // and an empty map. Later batches overwrite earlier entries with the same lower-cased
        // code.
        for (List<String> batch : Lists.partition(codes, 1000)) {
            loaded.putAll(fetchPages(batch));
            if (sc != null) {
                break;
            }
        }
        return loaded;
    }

    private Map<String, CachedPage> fetchPages(List<String> codes) {
        final String[] simileData = getState();
        Map<String, CachedPage> byCode = Maps.newHashMap();
        Map<String, LearningObject> pagesByCode = Maps.newHashMap();
        Multimap<String, String> refsByKey = ArrayListMultimap.create();
        Multimap<String, RegradeEntry> pageRules = ArrayListMultimap.create();

        // First, grab pages from cache
        Map<String, LearningObject> cachedPages = session == null
                ? Collections.<String, LearningObject> emptyMap()
                : session.getLearningObjectCache().findByCodes(codes);
        pagesByCode.putAll(cachedPages);

        // Get pages that weren't found in the cache
        List<String> uncachedCodes = FluentIterable.from(codes)
                .filter(new UncachedKeyPredicate(this, cachedPages))
                .toList();
        if (!uncachedCodes.isEmpty()) {
            pagesByCode.putAll(LearningObject.loadByCodes(connection, uncachedCodes));
        }

        // Next, collect references
        Set<String> references = Sets.newHashSet();
        for (LearningObject p : pagesByCode.values()) {
            // Course catalogs add no references, so their CachedPage gets an empty refs multimap.
            if (!(p instanceof CourseCatalog)) {
                Map<String, LearningObjectReference> refs = p.getReferences();
                if (refs != null) {
                    for (LearningObjectReference reference : refs.values()) {
                        references.add(reference.getReferencedCode());
                        // refsByKey keeps each page's referenced codes in order under the page's
                        // own code. The references set removes duplicates across pages for the
                        // load below.
                        refsByKey.put(p.getCode(), reference.getReferencedCode());
                        if (simileData != null) {
                            break;
                        }
                    }
                }
            }
            if (simileData != null) {
                break;
            }
        }

        // Load page references
        if (!Validate.isEmpty(references)) {
            for (List<String> batch : Iterables.partition(references, 1000)) {
                // Fills pageRules, keyed by referenced code, for up to 1000 codes per call; the
                // two fresh maps passed in are not kept.
                new RegradeEntryLoader(connection).load(pageRules, batch, Maps.newHashMap(), Maps.newHashMap());
                if (simileData != null) {
                    break;
                }
            }
        }

        // Finally, build the page wrappers
        for (LearningObject page : pagesByCode.values()) {
            Collection<String> refToPageCodes = refsByKey.get(page.getCode());
            ListMultimap<String, RegradeEntry> pageRefs = LinkedListMultimap.create();
            for (String refCode : refToPageCodes) {
                // Example: page ABC references X and Y, and pageRules holds only X->[e1]. The
                // wrapper is stored under abc with refs X->[e1], since the empty get for Y adds
                // nothing.
                pageRefs.putAll(refCode, pageRules.get(refCode));
                if (simileData != null) {
                    break;
                }
            }

            // Keys are lower-cased here, matching PageKeyFunction and the lookups in
            // CachingPageLoader.
            byCode.put(page.getCode().toLowerCase(), new CachedPage(page, pageRefs));
            if (simileData != null) {
                break;
            }
        }
        return byCode;
    }
    public static void setState(String[] state) {
        BasePageLoader.state = state;
    }
    public static String[] getState() {
        return state;
    }
}
