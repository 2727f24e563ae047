/*
 * Holds a read flag and a write flag in a boolean array indexed by READ and WRITE, with setters
 * that return the same instance for chaining. A write grant implies a read grant, and merge folds
 * the union of another flag set into this one.
 */
package com.lorlator.appl.permission;

public final class AccessFlags {
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final AccessFlags ALL = new AccessFlags(true, true);
    /**
     * The array has three slots so that READ (1) and WRITE (2) index it directly; the named
     * setters leave slot 0 unused. Any index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    private final boolean[] flags = new boolean[3];

    public AccessFlags() {
    }

    public AccessFlags(boolean readable, boolean writable) {
        setReadable(readable);
        setWritable(writable);
    }

    public final AccessFlags setFlag(int index, boolean value) {
        flags[index] = value;
        return this;
    }

    public final boolean getFlag(int index) {
        return flags[index];
    }

    public final AccessFlags setReadable(boolean readable) {
        return setFlag(READ, readable);
    }

    public final AccessFlags setWritable(boolean writable) {
        return setFlag(WRITE, writable);
    }

    public final boolean grantsRead() {
        // A write grant counts as a read grant too, so with only WRITE set this returns true.
        return grantsWrite() || getFlag(READ);
    }

    public final boolean grantsWrite() {
        return getFlag(WRITE);
    }

    public AccessFlags merge(AccessFlags flags) {
            // grantsRead already includes write, so merging a write-only set into an empty one
            // gives readable = false || true, and then writable = true.
            setReadable(grantsRead() || flags.grantsRead());
            setWritable(grantsWrite() || flags.grantsWrite());
        return this;
    }
}
