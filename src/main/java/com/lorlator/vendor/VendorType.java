package com.lorlator.vendor;

/**
 * The vendor of an external meeting server.
 */
public enum VendorType {
    /**
     * The order of the constants fixes their ordinal() values.
     */
    ADOBE_CONNECT,
    WEB_EX
}
