package com.lorlator.appl.codec;

/**
 * Turns values of one type into message bytes and back, naming the Kafka deserializer that
 * reads them.
 *
 * @param <T> the values
 */
public abstract class AbstractCodec<T> {

    /**
     * The class name of the Kafka deserializer for these values.
     */
    public abstract String deserializerClassName();

    /**
     * Subclasses decide what a null value or empty bytes give; nothing here checks them.
     * RuntimeFlags falls back to defaultValue.
     */
    public abstract byte[] serialize(T value);

    public abstract T deserialize(byte[] bytes);

    /**
     * The value below every other, to start a range from.
     */
    public abstract T minValue();

    /**
     * The value taken where none is given.
     */
    public abstract T defaultValue();
}
