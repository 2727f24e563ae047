package com.lorlator.meeting.settings;

import com.lorlator.vendor.VendorType;

/**
 * The settings of an external meeting server: where it runs, its vendor and its name.
 */
public interface ServerSettings {

    /**
     * Where the server runs; getType gives its vendor and getServerName its name.
     */
    String getUrl();

    VendorType getType();

    String getServerName();
}
