/*
 * Reads feed entries over one pooled connection into an ordered map from heading to entries, then
 * writes that map as one HTML fragment. renderByChannel keys entries by channel title, and
 * renderByDate keys them by publication day. Both release the connection before rendering.
 */
package com.lorlator.synd;

import com.lorlator.core.ContextManager;
import com.lorlator.util.CalendarFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Renders the entries kept from the site's RSS and ATOM channels (tables feed_channels and
 * feed_entries) as HTML: the newest entries of each channel under the channel's title, or the
 * newest entries of all channels under the day they were published. With details, each entry
 * shows its summary below its title.
 */
public final class FeedHistoryRenderer {

	/**
	 * Both entry queries start with this text. The channel title is aliased to channel because
	 * read fetches columns by these labels.
	 */
	private static final String ENTRY_COLUMNS = "SELECT c.title AS channel, e.title, e.link, e.summary, e.published"
			+ " FROM feed_entries e JOIN feed_channels c ON c.channel_id = e.channel_id";

	private FeedHistoryRenderer() {
	}

	/** The newest entries (at most count) of each channel, the channels by title. */
	public static String renderByChannel(ContextManager cm, ResourceBundle bundle, int count, boolean details) {
		// Groups keep the order of the channel query, so they come out by title. Two channels with
		// the same title share one key, and their entries go into one list.
		final Map<String, List<Entry>> groups = new LinkedHashMap<String, List<Entry>>();
		final Connection connection = cm.getConnectionProvider().getConnection(FeedHistoryRenderer.class);
		try {
			final List<Integer> channels = new ArrayList<Integer>();
			try (PreparedStatement statement = connection.prepareStatement(
					"SELECT channel_id FROM feed_channels ORDER BY title, channel_id");
					ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					channels.add(rs.getInt(1));
				}
			}
			for (final Integer channel : channels) {
				// The limit applies per channel, so a count of 5 over three channels yields up to
				// 15 entries. entry_id breaks ties between equal publication times, and a channel
				// without entries gets no group.
				try (PreparedStatement statement = connection.prepareStatement(ENTRY_COLUMNS
						+ " WHERE e.channel_id = ? ORDER BY e.published DESC, e.entry_id DESC LIMIT ?")) {
					statement.setInt(1, channel);
					statement.setInt(2, count);
					for (final Entry entry : read(statement)) {
						groups.computeIfAbsent(entry.channel, k -> new ArrayList<Entry>()).add(entry);
					}
				}
			}
		} catch (SQLException e) {
			// A database failure is rethrown unchecked; the finally block still returns the
			// connection.
			throw new IllegalStateException(e);
		} finally {
			cm.getConnectionProvider().releaseConnection(connection);
		}
		// Headings already name the channel, so entries don't repeat it.
		return render(groups, bundle, details, false);
	}

	/** The newest entries (at most count) of all channels, under the day (the reader's) they were published. */
	public static String renderByDate(ContextManager cm, ResourceBundle bundle, CalendarFactory calendars, int count,
			boolean details) {
		final List<Entry> entries;
		final Connection connection = cm.getConnectionProvider().getConnection(FeedHistoryRenderer.class);
		try (PreparedStatement statement = connection.prepareStatement(ENTRY_COLUMNS
				+ " ORDER BY e.published DESC, e.entry_id DESC LIMIT ?")) {
			// Here count caps the total over all channels, not each one.
			statement.setInt(1, count);
			entries = read(statement);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			cm.getConnectionProvider().releaseConnection(connection);
		}
		final Calendar calendar = calendars.get();
		final DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, bundle.getLocale());
		// The day boundary follows the reader's zone: an entry published at 23:30 UTC falls under
		// the next day for a reader at UTC+2.
		format.setTimeZone(calendar.getTimeZone());
		final Map<String, List<Entry>> groups = new LinkedHashMap<String, List<Entry>>();
		for (final Entry entry : entries) {
			// Entries arrive newest first, so day headings run newest first and each day keeps
			// that order.
			groups.computeIfAbsent(format.format(entry.published), k -> new ArrayList<Entry>()).add(entry);
		}
		// Day headings mix channels, so each entry names its channel.
		return render(groups, bundle, details, true);
	}

	private static List<Entry> read(PreparedStatement statement) throws SQLException {
		final List<Entry> entries = new ArrayList<Entry>();
		try (ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				entries.add(new Entry(rs.getString("channel"), rs.getString("title"), rs.getString("link"),
						rs.getString("summary"), rs.getTimestamp("published")));
			}
		}
		return entries;
	}

	private static String render(Map<String, List<Entry>> groups, ResourceBundle bundle, boolean details,
			boolean showChannel) {
		final StringBuilder html = new StringBuilder("<div class=\"feeds\">");
		// With no groups, the fragment holds only the bundle's empty message inside the wrapper
		// div.
		if (groups.isEmpty()) {
			html.append("<p>").append(escape(bundle.getString("home.feed.empty"))).append("</p>");
		}
		for (final Map.Entry<String, List<Entry>> group : groups.entrySet()) {
			html.append("<h3>").append(escape(group.getKey())).append("</h3><ul>");
			for (final Entry entry : group.getValue()) {
				html.append("<li>");
				if (entry.link != null) {
					// The link and all other text are escaped, so feed content adds no markup. An
					// entry without a link shows its title as plain text.
					html.append("<a href=\"").append(escape(entry.link)).append("\" target=\"_blank\">")
							.append(escape(entry.title)).append("</a>");
				} else {
					html.append(escape(entry.title));
				}
				if (showChannel) {
					html.append(" (").append(escape(entry.channel)).append(')');
				}
				// The summary is shown only when details are asked for and the entry has one.
				if (details && entry.summary != null) {
					html.append("<div class=\"feedSummary\">").append(escape(entry.summary)).append("</div>");
				}
				html.append("</li>");
			}
			html.append("</ul>");
		}
		return html.append("</div>").toString();
	}

	private static String escape(String text) {
		return StringEscapeUtils.escapeHtml4(text);
	}

	/**
	 * One row of the entry query; channel holds the channel's title, not its id.
	 */
	private static final class Entry {
		final String channel;
		final String title;
		final String link;
		final String summary;
		final Timestamp published;

		Entry(String channel, String title, String link, String summary, Timestamp published) {
			this.channel = channel;
			this.title = title;
			this.link = link;
			this.summary = summary;
			this.published = published;
		}
	}
}
