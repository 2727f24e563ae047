package com.lorlator.newreports;

import com.lorlator.core.ContextManager;
import com.lorlator.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A report written in one go to a file of the report output directory: the generator writes
 * into output, then the user is sent to the file or shown a link to it.
 */
public class BatchReportGenerator {

	public final OutputStream output;

	private final File file;
	private final String title;

	public BatchReportGenerator(ContextManager contextManager, String userId, String reportName, String title,
			String outputDirectory, Connection connection) throws FileNotFoundException {
		File directory = new File(outputDirectory);
		// The result is ignored: if the directory can't be made, opening the file below fails with
		// FileNotFoundException.
		directory.mkdirs();
		// The millisecond suffix sets apart the runs of one user made at different times, e.g.
		// grades-u7-1234.pdf.
		this.file = new File(directory, reportName + "-" + userId + "-" + System.currentTimeMillis() + ".pdf");
		this.title = title;
		// Opening here creates or empties the file at once, before anything is written.
		this.output = new FileOutputStream(file);
	}

	/** Where the finished report is fetched from. */
	public String getRedirectUrl() {
		// A file: URI of the local path.
		return file.toURI().toString();
	}

	/** A page with the title of the report and a link to it. */
	public View getView() {
		// Both are escaped for HTML, so quotes or '<' in the path or title can't break the link.
		return context -> context.getPageBuffer().append("<p><a href=\"")
				.append(StringEscapeUtils.escapeHtml4(getRedirectUrl())).append("\">")
				.append(StringEscapeUtils.escapeHtml4(title)).append("</a></p>");
	}

	/** Ends the writing: closes the output, the report is complete. */
	public void reset(Connection connection) {
		try {
			// Writing to output after this fails.
			output.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
