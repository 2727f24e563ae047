/*
 * Defines the publisher mode as a BasicMode named "publisher", with both boolean arguments false.
 */
package com.lorlator.appl.enrollment;

/**
 * The publisher mode.
 */
final class PublisherModeImpl extends BasicMode {

	private static final long serialVersionUID = 1L;

	PublisherModeImpl() {
		super("publisher", false, false);
	}
}
