package com.lorlator.appl.ar.assessment;

/**
 * Builds the table of answer rows of a question ({@link PdfRow#builder()}).
 */
public final class TableBuilder {
}
