package com.lorlator.dao.record;

import com.lorlator.dao.binding.CatalogEntity;

/**
 * One language bundle of a Resource found in its search index: its identifier, name, language and
 * whether it is archived.
 */
public class ResourceRecord extends CatalogEntity {

	private static final long serialVersionUID = 1L;

	public ResourceRecord(final String identifier, final String name, final String languageCode, final boolean archived) {
		// The parent takes the name before the identifier and an active flag, hence !archived.
		// There is no signature.
		super(name, identifier, languageCode, !archived, null);
	}
}
