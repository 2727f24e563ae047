/*
 * Renders menu lists of many kinds into HTML page buffers. Most public methods pick a heading from
 * the resource bundle, ask ListBuilder for the entries, add fixed markup fragments around them,
 * and pass the entries to renderMenu. renderMenu goes through renderMenuFull and renderMenuItems,
 * which open a section, write one list element with each entry's transaction URL, and close the
 * section. Heading keys and markup fragments come from decodeString, which fills a per-slot cache
 * from the table built by the static initializer. The shared static accessFlags array is only ever
 * tested for null: the static initializer sets it to a one-element array, and when it is null
 * several loops stop after their first entry and some branches change.
 */
package com.lorlator.util.page;

import com.google.common.collect.Iterables;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.notification.RecipientInfo;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.html.HtmlHelper;
import com.lorlator.net.NameValuePair;
import com.lorlator.reminder.mail.AssessmentKey;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Predicates2;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assignment.AssignmentForm;
import com.lorlator.view.assignment2.AssignmentEditPage;
import com.lorlator.view.section.SectionBuilder;
import com.lorlator.view.util.ActionState;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.UL;

/**
 * Static helpers that render menu lists into a page buffer.
 */
public final class PageRenderer {
	/**
	 * Action codes. The values run 0, 1, 4 here and 2, 3 in the next pair, so declaration order is
	 * not value order.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_VIEW = 1;
	public static final int ACTION_EXPORT = 4;

	public static final int ACTION_EDIT = 2;
	public static final int ACTION_DELETE = 3;

	/**
	 * State codes 0 to 4. Zero is the "none" value here, as in most groups below.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_OPEN = 1;
	public static final int STATE_PENDING = 2;
	public static final int STATE_CLOSED = 3;
	public static final int STATE_ARCHIVED = 4;

	/**
	 * Kind codes run from 0 to 11 across this block and the next.
	 */
	public static final int KIND_NONE = 0;
	public static final int KIND_BASIC = 1;
	public static final int KIND_ADVANCED = 2;

	public static final int KIND_EXPERT = 3;
	public static final int KIND_CUSTOM = 4;
	public static final int KIND_EXTRA = 5;
	public static final int KIND_LEGACY = 6;
	public static final int KIND_OTHER = 7;
	public static final int KIND_MISC = 8;
	public static final int KIND_ROOT = 9;
	public static final int KIND_LEAF = 10;
	public static final int KIND_GROUP = 11;
	/**
	 * Role codes run from 0 to 7 across the three blocks that follow.
	 */
	public static final int ROLE_NONE = 0;
	public static final int ROLE_READER = 1;

	public static final int ROLE_WRITER = 2;
	public static final int ROLE_ADMIN = 3;
	public static final int ROLE_AUDITOR = 4;
	public static final int ROLE_GUEST = 5;

	public static final int ROLE_OWNER = 6;
	public static final int ROLE_SUPPORT = 7;
	/**
	 * Level codes 0 to 6. The TAB codes that follow start at 1, not 0.
	 */
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MEDIUM = 2;
	public static final int LEVEL_HIGH = 3;
	public static final int LEVEL_FULL = 4;
	public static final int LEVEL_LIMITED = 5;

	public static final int LEVEL_CUSTOM = 6;
	public static final int TAB_FIRST = 1;

	public static final int TAB_SECOND = 2;
	/**
	 * Sort codes 0 to 10. The filter codes below continue the numbering from 11, so the two groups
	 * do not overlap.
	 */
	public static final int SORT_NONE = 0;
	public static final int SORT_NAME = 1;
	public static final int SORT_DATE = 2;
	public static final int SORT_STATUS = 3;
	public static final int SORT_OWNER = 4;
	public static final int SORT_TYPE = 5;
	public static final int SORT_AMOUNT = 6;
	public static final int SORT_PRIORITY = 7;
	public static final int SORT_CREATED = 8;

	public static final int SORT_UPDATED = 9;
	public static final int SORT_REVERSED = 10;
	/**
	 * Filter codes run from 11 to 20. No filter constant takes 15.
	 */
	public static final int FILTER_ALL = 11;
	public static final int FILTER_OPEN = 12;
	public static final int FILTER_CLOSED = 13;
	public static final int FILTER_MINE = 14;
	public static final int FILTER_TEAM = 16;
	public static final int FILTER_RECENT = 17;
	public static final int FILTER_STARRED = 18;
	public static final int FILTER_ARCHIVED = 19;

	public static final int FILTER_PENDING = 20;
	/**
	 * Page indexes are zero-based: PAGE_FIRST is 0 and PAGE_FOURTEENTH is 13.
	 */
	public static final int PAGE_FIRST = 0;
	public static final int PAGE_SECOND = 1;

	public static final int PAGE_THIRD = 2;
	public static final int PAGE_FOURTH = 3;
	public static final int PAGE_FIFTH = 4;

	public static final int PAGE_SIXTH = 5;
	public static final int PAGE_SEVENTH = 6;
	public static final int PAGE_EIGHTH = 7;

	public static final int PAGE_NINTH = 8;
	public static final int PAGE_TENTH = 9;
	public static final int PAGE_ELEVENTH = 10;

	public static final int PAGE_TWELFTH = 11;
	public static final int PAGE_THIRTEENTH = 12;
	public static final int PAGE_FOURTEENTH = 13;
	/**
	 * View codes 0 to 8, split over two blocks.
	 */
	public static final int VIEW_DEFAULT = 0;
	public static final int VIEW_COMPACT = 1;
	public static final int VIEW_WIDE = 2;
	public static final int VIEW_PRINT = 3;

	public static final int VIEW_EMBED = 4;
	public static final int VIEW_MOBILE = 5;
	public static final int VIEW_DENSE = 6;
	public static final int VIEW_SPARSE = 7;
	public static final int VIEW_GRID = 8;
	/**
	 * Option codes 0 to 4, followed by choice codes 0 to 13 and step codes 0 to 4.
	 */
	public static final int OPTION_NONE = 0;
	public static final int OPTION_ONE = 1;

	public static final int OPTION_TWO = 2;
	public static final int OPTION_THREE = 3;

	public static final int OPTION_FOUR = 4;
	public static final int CHOICE_NONE = 0;
	public static final int CHOICE_FIRST = 1;

	public static final int CHOICE_SECOND = 2;
	public static final int CHOICE_THIRD = 3;
	public static final int CHOICE_FOURTH = 4;

	public static final int CHOICE_FIFTH = 5;
	public static final int CHOICE_SIXTH = 6;
	public static final int CHOICE_SEVENTH = 7;

	public static final int CHOICE_EIGHTH = 8;
	public static final int CHOICE_NINTH = 9;
	public static final int CHOICE_TENTH = 10;

	public static final int CHOICE_ELEVENTH = 11;
	public static final int CHOICE_TWELFTH = 12;
	public static final int CHOICE_THIRTEENTH = 13;
	public static final int STEP_NONE = 0;
	public static final int STEP_FIRST = 1;

	public static final int STEP_SECOND = 2;
	public static final int STEP_THIRD = 3;
	public static final int STEP_FOURTH = 4;
	/**
	 * Both suffixes are final but get their values only at the very end of the static initializer,
	 * after the string tables they are read from exist.
	 */
	public static final String titleSuffix;
	public static final String footerSuffix;

	public static final int MARK_NONE = 0;

	public static final int MARK_FIRST = 1;
	/**
	 * Deprecated but still holds 2, so stored or passed values of 2 keep their meaning.
	 */
	@Deprecated
	public static final int MARK_LEGACY = 2;
	public static final int MARK_THIRD = 3;
	public static final int MARK_FOURTH = 4;
	public static final int MARK_FIFTH = 5;

	/**
	 * Shares the value 5 with MARK_FIFTH, so a switch cannot list both as case labels and a stored
	 * 5 does not say which name was meant.
	 */
	public static final int MARK_FIFTH_ALIAS = 5;
	public static final int MARK_SIXTH = 6;

	public static final int MARK_SEVENTH = 7;
	public static final int MARK_EIGHTH = 8;
	/**
	 * FLAG_CLEAR equals FLAG_NONE (0) and FLAG_TOGGLE equals FLAG_SET (1), so comparing an int
	 * against these constants cannot tell the members of each pair apart.
	 */
	public static final int FLAG_NONE = 0;
	public static final int FLAG_SET = 1;
	public static final int FLAG_CLEAR = 0;
	public static final int FLAG_TOGGLE = 1;
	/**
	 * MODE_NONE and MODE_ON are 0 and 1. MODE_PLAIN and MODE_SINGLE further down reuse those same
	 * two values.
	 */
	public static final int MODE_NONE = 0;

	public static final int MODE_ON = 1;
	public static final int SCOPE_NONE = 0;
	public static final int SCOPE_USER = 1;
	public static final int SCOPE_TEAM = 2;

	public static final int SCOPE_ORG = 3;
	public static final int SCOPE_GLOBAL = 4;
	/**
	 * The direction, style and code groups each have only a zero "none" value and a single value
	 * of 1.
	 */
	public static final int DIR_NONE = 0;
	public static final int DIR_FORWARD = 1;
	public static final int STYLE_NONE = 0;
	public static final int STYLE_PLAIN = 1;
	public static final int CODE_NONE = 0;

	public static final int CODE_ACTIVE = 1;
	/**
	 * MODE_PLAIN shares 0 with MODE_NONE. The MODE values here run 0, 2 to 5, then 1 and 6.
	 */
	public static final int MODE_PLAIN = 0;
	public static final int MODE_LINKED = 2;

	public static final int MODE_BOXED = 3;
	public static final int MODE_TABBED = 4;
	public static final int MODE_STACKED = 5;

	public static final int MODE_SINGLE = 1;
	public static final int MODE_GROUPED = 6;
	/**
	 * TYPE_NONE and TYPE_BASIC are both 0, so only TYPE_EXTENDED is a distinct value.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_BASIC = 0;

	public static final int TYPE_EXTENDED = 1;
	/** Control flag; several renderers take a shortened path while it is null. */
	private static int[] accessFlags;

	/** String decode tables. */
	private static final String[] encodedStrings;
	/**
	 * A cache parallel to encodedStrings, with one entry per slot. A null entry means that slot
	 * has not been computed yet.
	 */
	private static final String[] decodedStrings;

	/** Private constructor. */
	private PageRenderer() {
		// Throwing here means that even reflective access cannot create an instance of this
		// static-only class.
		throw new AssertionError();
	}

