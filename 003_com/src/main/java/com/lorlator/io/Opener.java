/*
 * Contract for turning a Content spec into network content and for creating a new ResponseState.
 */
package com.lorlator.io;

import com.lorlator.cache2.ResponseState;

import java.io.IOException;

public interface Opener {

    public abstract com.lorlator.net.Content open(Content src) throws IOException;

    public ResponseState newState();

}
