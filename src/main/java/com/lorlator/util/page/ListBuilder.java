/*
 * Builds and writes HTML link lists for page menus. For a list, the rows of table menu_links in
 * one section are read in position order, and each row becomes a list item linking to its
 * transaction. The bundle supplies the label and an optional description. show appends the page
 * header, that list and an optional footer to the context's page buffer, in that order. The static
 * menu factories give MenuEntry lists: recipientItems makes one unlinked entry per recipient, and
 * each of the others returns a new empty list whatever its arguments.
 */
package com.lorlator.util.page;

import com.google.common.html.HtmlEscapers;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.notification.RecipientInfo;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.screen.Layout;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.PageWriter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.html.A;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/**
 * A page listing the links of a menu section (table menu_links), each to its transaction, with
 * its description unless the list is simple.
 */
public final class ListBuilder {

	/**
	 * Resolves the label and description keys read from the table; a key missing from the bundle
	 * makes getString throw MissingResourceException, which toList lets pass.
	 */
	private final ResourceBundle bundle;
	/**
	 * Bound to the query's single placeholder, so only rows of this section are listed.
	 */
	private final int section;
	/**
	 * Prefix of every link, followed by "?tx=" and the row's transaction; for example "/app" with
	 * tx_name "Appraisal" gives "/app?tx=Appraisal".
	 */
	private final String baseUrl;
	/**
	 * When true, descriptions are left out even for rows that have one.
	 */
	private final boolean simple;

	private ListBuilder(ResourceBundle bundle, String userId, int section, String baseUrl, boolean simple) {
		this.bundle = bundle;
		this.section = section;
		this.baseUrl = baseUrl;
		this.simple = simple;
	}

	/**
	 * Only stores its arguments; nothing is read from the database until show calls toList, so
	 * each show runs the query anew.
	 */
	public static ListBuilder build(ResourceBundle bundle, String userId, int section, String baseUrl, boolean simple) {
		return new ListBuilder(bundle, userId, section, baseUrl, simple);
	}

	/** Writes the page: its header, the list, and the footer text where one is given. */
	public static void show(TransactionContext context, ListBuilder list, String footer) {
		// Header, list and footer go into this one buffer in turn, so the order of these appends
		// is the order on the page.
		final StringBuilder page = context.getPageBuffer();
		PageWriter.writeHeader(page, context.getContextManager(), context);
		// The query runs here on the context's connection; if it fails, the RuntimeException comes
		// after the header is already in the buffer.
		page.append(list.toList(context));
		// A null footer is skipped.
		if (footer != null) {
			page.append(footer);
		}
	}

