package com.lorlator.core.index.document;

/**
 * The indexed entity whose language contents the document field writers write.
 */
public class SessionMatcher {
}
