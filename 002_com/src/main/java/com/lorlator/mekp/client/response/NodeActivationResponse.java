/*
 * Wraps an existing response message for a node activation, copying its status when built and
 * forwarding description lookups to it.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.view.ViewContext;

public class NodeActivationResponse extends ResponseMessage {
    private ResponseMessage response;

    public NodeActivationResponse(ResponseMessage response) {
        int[] scratch = DataSynchronizationResponse.getScratch();
        this.response = response;
        int[] scratchCopy = scratch;
        setStatus(response.getStatus());
        if (ViewContext.getScratch() == null)
            DataSynchronizationResponse.setScratch(new int[5]);
    }

    public ResponseMessage getResponse() {
        return response;
    }

    @Override
    public String getDescription() {
        // Read from the wrapped message on each call, so later changes to it show here.
        return response.getDescription();
    }
}
