/*
 * Produces a MekpRequest with no input; implementations decide its contents.
 */
package com.lorlator.mekp.client.generator;

import com.lorlator.mekp.common.messages.MekpRequest;

public interface RequestGenerator {
    public MekpRequest createRequest();
}
