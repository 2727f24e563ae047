/*
 * Immutable value holding an id, a path string and a depth, with a shared slash constant for
 * joining path parts.
 */
package com.lorlator.tx.test.manage;

public final class PathSegment {
    public static final String SEPARATOR = "/";
    public final int depth;
    public final int id;
    public final String path;

    public PathSegment(int id, String path, int depth) {
        this.id = id;
        this.path = path;
        this.depth = depth;
    }
}
