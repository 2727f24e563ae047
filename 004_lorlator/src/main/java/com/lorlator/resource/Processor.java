package com.lorlator.resource;

import com.lorlator.dataimport.ParseNode;
import com.lorlator.net.Response2;

import java.io.IOException;

/**
 * <p>
 * Responsible for processing a content.
 * </p>
 */
public interface Processor {
    Response2 process(InputContext info) throws IOException;

    ParseNode createResult();
}
