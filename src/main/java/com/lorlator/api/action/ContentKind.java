package com.lorlator.api.action;

import java.net.URI;

/**
 * The role of an endpoint among those of its category, named by a URI: the default role, the
 * standard one, or one an endpoint names itself.
 */
public final class ContentKind {

	public static final ContentKind DEFAULT = new ContentKind(URI.create("default"));

	public static final ContentKind STANDARD = new ContentKind(URI.create("standard"));

	private final URI uri;

	/**
	 * A null URI is accepted here, but hashCode and toString then throw.
	 */
	public ContentKind(URI uri) {
		this.uri = uri;
	}

	@Override
	public boolean equals(Object other) {
		// Kinds are equal by their URI alone, so a kind built from "standard" equals STANDARD.
		return other instanceof ContentKind && ((ContentKind) other).uri.equals(this.uri);
	}

	@Override
	public int hashCode() {
		return this.uri.hashCode();
	}

	@Override
	public String toString() {
		return this.uri.toString();
	}
}
