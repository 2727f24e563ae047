package com.lorlator.appl.tincan;

/**
 * The context a Tin Can statement was made in, as a statement record carries it.
 */
public class ContextInfo {
}
