/*
 * Guava Function that maps a Descriptor to the result of its getName method.
 */
package com.lorlator.appl.attributes;

import com.google.common.base.Function;

final class DescriptorNameFunction implements Function<Descriptor, String> {

    @Override
    public String apply(Descriptor descriptor) {
        return descriptor.getName();
    }
}
