package com.lorlator.appl.ar.assessment;

import com.google.common.base.Function;

/**
 * The title of an answer row.
 */
final class TitleGetter implements Function<PdfRow, String> {

	@Override
	public String apply(PdfRow row) {
		// Delegates to PdfRow.titleOf so titles are derived in one place.
		return PdfRow.titleOf(row);
	}
}
