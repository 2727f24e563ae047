package com.lorlator.appl.permission;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The user may not use the feature or object a request names: answered with 403 Forbidden.
 */
@ResponseStatus(HttpStatus.FORBIDDEN)
public class FeatureFlags2 extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it can leave any method; Spring turns it into a 403 answer.
	 */
	public FeatureFlags2() {
		super();
	}

	public FeatureFlags2(String message) {
		super(message);
	}
}
