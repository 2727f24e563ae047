/*
 * Lower-cases a string with the default locale; a null input throws NullPointerException.
 */
package com.lorlator.dao.cache;

import com.google.common.base.Function;

final class LowerCaseFunction implements Function<String, String> {
    @Override
    public String apply(String value) {
        return value.toLowerCase();
    }
}
