/*
 * Converts Long values to and from Kafka's 8-byte big-endian encoding, creating and closing a
 * serializer or deserializer on each call, and supplies Long.MIN_VALUE and 0L as the minimum and
 * default values.
 */
package com.lorlator.appl.codec;

import org.apache.kafka.common.serialization.LongDeserializer;
import org.apache.kafka.common.serialization.LongSerializer;

/**
 * Codec for serializing and deserializing Long values using Kafka's LongSerializer and LongDeserializer.
 */
public class LongCodec extends AbstractCodec<Long> {

    @Override
    public String deserializerClassName() {
        return LongDeserializer.class.getName();
    }

    @Override
    public byte[] serialize(Long value) {
       try (LongSerializer serializer = new LongSerializer()) {
           // The topic is passed as null because the long encoding ignores it, and a null value
           // yields null bytes.
           return serializer.serialize(null, value);
       }
    }

    @Override
    public Long deserialize(byte[] bytes) {
        try (LongDeserializer deserializer = new LongDeserializer()) {
            return deserializer.deserialize(null, bytes);
        }
    }

    @Override
    public Long minValue() {
        return Long.MIN_VALUE;
    }

    @Override
    public Long defaultValue() {
        return 0L;
    }

}
