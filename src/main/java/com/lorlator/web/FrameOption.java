package com.lorlator.web;

/**
 * Whether the application's pages may be shown in frames: by pages of its own site only, or by any.
 */
public enum FrameOption {
	/**
	 * Only pages of the same origin may frame the application.
	 */
	SAMEORIGIN,
	ANY
}
