package com.lorlator.breadcrumb;

/**
 * How a transaction's breadcrumbs are shown: the builder it set up for them.
 */
public class BreadcrumbCustomization {

	private final BreadcrumbBuilder builder;

	public BreadcrumbCustomization(final BreadcrumbBuilder builder) {
		// Held as given, so later changes to the builder show through here.
		this.builder = builder;
	}

	public BreadcrumbBuilder getBuilder() {
		return builder;
	}
}
