package com.lorlator.report;

import com.lorlator.net.Content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.ContentType;

/**
 * The report of an import: the records that failed and those that matched more than one item,
 * each with its module, session, user and the reason, sent back as plain text.
 */
public class ImportReport {

	private final List<String> lines = new ArrayList<String>();

	/** Reports a record that could not be imported. */
	public void addFailure(final String moduleId, final String sessionCode, final String userId, final String reason) {
		add("FAILED", moduleId, sessionCode, userId, reason);
	}

	/** Reports a record that matched more than one item, so that none was chosen. */
	public void addAmbiguous(final String moduleId, final String sessionCode, final String userId, final String reason) {
		add("AMBIGUOUS", moduleId, sessionCode, userId, reason);
	}

	private void add(final String kind, final String moduleId, final String sessionCode, final String userId, final String reason) {
		// Each line has five tab-separated fields, with a null written as empty. For example,
		// addFailure("M1", null, "u1", "late") gives "FAILED\tM1\t\tu1\tlate". A tab or newline
		// inside a value is written as it is and shifts the fields.
		lines.add(kind + "\t" + nonNull(moduleId) + "\t" + nonNull(sessionCode) + "\t" + nonNull(userId) + "\t" + nonNull(reason));
	}

	private static String nonNull(final String value) {
		return value == null ? "" : value;
	}

	/** The report as a plain text body: one line a reported record. */
	public Content toContent() {
		// An empty report gives a body of zero bytes.
		final StringBuilder text = new StringBuilder();
		for (final String line : lines) {
			text.append(line).append('\n');
		}
		// The bytes are fixed at this point, so records added afterwards do not change the content
		// already returned.
		final byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		return new Content() {
			@Override
			public ContentType getContentType() {
				return new ContentType("text", "plain", null);
			}

			@Override
			public void writeTo(final OutputStream out) throws IOException {
				out.write(bytes);
			}
		};
	}
}
