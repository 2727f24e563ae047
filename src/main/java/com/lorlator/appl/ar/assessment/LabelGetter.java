package com.lorlator.appl.ar.assessment;

import com.google.common.base.Function;

/**
 * The label of an answer row.
 */
final class LabelGetter implements Function<PdfRow, String> {

	@Override
	public String apply(PdfRow row) {
		// Delegates to PdfRow.labelOf so the label rule lives in one place.
		return PdfRow.labelOf(row);
	}
}
