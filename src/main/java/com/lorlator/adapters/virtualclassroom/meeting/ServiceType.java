package com.lorlator.adapters.virtualclassroom.meeting;

/**
 * A service of the meeting server (meetings, training, events...): the code a request sends for it.
 */
public final class ServiceType {

	private final String code;

	public ServiceType(String code) {
		this.code = code;
	}

	/**
	 * The code is sent as given; a null code is not refused here.
	 */
	public final String getCode() {
		return code;
	}
}
