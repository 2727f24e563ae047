package com.lorlator.enrollment;

import com.lorlator.transaction.TransactionContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The log of one run of the enrollment wizard: the lines it wrote for each enrollment, the sender
 * of the summary mail, and the texts (subject, heading, count line) the summary is written with.
 */
public class GuardFlags {

	private final String sender;
	private final List<String> messageKeys;
	private final List<String> lines = new ArrayList<String>();
	private final StringBuilder log = new StringBuilder();
	private String summary;

	private GuardFlags(final String sender, final List<String> messageKeys) {
		this.sender = sender;
		this.messageKeys = messageKeys;
	}

	public static GuardFlags create(final TransactionContext context, final String sender, final List<String> messageKeys) {
		return new GuardFlags(sender, messageKeys);
	}

	/** Adds a line to the results the summary lists. */
	public void append(final String line) {
		lines.add(line);
	}

	/** Adds an entry of the run's log. */
	public void log(final String entry) {
		log.append(entry).append('\n');
	}

	/** Writes the count line: how many of the enrollments tried were done. */
	public void summarize(final int succeeded, final int total) {
		// Keys: 0 subject, 1 heading, 2 count pattern. Without a third key the pattern is {0}/{1},
		// so 3 of 5 reads 3/5; a later call replaces the line.
		summary = MessageFormat.format(messageKeys.size() > 2 ? messageKeys.get(2) : "{0}/{1}", succeeded, total);
	}

	public String getSender() {
		return sender;
	}

	public String getSubject() {
		// An empty key list gives an empty subject rather than failing.
		return messageKeys.isEmpty() ? "" : messageKeys.get(0);
	}

	/** The text of the summary mail: the heading, the results, the count line. */
	public String getText() {
		final StringBuilder text = new StringBuilder();
		// The heading is left out when fewer than two keys were given.
		if (messageKeys.size() > 1) {
			text.append(messageKeys.get(1)).append("\n\n");
		}
		for (final String line : lines) {
			text.append(line).append('\n');
		}
		// The count line appears only after summarize has run.
		if (summary != null) {
			text.append('\n').append(summary).append('\n');
		}
		return text.toString();
	}

	public List<String> getLines() {
		// A read-only view: lines appended later still show through it.
		return Collections.unmodifiableList(lines);
	}

	public String getLog() {
		return log.toString();
	}
}
