package com.lorlator.provider;

/**
 * The services that hold the virtual classroom meetings of the application.
 */
public enum MeetingProvider {
	/**
	 * Ordinals follow declaration order: WEB_EX is 0 and ADOBE_CONNECT is 1.
	 */
	WEB_EX,
	ADOBE_CONNECT
}
