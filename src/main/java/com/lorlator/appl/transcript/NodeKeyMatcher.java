package com.lorlator.appl.transcript;

/**
 * Holds for a node of a {@link TreeIndex} when its item, or an item below it, has the key as its
 * code.
 */
final class NodeKeyMatcher<S extends NamedItem> extends KeyMatcher<S> {

	NodeKeyMatcher(TreeIndex<S> owner, String key, Object marker) {
		super(owner, key, marker);
	}

	@Override
	boolean matches(S item) {
		// Unlike KeyMatcher, the reference code is never compared.
		return key.equals(item.getCode());
	}
}
