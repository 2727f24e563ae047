package com.lorlator.appl.reminder;

/**
 * Owner of the text content parts (TextContent).
 */
public class ContentWriter
{
}
