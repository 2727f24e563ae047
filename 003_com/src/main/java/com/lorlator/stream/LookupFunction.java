/*
 * Maps each key to the value field of the entry returned by the held Enrollment's find, for use
 * wherever a Guava Function from String to String is expected.
 */
package com.lorlator.stream;

import com.google.common.base.Function;
import com.lorlator.appl.Enrollment;

class LookupFunction implements Function<String, String> {
    final Enrollment lookup;
    final StreamHandler owner;

    LookupFunction(StreamHandler owner, Enrollment lookup) {
        this.owner = owner;
        this.lookup = lookup;
    }

    @Override
    public String apply(String key) {
        return this.lookup.find(key).value;
    }
}
