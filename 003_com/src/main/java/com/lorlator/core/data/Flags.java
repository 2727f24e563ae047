/*
 * Immutable pair of readable and writable booleans, set once in the constructor and exposed
 * through public getters.
 */
package com.lorlator.core.data;

public class Flags {
    private final boolean readable;
    private final boolean writable;

    public Flags(boolean readable, boolean writable) {
        this.readable = readable;
        this.writable = writable;
    }

    public boolean getReadable() {
        return this.readable;
    }

    public boolean getWritable() {
        return this.writable;
    }

}
