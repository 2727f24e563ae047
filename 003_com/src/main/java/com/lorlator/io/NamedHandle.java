/*
 * Immutable pair of an entry name and the StreamWriter for that entry.
 */
package com.lorlator.io;

public final class NamedHandle {

    public NamedHandle(String entryName, StreamWriter target) {
        name = entryName;
        value = target;
    }

    public final String name;
    public final StreamWriter value;

}
