package com.lorlator.appl.ar.assessment;

import com.google.common.base.Function;

/**
 * The content of an answer row: that of its first localized item; null for a row without items.
 */
final class ContentGetter implements Function<PdfRow, String> {

	@Override
	public String apply(PdfRow row) {
		// Emptiness is checked first, since get(0) on an empty list throws.
		return row.getItems().isEmpty() ? null : row.getItems().get(0).getContent();
	}
}
