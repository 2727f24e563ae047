/*
 * Checked exception that also carries one class-wide int array, shared by all code through its
 * static getter and setter.
 */
package com.lorlator.external.buffer.errors;

public final class BufferException extends Exception {

    private static final long serialVersionUID = -5926360774888987680L;

    private static int[] buffer;

    static {
        if(getBuffer() !=null ) {
            setBuffer(new int[5]);
        }
    }

    /**
     * Package-private, so only classes in this package can create the exception.
     */
    BufferException() {
    }

    /**
     * Stores the caller's array reference as given, replacing the previous one for every user.
     */
    public static void setBuffer(int[] buffer) {
        BufferException.buffer = buffer;
    }

    public static int[] getBuffer() {
        return buffer;
    }
}
