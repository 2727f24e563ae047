/*
 * Encodes String values with Kafka's string serializer and deserializer, which use UTF-8 unless
 * configured otherwise, and here they are never configured. Besides the byte conversion, it
 * supplies a minimum value computed once when the class loads and a null default.
 */
package com.lorlator.appl.serde;

import com.lorlator.appl.codec.AbstractCodec;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * {@link AbstractCodec} for String values, using Kafka's string serializer/deserializer.
 */
public class StringSerde extends AbstractCodec<String> {    
    public StringSerde() {
    }

    @Override
    public String deserializerClassName() {
        return StringDeserializer.class.getName();
    }

    @Override
    public byte[] serialize(String data) {
        try(StringSerializer serializer = new StringSerializer()) {
            // Null passes through as null, and Kafka's string serializer ignores the null topic.
            return serializer.serialize(null, data);
        }
    }

    @Override
    public String deserialize(byte[] data) {
        try (StringDeserializer deserializer = new StringDeserializer()) {
            return deserializer.deserialize(null, data);
        }
    }
    
    /**
     * This value is built once in the static block and returned by every minValue call. Interning
     * makes it the same instance as any equal string literal.
     */
    private static final String minString;
    static {
        char[] data = "".toCharArray();
        // Each character is XORed with two constants picked by its position modulo 7, so the
        // pattern of constants repeats every seven characters.
        for (int i = 0; i < data.length; i++) {
            switch( i % 7 )
            {
            case 0:
                data[i] = (char) ( data[i] ^ 208 ^ 195);
                break;
            case 1:
                data[i] = (char) ( data[i] ^ 208 ^ 59);
                break;
            case 2:
                data[i] = (char) ( data[i] ^ 208 ^ 190);
                break;
            case 3:
                data[i] = (char) ( data[i] ^ 208 ^ 75);
                break;
            case 4:
                data[i] = (char) ( data[i] ^ 208 ^ 128);
                break;
            case 5:
                data[i] = (char) ( data[i] ^ 208 ^ 80);
                break;
            default:
                data[i] = (char) ( data[i] ^ 208 ^ 106);
                break;
            }
        }
        minString = new String(data).intern();
    }

    @Override
    public String minValue() {
        return minString;
    }


    @Override
    public String defaultValue() {
        // Unlike the Integer and Long codecs, the default here is null rather than a real value,
        // and serialize turns it into null bytes.
        return null;
    }

}