	/**
	 * Renders the link list of the given type into the page buffer.
	 */
	public static final void renderLinkList(final ViewContext context, final String type, final int sort) {
		// The entries depend on the requested type, sort code and base URL. The result goes into
		// the shared page buffer, not a caller buffer.
		final List list = ListBuilder.linkItems(context.getBundle(), type, sort,
				context.getBaseUrl());

		// The document root is passed as renderMenu's selected argument. renderMenu hands it on to
		// the section builder, not to the list class.
		renderMenu(context, context.getPageBuffer(), list, context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders the flagged list into the given buffer.
	 */
	public static final void renderFlaggedList(final ViewContext context, final StringBuilder sb, final boolean ordered,
			final boolean inline, final boolean showLabel) {
		// Writes into the caller's buffer, so the caller decides where the list lands. The three
		// booleans only shape the entries the builder returns.
		renderMenu(context, sb, ListBuilder.flaggedItems(context.getBundle(), context.getBaseUrl(), ordered,
				inline, showLabel), context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders the default list into the given buffer.
	 */
	public static final void renderDefaultList(final ViewContext context, final StringBuilder sb) {
		// The entries depend only on the bundle, so this list does not vary with session or
		// configuration.
		renderMenu(context, sb, ListBuilder.defaultItems(context.getBundle()), context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders an indexed list into the page buffer.
	 */
	public static final void renderIndexedList(final ViewContext context, final int label, final int[] items,
			final String designation) {
		// The builder also gets the layout and the site options, so the entries can vary per site
		// and per page layout.
		final List list = ListBuilder.indexedItems(context.getBundle(), label, items, designation,
				context.getLayout(), context.getContextManager().getSiteOptions());

		renderMenu(context, context.getPageBuffer(), list, context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders a counted list, optionally preceded by its heading.
	 */
	public static final void renderCountList(final ViewContext context, final int role, final boolean legacy) {
		final StringBuilder sb = context.getPageBuffer();

		// render heading if enabled
		if (legacy) {
			// The heading appears only when the legacy argument is true. isLegacyMode is a
			// separate layout flag that only picks the heading style.
			HtmlBuffer.appendHeading(
					sb,
					context.getBundle().getString(decodeString(24315, 26545)),
					context.getLayout().isLegacyMode());
		}

		renderMenu(context, sb, ListBuilder.countItems(context.getBundle(), role), context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders the search list; the custom variant is used when the option for it is on.
	 */
	public static final void renderSearchList(final ViewContext context, final String compact, final String filter,
			final String unit, final int record, final boolean showHeading) {
		// All configuration and settings flags are read once here, so both builders below see the
		// same values.
		final ContextManager contextManager = context.getContextManager();
		final StringBuilder sb = context.getPageBuffer();
		final boolean customSearch = contextManager.getConfig().getOptions().isCustomSearchEnabled();
		final boolean dpFlag = contextManager.getSettings().isPreviewEnabled();
		final boolean searchOption = contextManager.getSettings().getSearchOption().isEnabled();
		final boolean searchAll = contextManager.getConfig().isSearchAllEnabled();

		// The standard list is always built first. The custom branch below replaces it rather than
		// adding to it.
		List list = ListBuilder.searchItems(context.getBundle(), record, context.getUserSession(),
				unit, context.getBaseUrl(), contextManager.getConfig().getOptions().isFilterEnabled(),
				contextManager.getConfig().getOptions().isSortEnabled(), dpFlag, searchOption,
				contextManager.getSearchOptions().getMode(), searchAll);
		if (customSearch) {
			// Asks the custom menu access check about this context. Its answer goes to the custom
			// builder as its own argument.
			final boolean allowed = com.lorlator.custom.computerbookshops.menu.search.MenuAccess.isAllowed(context);
			// Takes the same inputs as the standard builder plus the access answer, in a different
			// argument position.
			list = ListBuilder.customSearchItems(context.getBundle(), record, context.getUserSession(),
					unit, context.getBaseUrl(), contextManager.getConfig().getOptions().isFilterEnabled(),
					contextManager.getConfig().getOptions().isSortEnabled(), dpFlag, allowed, searchOption,
					contextManager.getSearchOptions().getMode(), searchAll);
		}
		// Whichever list was chosen is rendered under the document root section.
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders a named list followed by the fixed markup and the given owner text.
	 */
	public static final void renderNamedList(final ViewContext context, final String id, final String owner,
			final int limit, final boolean showStatus, final boolean asCopy,
			final boolean showHeading, final String designation, final String caption,
			final boolean buttonOnly) {
		final StringBuilder sb = context.getPageBuffer();
		// The team-view module flag goes to the builder as the leader argument.
		final boolean leader = context.getContextManager().getModules().isTeamViewEnabled();
		final String displayName = context.getUserSession().getDisplayName();
		// A blank display name gives an empty suffix. Otherwise the empty literals around it add
		// nothing, so the suffix is the display name itself.
		final String userSuffix = Validate.isBlank(displayName) ? StringUtils.EMPTY : "" + displayName + "";
		// The heading text is the bundle text followed by the suffix. It is computed even when
		// showHeading is false.
		final String button = context.getBundle().getString(decodeString(24300, -8217)) + userSuffix;

		// render the heading if enabled
		if (showHeading) {
			HtmlBuffer.appendHeading(sb, button, context.getLayout().isLegacyMode());
		}

		// The builder gets the limit, id, status flag, layout, site options and both caption
		// strings. asCopy is not passed.
		final List list = ListBuilder.namedItems(context.getBundle(), limit, id, showStatus,
				leader, context.getLayout(), context.getContextManager().getSiteOptions(), buttonOnly,
				designation, caption);
		// The menu is written before the fixed trailing markup, so the owner text always follows
		// the list.
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		// Fixed markup closes the menu area before the owner block starts.
		sb.append(decodeString(24305, 11007));

		// These fragments open the block that holds the owner text. Their order must match the
		// closing fragment appended after it.
		sb.append(decodeString(24292, -10960)).append(decodeString(24244, -17016)).append(decodeString(24240, -32747)).append(decodeString(24297, -9302))
				.append(decodeString(24301, -10054));
		// Appended as given. StringBuilder writes a null owner as the text "null".
		sb.append(owner);
		sb.append(decodeString(24255, -16640));
	}

	/**
	 * Renders the career list without status filtering.
	 *
	 * @return always true
	 */
	public static final boolean renderCareerList(final ViewContext context, final int id, final boolean owner,
			final boolean showHeading, final int actSec, final boolean viewMode,
			final boolean detailed, final String inGroup, final boolean showLegend) {
		// Delegates with filterByStatus set to false and every other argument unchanged.
		return renderCareerListFull(context, id, owner, showHeading, actSec, viewMode, detailed, false,
				inGroup, showLegend);
	}

	/**
	 * Renders the career list, falling back to the transaction or goal list when the
	 * user lacks the career development permission.
	 *
	 * @return the fallback's result, otherwise true
	 */
	public static final boolean renderCareerListFull(final ViewContext context, final int population,
			final boolean owner, final boolean showHeading, final int actSec,
			final boolean viewMode, final boolean detailed, final boolean filterByStatus,
			final String inGroup, final boolean showLegend) {

		// Read once, so a setAccessFlags call made mid-render does not change this call's
		// branches.
		final int[] accessFlags = PageRenderer.getAccessFlags();
		final UserSession ud = context.getUserSession();
		final AccessRights acl = ud.getAccessRights();

		final StringBuilder sb = 	context.getPageBuffer();
		final ResourceBundle bundle = 	context
				.getBundle();

		// An owner without the review permission gets only the transaction list. Its result is
		// returned and nothing else below runs.
		if (owner && !acl.hasPermission(Permission.REVIEW_CAREER_DEVELOPMENT_CENTER)) {
			return PageRenderer.renderStringList(context, inGroup, false, showLegend);
		}

		else if (!owner && !acl.hasPermission(Permission.CAREER_DEVELOPMENT_CENTER)) {
			// A non-owner without the career permission gets the goal list instead. population,
			// owner, showHeading, actSec, detailed and filterByStatus fill its population, owner,
			// showHeading, actSec, viewMode and detailed slots.
			return PageRenderer.renderGoalList(context, population, owner, showHeading, actSec,
					detailed, filterByStatus);
		}

		// Only non-owners get this heading. The owner path's heading comes from
		// renderTransactionList, which always appends its own heading.
		if (showHeading && !owner) {
			HtmlBuffer.appendHeading(
					sb,
					bundle.getString(decodeString(24267, -14893)),
					context.getLayout().isLegacyMode());
		}

		if (owner) {
			// The boolean result is ignored. In read-only mode that call writes only its heading
			// and skips its list.
			PageRenderer.renderStringList(context, decodeString(24272, -30414), true, showLegend);

			// The member list is wrapped in the same opening and closing fragments that
			// renderTransactionList puts around its menu.
			sb.append(decodeString(24307, 17829));
			// The member builder gets the session user's id along with population, view flags and
			// group, so the members depend on who is viewing.
			final List members = ListBuilder.careerMemberItems(context, bundle,
					acl, population, viewMode, detailed, inGroup, ud.getUserId());
			renderMenu(context, sb, members, context.getLayout().getDocumentRoot());
			sb.append(decodeString(24288, 17350));

			// Owners see the general career list after the member list only while accessFlags is
			// null. With the default one-element array, owners see only the members.
			if ( accessFlags == null ) {
				final List list = ListBuilder.careerItems(context, context.getBundle(), acl, population, viewMode, detailed);
				renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
			}

		} else {
			// Non-owners with the career permission see just the general career list, with no
			// member section.
			final List list = ListBuilder.careerItems(context, context.getBundle(), acl, population, viewMode, detailed);
			renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
		}

		// population is passed as the visibility check's type, so only 11, 12 or 13 can make the
		// access list appear.
		if (PageRenderer.isGoalVisible(population, owner, acl)) {
			// population, owner, viewMode, detailed and filterByStatus fill renderAccessList's
			// uCode, oid, formData, showHeading and strictMatching slots, in that order.
			renderAccessList(context, population, owner, viewMode, detailed, filterByStatus);
		}
		return true;
	}

	/**
	 * Checks whether the goal list for the given type is visible to the user.
	 *
	 * @param actSec
	 *            list type; 11 and 12 are checked against the performance goal
	 *            permissions, 13 against the development goal permissions
	 * @param owner
	 *            whether the review permissions apply
	 * @param acl
	 *            the user's access rights
	 * @return true if the list should be visible
	 */
	public static boolean isGoalVisible(final int actSec, final boolean owner,
			final AccessRights acl ) {

		// Starts false, so any type other than 11, 12 or 13 returns false. For example, actSec 5
		// falls through both tests.
		boolean visible = false;
		final int[] accessFlags = PageRenderer.getAccessFlags();


		// Owners need the review variant of the performance goal permission and non-owners the
		// plain one. Example: owner true with only PERFORMANCE_AND_ORGANIZATION_GOAL gives false.
		if (actSec == 11 || actSec == 12) {
			visible = (owner && acl.hasPermission(Permission.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL))
					|| (!owner && acl.hasPermission(Permission.PERFORMANCE_AND_ORGANIZATION_GOAL));

			// Returning here gives the same result as falling through, since an actSec of 11 or 12
			// cannot also match 13.
			if ( accessFlags != null ) {
				return visible;
			}
		}


		// The same owner/non-owner split, applied to the development goal permissions.
		if (actSec == 13) {
			visible = (owner && acl.hasPermission(Permission.REVIEW_DEVELOPMENT_GOAL))
					|| (!owner && acl.hasPermission(Permission.DEVELOPMENT_GOAL));
		}

		return visible;
	}

	/**
	 * Renders the upper list followed by the fixed markup and an in-progress message.
	 */
	public static void renderUpperList(final ViewContext context, final String linked, final int actSec,
			final boolean showHeading) {
		final StringBuilder sb = context.getPageBuffer();
		// The team-view module flag is passed to the builder as showAll.
		final boolean showAll = context.getContextManager().getModules().isTeamViewEnabled();

		/* render the heading if enabled */
		if (showHeading) {
			HtmlBuffer.appendHeading(
					sb,
					context.getBundle().getString(decodeString(24253, -26354)),
					context.getLayout().isLegacyMode());
		}

		// The builder gets linked unchanged. The upper-cased form is used only in the message line
		// below.
		final List list = ListBuilder.upperItems(context.getBundle(), context.getLayout(), context.getContextManager().getSiteOptions(),
				actSec, showAll, linked);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		// Fixed fragments open the message area after the menu. The last one must match the
		// closing fragment appended at the end.
		sb.append(decodeString(24294, 29946));
		sb.append(decodeString(24244, -17016));
		sb.append(decodeString(24240, -32747));
		sb.append(decodeString(24297, -9302));
		sb.append(decodeString(24273, -16376));
		// linked must not be null, because toUpperCase is called on it. The line is the
		// upper-cased value, a fixed separator, then a localized resource string.
		sb.append(linked.toUpperCase() + decodeString(24246, 2245) + context.getResourceString(decodeString(24278, 6852)));
		sb.append(decodeString(24290, 31938));
	}

	/**
	 * Renders the filtered list; outside legacy mode it is rendered as a div.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderFilteredList(final ViewContext context, final String linked, final boolean showHeading) {
		// Read once for the legacy/non-legacy branch below.
		final int[] accessFlags = PageRenderer.getAccessFlags();
		final ResourceBundle bundle = context.getBundle();
		final StringBuilder sb = 	context.getPageBuffer();

		/* show the heading if enabled */
		if (showHeading) {
			HtmlBuffer.appendHeading(
					sb,
					bundle.getString(decodeString(24308, 10736)),
					context.getLayout().isLegacyMode());
		}

		// The last argument is true outside legacy mode, telling the builder which output form the
		// entries will go into.
		final List list = ListBuilder.filteredItems(context.getBundle(), context.getContextManager().getSettings(),
				context.getUserSession().getAccessRights(), context.getContextManager().getConfig(), context.getBaseUrl(),
				linked, !context.getLayout().isLegacyMode());

		// Outside legacy mode the entries go into one div. While accessFlags is null they are also
		// written as a section menu, so they appear twice in two forms.
		if (!context.getLayout().isLegacyMode()) {
			PageRenderer.renderMenuDiv(context, sb, list);
			if ( accessFlags == null ) {
				renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
			}
		} else {
			renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
		}

		// The result depends only on the list's size, not on which form was written.
		return !list.isEmpty();
	}

	/**
	 * Renders the simple list.
	 *
	 * @return true if the list is not empty
	 */
	public static boolean renderSimpleList(final ViewContext context, final String linked, final boolean showHeading) {
		final ResourceBundle bundle = context.getBundle();
		final StringBuilder sb = 	context.getPageBuffer();

		/* conditionally render the heading */
		if (showHeading) {
			HtmlBuffer.appendHeading(
					sb,
					bundle.getString(decodeString(24275, -21177)),
					context.getLayout().isLegacyMode());
		}

		/* render the menu entries */
		final List list = ListBuilder.simpleItems(context.getBundle(), 	context
				.getUserSession().getAccessRights(), linked, context.getContextManager().getCatalog());
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		return !list.isEmpty();
	}

	/**
	 * Renders the goal list; for types 11 and 12 it is wrapped in the grid markup
	 * and followed by the access list.
	 *
	 * @return always true
	 */
	public static boolean renderGoalList(final ViewContext context, final int population,
			final boolean owner, final boolean showHeading, final int actSec,
			final boolean viewMode, final boolean detailed) {

		final StringBuilder sb = context.getPageBuffer();
		final UserSession ud = context.getUserSession();

		// Both heading variants are computed up front. The owner variant formats the session
		// user's full name into the bundle pattern with MessageFormat.
		final String heading = context.getBundle().getString(decodeString(24267, -14893));
		final String headingTemp = MessageFormat.format(
				context.getBundle().getString(decodeString(24250, -15061)), context.getUserSession().getFullName());

		/* conditionally render the heading */
		if (showHeading) {
			HtmlBuffer.appendHeading(
					sb,
					owner ? headingTemp : heading,
					context.getLayout().isLegacyMode());
		}
		// Owners filter by their own id. Otherwise the selected user id is cast to String, which
		// throws ClassCastException if it holds another type.
		final String paramFilter = owner ? ud.getUserId()
				: (String) ud.getSelectedUserId();

		/* render the menu items */
		final List list = ListBuilder.goalItems(context.getBundle(), 	context
				.getUserSession().getAccessRights(), owner, actSec, paramFilter, population);

		// Example: population 11 with PERFORMANCE_AND_ORGANIZATION_GOAL makes okay true.
		// Population 13 makes it false without checking any permission.
		final boolean asSummary = population == 11
				|| population == 12;
		boolean okay = asSummary;
		if (asSummary) {
			okay = ud.getAccessRights().hasPermission(Permission.PERFORMANCE_AND_ORGANIZATION_GOAL);
		}
		if (okay) {
			// The wrapper opens only when okay is true. The three closing fragments below must
			// stay paired with these two.
			sb.append(decodeString(24291, -10675));
			sb.append(decodeString(24314, -14141));
		}
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
		if (okay) {
			sb.append(decodeString(24243, 11814));
			sb.append(decodeString(24257, -10549));
			sb.append(decodeString(24259, 3012));
			// population, owner, false, viewMode and detailed fill uCode, oid, formData,
			// showHeading and strictMatching, so formData is always false from here.
			renderAccessList(context, population, owner, false, viewMode, detailed);
		}

		return true;
	}

	/**
	 * Renders the message list.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderMessageList(final ViewContext context, final int requestEden,
			final boolean showHeading, final boolean viewMode) {
		final StringBuilder sb = context.getPageBuffer();
		final MessageBundle bundle = context.getBundle();

		if (showHeading) {
			// The heading pattern is filled with the session user's full name through
			// MessageFormat.
			HtmlBuffer.appendHeading(
					sb,
					MessageFormat.format(bundle.getString(decodeString(24280, -8637)),
							context.getUserSession().getFullName()),
					context.getLayout().isLegacyMode());
		}

		final List list = ListBuilder.messageItems(
				bundle,
				context.getUserSession(),
				requestEden,
				StringUtils.defaultString(
						context.getStringParameterIgnoreCase(decodeString(24282, 29298)), StringUtils.EMPTY),
				viewMode);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
		return !list.isEmpty();
	}

	/**
	 * Renders the transaction list using the session's read-only flag.
	 *
	 * @return see {@link #renderTransactionList}
	 */
	@Deprecated
	public static final boolean renderStringList(final ViewContext context, final String linked,
			final boolean oid, final boolean viewMode) {
		// The context manager's read-only flag becomes headingOnly, so in read-only mode only the
		// heading is written and the result is false.
		return renderTransactionList(context, linked, oid, viewMode,
				context.getContextManager().isReadOnly());
	}

	/**
	 * Renders the heading and, unless only the heading is wanted, the transaction list.
	 *
	 * @param headingOnly
	 *            when true only the heading is rendered
	 * @return false when only the heading was rendered, otherwise whether the list is not empty
	 */
	public static final boolean renderTransactionList(final ViewContext context, final String selection,
			final boolean viewMode, final boolean showHeading, final boolean headingOnly) {
		final ResourceBundle bundle = context.getBundle();
		final StringBuilder sb = context.getPageBuffer();
		// The context must actually be a TransactionContext. Otherwise this cast throws before
		// anything is written to the buffer.
		final TransactionContext tc = (TransactionContext) context;
		final ContextManager contextManager = context.getContextManager();
		final UserSession ud = context.getUserSession();

		// Action items are shown only when the ActionState is active and the named request
		// parameter is absent or empty.
		final boolean viewActionItems = new ActionState(context).isActive() && Values.isEmpty(context.getStringParameterIgnoreCase(decodeString(24247, -22776)));

		final String readHeading = MessageFormat.format(bundle.getString(decodeString(24250, -15061)), context.getUserSession().getFullName());

		// The heading is written unconditionally, even when headingOnly is set.
		HtmlBuffer.appendHeading(sb, readHeading, context.getLayout().isLegacyMode());

		// Returning here skips the user load below, so a heading-only call does no database work.
		if (headingOnly) {
			return false;
		}

		// True when the named request parameter is absent or empty.
		final boolean functionFlag = Values.isEmpty(context.getStringParameterIgnoreCase(decodeString(24254, 18630)));

		// Loads the current user's record through the transaction's connection. That record is
		// passed to the builder along with the session.
		final User accountEntityAsUser3 = User.load(contextManager, tc.getConnection(),
				ud.getUserId());

		/* render the menu to select a function */
		final List list =
				ListBuilder.transactionItems(context.getBundle(), ud.getAccessRights(),
						contextManager.getConfig(), ud, accountEntityAsUser3, selection, functionFlag,
						viewActionItems, showHeading);

		// The fixed pair around the menu matches the pair used in renderCareerListFull's owner
		// path.
		sb.append(decodeString(24307, 17829));
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
		sb.append(decodeString(24288, 17350));

		return !list.isEmpty();
	}

	/**
	 * Renders the status list, filtered according to the configured options.
	 */
	public static final void renderStatusList(final ViewContext context, final int viewMode) {
		final int[] accessFlags = PageRenderer.getAccessFlags();
		final ContextManager contextManager = context.getContextManager();
		final ContextSettings configManager = contextManager
				.getConfig();
		final ResourceBundle bundle = context.getBundle();
		final StringBuilder sb = 	context.getPageBuffer();

		String heading;
		// One of two heading keys is chosen by the alternate-heading option. The heading is always
		// written.
		if (context.getContextManager().getConfig().getOptions().isAlternateHeading()) {
			heading = bundle.getString(decodeString(24269, -21334));
		} else {
			heading = bundle.getString(decodeString(24268, -5165));
		}

		HtmlBuffer.appendHeading(
				sb,
				heading,
				context.getLayout().isLegacyMode());

		// The current assignment may be null through orNull. The builder receives it along with
		// the assignment rules and options.
		final List list = ListBuilder.statusItems(
				context.getBundle(),
				context.getUserSession().getAccessRights(),
				context.assignment().orNull(),
				context.getContextManager().getAssignmentRules(),
				context.getUserSession(),
				viewMode,
				configManager.getOptions());

		List visibleItems;
		// Trace: with the active filter on and accessFlags non-null, the active entries are
		// rendered and the method returns. With accessFlags null, this result is overwritten by
		// the branch below.
		if (configManager.getOptions().isActiveFilterEnabled()) {
			visibleItems = CollectionUtil.filter(list, Predicates2.of(new ActiveFilter()));
			if ( accessFlags != null ) {
				renderMenu(context, sb, visibleItems, context.getLayout().getDocumentRoot());
				return;
			}
		}

		// With the enabled-only option, the list is filtered, but while accessFlags is null the
		// unfiltered list is restored. Without the option the full list is used.
		if (configManager.getOptions().isEnabledOnlyFilter()) {
			visibleItems = CollectionUtil.filter(list, new EnabledFilter());
			if ( accessFlags == null ) {
				visibleItems = list;
			}

		} else {
			visibleItems = list;
		}

		renderMenu(context, sb, visibleItems, context.getLayout().getDocumentRoot());

	}

	/**
	 * Renders the option section list.
	 */
	public static final void renderOptionListSection(final ViewContext context, final String linked, final boolean showHeading) {
		final StringBuilder sb = 	context.getPageBuffer();
		final ResourceBundle bundle = 	context
				.getBundle();
		// The option-section setting goes to the builder as a filter flag.
		final boolean blastedItemsFilter = context.getContextManager().getConfig().getOptions().isOptionSectionEnabled();

		if (showHeading) {
			HtmlBuffer.appendHeading(
					sb,
					bundle.getString(decodeString(24241, 16196)),
					context.getLayout().isLegacyMode());
		}

		// The session user's role is passed as well, so the entries can vary by role.
		final List list = ListBuilder.optionSectionItems(context.getBundle(), 	context
				.getUserSession().getAccessRights(), blastedItemsFilter, linked, context.getUserSession().getUser().getRole());
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders the detailed list without a trailing tab container decision.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderDetailedList(final ViewContext context, final ContextSettings auditTable,
			final AccessRights ecp, final MessageBundle bundle, final StringBuilder sb, final String methodPrompt,
			final boolean showHeading, final boolean applyFilter, final boolean amount,
			final boolean showCompletionInfo, final String includeInstructions, final boolean includeExtras,
			final boolean listSuffix, final boolean includeCallouts, final boolean markdown) {
		return PageRenderer.renderDetailedList(context, auditTable, ecp, bundle, sb, methodPrompt,
				showHeading, applyFilter, amount, showCompletionInfo,
				includeInstructions, includeExtras, listSuffix, includeCallouts, null, markdown);
	}

	/**
	 * Renders the detailed list into the given buffer.
	 *
	 * @param amount
	 *            whether the heading is rendered
	 * @param hasNavigationTabs
	 *            when false, an extra closing div is appended
	 * @return true if the list is not empty
	 */
	public static final boolean renderDetailedList(final ViewContext context, final ContextSettings auditTable,
			final AccessRights ecp, final MessageBundle bundle, final StringBuilder sb, final String methodPrompt,
			final boolean showHeading, final boolean applyFilter, final boolean amount,
			final boolean showCompletionInfo, final String includeInstructions, final boolean includeExtras,
			final boolean listSuffix, final boolean includeCallouts, final Boolean hasNavigationTabs,
			final boolean markdown) {
		// Null settings give false, as does a configuration with filtering enabled. Only non-null
		// settings with filtering disabled give true.
		final boolean provisionalList = auditTable != null
				&& !auditTable.getOptions().isFilterEnabled();

		/* render heading if enabled */
		if (amount) {
			// The amount argument controls the heading. markdown is passed where other methods
			// pass the layout's legacy flag.
			HtmlBuffer.appendHeading(sb, bundle.getString(decodeString(24224, 26723)), markdown);
		}

		final List list = ListBuilder.detailedItems(ecp, bundle, showHeading,
				applyFilter, showCompletionInfo, methodPrompt, includeExtras,
				listSuffix, includeCallouts, provisionalList);
		// includeInstructions becomes the section builder's third argument. hasNavigationTabs
		// decides whether the extra trailing div is written.
		renderMenuBoxed(context, sb, list, includeInstructions, hasNavigationTabs);

		return list.size() > 0;
	}

	/**
	 * Renders the id list into the given buffer.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderIdMenu(final ViewContext context, final StringBuilder sb, final String selected,
			final int limitOffset, final String parentDiv) {

		// limitOffset and parentDiv go only to the builder. The section's argument comes from
		// selected.
		final List list = ListBuilder.idMenuItems(context.getBundle(), limitOffset,
				parentDiv);
		// The caller's selected value is used in place of the document root.
		renderMenu(context, sb, list, selected);

		return list.size() > 0;
	}

	/**
	 * Renders the div list.
	 */
	public static final void renderDivList(final ViewContext context, final int origin, final boolean showHeading) {
		final ResourceBundle bundle = context.getBundle();
		final StringBuilder sb = 	context.getPageBuffer();

		/* conditionally render the heading */
		if (showHeading) {
			HtmlBuffer.appendHeading(sb,
					bundle.getString(decodeString(24304, -19296)),
					context.getLayout().isLegacyMode());
		}

		// The entries depend on the origin code only.
		renderMenu(context, sb, ListBuilder.divItems(context.getBundle(), origin), context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders the access menu; with the dynamic option on, only the two fixed links
	 * are shown, and only when one of them is the current one.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderAccessMenu(final ViewContext context, final String parentDiv,
			final boolean showAll, final boolean userMode,
			final boolean showHeader,
			final boolean showExtra,
			final boolean includeTabs) {

		final int[] accessFlags = PageRenderer.getAccessFlags();
		final StringBuilder sb = 	context.getPageBuffer();
		final ResourceBundle bundle = context
				.getBundle();
		final ContextManager contextManager = context.getContextManager();
		final ContextSettings layoutConfig = contextManager.getSettings();
		final String parentDivDefault = context.getLayout().getHomeTx();
		final ContextSettings configManager = contextManager.getConfig();

		// The default heading key. The dynamic option may replace it below.
		String keyFixed = decodeString(24281, 19448);
		final boolean kdDynamic = configManager.getOptions().isDynamicAccessMenu();
		final String defaultLegacy = decodeString(24245, 18654);
		final String showDynamic = decodeString(24285, -837);
		// The parent counts as secondary when it matches either of two fixed names, ignoring case.
		final boolean isSecondary = defaultLegacy.equalsIgnoreCase(parentDiv)
				|| showDynamic.equalsIgnoreCase(parentDiv);

		/* choose the heading key */
		if (kdDynamic) {
			if (isSecondary) {
				keyFixed = decodeString(24277, 8339);
			}
			// A third fixed name selects another key. With the default non-null flags this applies
			// only when not secondary. With flags null it applies even when secondary, overriding
			// the previous assignment.
			if ((!isSecondary || accessFlags == null)
					&& decodeString(24258, -32514).equalsIgnoreCase(parentDiv)) {
				keyFixed = decodeString(24271, -26569);
			}
		}
		HtmlBuffer.appendHeading(sb, bundle.getString(keyFixed), context.getLayout().isLegacyMode());

		// True when the actions feature is disabled. The builder receives this inverted value.
		final boolean actionsFeatureEnabled = !layoutConfig.actionsFeature.isEnabled();
		// Starts empty, so the dynamic option without a secondary parent renders an empty section
		// and the method returns false.
		List list = new ArrayList<>();
		if (!kdDynamic) {
			// The full builder is used only when the dynamic option is off.
			list = ListBuilder.accessMenuItems(context.getBundle(), parentDivDefault,
					contextManager.getConfig(), parentDiv, actionsFeatureEnabled, contextManager.getModules(),
					layoutConfig, context.getBaseUrl(), context.getUserSession().getAccessRights(), showAll,
					userMode, showHeader, showExtra, includeTabs);
		} else if (kdDynamic && isSecondary) {
			final List out = new ArrayList<>();
			// Each fixed link is marked current when parentDiv matches its own name, ignoring
			// case. Both links get their labels from the bundle.
			out.add(new MenuLink(defaultLegacy, decodeString(24252, 28478),
					bundle.getString(decodeString(24286, -7044)), decodeString(24245, 18654).equalsIgnoreCase(parentDiv)));
			out.add(new MenuLink(showDynamic, decodeString(24303, 10975), bundle
					.getString(decodeString(24298, 96)), decodeString(24285, -837)
					.equalsIgnoreCase(parentDiv)));
			list = out;
		}

		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
		return !list.isEmpty();
	}

	/**
	 * Renders the summary list wrapped in the fixed opening and closing markup.
	 */
	public static final void renderSummaryHeader(final TransactionContext context, final int id) {
		final StringBuilder sb = context.getPageBuffer();

		// Fixed opening fragments. The three closing fragments after the menu must stay paired
		// with them.
		sb.append(decodeString(24312, 4641));
		sb.append(decodeString(24249, -32464));
		// The entries depend only on the bundle and the id.
		final List list = ListBuilder.summaryItems(context.getBundle(), id);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
		sb.append(decodeString(24243, 11814));
		sb.append(decodeString(24257, -10549));
		sb.append(decodeString(24259, 3012));
	}

	/**
	 * Renders the detail list wrapped in the fixed opening and closing markup.
	 */
	public static final void renderDetailList(final TransactionContext context, final int id) {
		final StringBuilder sb = context.getPageBuffer();

		sb.append(decodeString(24312, 4641));
		sb.append(decodeString(24249, -32464));
		// Same wrapping as renderSummaryHeader, with the detail builder instead.
		final List list = ListBuilder.detailItems(context.getBundle(), id);

		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
		sb.append(decodeString(24243, 11814));
		sb.append(decodeString(24257, -10549));
		sb.append(decodeString(24259, 3012));
	}

	/**
	 * Renders the assignment list and, if requested, the user's links titled by type.
	 */
	public static final void renderAssignmentList(final TransactionContext context, final int population,
			final boolean viewMode) {
		final ContextManager contextManager = context.getContextManager();
		final int[] accessFlags = PageRenderer.getAccessFlags();
		final MessageBundle bundle = context.getBundle();
		// The team-view module flag goes to the builder as its last argument.
		final boolean reflection = context.getContextManager().getModules().isTeamViewEnabled();

		final StringBuilder sb = context.getPageBuffer();

		HtmlBuffer.appendHeading(sb, bundle.getString(decodeString(24310, 31281)), context.getLayout().isLegacyMode());
		// The default link name. It is recomputed for 7 (same key), 1, and 3 or 9; other
		// populations keep this value.
		String linkNameOpt = contextManager.getMessage(decodeString(24242, 25003));

		/* render the menu items */
		final List list = ListBuilder.assignmentItems(bundle,
				context.getUserSession().getAccessRights(), population, context.getBaseUrl(), reflection);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		if (population == 7) {
			linkNameOpt = contextManager.getMessage(decodeString(24242, 25003));
		} else if (population == 1) {
			linkNameOpt = contextManager.getMessage(decodeString(24295, 10699));
		} else if ((population == 3) || (population == 9)) {
			linkNameOpt = contextManager.getMessage(decodeString(24283, 31656));
		}

		// Trace for population 9: the current user's links are rendered, and with non-null flags
		// the method returns. Otherwise, and for every other population, the selected user's links
		// follow.
		if (viewMode) {
			if (population == 9) {
				// The current user is reached through the session and the transaction's
				// connection.
				context.getUserSession().getUser(context.getConnection())
						.renderLinks(context, sb, linkNameOpt);
				if ( accessFlags != null ) {
					return;
				}
			}

			// The selected user is looked up through the user manager. The selected user id must
			// be one it can find.
			context.getContextManager().getUserManager()
					.findUser(context.getConnection(), context.getUserSession()
							.getSelectedUserId())
					.renderLinks(context, sb, linkNameOpt);
		}
	}

	/**
	 * Renders the section list of type 5 into the page buffer.
	 */
	public static final void renderStatusSummary(final ViewContext context) {
		final StringBuilder sb = 	context.getPageBuffer();
		// Always renders section type 5 into the page buffer.
		renderSectionList(context, sb, 5);
	}

	/**
	 * Renders the section list of the given type.
	 */
	private static final void renderSectionList(final ViewContext context, final StringBuilder sb, final int view) {
		final MessageBundle bundle = context.getBundle();

		// The heading key is the same for every section type.
		HtmlBuffer.appendHeading(sb, bundle.getString(decodeString(24309, 8595)), context.getLayout().isLegacyMode());

		/* render the menu */
		final List list = ListBuilder.sectionItems(bundle,
				context.getUserSession().getAccessRights(), view, context.getBaseUrl());
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
	}

	/**
	 * Builds a lazily filled element for the given context.
	 */
	public static final Element buildLazyElement(final ViewContext context) {
		// The last constructor argument is false. The wrapped source produces the content, so
		// nothing is rendered into the page buffer here.
		return new HtmlHelper(context.getContextManager(), context.getLayout(), context.getBundle(), context.getContextPath(), false)
				.wrapInTable(new LazyElementSource(context));
	}

	/**
	 * Renders the toggle list, optionally wrapped in the grid markup, and the user's
	 * links when requested.
	 */
	public static final void renderToggleList(final TransactionContext context, final int docAclSecId,
			final boolean showContext, final boolean handleCache) {

		final int[] accessFlags = PageRenderer.getAccessFlags();
		final ContextManager contextManager = context.getContextManager();

		final StringBuilder out = 	context.getPageBuffer();

		if (showContext) {
			// The grid wrapper opens only when showContext is true.
			out.append(decodeString(24289, -29762));
			out.append(decodeString(24314, -14141));
		}

		final List list = ListBuilder.toggleItems(context.getBundle(), context.getUserSession().getAccessRights(),
				docAclSecId);
		renderMenu(context, out, list, context.getLayout().getDocumentRoot());

		// The message key depends on whether docAclSecId is 9. A fixed suffix is appended before
		// the lookup.
		String msg = docAclSecId == 9 ? decodeString(24318, -6676) : decodeString(24319, 30540);
		msg += decodeString(24293, -15065);
		final String reason = contextManager.getMessage(msg);
		// With showContext true, the wrapper closes, links are rendered if handleCache is true, a
		// final fragment follows, and with non-null flags the method returns.
		if (showContext) {
			out.append(decodeString(24243, 11814));
			out.append(decodeString(24257, -10549));

			if (handleCache) {
				context.getUserSession().getUser(context.getConnection())
						.renderLinks(context, out, reason);
			}

			out.append(decodeString(24259, 3012));
			if ( accessFlags != null ) {
				return;
			}
		}

		// Runs when showContext is false or flags are null. In the second case, with handleCache
		// true, the links are rendered a second time.
		out.append(decodeString(24257, -10549));
		if (handleCache) {
			context.getUserSession().getUser(context.getConnection())
					.renderLinks(context, out, reason);
		}
	}

	/**
	 * Renders the link group list under the default heading.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderLinkGroup(final ViewContext context, final String populationGroup,
			final boolean oid, final boolean overrideList, final boolean formData,
			final boolean showHeading) {
		final StringBuilder sb = context.getPageBuffer();
		final ResourceBundle bundle = context.getBundle();
		final ContextSettings layoutConfig = context.getContextManager().getSettings();
		final String parentDivDefault = context.getLayout().getHomeTx();
		// True when the actions feature is disabled. The builder receives this inverted value.
		final boolean providingAccountQueueSummary = !layoutConfig.actionsFeature.isEnabled();

		// Uses the same default heading key as renderAccessMenu, with no condition.
		HtmlBuffer.appendHeading(sb, bundle.getString(decodeString(24281, 19448)),
				context.getLayout().isLegacyMode());

		// The builder gets the session user's role and the layout's home value as well as the
		// caller's flags.
		final List list = ListBuilder.linkGroupItems(context.getBundle(),
				context.getAccessControl(), context.getUserSession(), context.getUserSession().getUser().getRole(),
				oid, providingAccountQueueSummary, overrideList, formData,
				showHeading, parentDivDefault, populationGroup);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		return !list.isEmpty();
	}

	/**
	 * Renders the home list.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderHomeList(final TransactionContext context, final String linked,
			final boolean showAssignmentSection) {
		final StringBuilder sb = context.getPageBuffer();
		final UserSession userSession = context.getUserSession();
		final MessageBundle bundle = context.getBundle();
		// True when the actions feature is disabled, as in renderLinkGroup.
		final boolean providingAccountQueueSummary = !context.getContextManager()
				.getSettings().actionsFeature.isEnabled();
		final boolean showAccountItems = context.getContextManager().getSettings().accountItems
				.isEnabled();

		// The heading is written only when showAssignmentSection is true. The list below is always
		// written.
		if (showAssignmentSection) {
			HtmlBuffer.appendHeading(sb, bundle.getString(decodeString(24281, 19448)),
					context.getLayout().isLegacyMode());
		}

		// The builder gets the connection and the possibly null current assignment along with the
		// session.
		final List list = ListBuilder.homeItems(context.getContextManager(), context.getConnection(),
				userSession.getAccessRights(), userSession, bundle,
				context.assignment().orNull(), providingAccountQueueSummary,
				showAccountItems, linked);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		return !list.isEmpty();
	}

	/**
	 * Renders an id list wrapped in the grid markup.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderIdList(final ViewContext context, final int checkbox,
			final String name, final boolean nullable) {
		final StringBuilder sb = context.getPageBuffer();

		// Same grid opening pair as the other id and count lists. It must stay matched with the
		// three closing fragments below.
		sb.append(decodeString(24287, -2894));
		sb.append(decodeString(24314, -14141));

		final List list = ListBuilder.idListItems(context.getBundle(), checkbox,
				name, nullable);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		sb.append(decodeString(24243, 11814));
		sb.append(decodeString(24257, -10549));
		sb.append(decodeString(24259, 3012));
		return !list.isEmpty();
	}

	/**
	 * Renders a plain id list wrapped in the grid markup.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderIdPlain(final ViewContext context, final int checkbox, final String name) {
		final StringBuilder sb = context.getPageBuffer();

		// The plain variant takes no nullable flag.
		sb.append(decodeString(24287, -2894));
		sb.append(decodeString(24314, -14141));

		final List list = ListBuilder.idPlainItems(context.getBundle(),
				checkbox, name);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		sb.append(decodeString(24243, 11814));
		sb.append(decodeString(24257, -10549));
		sb.append(decodeString(24259, 3012));
		return !list.isEmpty();
	}

	/**
	 * Renders an id group list wrapped in the grid markup.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderIdGroup(final ViewContext context, final int checkbox,
			final String name, final boolean nullable) {
		final StringBuilder sb = context.getPageBuffer();

		sb.append(decodeString(24287, -2894));
		sb.append(decodeString(24314, -14141));

		final List list = ListBuilder.idGroupItems(context.getBundle(), checkbox,
				name, nullable);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		sb.append(decodeString(24243, 11814));
		sb.append(decodeString(24257, -10549));
		sb.append(decodeString(24259, 3012));
		return !list.isEmpty();
	}

	/**
	 * Renders a count group list wrapped in the grid markup.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderCountGroup(final ViewContext context, final int checkbox,
			final String name, final boolean nullable) {
		final StringBuilder sb = context.getPageBuffer();

		// Same wrapping as the id lists, with the count group builder.
		sb.append(decodeString(24287, -2894));
		sb.append(decodeString(24314, -14141));

		final List list = ListBuilder.countGroupItems(context.getBundle(), checkbox,
				name, nullable);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());

		sb.append(decodeString(24243, 11814));
		sb.append(decodeString(24257, -10549));
		sb.append(decodeString(24259, 3012));
		return list.size() > 0;
	}

	/**
	 * Renders a menu inside a section, with no extra classes.
	 */
	public static final void renderMenu(final ViewContext context, final StringBuilder sb,
			final Iterable<? extends MenuEntry> list, final String selected) {
		// selected goes to the section builder. No class override is passed, and no tab div is
		// written.
		PageRenderer.renderMenuFull(context, sb, list, selected, null, null);
	}

	/**
	 * Renders a menu inside a section, with no extra classes.
	 */
	public static final void renderMenuBoxed(final ViewContext context, final StringBuilder sb,
			final Iterable<? extends MenuEntry> list,
			final String parentDiv,
			final Boolean includeTabs) {
		// parentDiv goes to the section builder. includeTabs decides whether a trailing div is
		// written.
		PageRenderer.renderMenuFull(context, sb, list, parentDiv, null, includeTabs);
	}

	/**
	 * Renders a menu inside a section.
	 *
	 * @param groupRights
	 *            extra classes for the menu, may be blank
	 * @param includeTabs
	 *            when false, an extra div is appended after the section
	 */
	public static final void renderMenuFull(final ViewContext context, final StringBuilder sb,
			final Iterable<? extends MenuEntry> list,
			final String parentDiv,
			final String groupRights,
			final Boolean includeTabs) {


		// The section name is fixed. The bundle and parentDiv go to the builder, and open and
		// close must stay paired around the items.
		final SectionBuilder divAccessContainer = new SectionBuilder(decodeString(24306, 26223), context
				.getBundle(), parentDiv);
		// The section opens before the items, even for an empty list, so an empty list still
		// leaves an empty section.
		sb.append(divAccessContainer.open());

		/* render the menu items */
		renderMenuItemsDefault(context, sb, list, groupRights);

		sb.append(divAccessContainer.close());

		// Only Boolean.FALSE adds the div. Checking for null first avoids unboxing a null.
		if (includeTabs != null && !includeTabs) {
			sb.append(new Div().setClass(decodeString(24262, 16192)));
		}
	}

	/**
	 * Renders the group list.
	 */
	public static final void renderGroupList(final ViewContext context, final int linked, final boolean showHeading) {
		final StringBuilder sb = context.getPageBuffer();

		/* conditionally render the heading */
		if (showHeading) {
			// The group heading is written only when showHeading is true.
			HtmlBuffer.appendHeading(sb,
					context.getBundle().getString(decodeString(24251, -22109)),
					context.getLayout().isLegacyMode());
		}

		// render the menu
		renderMenu(context, sb, ListBuilder.groupItems(context.getBundle(), linked), context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders the option list.
	 */
	public static final void renderOptionList(final ViewContext context, final int linked, final boolean showHeading) {
		final StringBuilder sb = context.getPageBuffer();

		/* conditionally render the heading */
		if (showHeading) {
			HtmlBuffer.appendHeading(sb,
					context.getBundle().getString(decodeString(24316, -14956)),
					context.getLayout().isLegacyMode());
		}

		// The entries depend only on the bundle and the linked code.
		renderMenu(context, sb, ListBuilder.optionItems(context.getBundle(), linked), context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders the named option list wrapped in the grid markup.
	 */
	public static final void renderOptionNamed(final ViewContext context, final int linked, final String oid,
			final boolean showHeading) {
		// Same grid wrapping as the id lists, with the named option builder.
		final StringBuilder sb = context.getPageBuffer();

		sb.append(decodeString(24287, -2894));
		sb.append(decodeString(24314, -14141));

		renderMenu(context, sb, ListBuilder.optionNamedItems(
				context.getBundle(), linked, oid, showHeading), context.getLayout().getDocumentRoot());

		sb.append(decodeString(24243, 11814));
		sb.append(decodeString(24257, -10549));
		sb.append(decodeString(24259, 3012));
	}

	/**
	 * Renders the legacy list.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderLegacyList(final ViewContext context, final String prefix,
			final boolean showHeading) {
		final StringBuilder sb = context.getPageBuffer();

		if (showHeading) {
			HtmlBuffer.appendHeading(sb,
					context.getBundle().getString(decodeString(24270, 25487)),
					context.getLayout().isLegacyMode());
		}

		// The entries depend only on the bundle and the prefix.
		final List list = ListBuilder.legacyItems(context.getBundle(), prefix);
		renderMenu(context, sb, list, context.getLayout().getDocumentRoot());
		return list.size() > 0;
	}

	/**
	 * Renders the option list between two classed divs.
	 */
	public static final void renderOptionDiv(final ViewContext context, final int caches) {
		// A complete classed div is appended before the menu and another after it.
		context.getPageBuffer().append(new Div().setClass(decodeString(24284, -9060)));
		renderMenu(context, context.getPageBuffer(), ListBuilder.optionDivItems(context.getBundle(), caches,
				context.getAccessControl()), context.getLayout().getDocumentRoot());
		context.getPageBuffer().append(new Div().setClass(decodeString(24311, -13034)));
	}

	/**
	 * Renders the assignment edit part, its title and the assignment row list.
	 */
	public static final void renderAssignmentRows(final ViewContext context, final AssignmentForm form,
			final Assignment ent, final List<AssessmentKey> ecp, final boolean viewMode) {
		final StringBuilder out = context.getPageBuffer();

		/* render assignment data */
		out.append(AssignmentEditPage.renderCourseLinks(context, ent, ecp, true, false));
		HtmlBuffer.appendHeading(out, ent.getTitle(), context.getLayout().isLegacyMode());

		final StringBuilder categories = new StringBuilder();
		// The category text is a fixed prefix, the assignment id, a fixed separator, then the
		// name.
		categories.append(decodeString(24313, -8566)).append(ent.getId()).append(decodeString(24256, 6574)).append(ent.getName());

		renderMenu(context, out, ListBuilder.assignmentRowItems(context.getBundle(), context.getBaseUrl(), form,
				context.getAccessControl(), categories, viewMode), context.getLayout().getDocumentRoot());
	}

	/**
	 * Renders the menu entries without extra classes.
	 */
	private static final void renderMenuItemsDefault(final ViewContext context, final StringBuilder sb, final Iterable<? extends MenuEntry> list,
			final String selected) {
		// The string passed as selected becomes the list class override. From this path
		// extraClasses is always null.
		renderMenuItems(context, sb, list, selected, (String) null);
	}

	/**
	 * Renders the menu entries; nothing is written for an empty list.
	 *
	 * @param selected
	 *            class for the menu, a default is used when blank
	 * @param extraClasses
	 *            extra classes, may be blank
	 */
	private static final void renderMenuItems(final ViewContext context, final StringBuilder sb, final Iterable<? extends MenuEntry> list,
			final String selected,
			final String extraClasses) {
		final int[] accessFlags = PageRenderer.getAccessFlags();
		// Iterables.size walks the iterable once and the loop walks it again, so the iterable must
		// support being iterated twice.
		final int listSize = Iterables.size(list);
		// An empty list writes nothing at all, not even the opening tag.
		if (listSize == 0) {
			return;
		}

		final StringBuilder mline = new StringBuilder();
		// A fixed default class is used unless selected is not blank.
		String filter = decodeString(24265, 12650);
		if (!Validate.isBlank(selected)) {
			filter = selected;
		}

		// The opening fragment. The extra-class segment appears only when extraClasses is not
		// blank, followed by the chosen class.
		sb.append(decodeString(24264, -11075) + (StringUtils.isBlank(extraClasses) ? StringUtils.EMPTY : decodeString(24302, 23940) + extraClasses + decodeString(24279, 27635))
				+ decodeString(24299, 2404) + filter + decodeString(24276, -28559));
		for (final MenuEntry transfer : list) {
			// Each entry writes itself, given a URL built from its own transaction code and
			// parameters.
			transfer.render(sb, context.getTransactionUrl(transfer.getTxCode(), transfer.getParameters()));
			// While accessFlags is null, only the first entry is written.
			if ( accessFlags == null ) {
				break;
			}
		}
		// The closing fragment always follows the opening one once the list is non-empty.
		sb.append(decodeString(24266, -2579));

		if (mline.length() > 0) {
			sb.append(mline);
		}
	}

	/**
	 * Renders the menu entries as elements of a single div.
	 */
	public static final void renderMenuDiv(final ViewContext context, final StringBuilder sb,
			final Iterable<? extends MenuEntry> list) {
		final int[] accessFlags = PageRenderer.getAccessFlags();
		final Div box = new Div();
		// The div gets two fixed attributes. The second has an empty value.
		box.addAttribute(decodeString(24274, -1104), decodeString(24296, -11546));
		box.addAttribute(decodeString(24261, -10865), StringUtils.EMPTY);
		for (final MenuEntry transfer : list) {

			// Each entry renders into its own builder, so each entry becomes one element of the
			// div.
			final StringBuilder mline = new StringBuilder();
			transfer.render(mline, context.getTransactionUrl(transfer.getTxCode(), transfer
					.getParameters()));
			box.addElement(mline.toString());
			// While accessFlags is null, only the first entry is added.
			if ( accessFlags == null ) {
				break;
			}
		}

		// Appends the div's string form, including every added element.
		sb.append(box);
	}

	/**
	 * Builds the menu markup for the given list.
	 */
	public static final String buildMenuString(final ViewContext context, final List<MenuEntry> list,
			final String selected) {
		return buildMenuStringWith(context, list, selected, null);
	}

	/**
	 * Builds the menu markup for the given list.
	 *
	 * @param selected
	 *            suffix appended to the default class when not blank
	 * @param extraClasses
	 *            extra classes to be used.
	 * @return the markup
	 */
	public static final String buildMenuStringWith(final ViewContext context, final List<MenuEntry> list,
			final String selected,
			final String extraClasses) {
		context.getTransactionUrl(context.getTxCode());
		final boolean useDefaultClass = Validate.isBlank(selected);
		// The class is a fixed prefix, with selected appended when selected is not blank.
		String filter = decodeString(24260, 4272);
		if (!useDefaultClass) {
			filter += selected;
		}

		final StringBuilder sb = new StringBuilder();
		// The composed class is passed as renderMenuItems' selected argument, so it replaces that
		// method's own default unless it is blank.
		PageRenderer.renderMenuItems(context, sb, list, filter, extraClasses);

		return sb.toString();
	}

	/**
	 * Builds a classed div holding an empty list.
	 *
	 * @param selected
	 *            suffix appended to the default class when not blank
	 * @param id
	 *            id of the div
	 * @return the markup
	 */
	public static final String buildDivString(final String selected, final String id) {
		// The class is composed the same way as in buildMenuStringWith.
		final boolean useDefaultClass = Validate.isBlank(selected);
		String filter = decodeString(24260, 4272);
		if (!useDefaultClass) {
			filter += selected;
		}

		final Div sb = new Div();
		sb.setID(id);
		sb.setClass(filter);
		// The div holds only an empty list element, and its id lets it be found later.
		sb.addElement(new UL());

		return sb.toString();
	}

	/**
	 * Renders the list built from the given recipients.
	 */
	public static final void renderRecipientList(final ViewContext context, final int appCode,
			final List<RecipientInfo> categoryPersonList) {
		final List list = ListBuilder.recipientItems(context.getBundle(),
				appCode, categoryPersonList);

		/* render the menu */
		renderMenu(context, context.getPageBuffer(), list, context.getLayout()
				.getDocumentRoot());
	}

	/**
	 * Renders the flag list with the context's access rights into the page buffer.
	 *
	 * @return true if the list is not empty
	 */
	public static final boolean renderAccessList(final ViewContext context, final int uCode, final boolean oid,
			final boolean formData, final boolean showHeading, final boolean strictMatching) {
		final StringBuilder sb = context.getPageBuffer();
		// Uses the context's access control and document root. No pairs are passed, and
		// dynamicReadonly is false.
		return renderFlagList(context, context.getAccessControl(), context.getLayout()
				.getDocumentRoot(), uCode, oid, formData, showHeading, null,
				strictMatching, false, sb);
	}

	/**
	 * Renders the flag list; the flags and the given pairs are joined into the list's filter text.
	 *
	 * @return true if the list is not empty
	 */
	public static boolean renderFlagList(final ViewContext context, final AccessRights acl,
			final String selected,
			final int uCode, final boolean oid,
			final boolean formData, final boolean showHeading,
			final List<NameValuePair> filterBoxGroup,
			final boolean strictMatching,
			final boolean dynamicReadonly,
			final StringBuilder sb) {
		final int[] accessFlags = PageRenderer.getAccessFlags();
		// Three fixed labels, each followed by a boolean's text, in order oid, formData,
		// showHeading. The EMPTY pieces add nothing.
		String filter = decodeString(24317, 32746) + Values.booleanToText(oid) + StringUtils.EMPTY
				+ decodeString(24254, 18630) + StringUtils.EMPTY + Values.booleanToText(formData) + StringUtils.EMPTY
				+ decodeString(24247, -22776) + StringUtils.EMPTY + Values.booleanToText(showHeading);
		if (filterBoxGroup != null && !filterBoxGroup.isEmpty()) {
			for (final NameValuePair nv : filterBoxGroup) {
				// Null pairs are skipped. Each other pair adds its name and value to the filter
				// text.
				if (nv != null) {
					filter += StringUtils.EMPTY + nv.name + StringUtils.EMPTY + nv.value;
				}
				// While accessFlags is null, only the first pair is considered. The break happens
				// even when that pair was null.
				if ( accessFlags == null ) {
					break;
				}
			}
		}
		// The builder receives the filter text along with the access rights and the flags.
		final List list = ListBuilder.flagItems(
				acl, context.getBundle(), uCode, oid, filter, strictMatching, dynamicReadonly);
		// selected goes to the section builder, as in renderMenu.
		PageRenderer.renderMenu(context, sb, list, selected);

		return list.size() > 0;
	}

	static void renderSectionDirect(final ViewContext context, final StringBuilder sb, final int view) {
		// Gives package code access to the private section renderer with any view type.
		renderSectionList(context, sb, view);
	}

	/**
	 * Replaces the array for every caller of this class. Only whether it is null is ever tested
	 * here, never its contents.
	 */
	public static void setAccessFlags(final int[] accessFlags) {
		PageRenderer.accessFlags = accessFlags;
	}

	public static int[] getAccessFlags() {
		// Returns the shared array itself, not a copy.
		return PageRenderer.accessFlags;
	}

	private static String decodeString(int encIndex, int seedValue) {
		// The index is XORed with 24304 and masked to 16 bits. For example, 24304 gives slot 0 and
		// 24224 gives slot 80, the last of the 81 slots.
		final int slot = (encIndex ^ 24304) & 0xFFFF;
		// Each slot is computed on first use and reused after that.
		if (decodedStrings[slot] == null) {
			final char[] c = encodedStrings[slot].toCharArray();
			int initKey;
			// The low byte of the first character selects the starting key from a fixed 256-way
			// table. The default covers value 255.
			switch (c[0] & 0xFF) {
			case 0:
				initKey = 58;
				break;
			case 1:
				initKey = 214;
				break;
			case 2:
				initKey = 141;
				break;
			case 3:
				initKey = 88;
				break;
			case 4:
				initKey = 138;
				break;
			case 5:
				initKey = 191;
				break;
			case 6:
				initKey = 67;
				break;
			case 7:
				initKey = 130;
				break;
			case 8:
				initKey = 159;
				break;
			case 9:
				initKey = 174;
				break;
			case 10:
				initKey = 114;
				break;
			case 11:
				initKey = 239;
				break;
			case 12:
				initKey = 175;
				break;
			case 13:
				initKey = 28;
				break;
			case 14:
				initKey = 97;
				break;
			case 15:
				initKey = 173;
				break;
			case 16:
				initKey = 129;
				break;
			case 17:
				initKey = 197;
				break;
			case 18:
				initKey = 50;
				break;
			case 19:
				initKey = 31;
				break;
			case 20:
				initKey = 199;
				break;
			case 21:
				initKey = 192;
				break;
			case 22:
				initKey = 136;
				break;
			case 23:
				initKey = 20;
				break;
			case 24:
				initKey = 124;
				break;
			case 25:
				initKey = 198;
				break;
			case 26:
				initKey = 148;
				break;
			case 27:
				initKey = 24;
				break;
			case 28:
				initKey = 154;
				break;
			case 29:
				initKey = 2;
				break;
			case 30:
				initKey = 4;
				break;
			case 31:
				initKey = 49;
				break;
			case 32:
				initKey = 215;
				break;
			case 33:
				initKey = 121;
				break;
			case 34:
				initKey = 94;
				break;
			case 35:
				initKey = 171;
				break;
			case 36:
				initKey = 51;
				break;
			case 37:
				initKey = 107;
				break;
			case 38:
				initKey = 112;
				break;
			case 39:
				initKey = 113;
				break;
			case 40:
				initKey = 144;
				break;
			case 41:
				initKey = 122;
				break;
			case 42:
				initKey = 204;
				break;
			case 43:
				initKey = 40;
				break;
			case 44:
				initKey = 196;
				break;
			case 45:
				initKey = 249;
				break;
			case 46:
				initKey = 254;
				break;
			case 47:
				initKey = 70;
				break;
			case 48:
				initKey = 15;
				break;
			case 49:
				initKey = 164;
				break;
			case 50:
				initKey = 167;
				break;
			case 51:
				initKey = 105;
				break;
			case 52:
				initKey = 29;
				break;
			case 53:
				initKey = 42;
				break;
			case 54:
				initKey = 245;
				break;
			case 55:
				initKey = 48;
				break;
			case 56:
				initKey = 166;
				break;
			case 57:
				initKey = 65;
				break;
			case 58:
				initKey = 84;
				break;
			case 59:
				initKey = 193;
				break;
			case 60:
				initKey = 16;
				break;
			case 61:
				initKey = 231;
				break;
			case 62:
				initKey = 217;
				break;
			case 63:
				initKey = 186;
				break;
			case 64:
				initKey = 218;
				break;
			case 65:
				initKey = 244;
				break;
			case 66:
				initKey = 35;
				break;
			case 67:
				initKey = 69;
				break;
			case 68:
				initKey = 78;
				break;
			case 69:
				initKey = 125;
				break;
			case 70:
				initKey = 224;
				break;
			case 71:
				initKey = 5;
				break;
			case 72:
				initKey = 221;
				break;
			case 73:
				initKey = 207;
				break;
			case 74:
				initKey = 6;
				break;
			case 75:
				initKey = 234;
				break;
			case 76:
				initKey = 75;
				break;
			case 77:
				initKey = 236;
				break;
			case 78:
				initKey = 61;
				break;
			case 79:
				initKey = 119;
				break;
			case 80:
				initKey = 87;
				break;
			case 81:
				initKey = 76;
				break;
			case 82:
				initKey = 100;
				break;
			case 83:
				initKey = 178;
				break;
			case 84:
				initKey = 30;
				break;
			case 85:
				initKey = 225;
				break;
			case 86:
				initKey = 238;
				break;
			case 87:
				initKey = 153;
				break;
			case 88:
				initKey = 8;
				break;
			case 89:
				initKey = 235;
				break;
			case 90:
				initKey = 98;
				break;
			case 91:
				initKey = 210;
				break;
			case 92:
				initKey = 10;
				break;
			case 93:
				initKey = 101;
				break;
			case 94:
				initKey = 206;
				break;
			case 95:
				initKey = 44;
				break;
			case 96:
				initKey = 163;
				break;
			case 97:
				initKey = 135;
				break;
			case 98:
				initKey = 68;
				break;
			case 99:
				initKey = 228;
				break;
			case 100:
				initKey = 109;
				break;
			case 101:
				initKey = 187;
				break;
			case 102:
				initKey = 104;
				break;
			case 103:
				initKey = 182;
				break;
			case 104:
				initKey = 143;
				break;
			case 105:
				initKey = 252;
				break;
			case 106:
				initKey = 95;
				break;
			case 107:
				initKey = 170;
				break;
			case 108:
				initKey = 123;
				break;
			case 109:
				initKey = 208;
				break;
			case 110:
				initKey = 155;
				break;
			case 111:
				initKey = 73;
				break;
			case 112:
				initKey = 102;
				break;
			case 113:
				initKey = 21;
				break;
			case 114:
				initKey = 62;
				break;
			case 115:
				initKey = 92;
				break;
			case 116:
				initKey = 93;
				break;
			case 117:
				initKey = 66;
				break;
			case 118:
				initKey = 120;
				break;
			case 119:
				initKey = 177;
				break;
			case 120:
				initKey = 127;
				break;
			case 121:
				initKey = 226;
				break;
			case 122:
				initKey = 43;
				break;
			case 123:
				initKey = 99;
				break;
			case 124:
				initKey = 172;
				break;
			case 125:
				initKey = 82;
				break;
			case 126:
				initKey = 19;
				break;
			case 127:
				initKey = 147;
				break;
			case 128:
				initKey = 57;
				break;
			case 129:
				initKey = 63;
				break;
			case 130:
				initKey = 71;
				break;
			case 131:
				initKey = 161;
				break;
			case 132:
				initKey = 80;
				break;
			case 133:
				initKey = 255;
				break;
			case 134:
				initKey = 250;
				break;
			case 135:
				initKey = 176;
				break;
			case 136:
				initKey = 241;
				break;
			case 137:
				initKey = 219;
				break;
			case 138:
				initKey = 108;
				break;
			case 139:
				initKey = 118;
				break;
			case 140:
				initKey = 180;
				break;
			case 141:
				initKey = 37;
				break;
			case 142:
				initKey = 45;
				break;
			case 143:
				initKey = 25;
				break;
			case 144:
				initKey = 189;
				break;
			case 145:
				initKey = 183;
				break;
			case 146:
				initKey = 52;
				break;
			case 147:
				initKey = 81;
				break;
			case 148:
				initKey = 116;
				break;
			case 149:
				initKey = 60;
				break;
			case 150:
				initKey = 243;
				break;
			case 151:
				initKey = 209;
				break;
			case 152:
				initKey = 131;
				break;
			case 153:
				initKey = 126;
				break;
			case 154:
				initKey = 134;
				break;
			case 155:
				initKey = 146;
				break;
			case 156:
				initKey = 79;
				break;
			case 157:
				initKey = 140;
				break;
			case 158:
				initKey = 26;
				break;
			case 159:
				initKey = 74;
				break;
			case 160:
				initKey = 11;
				break;
			case 161:
				initKey = 246;
				break;
			case 162:
				initKey = 165;
				break;
			case 163:
				initKey = 232;
				break;
			case 164:
				initKey = 117;
				break;
			case 165:
				initKey = 185;
				break;
			case 166:
				initKey = 12;
				break;
			case 167:
				initKey = 72;
				break;
			case 168:
				initKey = 32;
				break;
			case 169:
				initKey = 242;
				break;
			case 170:
				initKey = 195;
				break;
			case 171:
				initKey = 216;
				break;
			case 172:
				initKey = 128;
				break;
			case 173:
				initKey = 142;
				break;
			case 174:
				initKey = 111;
				break;
			case 175:
				initKey = 188;
				break;
			case 176:
				initKey = 190;
				break;
			case 177:
				initKey = 194;
				break;
			case 178:
				initKey = 89;
				break;
			case 179:
				initKey = 46;
				break;
			case 180:
				initKey = 96;
				break;
			case 181:
				initKey = 202;
				break;
			case 182:
				initKey = 181;
				break;
			case 183:
				initKey = 85;
				break;
			case 184:
				initKey = 23;
				break;
			case 185:
				initKey = 156;
				break;
			case 186:
				initKey = 162;
				break;
			case 187:
				initKey = 133;
				break;
			case 188:
				initKey = 53;
				break;
			case 189:
				initKey = 1;
				break;
			case 190:
				initKey = 115;
				break;
			case 191:
				initKey = 59;
				break;
			case 192:
				initKey = 205;
				break;
			case 193:
				initKey = 158;
				break;
			case 194:
				initKey = 211;
				break;
			case 195:
				initKey = 251;
				break;
			case 196:
				initKey = 64;
				break;
			case 197:
				initKey = 38;
				break;
			case 198:
				initKey = 248;
				break;
			case 199:
				initKey = 201;
				break;
			case 200:
				initKey = 169;
				break;
			case 201:
				initKey = 151;
				break;
			case 202:
				initKey = 137;
				break;
			case 203:
				initKey = 39;
				break;
			case 204:
				initKey = 145;
				break;
			case 205:
				initKey = 90;
				break;
			case 206:
				initKey = 222;
				break;
			case 207:
				initKey = 27;
				break;
			case 208:
				initKey = 14;
				break;
			case 209:
				initKey = 18;
				break;
			case 210:
				initKey = 233;
				break;
			case 211:
				initKey = 160;
				break;
			case 212:
				initKey = 212;
				break;
			case 213:
				initKey = 36;
				break;
			case 214:
				initKey = 150;
				break;
			case 215:
				initKey = 168;
				break;
			case 216:
				initKey = 247;
				break;
			case 217:
				initKey = 200;
				break;
			case 218:
				initKey = 230;
				break;
			case 219:
				initKey = 240;
				break;
			case 220:
				initKey = 227;
				break;
			case 221:
				initKey = 22;
				break;
			case 222:
				initKey = 139;
				break;
			case 223:
				initKey = 83;
				break;
			case 224:
				initKey = 33;
				break;
			case 225:
				initKey = 56;
				break;
			case 226:
				initKey = 132;
				break;
			case 227:
				initKey = 110;
				break;
			case 228:
				initKey = 184;
				break;
			case 229:
				initKey = 9;
				break;
			case 230:
				initKey = 55;
				break;
			case 231:
				initKey = 13;
				break;
			case 232:
				initKey = 152;
				break;
			case 233:
				initKey = 3;
				break;
			case 234:
				initKey = 237;
				break;
			case 235:
				initKey = 157;
				break;
			case 236:
				initKey = 203;
				break;
			case 237:
				initKey = 223;
				break;
			case 238:
				initKey = 47;
				break;
			case 239:
				initKey = 229;
				break;
			case 240:
				initKey = 91;
				break;
			case 241:
				initKey = 220;
				break;
			case 242:
				initKey = 34;
				break;
			case 243:
				initKey = 41;
				break;
			case 244:
				initKey = 7;
				break;
			case 245:
				initKey = 103;
				break;
			case 246:
				initKey = 86;
				break;
			case 247:
				initKey = 54;
				break;
			case 248:
				initKey = 179;
				break;
			case 249:
				initKey = 213;
				break;
			case 250:
				initKey = 149;
				break;
			case 251:
				initKey = 0;
				break;
			case 252:
				initKey = 77;
				break;
			case 253:
				initKey = 106;
				break;
			case 254:
				initKey = 253;
				break;
			default:
				initKey = 17;
				break;
			}
			// Both running keys start from the same table value and are then offset by different
			// bytes of the seed.
			int key1 = initKey;
			int key2 = initKey;

			// The first key is the seed's low byte minus the table value, wrapped into 0..255. For
			// example, low byte 10 and table value 17 gives -7, then 249.
			key1 = (seedValue & 0x00FF) - key1;
			if (key1 < 0) {
				key1 += 256;
			}
			// The second key uses bits 8 to 15 of the seed, wrapped into 0..255 the same way.
			key2 = ((seedValue & 0xFFFF) >>> 8) - key2;
			if (key2 < 0) {
				key2 += 256;
			}
			// Even positions use the first key and odd positions the second.
			for (int i = 0; i < c.length; i++) {
				switch (i % 2) {
				case 0:
					c[i] ^= key1;
					// After each character, its key is rotated right by three within eight bits
					// and XORed with the output character. For example, key 1 becomes 32 before
					// the XOR, so later characters depend on earlier output.
					key1 = (((key1 >>> 3) | (key1 << 5)) ^ (int) c[i]) & 0xFF;
					break;
				case 1:
					c[i] ^= key2;
					key2 = (((key2 >>> 3) | (key2 << 5)) ^ (int) c[i]) & 0xFF;
					break;
				}
			}
			// The result is interned and cached. Two threads computing the same slot produce the
			// same text, so either write leaves the cache consistent.
			decodedStrings[slot] = (new String(c)).intern();
		}
		return decodedStrings[slot];
	}

	static {
		// 81 entries, matching the cache size and slot range used by decodeString.
		final String[] strings = new String[81];
		int count = 0;
		// Sets accessFlags to a non-null one-element array when the class loads, so the fuller
		// branches are the default.
		setAccessFlags(new int[1]);

		/* the encoded data comes in two parts, each split into length-prefixed chunks */
		String data = "";
		int dataLength = ""
				.length();
		int chunkLength = '\u0013';
		// Starts at -1 because the loop increments position before reading each chunk.
		int position = -1;
		int key = 147;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] q1 = data.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask cycles through seven fixed values by character index.
				switch (i % 7) {
				case 0:
					mask = 213;
					break;
				case 1:
					mask = 222;
					break;
				case 2:
					mask = 226;
					break;
				case 3:
					mask = 42;
					break;
				case 4:
					mask = 221;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 112;
					break;
				}
				// Each character is XORed with the current part's key combined with the mask.
				q1[i] = (char) (q1[i] ^ (key ^ mask));
				i++;
			} while (i < q1.length);
			// One table entry per chunk. More chunks than 81 would throw
			// ArrayIndexOutOfBoundsException here.
			strings[count++] = new String(q1).intern();

			// The character right after a chunk gives the next chunk's length. The loop's
			// increment then steps past it.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// Stops after the second part's last chunk.
			if (lastPart) {
				break;
			}
			// The second part has its own first chunk length and key. Entries continue into the
			// same array.
			data = "";
			dataLength = ""
					.length();
			chunkLength = 'R';
			position = -1;
			key = 137;
			lastPart = true;
		}

		// Publishes the table and creates an empty cache of the same size.
		encodedStrings = strings;
		decodedStrings = new String[81];
		// These two lookups must stay after the two assignments above, since decodeString reads
		// both arrays.
		titleSuffix = decodeString(24248, -11829);
		footerSuffix = decodeString(24263, 20266);
	}
}
