/*
 * Builds the HTML for a learner's home page into the transaction's page buffer. buildHomePage
 * appends a fixed sequence of link sections, each gated by an access right or a configuration
 * setting. appendCourseList and appendCommunityLinks add the course list and the mail, forum and
 * message-board block. All literal text comes from decodeString, which lazily fills a 96-slot
 * cache from a table unpacked once in the static initializer. Each AppException is rethrown
 * through passThrough, except inside the per-course loop, where it is logged so the remaining
 * courses are still rendered.
 */
package com.lorlator.custom.m.d;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.CourseFinder;
import com.lorlator.appl.CourseRecord;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.error.AppException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.Logger;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.util.CourseLinker;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;

/**
 * Abstract base for home-page transactions: subclasses supply execute and buildResult, and the
 * static helpers below do the rendering; it has no instance state, so all shared state is the two
 * static string arrays.
 */
abstract class AbstractLdsHomeTx implements Transaction {

	/**
	 * Raw table entries produced by the static initializer, indexed the same way as
	 * decodedStrings; decodeString reads an entry only the first time its index is requested.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache of decoded text parallel to encodedStrings; a null slot means that index has not been
	 * decoded yet.
	 */
	private static final String[] decodedStrings;

	// Unpacks the string table that decodeString reads from.
	static {
		// Splits the packed text into segments, where each segment's length is read from the
		// character just before it; each character is XORed with the block key combined with one
		// of seven masks chosen by position modulo 7.
		String[] strings = new String[96];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first segment's length is given here rather than read from the text; each later
		// length comes from packed.charAt at the end of the previous segment.
		char segmentLength = '\u001e';
		int position = -1;
		int key = 59;
		boolean secondBlock = false;
		while (true) {
			// Advancing past the length character puts position at the first character of the
			// segment.
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 197;
					break;
				case 1:
					mask = 106;
					break;
				case 2:
					mask = 209;
					break;
				case 3:
					mask = 219;
					break;
				case 4:
					mask = 6;
					break;
				case 5:
					mask = 181;
					break;
				default:
					mask = 1;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			// Entries are stored in the order they are unpacked, so the first block fills the low
			// slots and the second block continues from the same counter.
			strings[count++] = new String(chars).intern();
			// After a segment, position points at the next length character; if it is still inside
			// the text, the loop reads that length and unpacks the next segment.
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			// After the first block runs out, the loop switches once to the second block with its
			// own text, starting length and key; the next time it runs out, the loop ends.
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '\t';
			position = -1;
			key = 191;
			secondBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[96];
	}

	/**
	 * Supplies the ErrorMessage that a concrete transaction reports; resultFor is a shared static
	 * alternative.
	 */
	protected abstract ErrorMessage buildResult(TransactionContext p0);

	/**
	 * Returns a message that carries the assignment's title and description when the data-tracking
	 * setting is enabled, and a plain message otherwise.
	 */
	public static final ErrorMessage resultFor(TransactionContext context) {
		ContextManager contextManager = null;
		try {
			contextManager = context.getContextManager();
			if (contextManager.getSettings().dataTracking.isEnabled()) {
				return new ErrorMessage(decodeString(17822, -5273),
						context.assignmentOrNull().getTitle(),
						context.assignmentOrNull().getDescription());
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
		return new ErrorMessage(decodeString(17797, 19298));
	}

	/**
	 * Concrete transactions do their work here and may let SQLException escape; the static
	 * builders below take a Connection but do not declare it.
	 */
	public abstract void execute(TransactionContext p0) throws SQLException;

	/**
	 * Returns the pageSize setting's value; buildHomePage checks it against 1 to decide whether to
	 * render the skills link or just two line breaks.
	 */
	protected static final int getLevel(TransactionContext context) {
		return context.getContextManager().getSettings().pageSize.getValue();
	}

	/**
	 * Collects up to three fragments in a separate buffer, for mail, forum and message board, each
	 * added only when the user's level for that right is above NO_ACCESS. The surrounding header
	 * and wrapper are written to sb only if at least one fragment was produced, so a user with
	 * none of the three rights gets nothing.
	 */
	protected static final void appendCommunityLinks(StringBuilder sb,
			ResourceBundle bundle, AccessRights accessRights,
			UserSession userSession, TransactionContext context) {
		// tsb is kept apart from sb so that its length after the three checks decides whether the
		// wrapper is emitted at all.
		StringBuilder tsb = new StringBuilder();
		try {
			// levelOf returns an int code, so it is compared against the ordinal of NO_ACCESS; any
			// level ordered after NO_ACCESS counts as access.
			if (accessRights.levelOf(AccessRight.MAIL.getCode()) > AccessLevel.NO_ACCESS
					.ordinal()) {
				tsb.append(decodeString(17867, 935))
						.append(
								context.getContextManager()
										.getTransactionUrl(decodeString(17832, -18689)))
						.append(decodeString(17876, -13806))
						.append(
								StringEscapeUtils.escapeEcmaScript(bundle
										.getString(decodeString(17831, 8189))))
						.append(decodeString(17825, -2742))
						.append(
								bundle.getString(decodeString(17884, 29940)))
						.append(decodeString(17883, -9396));
				// The session count is appended only when it is positive; for example, a count of
				// 3 adds "3", a space and the bundle label, while 0 adds nothing.
				if (userSession.getCount() > 0) {
					tsb.append(decodeString(17864, 21270)).append(
							userSession.getCount()).append(" ").append(
							bundle.getString(decodeString(17860, 25020)))
							.append("");
				}
				tsb.append(decodeString(17842, -13464));
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
		try {
			// Forum link: unlike mail and message board, a mouse script built from an empty string
			// is inserted before the link text.
			if (accessRights.levelOf(AccessRight.FORUM.getCode()) > AccessLevel.NO_ACCESS
					.ordinal()) {
				tsb.append(decodeString(17817, 18477))
						.append(
								decodeString(17818, 10575)
										+ mouseScript("")
										+ "")
						.append(decodeString(17876, -13806))
						.append(
								StringEscapeUtils.escapeEcmaScript(bundle
										.getString(decodeString(17793, -21562))))
						.append(decodeString(17836, -15171))
						.append(decodeString(17862, 16975))
						.append(
								context.getContextManager()
										.getTransactionUrl(decodeString(17828, -22099)))
						.append(decodeString(17887, 15293))
						.append(decodeString(17834, -13498))
						.append(bundle.getString(decodeString(17847, -22813)))
						.append(decodeString(17855, 15565));
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
		try {
			// Message board uses one bundle key for both the escaped script text and the visible
			// link text.
			if (accessRights.levelOf(AccessRight.MESSAGE_BOARD.getCode()) > AccessLevel.NO_ACCESS
					.ordinal()) {
				tsb.append(decodeString(17867, 935))
						.append(
								context.getContextManager()
										.getTransactionUrl(decodeString(17873, 19016)))
						.append(decodeString(17876, -13806))
						.append(
								StringEscapeUtils.escapeEcmaScript(bundle
										.getString(decodeString(17870, -19234))))
						.append(decodeString(17825, -2742))
						.append(
								bundle.getString(decodeString(17870, -19234))).append(decodeString(17812, 11151));
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
		try {
			// Empty tsb means the user has none of the three rights, so the header and wrapper are
			// skipped entirely.
			if (tsb.length() > 0) {
				sb.append(decodeString(17799, -7367));
				sb.append(decodeString(17857, -32680));
				sb.append(decodeString(17871, 29461))
						.append(bundle.getString(decodeString(17841, 31889)))
						.append(decodeString(17879, -18545));
				sb.append(decodeString(17810, -1907));
				sb.append(decodeString(17844, 29872));
				sb.append(tsb.toString());
				sb.append(decodeString(17794, -24048));
				sb.append(decodeString(17856, -27193));
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
		return;
	}

	/**
	 * Appends the user's course list: an optional cache refresh, then each course item of the
	 * current bundle that passes the status filter, rendered as an entry with an optional book
	 * link. A count of shown entries drives the one-time heading, the course limit and the
	 * empty-list message at the end.
	 */
	protected static final void appendCourseList(StringBuilder sb, UserSession userSession,
			Connection connection, ResourceBundle bundle, TransactionContext context, ContextSettings layout) {
		// A non-null search query changes three things: the course limit is not applied, the loop
		// makes only one pass, and the standard launch parameters are always added to the URL.
		String searchQuery = LdsSearchResult.getQuery();
		boolean showCompleted = layout.showCompleted.isEnabled();
		ContextManager contextManager = context.getContextManager();
		AccessRights accessRights = userSession.getAccessRights();
		User assignment = context.assignment().get();
		try {
			// When this yes/no request parameter is set, the user is reloaded and the user's
			// course cache is cleared before the tree is read, so the list reflects current data.
			if (context.getYnParameter(decodeString(17803, 5290))) {
				assignment.refresh(contextManager, connection);
				contextManager.getCourseManager().clearCache(connection, assignment.getId());
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
		CourseItemTree courseCache = assignment.getCourseTree(contextManager, contextManager.getCatalogScope());
		// Items are fetched for the request's bundle, so the list follows the user's language
		// resources; a null list skips the loop and goes straight to the closing fragment and the
		// empty message.
		List enrollments = courseCache.getItemsForBundle(context.getConnection(), context.getBundle());
		// Adding the tree's load time to knowledge-center URLs makes the links change whenever the
		// course tree is reloaded.
		String cacheParam = decodeString(17868, 2295) + courseCache.getLoadedAt();
		int shown = 0;
		sb.append(decodeString(17877, 7078));
		if (enrollments != null) {
			Iterator iterator = enrollments.iterator();
			// Only the first entry is visited while a search query is present.
			do {
				if (!iterator.hasNext()) {
					break;
				}
				Course enrollment = (Course) iterator.next();
				// Stops once shown has reached homeCourseLimit, unless attribute 1 of the user
				// equals either of two table values or a search is active. The check runs before
				// the filters, so only displayed courses count; with a limit of 3, the loop breaks
				// when it reaches the next item after three courses have been shown.
				try {
					if (!decodeString(17835, 26663).equals(assignment.getAttribute(1))
							&& !decodeString(17851, 2350).equals(assignment.getAttribute(1))
							&& shown >= layout.homeCourseLimit.getValue() && searchQuery == null) {
						break;
					}
				} catch (AppException e) {
					throw passThrough(e);
				}

				String linkType = decodeString(17827, -10249);
				boolean showCatalogIcon = true;
				// Entries without a title are skipped and do not count toward shown; in a
				// do-while, continue jumps to the while test, so during a search a skipped first
				// entry also ends the loop.
				if (enrollment.getTitle() == null) {
					continue;
				}
				// Keeps in-process and not-started courses, and completed ones only when
				// showCompleted is enabled; every other status is skipped.
				if (enrollment.getStatus() != CourseStatus.IN_PROCESS
						&& enrollment.getStatus() != CourseStatus.NOT_STARTED
						&& !(CourseStatus.isCompleted(enrollment.getStatus()) && showCompleted)) {
					continue;
				}
				// The heading is written only when the first course passes the filters, so an
				// empty list never gets a heading.
				if (++shown == 1) {
					sb.append(bundle.getString(decodeString(17874, 17262))).append(decodeString(17881, -8759));
				}

				try {
					// The course manager's finder is used when a context manager exists; otherwise
					// the default finder on CourseRecord is used.
					CourseFinder resolver = contextManager == null ? CourseRecord.defaultFinder
							: contextManager.getCourseManager().getCourseFinder();
					CourseRecord catalogItem = resolver.find(connection, enrollment.courseId);

					// Each of these three INFO lines records one of the conditions that
					// knowledgeCenterLink is computed from: site-wide knowledge center, item type,
					// and the user's right.
					Logger logger = AbstractLogger.getLogger();
					logger.info(decodeString(17830, 21338)
							+ (layout.knowledgeCenter.isEnabled()
									&& contextManager.getFeatureAccess().hasAccess(AccessRight.KNOWLEDGE_CENTER)
											? decodeString(17820, -23373) : decodeString(17866, 13404)));

					logger = AbstractLogger.getLogger();
					logger.info(decodeString(17858, -27219)
							+ (catalogItem.getDefinition().getContentType().isKnowledgeCenterItem()
									? decodeString(17820, -23373) : decodeString(17866, 13404)));

					logger = AbstractLogger.getLogger();
					logger.info(decodeString(17814, -19141)
							+ (accessRights.checkRight(AccessRight.KNOWLEDGE_CENTER)
									? decodeString(17820, -23373) : decodeString(17866, 13404)));

					StringBuilder url = new StringBuilder(100);
					// A knowledge-center link is chosen either when the site-wide knowledge center
					// is enabled and licensed, or when the item is a knowledge-center item with a
					// book and the user holds the right and book links are on.
					boolean knowledgeCenterLink = (layout.knowledgeCenter.isEnabled()
							&& contextManager.getFeatureAccess().hasAccess(AccessRight.KNOWLEDGE_CENTER))
							|| (catalogItem.getDefinition().getContentType().isKnowledgeCenterItem()
									&& accessRights.checkRight(AccessRight.KNOWLEDGE_CENTER)
									&& layout.bookLinks.isEnabled()
									&& catalogItem.getDefinition().getContentType().hasBook());
					// Knowledge-center links point at the item with the cache parameter, use a
					// different link type, and clear showCatalogIcon so that no separate book icon
					// is added later for this course.
					if (knowledgeCenterLink) {
						url.append(contextManager.getTransactionUrl(decodeString(17863, 19898)))
								.append(decodeString(17840, 10993)).append(enrollment.itemId)
								.append(cacheParam);
						linkType = decodeString(17859, 10163);
						showCatalogIcon = false;
					}
					// The standard launch parameters (item, type, course, session and form-escaped
					// title) are added for non-knowledge-center entries and whenever a search is
					// active; a null title becomes an empty string before escaping.
					if (!knowledgeCenterLink || searchQuery != null) {
						url.append(contextManager.getTransactionUrl(decodeString(17850, -4569)))
								.append(decodeString(17796, -17764)).append(enrollment.itemId);
						url.append(decodeString(17805, 26076)).append(enrollment.getType());
						url.append(decodeString(17798, -15199)).append(enrollment.courseId);
						url.append(decodeString(17823, -28282)).append(enrollment.sessionId);
						url.append(decodeString(17843, 7650)).append(
								UrlEscapers.urlFormParameterEscaper()
										.escape(Strings.nullToEmpty(enrollment.getTitle())));
					}

					// The logo URL is resolved against the configured image base and shown as a
					// colored link titled with the bundle's launch text.
					String date = enrollment.logo.getUrl(contextManager.getPaths().getImageBase());
					String launchTitle = bundle.getString(decodeString(17809, -9068));

					sb.append(decodeString(17807, 15425));
					sb.append(new ColoredLink(date, 0, launchTitle));
					sb.append(decodeString(17882, 20578));
					// FormFields renders the main entry from the URL built above together with the
					// catalog record, logo, layout and a launch link derived from the record.
					FormFields.appendCourseEntry(sb, linkType, url.toString(), enrollment.description,
							enrollment.details, catalogItem, enrollment.logo,
							new CourseLinker(context).getLaunchLink(catalogItem), layout);
					sb.append(decodeString(17816, -28373));

					// The separate book icon needs all of these: book links enabled in the
					// settings, no knowledge-center link already used, content that has a book,
					// and the user's knowledge-center right.
					if (contextManager.getSettings().bookLinks.isEnabled() && showCatalogIcon) {
						if (catalogItem.getDefinition().getContentType().hasBook()) {
							if (accessRights.checkRight(AccessRight.KNOWLEDGE_CENTER)) {
								// The URL builder is cleared and reused, because the main entry's
								// URL has already been written to sb.
								url.setLength(0);
								url.append(contextManager.getTransactionUrl(decodeString(17863, 19898)))
										.append(decodeString(17840, 10993)).append(enrollment.itemId)
										.append(cacheParam);
								sb.append(decodeString(17813, -8977));
								sb.append(decodeString(17876, -13806))
										.append(StringEscapeUtils.escapeEcmaScript(
												bundle.getString(decodeString(17801, -14145))))
										.append(decodeString(17836, -15171));
								sb.append(decodeString(17808, 2022));
								sb.append(decodeString(17821, -14697)).append(url.toString())
										.append(decodeString(17800, 19869)).append(decodeString(17859, 10163))
										.append(decodeString(17885, -24065));
								sb.append(IconType.BOOK.createIcon()
										.setTitle(bundle.getString(decodeString(17801, -14145))));
								sb.append(decodeString(17886, 3343));
							}
						}
					}
					sb.append(decodeString(17806, -28467));
				} catch (AppException e) {
					String message = decodeString(17865, -31974) + enrollment.courseId + decodeString(17869, 5486);
					AbstractLogger.getLogger().log(LogLevel.INFO, message, e);
				}
			} while (searchQuery == null);
		}

		try {
			// The closing fragment is always written; when no course passed the filters, a bundle
			// message wrapped in line breaks follows it.
			sb.append(decodeString(17875, 5983));
			if (shown <= 0) {
				sb.append(new BR())
						.append(bundle.getString(decodeString(17849, -15436)))
						.append(new BR());
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Writes the home page sections in a fixed order into the context's page buffer: skills or
	 * spacing, catalog search, current learning modules, home options, personal calendar, tasks,
	 * and a custom block. Each section is independent and is skipped when its right or setting is
	 * absent.
	 */
	protected static final void buildHomePage(TransactionContext context) {
		final StringBuilder sb = context.getPageBuffer();
		final UserSession session = context.getUserSession();
		String searchQuery = LdsSearchResult.getQuery();
		final ResourceBundle bundle = context.getBundle();
		final AccessRights access = session.getAccessRights();
		try {
			// At level 1, the skills link appears only with the SKILLS right, and a search adds
			// two extra breaks; any other level writes two breaks and no skills link.
			if (getLevel(context) == 1) {
				if (access.hasRight(AccessRight.SKILLS)) {
					sb.append(bundle.getString(decodeString(17845, 9582)));
					sb.append(decodeString(17846, 17026)).append(
							context.getContextManager().getTransactionUrl(decodeString(17878, -7069)));
					sb.append(decodeString(17876, -13806)).append(
							decodeString(17836, -15171));
					sb.append(decodeString(17818, 10575) + mouseScript("")
							+ "").append(decodeString(17815, -18197));
					sb.append(bundle.getString(decodeString(17838, -25536)))
							.append(decodeString(17883, -9396));
					sb.append(new BR());
					sb.append(new BR());
					if (searchQuery != null) {
						sb.append(new BR());
						sb.append(new BR());
					}
				}
			} else {
				sb.append(new BR());
				sb.append(new BR());
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
		try {
			// The catalog search link's script text is escaped for ECMAScript, and the link is
			// followed by two breaks like the other sections.
			if (access.hasRight(AccessRight.CATALOG_SEARCH)) {
				sb.append(bundle.getString(decodeString(17792, 29635)));
				sb.append(decodeString(17829, -21410)).append(
						StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(17795,
								-302))))
						.append(decodeString(17836, -15171)).append(
								decodeString(17818, 10575) + mouseScript("") + "");
				sb.append(decodeString(17821, -14697)).append(
						context.getContextManager().getTransactionUrl(decodeString(17852, 4324)))
						.append(decodeString(17839, -26994));
				sb.append(bundle.getString(decodeString(17826, -4062)))
						.append(decodeString(17883, -9396));
				sb.append(new BR());
				sb.append(new BR());
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
		try {
			// This section is checked through the context's access control, not through the
			// session's AccessRights used by the other sections.
			if (context.getAccessControl().grants(
					AccessRight.CURRENT_LEARNING_MODULES)) {
				sb.append(createLinkContainer(
						context,
						context.getContextManager().getTransactionUrl(decodeString(17853, -20721)),
						bundle.getString(decodeString(17802, -22070)),
						bundle.getString(decodeString(17837, -23262)), null));
			}
		} catch (AppException e) {
			throw passThrough(e);
		}

		try {
			if (context.getContextManager().getConfig().getHomeOptions().isEnabled()) {
				sb.append(createLinkContainer(
						context,
						context.getContextManager().getTransactionUrl(decodeString(17872, -11300)),
						bundle.getString(decodeString(17804, 27455)),
						bundle.getString(decodeString(17848, -26278)), null));
			}
		} catch (AppException e) {
			throw passThrough(e);
		}

		try {
			// The calendar entry passes the same bundle value for both the title and the
			// mouse-over text.
			if (access.hasRight(AccessRight.PERSONAL_CALENDAR)) {
				sb.append(createLinkContainer(
						context,
						context.getContextManager().getTransactionUrl(decodeString(17880, 10985)),
						bundle.getString(decodeString(17811, -13410)),
						bundle.getString(decodeString(17811, -13410)), null));
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
		try {
			// The task settings object and its provider must both be non-null, and the user needs
			// MY_TASKS, before the tasks section is built.
			if (context.getContextManager().getConfig().getTaskSettings() != null
					&& context.getContextManager().getConfig().getTaskSettings().provider != null
					&& access.hasRight(AccessRight.MY_TASKS)) {
				sb.append(createTasksSection(context));
			}
		} catch (AppException e) {
			throw passThrough(e);
		}

		try {
			// The custom block is rendered only when the property named by its key holds
			// non-whitespace text.
			if (!(isBlank(context.getContextManager().getSettings().properties
					.getProperty(context.getContextManager().getSettings().customBlock
							.getKey())))) {
				sb.append(context.getContextManager().getSettings().customBlock.render(context));
			}
		} catch (AppException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Treats null and whitespace-only strings as blank; AppException must be unchecked, since Java
	 * allows this catch around code that declares no checked exception.
	 */
	private static final boolean isBlank(final String s) {
		try {
			return s == null || s.trim().equals("");
		} catch (AppException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Formats a bundle pattern with the link as its only argument, then adds two line breaks;
	 * titleKey and linkTextKey are looked up again as bundle keys inside createLink.
	 */
	protected static final ElementContainer createLinkContainer(
			final TransactionContext context, final String url,
			final String titleKey, final String linkTextKey,
			final String target) {
		final ElementContainer container = new ElementContainer();
		container.addElement(MessageFormat.format(
				context.getBundle().getString(decodeString(17819, -21003)),
				createLink(context, url, titleKey, linkTextKey, target)));
		container.addElement(new BR());
		container.addElement(new BR());
		return container;
	}

	/**
	 * The link text comes from the bundle under titleKey; mouse-over runs the script with
	 * linkTextKey's text and mouse-out runs it with an empty string. A target is set only when one
	 * is given.
	 */
	private static final A createLink(final TransactionContext context,
			final String url, final String titleKey, final String linkTextKey,
			final String target) {
		final ResourceBundle bundle = context.getBundle();
		final A link = new A(url, bundle.getString(titleKey));
		try {
			link.setOnMouseOver(mouseScript(bundle.getString(linkTextKey)));
			link.setOnMouseOut(mouseScript(""));
			if (target != null) {
				link.setTarget(target);
			}
			return link;
		} catch (AppException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Wraps s between two fixed fragments after escapeEcmaScript has escaped quotes and
	 * backslashes, so the text cannot end the surrounding script string early.
	 */
	static final String mouseScript(final String s) {
		return decodeString(17824, 6847) + StringEscapeUtils.escapeEcmaScript(s)
				+ decodeString(17833, -5044);
	}

	/**
	 * Puts the formatted tasks message and two line breaks in one container, matching the spacing
	 * of createLinkContainer.
	 */
	private static final Element createTasksSection(
			final TransactionContext context) {
		final ElementContainer container = new ElementContainer();
		container.addElement(formatTasksMessage(context));
		container.addElement(new BR());
		container.addElement(new BR());
		return container;
	}

	private static final String formatTasksMessage(
			final TransactionContext context) {
		// Uses BundleLoader with the context locale instead of the context bundle, and places the
		// tasks link as argument {0} of the pattern.
		return MessageFormat.format(
				BundleLoader.getString(decodeString(17861, -16320),
						context.getLocale()),
				createTasksLink(context));
	}

	private static final Element createTasksLink(
			final TransactionContext context) {
		// The URL comes from TaskLinks and the text from the locale bundle; the configured link
		// target is applied only when it is non-null.
		final A link = new A(
				com.lorlator.external.tasks.web.TaskLinks.getUrl(context), BundleLoader.getString(
						decodeString(17854, 12091), context.getLocale()));
		try {
			if (context.getContextManager().getConfig().getLinkTarget() != null) {
				link.setTarget(context.getContextManager().getConfig().getLinkTarget());
			}
			return link;
		} catch (AppException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Returns its argument unchanged so that callers can write throw passThrough(e), which lets
	 * the compiler see that the catch branch ends.
	 */
	private static AppException passThrough(AppException ex1) {
		return ex1;
	}

	// Decodes the table entry selected by key1 with key2 and caches the result.
	private static String decodeString(int key1, int key2) {
		// Only the low 16 bits of key2 are used: the low byte seeds the even-position key and the
		// high byte seeds the odd-position key. For example, -5273 becomes 0xEB67, giving 103 for
		// even positions and 235 for odd ones.
		key2 &= 0xffff;
		// The slot index is the low 16 bits of key1 XOR 0x458f; 17792 (0x4580) maps to slot 15.
		// Every call in this class uses a key1 from 17792 to 17887, which maps into slots 0 to 95
		// of the 96-slot arrays.
		int index = (key1 ^ 0x458f) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] encodedChars = encodedStrings[index].toCharArray();
			// The seed is picked from the switch by the low byte of the entry's first character;
			// any value outside 0 to 254 takes the default branch.
			int k1 = encodedChars[0] & 0xff;
			int seed;
			switch (k1) {
			case 0:
				seed = 239;
				break;
			case 1:
				seed = 57;
				break;
			case 2:
				seed = 171;
				break;
			case 3:
				seed = 30;
				break;
			case 4:
				seed = 140;
				break;
			case 5:
				seed = 196;
				break;
			case 6:
				seed = 181;
				break;
			case 7:
				seed = 129;
				break;
			case 8:
				seed = 40;
				break;
			case 9:
				seed = 148;
				break;
			case 10:
				seed = 107;
				break;
			case 11:
				seed = 186;
				break;
			case 12:
				seed = 36;
				break;
			case 13:
				seed = 168;
				break;
			case 14:
				seed = 7;
				break;
			case 15:
				seed = 25;
				break;
			case 16:
				seed = 43;
				break;
			case 17:
				seed = 103;
				break;
			case 18:
				seed = 54;
				break;
			case 19:
				seed = 190;
				break;
			case 20:
				seed = 95;
				break;
			case 21:
				seed = 22;
				break;
			case 22:
				seed = 29;
				break;
			case 23:
				seed = 99;
				break;
			case 24:
				seed = 142;
				break;
			case 25:
				seed = 86;
				break;
			case 26:
				seed = 250;
				break;
			case 27:
				seed = 52;
				break;
			case 28:
				seed = 120;
				break;
			case 29:
				seed = 188;
				break;
			case 30:
				seed = 27;
				break;
			case 31:
				seed = 88;
				break;
			case 32:
				seed = 37;
				break;
			case 33:
				seed = 87;
				break;
			case 34:
				seed = 247;
				break;
			case 35:
				seed = 255;
				break;
			case 36:
				seed = 162;
				break;
			case 37:
				seed = 248;
				break;
			case 38:
				seed = 39;
				break;
			case 39:
				seed = 241;
				break;
			case 40:
				seed = 194;
				break;
			case 41:
				seed = 207;
				break;
			case 42:
				seed = 191;
				break;
			case 43:
				seed = 68;
				break;
			case 44:
				seed = 64;
				break;
			case 45:
				seed = 209;
				break;
			case 46:
				seed = 253;
				break;
			case 47:
				seed = 72;
				break;
			case 48:
				seed = 133;
				break;
			case 49:
				seed = 69;
				break;
			case 50:
				seed = 217;
				break;
			case 51:
				seed = 23;
				break;
			case 52:
				seed = 8;
				break;
			case 53:
				seed = 223;
				break;
			case 54:
				seed = 55;
				break;
			case 55:
				seed = 60;
				break;
			case 56:
				seed = 80;
				break;
			case 57:
				seed = 195;
				break;
			case 58:
				seed = 94;
				break;
			case 59:
				seed = 105;
				break;
			case 60:
				seed = 51;
				break;
			case 61:
				seed = 139;
				break;
			case 62:
				seed = 161;
				break;
			case 63:
				seed = 44;
				break;
			case 64:
				seed = 3;
				break;
			case 65:
				seed = 146;
				break;
			case 66:
				seed = 28;
				break;
			case 67:
				seed = 96;
				break;
			case 68:
				seed = 206;
				break;
			case 69:
				seed = 90;
				break;
			case 70:
				seed = 254;
				break;
			case 71:
				seed = 167;
				break;
			case 72:
				seed = 116;
				break;
			case 73:
				seed = 218;
				break;
			case 74:
				seed = 32;
				break;
			case 75:
				seed = 203;
				break;
			case 76:
				seed = 147;
				break;
			case 77:
				seed = 0;
				break;
			case 78:
				seed = 183;
				break;
			case 79:
				seed = 124;
				break;
			case 80:
				seed = 131;
				break;
			case 81:
				seed = 210;
				break;
			case 82:
				seed = 2;
				break;
			case 83:
				seed = 12;
				break;
			case 84:
				seed = 220;
				break;
			case 85:
				seed = 11;
				break;
			case 86:
				seed = 18;
				break;
			case 87:
				seed = 100;
				break;
			case 88:
				seed = 35;
				break;
			case 89:
				seed = 84;
				break;
			case 90:
				seed = 114;
				break;
			case 91:
				seed = 115;
				break;
			case 92:
				seed = 106;
				break;
			case 93:
				seed = 232;
				break;
			case 94:
				seed = 226;
				break;
			case 95:
				seed = 180;
				break;
			case 96:
				seed = 189;
				break;
			case 97:
				seed = 224;
				break;
			case 98:
				seed = 102;
				break;
			case 99:
				seed = 137;
				break;
			case 100:
				seed = 235;
				break;
			case 101:
				seed = 244;
				break;
			case 102:
				seed = 109;
				break;
			case 103:
				seed = 170;
				break;
			case 104:
				seed = 143;
				break;
			case 105:
				seed = 61;
				break;
			case 106:
				seed = 101;
				break;
			case 107:
				seed = 17;
				break;
			case 108:
				seed = 151;
				break;
			case 109:
				seed = 215;
				break;
			case 110:
				seed = 163;
				break;
			case 111:
				seed = 117;
				break;
			case 112:
				seed = 56;
				break;
			case 113:
				seed = 66;
				break;
			case 114:
				seed = 149;
				break;
			case 115:
				seed = 111;
				break;
			case 116:
				seed = 219;
				break;
			case 117:
				seed = 198;
				break;
			case 118:
				seed = 233;
				break;
			case 119:
				seed = 67;
				break;
			case 120:
				seed = 251;
				break;
			case 121:
				seed = 157;
				break;
			case 122:
				seed = 119;
				break;
			case 123:
				seed = 53;
				break;
			case 124:
				seed = 38;
				break;
			case 125:
				seed = 65;
				break;
			case 126:
				seed = 229;
				break;
			case 127:
				seed = 63;
				break;
			case 128:
				seed = 156;
				break;
			case 129:
				seed = 193;
				break;
			case 130:
				seed = 33;
				break;
			case 131:
				seed = 173;
				break;
			case 132:
				seed = 237;
				break;
			case 133:
				seed = 177;
				break;
			case 134:
				seed = 19;
				break;
			case 135:
				seed = 200;
				break;
			case 136:
				seed = 34;
				break;
			case 137:
				seed = 159;
				break;
			case 138:
				seed = 47;
				break;
			case 139:
				seed = 199;
				break;
			case 140:
				seed = 202;
				break;
			case 141:
				seed = 176;
				break;
			case 142:
				seed = 245;
				break;
			case 143:
				seed = 73;
				break;
			case 144:
				seed = 204;
				break;
			case 145:
				seed = 225;
				break;
			case 146:
				seed = 112;
				break;
			case 147:
				seed = 126;
				break;
			case 148:
				seed = 243;
				break;
			case 149:
				seed = 246;
				break;
			case 150:
				seed = 201;
				break;
			case 151:
				seed = 150;
				break;
			case 152:
				seed = 166;
				break;
			case 153:
				seed = 145;
				break;
			case 154:
				seed = 130;
				break;
			case 155:
				seed = 238;
				break;
			case 156:
				seed = 211;
				break;
			case 157:
				seed = 83;
				break;
			case 158:
				seed = 110;
				break;
			case 159:
				seed = 164;
				break;
			case 160:
				seed = 92;
				break;
			case 161:
				seed = 135;
				break;
			case 162:
				seed = 76;
				break;
			case 163:
				seed = 78;
				break;
			case 164:
				seed = 14;
				break;
			case 165:
				seed = 6;
				break;
			case 166:
				seed = 138;
				break;
			case 167:
				seed = 122;
				break;
			case 168:
				seed = 20;
				break;
			case 169:
				seed = 197;
				break;
			case 170:
				seed = 42;
				break;
			case 171:
				seed = 15;
				break;
			case 172:
				seed = 178;
				break;
			case 173:
				seed = 31;
				break;
			case 174:
				seed = 249;
				break;
			case 175:
				seed = 59;
				break;
			case 176:
				seed = 104;
				break;
			case 177:
				seed = 216;
				break;
			case 178:
				seed = 10;
				break;
			case 179:
				seed = 208;
				break;
			case 180:
				seed = 134;
				break;
			case 181:
				seed = 153;
				break;
			case 182:
				seed = 97;
				break;
			case 183:
				seed = 77;
				break;
			case 184:
				seed = 221;
				break;
			case 185:
				seed = 144;
				break;
			case 186:
				seed = 205;
				break;
			case 187:
				seed = 240;
				break;
			case 188:
				seed = 118;
				break;
			case 189:
				seed = 123;
				break;
			case 190:
				seed = 13;
				break;
			case 191:
				seed = 5;
				break;
			case 192:
				seed = 91;
				break;
			case 193:
				seed = 79;
				break;
			case 194:
				seed = 182;
				break;
			case 195:
				seed = 222;
				break;
			case 196:
				seed = 41;
				break;
			case 197:
				seed = 113;
				break;
			case 198:
				seed = 49;
				break;
			case 199:
				seed = 132;
				break;
			case 200:
				seed = 175;
				break;
			case 201:
				seed = 108;
				break;
			case 202:
				seed = 252;
				break;
			case 203:
				seed = 58;
				break;
			case 204:
				seed = 155;
				break;
			case 205:
				seed = 71;
				break;
			case 206:
				seed = 50;
				break;
			case 207:
				seed = 82;
				break;
			case 208:
				seed = 24;
				break;
			case 209:
				seed = 9;
				break;
			case 210:
				seed = 242;
				break;
			case 211:
				seed = 160;
				break;
			case 212:
				seed = 98;
				break;
			case 213:
				seed = 121;
				break;
			case 214:
				seed = 236;
				break;
			case 215:
				seed = 172;
				break;
			case 216:
				seed = 75;
				break;
			case 217:
				seed = 74;
				break;
			case 218:
				seed = 231;
				break;
			case 219:
				seed = 62;
				break;
			case 220:
				seed = 127;
				break;
			case 221:
				seed = 227;
				break;
			case 222:
				seed = 93;
				break;
			case 223:
				seed = 136;
				break;
			case 224:
				seed = 179;
				break;
			case 225:
				seed = 81;
				break;
			case 226:
				seed = 158;
				break;
			case 227:
				seed = 154;
				break;
			case 228:
				seed = 192;
				break;
			case 229:
				seed = 213;
				break;
			case 230:
				seed = 152;
				break;
			case 231:
				seed = 228;
				break;
			case 232:
				seed = 185;
				break;
			case 233:
				seed = 21;
				break;
			case 234:
				seed = 45;
				break;
			case 235:
				seed = 128;
				break;
			case 236:
				seed = 26;
				break;
			case 237:
				seed = 89;
				break;
			case 238:
				seed = 212;
				break;
			case 239:
				seed = 187;
				break;
			case 240:
				seed = 234;
				break;
			case 241:
				seed = 85;
				break;
			case 242:
				seed = 1;
				break;
			case 243:
				seed = 16;
				break;
			case 244:
				seed = 174;
				break;
			case 245:
				seed = 70;
				break;
			case 246:
				seed = 46;
				break;
			case 247:
				seed = 48;
				break;
			case 248:
				seed = 165;
				break;
			case 249:
				seed = 141;
				break;
			case 250:
				seed = 214;
				break;
			case 251:
				seed = 169;
				break;
			case 252:
				seed = 125;
				break;
			case 253:
				seed = 230;
				break;
			case 254:
				seed = 4;
				break;
			default:
				seed = 184;
				break;
			}

			// Subtracting the seed wraps modulo 256, so p and h always stay in 0 to 255; for
			// example, 103 minus a seed of 200 gives -97, then 159.
			int p = (key2 & 0xff) - seed;
			if (p < 0) {
				p += 256;
			}

			int h = (key2 >>> 8) - seed;
			if (h < 0) {
				h += 256;
			}

			// Even and odd positions each keep their own running key. After each XOR, that key
			// becomes the decoded character XOR the old key rotated right by three bits within
			// eight bits, so each character depends on every earlier one in the same chain.
			for (int i = 0; i < encodedChars.length; ++i) {
				if (i % 2 == 0) {
					encodedChars[i] ^= p;
					p = ((encodedChars[i] ^ (p >>> 3 | p << 5)) & 0xff);
				} else {
					encodedChars[i] ^= h;
					h = ((encodedChars[i] ^ (h >>> 3 | h << 5)) & 0xff);
				}
			}

			// The decoded string is interned and cached, so later calls with the same key1 return
			// it without decoding again.
			decodedStrings[index] = new String(encodedChars).intern();
		}
		return decodedStrings[index];
	}

}
