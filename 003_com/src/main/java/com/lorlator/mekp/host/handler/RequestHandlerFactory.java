/*
 * Returns the RequestHandler used for requests of a given SyncType.
 */
package com.lorlator.mekp.host.handler;

import com.lorlator.mekp.common.messages.SyncType;

public interface RequestHandlerFactory
{
    public RequestHandler getHandler(SyncType type);

}   // end RequestHandlerFactory
