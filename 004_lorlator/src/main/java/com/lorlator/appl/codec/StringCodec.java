/*
 * Converts String values to and from bytes with Kafka's string serializer and deserializer,
 * creating and closing one on each call, and supplies the sentinel constant as the minimum and
 * null as the default.
 */
package com.lorlator.appl.codec;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Codec for serializing and deserializing String values using Kafka's StringSerializer and StringDeserializer.
 */
public class StringCodec extends AbstractCodec<String> {
    private static final String sentinel = "";

    @Override
    public String deserializerClassName() {
        return StringDeserializer.class.getName();
    }

    @Override
    public byte[] serialize(String value) {
        try (StringSerializer serializer = new StringSerializer()) {
            // The serializer encodes UTF-8 unless configured otherwise, ignores the topic and
            // returns null for a null value.
            return serializer.serialize(null, value);
        }
    }

    @Override
    public String deserialize(byte[] bytes) {
        try (StringDeserializer deserializer=new StringDeserializer()) {
            return deserializer.deserialize(null, bytes);
        }
    }

    @Override
    public String minValue() {
        return sentinel;
    }

    @Override
    public String defaultValue() {
        return null;
    }

}
