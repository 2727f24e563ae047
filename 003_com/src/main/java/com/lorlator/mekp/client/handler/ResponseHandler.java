/*
 * Turns a general ResponseMessage into the handler's own subtype E.
 */
package com.lorlator.mekp.client.handler;

import com.lorlator.mekp.common.messages.ResponseMessage;

public interface ResponseHandler<E extends ResponseMessage> {
    E handle(ResponseMessage responseMessage);
}
