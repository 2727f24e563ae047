/*
 * Adapts a PrefixedLoader to a Guava Function: each input name becomes the permission name for the
 * scope of the captured policy context.
 */
package com.lorlator.loader;

import com.google.common.base.Function;

class ScopedNameFunction implements Function<String, String> {

    final PolicyContext context;

    final PrefixedLoader resolver;

    ScopedNameFunction(PrefixedLoader resolver, PolicyContext context) {
        super();
        this.resolver = resolver;
        this.context = context;
    }

    @Override
    public String apply(String from) {
        return resolver.permissionName(context.getScope(), from);
    }

}
