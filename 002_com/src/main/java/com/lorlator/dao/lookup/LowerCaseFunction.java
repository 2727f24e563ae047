/*
 * Lowercases a code using the default locale; a null input throws NullPointerException.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Function;

final class LowerCaseFunction implements Function<String, String> {
    @Override
    public String apply(final String obj) {
        return obj.toLowerCase();
    }
}
