/*
 * Reports, for each named catalog item, whether it is closed and its close marker. When the
 * context's catalog cache holds every name, the answer is built from cached items; otherwise one
 * CourseDao query answers for the whole list. getPair wraps a single name in this same path.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.status.CLOSE_MARKER;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ItemAccessLookup {
    public static Map<String, Pair<Boolean, CLOSE_MARKER>> getPairsByNames(
            Connection connection, List<String> itemNames,
            ContextManager context) {
        // A single uncached name sends the entire list to the database rather than mixing cached
        // and queried results.
        if (context.getCatalogCache().containsAll(itemNames))
            return loadPairs(connection, itemNames, context);

        return new com.lorlator.dao.appl.CourseDao(connection)
                .loadClosedStatus(itemNames);
    }

    private static Map<String, Pair<Boolean, CLOSE_MARKER>> loadPairs(
            final Connection connection, final List<String> itemNames,
            final ContextManager context) {
        // Case-insensitive keys let getPair find the entry even when the cached item's name
        // differs in case from the requested name.
        final Map<String, Pair<Boolean, CLOSE_MARKER>> values = new TreeMap<String, Pair<Boolean, CLOSE_MARKER>>(
                String.CASE_INSENSITIVE_ORDER);

        for (final String itemName : itemNames) {
            final CatalogItem item = context.getCatalogCache().getItem(connection, itemName);
            values.put(item.getName(),
                    Pair.of(item.isClosed(), item.getCloseInfo().getMarker()));
        }
        return values;
    }

    public static Pair<Boolean, CLOSE_MARKER> getPair(
            final Connection connection, final String itemName,
            final ContextManager context) {
        // Yields null when the result has no entry for the name.
        return getPairsByNames(connection, Collections.singletonList(itemName),
                context).get(itemName);
    }
}
