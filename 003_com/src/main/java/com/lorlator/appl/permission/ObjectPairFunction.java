/*
 * Turns a repository entry into a pair of its entry id and the ObjectType returned by getKind on
 * the entry's type, for use in Guava transforms.
 */
package com.lorlator.appl.permission;

import com.google.common.base.Function;
import com.lorlator.appl.repository.RepositoryEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;

final class ObjectPairFunction implements Function<RepositoryEntry, Pair<String, ObjectType>> {
    public Pair<String, ObjectType> apply(RepositoryEntry input) {
        return Pair.of(input.entryId, input.type.getKind());
    }
}
