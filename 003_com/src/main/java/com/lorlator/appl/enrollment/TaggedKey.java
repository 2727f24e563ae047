/*
 * Immutable holder pairing a CompositeKey with a flag and a label; it defines no equals, so
 * instances compare by identity.
 */
package com.lorlator.appl.enrollment;

public final class TaggedKey {

	public final CompositeKey key;
	public final boolean flag;
	public final String label;

	public TaggedKey(final CompositeKey key, final boolean flag,
			final String label) {
		super();
		this.key = key;
		this.flag = flag;
		this.label = label;
	}
}
