/*
 * Wraps an existing response message and exposes its license data, copying the wrapped message's
 * status and license control message into this object when it is built.
 */
package com.lorlator.mekp.client.response;

import com.lorlator.mekp.common.configuration.MekpLicenseProperties;
import com.lorlator.mekp.common.messages.LicenseControlMessage;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.view.ViewContext;

public class LicenseControlResponse extends ResponseMessage {
    private ResponseMessage response;

    @Override
    public LicenseControlMessage getLicenseControlMessage() {
        // Read through the wrapped message on each call, so it tracks that message rather than the
        // copy made in the constructor.
        return response.getLicenseControlMessage();
    }

    public MekpLicenseProperties getLicenseProperties() {
        // Throws NullPointerException if the wrapped message has no license control message.
        return response.getLicenseControlMessage().getLicenseProperties();
    }

    /**
     * The argument must not be null, because its status is read straight away.
     */
    public LicenseControlResponse(ResponseMessage response) {
        int[] scratch = DataSynchronizationResponse.getScratch();
        this.response = response;
        setStatus(response.getStatus());
        setLicenseControlMessage(response.getLicenseControlMessage());
        if (scratch == null) {
            ViewContext.setScratch(new String[2]);
        }
    }
}
