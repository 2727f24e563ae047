/*
 * Encodes Integer values with Kafka's stock integer serializer and deserializer, and reports that
 * deserializer's class name so a Kafka client can be set up to read the same format.
 */
package com.lorlator.appl.serde;

import com.lorlator.appl.codec.AbstractCodec;

import org.apache.kafka.common.serialization.IntegerDeserializer;
import org.apache.kafka.common.serialization.IntegerSerializer;

public class IntegerSerde extends AbstractCodec<Integer> {    
    public IntegerSerde() {
    }

    @Override
    public String deserializerClassName() {
        return IntegerDeserializer.class.getName();
    }

    @Override
    public byte[] serialize(Integer data) {
        // A serializer is made and closed on each call, and Kafka ignores the null topic. The
        // output is four big-endian bytes, so 1 becomes 00 00 00 01, and null stays null.
        try(IntegerSerializer serializer = new IntegerSerializer()) {
            return serializer.serialize(null, data);
        }
    }

    @Override
    public Integer deserialize(byte[] data) {
        // Null input gives null, and Kafka throws SerializationException unless exactly four bytes
        // are given.
        try(IntegerDeserializer deserializer = new IntegerDeserializer()) {
            return deserializer.deserialize(null, data);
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
