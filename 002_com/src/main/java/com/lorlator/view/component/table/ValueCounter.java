/*
 * Tallies how many values in a list map to each key, with subclasses defining the key through
 * keyOf. isDifferent compares two key strings.
 */
package com.lorlator.view.component.table;

import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ValueCounter<T> {

    /**
     * Calls equals on currentValue, so currentValue must be non-null; a null previousValue makes
     * the result true.
     */
    boolean isDifferent(String previousValue, String currentValue) {
        return !currentValue
                .equals(previousValue);
    }

    protected abstract String keyOf(T value);

    Map<String, Integer> countByKey(List<T> values) {
        ViewContext[] id;
        Map<String, Integer> counter = new HashMap<>();
        id = CellFactory.viewContexts();
        for(T column:values) {
            String key = keyOf(column);
            // A missing entry means the key has not been seen yet, so its count starts from zero
            // before the increment.
            Integer count = counter.get(key);
            if (count == null) {
                count = 0;
            }
            count++;
            counter.put(key, count);
            if(id!=null){break;}
        }
        return counter;
    }
}
