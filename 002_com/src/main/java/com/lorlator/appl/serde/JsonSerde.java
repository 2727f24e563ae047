/*
 * Base codec that turns values into JSON bytes with Jackson and reads them back as the type each
 * subclass declares. Subclasses supply only that type and their minimum and default values. A new
 * ObjectMapper is made on each call, so an instance holds no state beyond the target class.
 * Jackson failures are rethrown as Kafka's SerializationException carrying only the original
 * message.
 */
package com.lorlator.appl.serde;

import com.lorlator.appl.codec.AbstractCodec;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.kafka.common.errors.SerializationException;

/**
 * {@link AbstractCodec} that uses JSON for serializing.
 * 
 * @param <V> value type
 */
public abstract class JsonSerde<V> extends AbstractCodec<V> {
    /**
     * This class is handed to Jackson on every read, because the generic V is erased at run time.
     */
    private final Class<V> valueType;

    /**
     * @param valueType The class type of the value.
     */
    protected JsonSerde(Class<V> valueType) {
        this.valueType = valueType;
    }

    @Override
    public String deserializerClassName() {
        // No Kafka deserializer class matches this JSON format, so callers that need a class name
        // cannot use a JSON codec.
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] serialize(V data) {
        try {
            return new ObjectMapper().writeValueAsBytes(data);
        } catch (JsonProcessingException e) {
            throw new SerializationException(e.getMessage());
        }
    }

    @Override
    public V deserialize(byte[] bytes) {
        try {
            return new ObjectMapper().readValue(bytes, valueType);
        } catch (IOException e) {
            throw new SerializationException(e.getMessage());
        }
    }

}
