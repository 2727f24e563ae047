/*
 * Builds a JSON object from a list of conditions, converting each through a ListTransformer that
 * holds this collector and so its owning catalog.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.api.criteria.Condition;
import com.lorlator.json.JsonValue;

import java.util.List;

class ListCollector implements Function<List<Condition>, JsonValue> {

  final Catalog owner;

  ListCollector(Catalog owner) {
    this.owner = owner;
  }

  @Override
  public final JsonValue apply(List<Condition> conditions) {
    return JsonValue.objectFrom(Lists.transform(conditions, new ListTransformer(this)));
  }
}
