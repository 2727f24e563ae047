package com.lorlator.api;

import com.google.common.base.Optional;
import com.lorlator.servlet.Servlets;

import java.util.Map;

/**
 * Reads the parameters of an interface request.
 */
public final class Parameters {

	private Parameters() {
	}

	/**
	 * The first value of the parameter whose name matches the given one in any case, if any.
	 */
	public static Optional<String> getIgnoreCase(final Map<String, String[]> parameterMap, final String name) {
		// fromNullable turns a missing value into absent rather than null.
		return Optional.fromNullable(Servlets.getParameterIgnoreCase(parameterMap, name));
	}
}
