package com.lorlator.appl.ad;

import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.ecs.html.Div;

/**
 * The template a question is shown with (question_templates, by the question's key), prepared with the content of
 * the question's record in the learner's language; rendered into a page of an attempt, where its tracker records
 * the page shown to the learner (question_page_views).
 */
public class TemplateUtil {

	private static final String TEMPLATE_SQL = "SELECT template_id FROM question_templates WHERE question_key = ?";

	private final String key;
	private final int templateId;
	/**
	 * Empty until prepare runs, so render before that draws an empty block.
	 */
	private String content = "";

	TemplateUtil(final String key, final int templateId) {
		this.key = key;
		this.templateId = templateId;
	}

	/** The template of the question's key. */
	public static TemplateUtil loadTemplate(final Connection con, final String key, final ContextManager cm, final boolean valid,
			final boolean preview) {
		// A key with no template still gives a TemplateUtil, with id -1; nothing is thrown.
		return new TemplateUtil(key, getTemplateId(con, key));
	}

	/** The id of the template of the question's key; -1 where it has none. */
	public static int getTemplateId(final Connection con, final String key) {
		try (PreparedStatement ps = con.prepareStatement(TEMPLATE_SQL)) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				// If the key has several rows, only the first counts.
				return rs.next() ? rs.getInt(1) : -1;
			}
		} catch (SQLException e) {
			// A database error becomes unchecked, so -1 always means no template, never a failure.
			throw new IllegalStateException(e);
		}
	}

	public String getKey() {
		return key;
	}

	public int getTemplateId() {
		return templateId;
	}

	public String getContent() {
		return content;
	}

	/** Takes the content the template shows (the question's record in the learner's language). */
	public TemplateUtil prepare(final boolean valid, final String text, final ResourceBundle bundle) {
		// Null text becomes empty, so render never adds null. This object is changed and returned,
		// not copied, so a shared template keeps the last content set.
		this.content = text == null ? "" : text;
		return this;
	}

	/** The template as a page of an attempt, showing the content. */
	public TemplateUtil toPage(final String license, final String text, final ResourceBundle bundle) {
		// The same as prepare with valid true.
		return prepare(true, text, bundle);
	}

	public Tracker getTracker() {
		// Each call gives a fresh Tracker, bound to this template.
		return new Tracker();
	}

	/** The question's page: its content in a block of the learner's style, under the item's id. */
	public String render(final TransactionContext ctx, final int pageNumber, final Locale locale, final boolean validation,
			final AppSettings settings, final boolean print, final String itemId, final boolean overallStats,
			final ResourceBundle bundle, final String style, final Object extra) {
		final Div page = new Div();
		// The style and the item's id go into the markup as given.
		page.setClass(style);
		page.setID(itemId);
		page.addElement(content);
		return page.toString();
	}

	/** Follows the pages of the template shown to learners. */
	public final class Tracker {

		public Recorder getRecorder() {
			return new Recorder();
		}
	}

	/** Records that a learner was shown the template as a page of a section of an attempt. */
	public final class Recorder {

		/**
		 * The time comes from the database's clock, not the application's.
		 */
		private static final String VIEW_SQL = "INSERT INTO question_page_views (user_id, question_key, section_number, page_number, viewed_at)"
			+ " VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)";

		public void record(final Connection con, final String userId, final int sectionNumber, final int pageNumber) {
			try (PreparedStatement ps = con.prepareStatement(VIEW_SQL)) {
				ps.setString(1, userId);
				// The key is the enclosing template's, so each Recorder records for one template
				// only.
				ps.setString(2, key);
				ps.setInt(3, sectionNumber);
				ps.setInt(4, pageNumber);
				// Each call inserts a new row, so repeat views of the same page are all kept.
				ps.executeUpdate();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
