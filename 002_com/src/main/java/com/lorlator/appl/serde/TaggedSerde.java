/*
 * Stores PageRef values as JSON through JsonSerde and defines the PageRef used as a minimum and as
 * a default. The minimum pairs Integer.MIN_VALUE with a string computed once when the class loads,
 * and the default pairs zero with null.
 */
package com.lorlator.appl.serde;

/**
 * A {@link AbstractSerde} implementation for {@link PageRef}.
 */
public class TaggedSerde extends JsonSerde<PageRef> {
    public TaggedSerde() {
        super(PageRef.class);
    }

    @Override
    public PageRef minValue() {
        // A new PageRef is built on each call, but its string is always the one shared interned
        // instance.
        return new PageRef(Integer.MIN_VALUE, minString);
    }

    @Override
    public PageRef defaultValue() {
        return new PageRef(0, null);
    }
    
    private static final String minString;
    
    static {
        char[] data = "".toCharArray();
        // This uses the same scheme as the string codec's minimum but with its own constants: each
        // character is XORed with two values chosen by its position modulo 7.
        for (int i = 0; i < data.length; i++) {
            switch( i % 7 )
            {
            case 0:
                data[i] = (char) ( data[i] ^ 185 ^ 61);
                break;
            case 1:
                data[i] = (char) ( data[i] ^ 185 ^ 64);
                break;
            case 2:
                data[i] = (char) ( data[i] ^ 185 ^ 147);
                break;
            case 3:
                data[i] = (char) ( data[i] ^ 185 ^ 239);
                break;
            case 4:
                data[i] = (char) ( data[i] ^ 185 ^ 160);
                break;
            case 5:
                data[i] = (char) ( data[i] ^ 185 ^ 249);
                break;
            default:
                data[i] = (char) ( data[i] ^ 185 ^ 30);
                break;
            }
        }
        // Interning means every minimum PageRef shares one string instance.
        minString = new String(data).intern();
    }
}
