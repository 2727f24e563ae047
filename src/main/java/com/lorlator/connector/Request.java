package com.lorlator.connector;

/**
 * A request a connector serves: what a stream handler is asked to open.
 */
public interface Request {
}
