package com.lorlator.integration.accounts;

import com.lorlator.vendor.VendorType;

/**
 * An account held at the vendor of an external meeting server.
 */
public interface VendorAccount {

	/** The name the account is shown under. */
	String getLabel();

	/** The vendor the account is held at. */
	VendorType getVendorType();

	/** What tells the account apart at its vendor. */
	String getKey();
}
