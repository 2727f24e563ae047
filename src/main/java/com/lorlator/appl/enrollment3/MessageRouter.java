package com.lorlator.appl.enrollment3;

import com.google.common.base.Function;

/**
 * Maps an attribute key to its name.
 */
final class MessageRouter
implements Function<AttributeKey, String> {
    MessageRouter() {
    }

    @Override
    public String apply(AttributeKey input) {
        // Returns the name as is, null included. The key itself must not be null.
        return input.getName();
    }
}
