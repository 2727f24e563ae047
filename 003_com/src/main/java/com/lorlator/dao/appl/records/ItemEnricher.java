/*
 * A Guava Function that rebuilds an Item using the code and integer from the Pair stored under its
 * key, plus the groups filed under that code.
 */
package com.lorlator.dao.appl.records;

import com.google.common.base.Function;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ap.assessment.Item;
import com.lorlator.util.Pair;

import java.util.Map;

final class ItemEnricher implements Function<Item, Item> {
    final Map pairsByKey;
    final Multimap groupsByName;

    ItemEnricher(Map pairsByKey, Multimap groupsByName) {
        this.pairsByKey = pairsByKey;
        this.groupsByName = groupsByName;
    }

    @Override
    public Item apply(Item item) {
        // The key must be present in pairsByKey, mapped to a Pair whose second value is an
        // Integer. Guava's Multimap.get returns an empty collection for a code with no groups.
        String code = (String)((Pair)this.pairsByKey.get(item.key)).getFirst();
        return new Item(item.index, item.key, item.rank, item.weight, item.ratio, item.type, null, code, ((Integer)((Pair)this.pairsByKey.get(item.key)).getSecond()).intValue(), this.groupsByName.get(code));
    }
}
