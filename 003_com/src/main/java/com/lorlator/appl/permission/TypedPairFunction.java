/*
 * Pairs each id string with the single ObjectType fixed at construction; with type ROLE, the id
 * "a" becomes Pair("a", ROLE), for use in Guava transforms.
 */
package com.lorlator.appl.permission;

import com.google.common.base.Function;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;

final class TypedPairFunction implements Function<String, Pair<String, ObjectType>> {
    final ObjectType type;

    TypedPairFunction(ObjectType type) {
        this.type = type;
    }

    public Pair<String, ObjectType> apply(String id) {
        return Pair.of(id, this.type);
    }
}
