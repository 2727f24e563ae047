package com.lorlator.appl.attributes;

import com.google.common.base.Function;

/**
 * One descriptor text of a question; the text may be changed after construction.
 */
public class Descriptor {

    public static final Function<Descriptor, String> TEXT_OF = new DescriptorNameFunction();

    /**
     * With no equals or hashCode, two descriptors with the same text are distinct.
     */
    private String text;

    public Descriptor(String text) {
        this.text = text;
    }

    public String getName() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
