package com.lorlator.net;

/**
 * The body of an answer built from a document or a resource read over the network, written out
 * once the request has been processed.
 */
public interface NetResponse extends Response2 {
}
