/*
 * Converts Integer values to and from Kafka's 4-byte big-endian encoding, opening a fresh
 * serializer or deserializer on each call and closing it afterward, and supplies Integer.MIN_VALUE
 * and 0 as the minimum and default values.
 */
package com.lorlator.appl.codec;

import org.apache.kafka.common.serialization.IntegerDeserializer;
import org.apache.kafka.common.serialization.IntegerSerializer;

/**
 * Codec for serializing and deserializing Integer values using Kafka's IntegerSerializer and IntegerDeserializer.
 */
public class IntegerCodec extends AbstractCodec<Integer> {

    @Override
    public String deserializerClassName() {
        return IntegerDeserializer.class.getName();
    }

    @Override
    public byte[] serialize(Integer value) {
        try (IntegerSerializer serializer = new IntegerSerializer()) {
            return serializer.serialize(null, value);
        }
    }


    @Override
    public Integer deserialize(byte[] bytes) {
        try (IntegerDeserializer deserializer = new IntegerDeserializer()){
            // Null input returns null, and an array whose length is not 4 makes the deserializer
            // throw.
            return deserializer.deserialize(null, bytes);
        }
    }

    @Override
    public Integer minValue() {
        return Integer.MIN_VALUE;
    }

    @Override
    public Integer defaultValue() {
        return 0;
    }
}
