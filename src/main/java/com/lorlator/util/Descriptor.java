package com.lorlator.util;

/**
 * A text that describes something (a heading, a source, an error), shown in the reader's language.
 */
public interface Descriptor extends Localizable
{
}
