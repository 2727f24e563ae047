package com.lorlator.enrollment.notice;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.enrollment.GuardFlags;
import com.lorlator.enrollment.Scope;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The notices of an enrollment wizard run: its log entries, the result line of each enrollment,
 * and the summary mail sent to the user who ran it.
 */
public final class EnrollmentNotices {

	/** The log of the run going on in this thread, which its summary mail is written from. */
	private static final ThreadLocal<GuardFlags> CURRENT = new ThreadLocal<GuardFlags>();

	private EnrollmentNotices() {
	}

	/** The texts a run's summary is written with: its subject, its heading and its count line. */
	public static List<String> messageKeys(final String subject, final String heading, final String countLine) {
		// In the order GuardFlags reads them: 0 subject, 1 heading, 2 count pattern. The list
		// returned can still be changed.
		return new ArrayList<String>(Arrays.asList(subject, heading, countLine));
	}

	/** Writes an entry, the pattern filled with the arguments, into the run's log. */
	public static void log(final GuardFlags flags, final String pattern, final Object[] args) {
		// MessageFormat rules apply: a single quote starts quoted text, so a literal quote needs
		// two.
		final String entry = MessageFormat.format(pattern, args);
		flags.log(entry);
		// Each entry makes these flags the thread's current log, so the run last logged to is the
		// one summarized.
		CURRENT.set(flags);
		BaseLogger.getDefaultLogger().debug(entry);
	}

	/** The result line of one enrollment: the learner, the item's title and code, the outcome. */
	public static String format(final String learner, final String title, final String code, final String outcome) {
		// E.g. learner a, title Intro, code C1, outcome done gives "a: Intro (C1) - done".
		return learner + ": " + title + " (" + code + ") - " + outcome;
	}

	/** Mails the summary of the run going on in this thread to the user who ran it. */
	public static void sendSummary(final Connection connection, final String userId, final String sender, final Locale locale,
			final Scope step) {
		final GuardFlags flags = CURRENT.get();
		// Cleared before any check, so the log never outlives the run on a reused thread and a
		// second call sends nothing.
		CURRENT.remove();
		if (flags == null || userId == null) {
			return;
		}
		final ContextManager context = ContextManager.current();
		final User user = User.load(context, connection, userId);
		// No mail when the user cannot be loaded or has no address.
		if (user == null || user.getEmail() == null || user.getEmail().isEmpty()) {
			return;
		}
		context.getMailer().send(connection, sender, Collections.singletonList(user.getEmail()), null, flags.getSubject(),
				flags.getText(), locale);
	}
}
