package com.lorlator.api.rest.core.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The resource a REST request names does not exist (or is not visible to the user): answered with
 * 404 Not Found.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class ResourceNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException() {
		super();
	}

	/** The resource of the given kind and id was not found. */
	public ResourceNotFoundException(final String resource, final String id) {
		// The message reads, for example, "course 42 not found"; a null id shows as "null".
		super(resource + " " + id + " not found");
	}
}
