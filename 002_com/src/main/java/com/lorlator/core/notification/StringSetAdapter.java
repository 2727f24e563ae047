/*
 * Converts a set of strings to and from a JSON array of string primitives.
 */
package com.lorlator.core.notification;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.tracking.Lazy;

import java.util.Optional;
import java.util.Set;

import org.apache.curator.shaded.com.google.common.collect.Sets;

final class StringSetAdapter extends Lazy<Set<String>> {
  StringSetAdapter(final String alias) {
    super(alias);
  }

  @Override
  protected Set<String> parse(final Optional<JsonElement> payload) {
    JsonArray arr = payload.map(JsonElement::getAsJsonArray).orElse(null);
    // Missing input gives an empty mutable set rather than null, and duplicate array entries
    // collapse into one.
    Set<String> out = Sets.newHashSet();
    if (arr == null) return out;
    for (JsonElement el : arr) {
      out.add(el.getAsString());
    }
    return out;
  }

  @Override
  protected JsonElement serialize(final Set<String> payload) {
    JsonArray arr = new JsonArray();
    // Null and empty sets both become an empty array, so parse returns an empty set for either.
    // Array order follows the set's iteration order.
    if (payload == null || payload.isEmpty()) return arr;
    for (String x : payload) {
      arr.add(new JsonPrimitive(x));
    }
    return arr;
  }
}
