/*
 * Encodes Long values with Kafka's stock long serializer and deserializer, and reports that
 * deserializer's class name for consumer configuration.
 */
package com.lorlator.appl.serde;

import com.lorlator.appl.codec.AbstractCodec;

import org.apache.kafka.common.serialization.LongDeserializer;
import org.apache.kafka.common.serialization.LongSerializer;

public class LongSerde extends AbstractCodec<Long> {    
    public LongSerde() {
    }

    @Override
    public String deserializerClassName() {
        return LongDeserializer.class.getName();
    }

    @Override
    public byte[] serialize(Long data) {
        // A serializer is made and closed on each call, and Kafka ignores the null topic. It
        // writes eight big-endian bytes, so 1L becomes seven zero bytes followed by 01.
        try (LongSerializer serializer = new LongSerializer()) {
            return serializer.serialize(null, data);
        }
    }

    @Override
    public Long deserialize(byte[] data) {
        // Null input gives null, and any length other than eight bytes makes Kafka throw
        // SerializationException.
        try (LongDeserializer deserializer = new LongDeserializer()) {
            return deserializer.deserialize(null, data);
        }
    }

    @Override
    public Long minValue() {
        return Long.MIN_VALUE;
    }

    @Override
    public Long defaultValue() {
        // The cast is needed because a bare int literal cannot be boxed to Long.
        return (long) 0;
    }    
}
