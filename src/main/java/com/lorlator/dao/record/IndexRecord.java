package com.lorlator.dao.record;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.dao.binding.CatalogEntity;

/**
 * One language bundle of an indexed item found in its search index: its identifier, name, language,
 * whether it is archived, and its signature.
 */
public class IndexRecord extends CatalogEntity {

	private static final long serialVersionUID = 1L;

	public IndexRecord(final String identifier, final String name, final String languageCode, final boolean archived,
			final ESignature2 signature) {
		// The parent takes the name before the identifier and an active flag, hence !archived. The
		// signature is passed through.
		super(name, identifier, languageCode, !archived, signature);
	}
}
