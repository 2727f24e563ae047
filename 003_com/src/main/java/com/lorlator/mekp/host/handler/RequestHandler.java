/*
 * Turns one MekpRequest into a ResponseMessage, with the application context supplied on each
 * call.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.MekpRequest;
import com.lorlator.mekp.common.messages.ResponseMessage;

public interface RequestHandler
{
    public ResponseMessage handle(MekpRequest request, ContextManager appContext);

}   // end RequestHandler
