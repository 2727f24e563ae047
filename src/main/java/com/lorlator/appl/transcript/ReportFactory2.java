package com.lorlator.appl.transcript;

import com.lorlator.appl.user.User;

import java.net.URI;
import java.sql.Connection;
import java.util.Locale;

/**
 * How the lines of a transcript are written as XML: the link base of the records (where links are
 * written), the locale and the user the transcript is written for, and which parts of a line are
 * written besides its keys, title and status: the score, the details (dates, attempts) and the
 * extras (credits, points, hours).
 */
public final class ReportFactory2 {

	private final Connection connection;
	private final URI baseUri;
	private final boolean linksEnabled;
	private final Locale locale;
	private final boolean scoresEnabled;
	private final boolean detailsEnabled;
	private final boolean extrasEnabled;
	private final User user;

	/**
	 * Private, so instances come only from the create methods.
	 */
	private ReportFactory2(Connection connection, URI baseUri, boolean linksEnabled, Locale locale, boolean scoresEnabled,
			boolean detailsEnabled, boolean extrasEnabled, User user) {
		this.connection = connection;
		this.baseUri = baseUri;
		this.linksEnabled = linksEnabled;
		this.locale = locale;
		this.scoresEnabled = scoresEnabled;
		this.detailsEnabled = detailsEnabled;
		this.extrasEnabled = extrasEnabled;
		this.user = user;
	}

	/** Writes the keys, title and status of the lines only. */
	public static ReportFactory2 create() {
		// No connection, base URI or user; links, scores, details and extras are all off. The
		// locale is the JVM default at the time of the call.
		return new ReportFactory2(null, null, false, Locale.getDefault(), false, false, false, null);
	}

	public static ReportFactory2 create(Connection connection, URI baseUri, boolean linksEnabled, Locale locale,
			boolean scoresEnabled, boolean detailsEnabled, boolean extrasEnabled, User user) {
		return new ReportFactory2(connection, baseUri, linksEnabled, locale, scoresEnabled, detailsEnabled, extrasEnabled, user);
	}

	public Connection getConnection() {
		return connection;
	}

	/** The link of the record of that id; null where links are not written. */
	public String linkOf(String recordId) {
		// A link needs links enabled, a base URI and an id, else null. The id resolves as a
		// relative URI: a base ending in a slash keeps its last segment, one without a slash has
		// it replaced.
		return linksEnabled && baseUri != null && recordId != null ? baseUri.resolve(recordId).toString() : null;
	}

	public Locale getLocale() {
		return locale;
	}

	public boolean isScoresEnabled() {
		return scoresEnabled;
	}

	public boolean isDetailsEnabled() {
		return detailsEnabled;
	}

	public boolean isExtrasEnabled() {
		return extrasEnabled;
	}

	public User getUser() {
		return user;
	}
}
