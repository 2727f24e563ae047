/*
 * Immutable pair of a name and a Content, with both fields public and final.
 */
package com.lorlator.resource;

import com.lorlator.net.Content;

public final class NamedContent {
    public final String name;
    public final Content content;

    public NamedContent(final String name, final Content content) {
        this.name = name;
        this.content = content;
    }
}
