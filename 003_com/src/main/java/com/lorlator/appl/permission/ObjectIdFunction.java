/*
 * Maps a descriptor to its display name; this is the function behind ObjectDescriptor.ID_FUNCTION.
 */
package com.lorlator.appl.permission;

import com.google.common.base.Function;

final class ObjectIdFunction implements Function<ObjectDescriptor, String> {
    public String apply(ObjectDescriptor desc) {
        return desc.getDisplayName();
    }
}
