/*
 * Contract for carrying out one export request; an implementation may fail with an IOException
 * while writing.
 */
package com.lorlator.external.export;

import java.io.IOException;

public interface Exporter {
	void export(ExportRequest p0) throws IOException;
}
