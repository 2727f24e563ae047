package com.lorlator.view.report;

import com.lorlator.files.ReportFile;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.DetailView;
import com.lorlator.view.ViewContext;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A report written to a file: the page shows a link to the file, and the mail that goes with a
 * scheduled run tells where it is.
 */
public class GeneratedReport implements DetailView {

	private final String title;
	private final ReportFile reportFile;

	public GeneratedReport(String title, ReportFile reportFile) {
		this.title = title;
		this.reportFile = reportFile;
	}

	public String getTitle() {
		return title;
	}

	public ReportFile getReportFile() {
		return reportFile;
	}

	/**
	 * The text of the mail telling of the report: the message "report.generated.body" given the
	 * report's title and the address of the server ("report.generated.userBody" for a report
	 * written for each user apart).
	 */
	public String buildMessage(MessageBundle messages, String serverUrl, boolean userSpecific) {
		String pattern = messages.getText(userSpecific ? "report.generated.userBody" : "report.generated.body");
		// The pattern gets the title as {0}, the server address as {1} and the file name as {2}.
		// MessageFormat reads single quotes as quoting, so a literal apostrophe in the message
		// must be doubled.
		return MessageFormat.format(pattern, title, serverUrl, reportFile.getName());
	}

	@Override
	public void render(ViewContext context) {
		// The href is the file's URI on the server's file system, escaped for the attribute.
		context.getPageBuffer().append("<p><a href=\"").append(StringEscapeUtils.escapeHtml4(reportFile.getFile().toURI().toString()))
				.append("\">").append(StringEscapeUtils.escapeHtml4(title)).append("</a></p>");
	}
}
