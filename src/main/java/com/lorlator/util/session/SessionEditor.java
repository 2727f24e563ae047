package com.lorlator.util.session;

import java.io.Serializable;

/**
 * What an editor of a page keeps in the user's session between requests, under its name.
 */
public interface SessionEditor extends Serializable {

	/** The name it is kept under. */
	String getName();
}
