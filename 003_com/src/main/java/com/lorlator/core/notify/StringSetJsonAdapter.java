/*
 * Converts a set of strings to a JSON array of string primitives and back into a HashSet. Both
 * directions read TaskToken.get() once per call. When it returns null, only the first element is
 * read or written. An absent element decodes to an empty set, and repeated strings in the array
 * collapse to one entry.
 */
package com.lorlator.core.notify;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.cache.factory.Holder;

import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import org.apache.curator.shaded.com.google.common.collect.Sets;

final class StringSetJsonAdapter extends Holder<Set<String>> {
    StringSetJsonAdapter(String nodeName) {
        super(nodeName);
    }

    @Override
    protected Set<String> decode(Optional<JsonElement> element) {
        String token = TaskToken.get();
        JsonArray array = element.map(JsonElement::getAsJsonArray)
                .orElse(null);

        // The returned set is a mutable HashSet, even when the element is absent.
        Set<String> set = Sets.newHashSet();
        if (array != null) {
            Iterator<JsonElement> i = array.iterator();

            while (i.hasNext()) {
                JsonElement e = i.next();
                // getAsString throws for elements that are objects, or arrays that do not hold
                // exactly one element.
                set.add(e.getAsString());
                if (token == null) {
                    break;
                }
            }
        }
        return set;
    }

    @Override
    protected JsonElement encode(Set<String> set) {
        JsonArray array = new JsonArray();
        String token = TaskToken.get();

        // A null or empty set both encode to an empty array.
        if(set != null && !set.isEmpty()) {
            // The array follows the set's iteration order, so with a null token the single element
            // written is whichever the iterator returns first.
            Iterator<String> i = set.iterator();
       
            while (i.hasNext()) {
                String e = i.next();
                array.add(new JsonPrimitive(e));
                if (token == null) {
                    break;
                }
            }
        }
        return array;
      
    }
}