	private UL toList(TransactionContext context) {
		final UL ul = new UL();
		// Try-with-resources closes the statement and result set on every path; the connection is
		// not closed, since it comes from the context.
		try (PreparedStatement ps = context.getConnection().prepareStatement(
				"SELECT label_key, description_key, tx_name FROM menu_links WHERE section = ? ORDER BY position")) {
			// Rows come in position order; SQL sets no order among rows with equal positions.
			ps.setInt(1, section);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Columns are read by index in the order of the SELECT: 1 is label_key, 2 is
					// description_key, 3 is tx_name. The label text passes through the HTML
					// escaper, so bundle text containing < or & shows literally.
					final LI item = new LI().addElement(new A(baseUrl + "?tx=" + rs.getString(3),
							HtmlEscapers.htmlEscaper().escape(bundle.getString(rs.getString(1)))));
					// A description is added only when the list is not simple and the row's key is
					// not null; it goes after a space, outside the link.
					if (!simple && rs.getString(2) != null) {
						item.addElement(" " + HtmlEscapers.htmlEscaper().escape(bundle.getString(rs.getString(2))));
					}
					ul.addElement(item);
				}
			}
		} catch (SQLException e) {
			// Wraps the checked exception with its cause, so show needs no throws clause.
			throw new RuntimeException(e);
		}
		// A section without rows gives an empty list element.
		return ul;
	}

	/*
	 * The menus below list the links of one section of a page each: a menu lists what its caller hands it
	 * (the recipients of the recipient menu) and is otherwise empty.
	 */

	/** The recipients handed in, one entry each: the recipient's label, with its code as the entry's parameter. */
	public static List<MenuEntry> recipientItems(MessageBundle bundle, int appCode, List<RecipientInfo> recipients) {
		// A fresh list per call, in the order of the recipients given; a null recipients list
		// throws NullPointerException in the loop.
		final List<MenuEntry> entries = new ArrayList<MenuEntry>();
		for (final RecipientInfo recipient : recipients) {
			// The null transaction code makes isEnabled false, so render writes the label as plain
			// text, not a link; a recipient with code 7 gets the parameter "recipient=7".
			entries.add(new MenuEntry(null, "recipient=" + recipient.code, recipient.label));
		}
		return entries;
	}

	/**
	 * Returns a new empty list on every call whatever its arguments, so callers can add to it
	 * without affecting any other caller.
	 */
	public static List<MenuEntry> accessMenuItems(MessageBundle bundle, String homeTx, ContextSettings config, String parentDiv, boolean actionsOff, Object modules, ContextSettings layoutConfig, String baseUrl, AccessRights rights, boolean showAll, boolean userMode, boolean showHeader, boolean showExtra, boolean includeTabs) {
		return new ArrayList<MenuEntry>();
	}

	/**
	 * Same as above: a new empty list for any arguments.
	 */
	public static List<MenuEntry> assignmentItems(MessageBundle bundle, AccessRights rights, int population, String baseUrl, boolean teamView) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> assignmentRowItems(MessageBundle bundle, String baseUrl, AssignmentForm form, AccessRights rights, StringBuilder categories, boolean viewMode) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> careerItems(ViewContext context, MessageBundle bundle, AccessRights rights, int population, boolean viewMode, boolean detailed) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> careerMemberItems(ViewContext context, ResourceBundle bundle, AccessRights rights, int population, boolean viewMode, boolean detailed, String group, String userId) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> countGroupItems(MessageBundle bundle, int checkbox, String name, boolean nullable) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> countItems(MessageBundle bundle, int role) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> customSearchItems(MessageBundle bundle, int record, UserSession session, String unit, String baseUrl, boolean filterEnabled, boolean sortEnabled, boolean previewEnabled, boolean allowed, boolean searchOption, Object searchMode, boolean searchAll) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> defaultItems(MessageBundle bundle) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> detailItems(MessageBundle bundle, int id) {
		return new ArrayList<MenuEntry>();
	}

	/**
	 * Returns a new, modifiable empty list; none of the flags change the result.
	 */
	public static List<MenuEntry> detailedItems(AccessRights rights, MessageBundle bundle, boolean showHeading, boolean applyFilter, boolean showCompletionInfo, String methodPrompt, boolean includeExtras, boolean listSuffix, boolean includeCallouts, boolean provisional) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> divItems(MessageBundle bundle, int origin) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> filteredItems(MessageBundle bundle, ContextSettings settings, AccessRights rights, ContextSettings config, String baseUrl, String linked, boolean divLayout) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> flagItems(AccessRights rights, MessageBundle bundle, int code, boolean owner, String filter, boolean strictMatching, boolean dynamicReadonly) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> flaggedItems(MessageBundle bundle, String baseUrl, boolean ordered, boolean inline, boolean showLabel) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> goalItems(MessageBundle bundle, AccessRights rights, boolean owner, int section, String userId, int population) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> groupItems(MessageBundle bundle, int linked) {
		return new ArrayList<MenuEntry>();
	}

	/**
	 * Runs no query, so the connection passed in is neither used nor closed here and stays the
	 * caller's to close.
	 */
	public static List<MenuEntry> homeItems(ContextManager context, Connection connection, AccessRights rights, UserSession session, MessageBundle bundle, User user, boolean queueSummary, boolean accountItems, String linked) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> idGroupItems(MessageBundle bundle, int checkbox, String name, boolean nullable) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> idListItems(MessageBundle bundle, int checkbox, String name, boolean nullable) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> idMenuItems(MessageBundle bundle, int limitOffset, String parentDiv) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> idPlainItems(MessageBundle bundle, int checkbox, String name) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> indexedItems(MessageBundle bundle, int label, int[] items, String designation, Layout layout, Object siteOptions) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> legacyItems(MessageBundle bundle, String prefix) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> linkGroupItems(MessageBundle bundle, AccessRights rights, UserSession session, Object userType, boolean owner, boolean queueSummary, boolean overrideList, boolean formData, boolean showHeading, String homeTx, String group) {
		return new ArrayList<MenuEntry>();
	}

	/**
	 * A new empty list for any type, sort or base url.
	 */
	public static List<MenuEntry> linkItems(MessageBundle bundle, String type, int sort, String baseUrl) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> messageItems(MessageBundle bundle, UserSession session, int request, String selected, boolean viewMode) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> namedItems(MessageBundle bundle, int limit, String id, boolean showStatus, boolean teamView, Layout layout, Object siteOptions, boolean buttonOnly, String designation, String caption) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> optionDivItems(MessageBundle bundle, int caches, AccessRights rights) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> optionItems(MessageBundle bundle, int linked) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> optionNamedItems(MessageBundle bundle, int linked, String id, boolean showHeading) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> optionSectionItems(MessageBundle bundle, AccessRights rights, boolean sectionEnabled, String linked, Object userType) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> searchItems(MessageBundle bundle, int record, UserSession session, String unit, String baseUrl, boolean filterEnabled, boolean sortEnabled, boolean previewEnabled, boolean searchOption, Object searchMode, boolean searchAll) {
		return new ArrayList<MenuEntry>();
	}

	/**
	 * Returns a new empty list for any section or view.
	 */
	public static List<MenuEntry> sectionItems(MessageBundle bundle, AccessRights rights, int view, String baseUrl) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> simpleItems(MessageBundle bundle, AccessRights rights, String linked, ContextSettings.CatalogSettings catalog) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> statusItems(MessageBundle bundle, AccessRights rights, User user, ContextSettings.EnrollmentSettings rules, UserSession session, int viewMode, Object options) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> summaryItems(MessageBundle bundle, int id) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> toggleItems(MessageBundle bundle, AccessRights rights, int section) {
		return new ArrayList<MenuEntry>();
	}

	public static List<MenuEntry> transactionItems(MessageBundle bundle, AccessRights rights, ContextSettings config, UserSession session, Object user, String selection, boolean functionFlag, boolean actionItems, boolean showHeading) {
		return new ArrayList<MenuEntry>();
	}

	/**
	 * Like the other factories except recipientItems, it returns a new empty list; rendering it
	 * adds no items to a page.
	 */
	public static List<MenuEntry> upperItems(MessageBundle bundle, Layout layout, Object siteOptions, int section, boolean teamView, String linked) {
		return new ArrayList<MenuEntry>();
	}
}
