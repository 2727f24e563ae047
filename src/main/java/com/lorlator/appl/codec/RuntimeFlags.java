package com.lorlator.appl.codec;

import java.util.concurrent.atomic.AtomicReference;

/**
 * One shared statistic: the value last written to it, read back as the codec's default value
 * until one is written.
 *
 * @param <T> the values
 */
public class RuntimeFlags<T> {

    private final AbstractCodec<T> codec;
    /**
     * Null inside means nothing was written, so a written null can't be told from none and reads
     * as the default.
     */
    private final AtomicReference<T> current = new AtomicReference<>();

    public RuntimeFlags(AbstractCodec<T> codec) {
        this.codec = codec;
    }

    /**
     * The value last written, or the codec's default value where none is.
     */
    public T get() {
        T value = current.get();
        // The default is asked of the codec on each call, not stored, so a changing default shows
        // through.
        return value == null ? codec.defaultValue() : value;
    }

    /**
     * The value last written, or null where none is.
     */
    public T value() {
        return current.get();
    }

    public void update(T value) {
        current.set(value);
    }

    /**
     * Forgets the value written, so the default value is read again.
     */
    public void reset() {
        current.set(null);
    }

    /**
     * Same as update: resetTo(null) acts like reset.
     */
    public void resetTo(T value) {
        current.set(value);
    }
}
