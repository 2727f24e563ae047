/*
 * Renders a catalog home page into the transaction's shared page buffer. It writes a header and a
 * title row, inserts the subclass's own content through renderContent, and adds tool links when
 * showCatalog is set. It then adds a course section, where the display mode sets the order of the
 * course list and the home-section links, and ends with an optional redirect notice script. The
 * static helpers all append to that same StringBuilder, so the order of calls in execute sets the
 * order of the output. All fixed markup and bundle keys come from decryptString, which reads the
 * table built by the static initializer and caches each decoded entry by index.
 */
package com.lorlator.tx.home;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseItemCache;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.exceptions.AppException;
import com.lorlator.external.tasks.TaskServerConfig;
import com.lorlator.external.tasks.web.TaskLinks;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.ContentWriter;
import com.lorlator.util.PageWriter;
import com.lorlator.util.Localizable;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;
import com.lorlator.view.links.ColoredLink;
import com.lorlator.view.component.icons.IconType;
import com.lorlator.view.util.CourseAccessLabel;
import com.lorlator.config.layout.Layout2;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.TD;

/**
 * Base transaction that renders the catalog home page.
 */
abstract class AbstractCatalogHomeTx implements Transaction {

	/**
	 * Set once by the subclass constructor. Its only effect is to decide whether execute calls
	 * appendToolLinks.
	 */
	final private boolean showCatalog;

	AbstractCatalogHomeTx(boolean showCatalog) {
		this.showCatalog = showCatalog;
	}
	
	/************************************************************************************************
	 * Implement Transaction Interface
	 *************************************************************************************************/

	/**
	 * Execute this transaction
	 * 
	 * @param context
	 *            holds the page context for this transaction
	 * 
	 */
	@Override
	public void execute(TransactionContext context) {
		ContextManager cm = context.getContextManager();
		// Usage is recorded once per execution, before any output is written.
		cm.getUsageTracker().track(48);
		AccessRights ar = context.getUserSession().getAccessRights();
		
		// renderContent and appendHomeSections fetch this same buffer from the context themselves,
		// so their output lands at the point in this sequence where they are called.
		StringBuilder buffer = context.getPageBuffer();
		ContentWriter.writeHeader(buffer, cm, context);
		buffer.append(decryptString(2614, 1695));
		
		// Read once here. A non-null value makes the case-1 branch below fall through into the
		// default branch.
		String myCoursesLink = AbstractHomeTx.getMyCoursesLink();
		
		buffer.append(decryptString(2591, 9052));
		buffer.append(new ColoredLink(context.getUserSession().getTheme().getStyleFolder(decryptString(2658, 5679)), 0,
				decryptString(2632, 3903)));
		buffer.append(decryptString(2615, -7869));
		buffer.append(new TD().setWidth(10));
		// The title is localized with the request locale and wrapped in bold H2 inside its own
		// table cell, after a 10-wide spacer cell.
		buffer.append(new TD(new H2().addElement(new B(getTitle(context).localize(context.getLocale())))));
		
		buffer.append(decryptString(2587, 12526));
		buffer.append(new BR());
		buffer.append(decryptString(2612, 30618));
		buffer.append(decryptString(2603, -22793));
		// Subclass content sits between the fixed fragments written just before and just after
		// this call.
		renderContent(context);
		buffer.append(decryptString(2584, 2710));
		buffer.append(decryptString(2646, -10045));
		buffer.append(decryptString(2656, -24476));
		String applicationURL = null;
		try {
			if (!Validate.isBlank(applicationURL)) {
			    buffer.append(new ColoredLink(applicationURL, 0, decryptString(2597, -1978)));
			}
		} catch (AppException e) {
			throw wrapException(e);
		}
		try {
			buffer.append(decryptString(2624, -3849));
			// Without showCatalog, the mail, forum and message-board box is left out entirely, but
			// the fragment just above is still written.
			if (showCatalog) {
				appendToolLinks(buffer, context.getBundle(), ar, context.getUserSession(), context);
			}
		} catch (AppException e1) {
			throw wrapException(e1);
		}
		
		try {
			// The whole course section, including its heading from the bundle and the closing
			// fragment below, depends on this layout flag.
			if (cm.getLayout().showCourseSection.getBoolean()) {
				buffer.append(decryptString(2668, 31994));
				buffer.append(decryptString(2571, 486));
				buffer.append(decryptString(2600, 3076)).append(context.getBundle().getString(decryptString(2581, 13011)))
						.append(decryptString(2671, -7209));
				buffer.append(decryptString(2576, 22783));
				buffer.append(decryptString(2589, 23387));
			
				// Mode 1 with a null myCoursesLink writes the home sections, then one course list.
				// With a non-null link, case 1 falls through, so a second course list and a second
				// set of home sections follow in the default order. Any other mode writes the
				// course list first and then the home sections.
				switch (getDisplayMode(context)) {
					case 1:
						appendHomeSections(context);
						buffer.append(decryptString(2563, -31655));
						appendCourseList(buffer, context.getUserSession(), 
							context.getConnection(), 
							context.getBundle(), context, cm.getLayout());
						
						if (myCoursesLink == null) {
							break;
						}
						// falls through
					default:
						appendCourseList(buffer, context.getUserSession(), context.getConnection(), context.getBundle(), context, cm.getLayout());
						appendHomeSections(context);
				}
				buffer.append(decryptString(2613, -18075));
			} 

			buffer.append(decryptString(2623, -22912));
			buffer.append(decryptString(2631, -19504));
			// The flag is cleared before the script is written, so the notice is emitted once for
			// each pending redirect. escapeEcmaScript keeps quotes or line breaks in the bundle
			// text from ending the script's string literal.
			if (context.getUserSession().isRedirectPending()) {
				context.getUserSession().setRedirectPending(false);
				PageWriter.openScript(buffer);
				buffer.append(decryptString(2633, -32768))
						.append(StringEscapeUtils.escapeEcmaScript(context.getBundle().getString(decryptString(2570, 2276))))
						.append(decryptString(2663, 10014));
				PageWriter.closeScript(buffer);
			}
		} catch (AppException e1) {
			throw wrapException(e1);
		}
		// This closing fragment is appended on every path that does not throw.
		buffer.append(decryptString(2669, -23666));
	}
	
	/**
	 * Get the title to display for the page
	 * 
	 * @param context
	 *            holds the page context for this transaction
	 * 
	 * @return the page title
	 */
	protected abstract Localizable getTitle(final TransactionContext context);

	/**
	 * Renders the content specific to the subclass. It is called from
	 * execute() to put the content in.
	 * 
	 * @param context
	 *            holds the page context for this transaction.
	 */
	abstract void renderContent(final TransactionContext context);

	/**
	 * Creates the error message for the page
	 * 
	 * @param pc
	 *            holds the page context for this transaction
	 * 
	 * @return the error message
	 */
	public static final Localizable buildError(TransactionContext pc) {
		try {
			// With detailedErrors on, the message carries the assignment's name and id. Both come
			// from separate assignmentOrNull calls. Otherwise a message without arguments is
			// returned.
			if (pc.getContextManager().getLayout().detailedErrors.getBoolean()) {
				return new ErrorMessage(decryptString(2643, 27861), pc.assignmentOrNull().getName(),
						pc.assignmentOrNull().getId());
			}
		} catch (AppException e1) {
			throw wrapException(e1);
		}
		return new ErrorMessage(decryptString(2636, -16617));
	}

	protected static final int getDisplayMode(TransactionContext pc) {
	    // Returns the layout's integer display mode. Value 1 is the case that execute and
	    // appendHomeSections treat specially.
	    return pc.getContextManager().getLayout().displayMode.getInt();
	}

	/**
	 * Inserts the buttons that are appropriate for the user
	 * 
	 * @param buffer
	 *            the buffer to insert button into
	 * @param bundle
	 *            properties object used for i18n
	 * @param ar
	 *            user permissions
	 * @param us
	 *            user session
	 * @param pc
	 *            holds the page context for this transaction
	 */
	protected static final void appendToolLinks(StringBuilder buffer, ResourceBundle bundle, AccessRights ar,
			UserSession us, TransactionContext pc) {
		// Links are collected in tbuf first, so the surrounding box with its heading is written
		// only when at least one link was produced. A user with none of the three rights gets no
		// empty box.
		StringBuilder tbuf = new StringBuilder();
		try {
			// A right counts as granted when its level is above NO_ACCESS's ordinal. Any higher
			// level, whatever it is, gets the link.
			if (ar.getAccessLevel(Permissions.AccessRight.MAIL.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
				tbuf.append(decryptString(2645, -27565)).append(pc.getContextManager().getResource(decryptString(2565, 29363)))
						.append(decryptString(2659, 1638))
						.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decryptString(2607, -5238))))
						.append(decryptString(2567, 1730)).append(bundle.getString(decryptString(2677, -14683)))
						.append(decryptString(2610, 29555));
				// The unread count is added only when it is positive. A count of 0 writes nothing
				// between the link and its closing fragment.
				if (us.getUnreadMailCount() > 0) {
					tbuf.append(decryptString(2634, 6008)).append(us.getUnreadMailCount()).append(" ")
							.append(bundle.getString(decryptString(2583, 6508))).append("");
				}	
				tbuf.append(decryptString(2594, -4173));
			}

			if (ar.getAccessLevel(Permissions.AccessRight.FORUM.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
				// The forum link gets a hover script built from an empty message, unlike the mail
				// link. Its tooltip text is escaped for script use, and its label is written
				// without escaping.
				tbuf.append(decryptString(2617, 4350)).append(decryptString(2638, -31473) + createHoverScript("") + "")
						.append(decryptString(2659, 1638))
						.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decryptString(2674, -23929))))
						.append(decryptString(2666, 21089)).append(decryptString(2561, 17506))
						.append(pc.getContextManager().getResource(decryptString(2602, 32265)))
						.append(decryptString(2670, -19757)).append(decryptString(2642, 26978))
						.append(bundle.getString(decryptString(2611, 12448))).append(decryptString(2598, 863));
			}
			if (ar.getAccessLevel(Permissions.AccessRight.MESSAGE_BOARD.getCode()) > AccessLevel.NO_ACCESS.ordinal()) {
				// The message-board link uses the same bundle key for both the tooltip and the
				// visible label.
				tbuf.append(decryptString(2645, -27565)).append(pc.getContextManager().getResource(decryptString(2582, -8445)))
						.append(decryptString(2659, 1638))
						.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decryptString(2629, 31561))))
						.append(decryptString(2567, 1730)).append(bundle.getString(decryptString(2629, 31561)))
						.append(decryptString(2568, 17122));
			}
			// The wrapper fragments are written around tbuf in a fixed order: the heading from the
			// bundle, then the collected links, then the closing fragments.
			if (tbuf.length() > 0) {
			    buffer.append(decryptString(2668, 31994));
			    buffer.append(decryptString(2655, -13860));
			    buffer.append(decryptString(2600, 3076)).append(bundle.getString(decryptString(2630, -20787)))
			    		.append(decryptString(2671, -7209));
			    buffer.append(decryptString(2660, 30152));
				buffer.append(decryptString(2672, -995));
				buffer.append(tbuf.toString());
				buffer.append(decryptString(2613, -18075));
			    buffer.append(decryptString(2641, -17950));
			}			
		} catch (AppException e1) {
			throw wrapException(e1);
		}
	}

	private static final Element createTasksLink(TransactionContext context) {
		// The label is loaded through BundleLoader with the request locale rather than the context
		// bundle. The target is set only when the system config provides one.
		A link = new A(TaskLinks.getTaskListUrl(context),
				BundleLoader.getString(decryptString(2562, 30051), context.getLocale()));
		try {
			if (context.getContextManager().getSystemConfig().getTaskTarget() != null) {
				link.setTarget(context.getContextManager().getSystemConfig().getTaskTarget());
			}	
		} catch (AppException e) {
			throw wrapException(e);
		}	
		return link;
	}
	
	/**
	 * Method createTasksSection.
	 * 
	 * @param context
	 *            holds the page context for this transaction
	 * @return Element
	 */
	private static final Element createTasksSection(TransactionContext context) {
		// Puts the formatted tasks message and two line breaks into one container, so the caller
		// appends it as a single element.
		ElementContainer report = new ElementContainer();
		report.addElement(formatTasksMessage(context));
		report.addElement(new BR());
		report.addElement(new BR());
		return report; 
	}

	private static final String formatTasksMessage(TransactionContext context) {
    	// MessageFormat puts the link element into the bundle pattern's placeholder. Because an A
    	// is not a number or a date, it goes in as its string form.
    	return MessageFormat.format(BundleLoader.getString(decryptString(2648, 20015), context.getLocale()),
    			createTasksLink(context));
	}

	/**
	 * Formats a link with the bundle's link pattern, followed by two line
	 * breaks.
	 * 
	 * @return the formatted link
	 */
	protected static final ElementContainer createLinkContainer(TransactionContext context, String url, 
	        String linktextKey, String tooltipKey, String target) {
		ElementContainer cont = new ElementContainer();
		// The bundle's link pattern wraps the anchor from createLink, and two breaks follow it,
		// matching the spacing used by the other home sections.
		cont.addElement(MessageFormat.format(context.getBundle().getString(decryptString(2586, -19786)),
				createLink(context, url, linktextKey, tooltipKey, target)));
		cont.addElement(new BR());
		cont.addElement(new BR());
		return cont;
	}
	
	/**
	 * Creates a link with tooltip
	 */
	private static final A createLink(TransactionContext context, String url, String linktextKey, String tooltipKey, String target) {
		ResourceBundle bundle = context.getBundle();
		// linktextKey and tooltipKey are looked up again in the bundle here, so callers must pass
		// values that exist as keys in it.
		A link = new A(url, bundle.getString(linktextKey));
		try {

			// Mouse-over shows the tooltip text and mouse-out runs the same script with an empty
			// message.
			link.setOnMouseOver(createHoverScript(bundle.getString(tooltipKey)));
			link.setOnMouseOut(createHoverScript(""));
			
			// A null target leaves the anchor without a target attribute.
			if (target != null) {
				link.setTarget( target);
			}
			
			return link;
		} catch (AppException e) {
			throw wrapException(e);
		}	
	}
	
    static final String createHoverScript(String message) {
    	// The message is escaped for a script literal before it is placed between the two fixed
    	// fragments. An empty message gives just the two fragments joined.
    	return decryptString(2577, 21531) + StringEscapeUtils.escapeEcmaScript(message) + decryptString(2590, -18217);
    }
    
	/**
	 * Takes the course list and appends it to the buffer
	 * 
	 * @param buffer
	 *            the buffer to insert list into
	 * @param user
	 *            current accessing user account
	 * @param context
	 *            holds the page context for this transaction
	 */
	protected static final void appendCourseList(StringBuilder buffer, UserSession user,
			Connection con, ResourceBundle bundle, TransactionContext context, Layout2 layout) {
		ContextManager cm = context.getContextManager();
		// A non-null myCoursesLink turns off the maxCourses limit and also stops the loop below
		// after one pass.
		String myCoursesLink = AbstractHomeTx.getMyCoursesLink();

		StringBuilder iconStr = new StringBuilder(100);
		// Completed courses are listed only when this layout flag is set. Courses in process or
		// not started are always eligible.
		boolean showCompletedCourses = 
			layout.showCompletedCourses.getBoolean();
		
		AccessRights ar = user.getAccessRights();
		UserAssignment assignment = (UserAssignment) context.assignment().get();
		
		try {
			// When the request's yes/no parameter is set, the assignment and the user's course
			// assignments are reloaded before the cache is fetched below.
			if (context.getYnParameter(decryptString(2619, 9108))) { 
				assignment.refresh(cm, con);
				cm.getCourseService().reloadAssignments(con, assignment.getUserId());
			}
		} catch (AppException e) {
			throw wrapException(e);
		}
		// catalogSuffix carries the cache's load time, so knowledge links built after a reload
		// differ from those built before it.
		CourseItemCache courseItemCache = assignment.getCourseItemCache(cm, cm.getCacheKey());
		List courseList = courseItemCache.getAllItems(context.getConnection(), bundle);
		String catalogSuffix = decryptString(2585, -19499) + courseItemCache.getLoadTime();
		
		// i counts courses that passed the filters. It drives the maxCourses limit, the one-time
		// heading and the empty-list message at the end.
		int i = 0;
		buffer.append(decryptString(2664, -6961));
		if (courseList != null) {
			Iterator j = courseList.iterator();
			// The loop condition is myCoursesLink == null. Since continue jumps to that condition,
			// a non-null link means at most one entry is examined, even if that entry is skipped.
			do {
				if (!j.hasNext()) {
					break;
				}
				CourseEnrollment info = (CourseEnrollment) j.next();
				// The limit is checked before filtering, against rendered courses only. For
				// example, with maxCourses 3, a fourth eligible course stops the loop no matter
				// how many entries were skipped before it.
				if (i >= layout.maxCourses.getInt() && myCoursesLink == null)
					break;
				String linkFlag = decryptString(2596, -4405);
				// Whether the extra knowledge system icon may be shown
				boolean showKS = true;
				if (info.getName() == null) {
					continue;
				}
				// An entry is kept when it is IN_PROCESS or NOT_STARTED, or when it is completed
				// and showCompletedCourses is set. Any other status is skipped.
				if (info.getStatus() != CourseStatus.IN_PROCESS
						&& info.getStatus() != CourseStatus.NOT_STARTED
						&& !(CourseStatus.isCompleted(info.getStatus()) && showCompletedCourses))
					continue;
				// The heading is written only before the first kept course. i is incremented here,
				// so a course still counts even if its rendering below fails.
				if (i++ == 0) {
				    buffer.append(bundle.getString(decryptString(2637, -9884))).append(decryptString(2564, 5148));
				}

				// iconStr is reused across courses and must be cleared so one course's link
				// parameters do not carry into the next.
				iconStr.setLength(0);
				try {
					CatalogItem nodeInfo = cm.getCourseService().getCatalog().getItem(con, info.itemId);
					// These three info lines log the global knowledge-center check, the item's
					// knowledge flag and the user's right, using one of two fixed fragments for
					// each value.
					AbstractLogger.getLogger().info(decryptString(2628, 16550)
							+ (isKnowledgeCenterEnabled(context) ? decryptString(2675, 20479) : decryptString(2649, 14458)));
					AbstractLogger.getLogger().info(decryptString(2609, 15189)
							+ (nodeInfo.getDetails().getContentInfo().isKnowledgeEnabled() ? decryptString(2675, 20479)
									: decryptString(2649, 14458)));
					AbstractLogger.getLogger().info(decryptString(2605, 26403)
							+ (ar.isAllowed(Permissions.AccessRight.KNOWLEDGE_CENTER) ? decryptString(2675, 20479)
									: decryptString(2649, 14458)));

					// True when the global check passes, or when all four item-level conditions
					// hold. For example, with the global check false and an item that is
					// knowledge-enabled and licensed, a user holding the right and the layout flag
					// on, it is still true.
					boolean knowledgeLink = isKnowledgeCenterEnabled(context)
							|| (nodeInfo.getDetails().getContentInfo().isKnowledgeEnabled()
									&& ar.isAllowed(Permissions.AccessRight.KNOWLEDGE_CENTER)
									&& context.getContextManager().getLayout().knowledgeSystemEnabled.getBoolean()
									&& nodeInfo.getDetails().getContentInfo().isLicensed());
                    // A knowledge link makes the tile point to the knowledge resource, changes
                    // linkFlag, and clears showKS so the separate book icon below is not added as
                    // well.
                    if (knowledgeLink) {
                    	iconStr.append(cm.getResource(decryptString(2618, -15653))).append(decryptString(2578, -10206))
                    			.append(info.enrollmentId).append(catalogSuffix);
	                    linkFlag = decryptString(2595, 13090);
	                    showKS = false;
                    }
                    // Launch parameters are written when there is no knowledge link. With a
                    // non-null myCoursesLink they are also appended after the knowledge URL in the
                    // same iconStr. The name is form-escaped, and nullToEmpty turns a null name
                    // into an empty string.
                    if (!knowledgeLink || myCoursesLink != null) {
	                    iconStr.append(cm.getResource(decryptString(2608, -8512))).append(decryptString(2657, -27859))
	                    		.append(info.enrollmentId);
	                    iconStr.append(decryptString(2616, 24792)).append(info.getVersion());
	                    iconStr.append(decryptString(2667, 31076)).append(info.itemId);
	                    iconStr.append(decryptString(2560, -17698)).append(info.sessionId);
	                    iconStr.append(decryptString(2604, 810))
	                    		.append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(info.getName())));
                    }

					// The type icon path is built from the skin's image folder, and the icon is
					// written as a colored link with the launch tooltip.
					String iconUrl = info.type.getIconUrl(cm.getSkin().getImagePath());
					String launchToolTip = bundle.getString(decryptString(2601, -29859));
					buffer.append(decryptString(2644, 32028));
					buffer.append(new ColoredLink(iconUrl, 0, launchToolTip));
					buffer.append(decryptString(2620, -12868));
               		HtmlUtil.appendCourseTile(buffer, linkFlag, iconStr.toString(), info.title, 
               				info.summary, nodeInfo, info.type, 
               				new CourseAccessLabel(cm, user).getLabel(nodeInfo), 
               				layout);
               		buffer.append(decryptString(2615, -7869));
               		
               		// The book icon needs the layout's knowledge-system flag, no knowledge link
               		// already on the tile, and the user's right. iconStr is rebuilt here with the
               		// knowledge URL, after the tile has already used its earlier contents.
               		if (cm.getLayout().knowledgeSystemEnabled.getBoolean() && showKS) {
               			if (ar.isAllowed(Permissions.AccessRight.KNOWLEDGE_CENTER)) {
   				        	iconStr.setLength(0);
   				        	iconStr.append(cm.getResource(decryptString(2618, -15653))).append(decryptString(2578, -10206))
   				        			.append(info.enrollmentId).append(catalogSuffix);
				        	buffer.append(decryptString(2593, 5581));
				        	buffer.append(decryptString(2659, 1638))
				        			.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decryptString(2654, -24815))))
				        			.append(decryptString(2666, 21089));
				        	buffer.append(decryptString(2569, -1688));
				        	buffer.append(decryptString(2673, 3960)).append(iconStr.toString())
				        			.append(decryptString(2647, -26527)).append(decryptString(2595, 13090))
				        			.append(decryptString(2592, 27510));
							buffer.append(IconType.BOOK.toImage().setTitle(bundle.getString(decryptString(2654, -24815))));
							buffer.append(decryptString(2626, -24787));
               			}
               		}	
               		buffer.append(decryptString(2572, 19907));
				} catch (AppException e1) {	
					// A failure on one course is logged at INFO with its item id, and the loop
					// moves on. Any markup already written for that course stays in the buffer.
					String errorText = decryptString(2606, -26664) + info.itemId + decryptString(2566, 22855);
					AbstractLogger.getLogger().log(LogLevel.INFO, errorText, e1);
				}	
			} while (myCoursesLink == null);
		}

		try {
			buffer.append(decryptString(2575, -16748));
			// When no course passed the filters, a "none" message from the bundle is written
			// between two copies of one fixed fragment.
			if(i<=0) {
			    buffer.append(decryptString(2594, -4173)).append(bundle.getString(decryptString(2574, -14537)))
			    		.append(decryptString(2594, -4173));
			}	
		} catch (AppException e) {
			throw wrapException(e);
		}
	}

	private static final boolean isKnowledgeCenterEnabled(TransactionContext context) {
		try {
			// Both the layout flag and the module license must be on. Either one off gives false
			// without checking the other.
			if (!context.getContextManager().getLayout().knowledgeCenterEnabled.getBoolean()) {
				return false;
			}
			if (!context.getContextManager().getLicenseManager().isModuleLicensed(Permissions.AccessRight.KNOWLEDGE_CENTER)) {
				return false;
			}
		} catch (AppException e) {
			throw wrapException(e);
		}	
		return true;
	}
		
	protected static final void appendHomeSections(TransactionContext context) {
		// Appends straight to the context's page buffer rather than to a passed-in buffer, like
		// renderContent.
		StringBuilder buffer = context.getPageBuffer();
		String myCoursesLink = AbstractHomeTx.getMyCoursesLink();
		
		UserSession user = context.getUserSession();
		ResourceBundle bundle = context.getBundle();

		ContextManager nds = context.getContextManager();
		
		AccessRights ar = user.getAccessRights();
		
		try {
			// In mode 1, the skills link and its breaks appear only for users with the SKILLS
			// right, and a non-null myCoursesLink adds two extra breaks. Other modes write just
			// two breaks as spacing.
			if (getDisplayMode(context) == 1) {
			    if (ar.hasAccess(Permissions.AccessRight.SKILLS)) {
	            	buffer.append(bundle.getString(decryptString(2640, -23158)));
					buffer.append(decryptString(2635, -16920)).append(nds.getResource(decryptString(2622, -21302)));
					buffer.append(decryptString(2659, 1638)).append(decryptString(2666, 21089));
					buffer.append(decryptString(2638, -31473) + createHoverScript("") + "").append(decryptString(2627, -28547));
					buffer.append(bundle.getString(decryptString(2621, 17918))).append(decryptString(2610, 29555));
					buffer.append(new BR());
					buffer.append(new BR());
					if (myCoursesLink != null) {
						buffer.append(new BR());
						buffer.append(new BR());
					}
			    }
			} else {
				buffer.append(new BR());
				buffer.append(new BR());
			}
		    // The catalog-search link escapes its tooltip for script use and gets an empty hover
		    // script, as the forum link does.
		    if (ar.hasAccess(Permissions.AccessRight.CATALOG_SEARCH)) {
			    buffer.append(bundle.getString(decryptString(2625, 27818)));
				buffer.append(decryptString(2665, -32373))
						.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decryptString(2650, 6187))))
						.append(decryptString(2666, 21089)).append(decryptString(2638, -31473) + createHoverScript("") + "");
				buffer.append(decryptString(2673, 3960)).append(nds.getResource(decryptString(2662, -10829)))
						.append(decryptString(2599, -27806));
				buffer.append(bundle.getString(decryptString(2652, -29680))).append(decryptString(2610, 29555));
				buffer.append(new BR());
				buffer.append(new BR());
			}
			// This right is checked through the context's access control rather than the session's
			// AccessRights, which the other checks here use.
			if (context.getAccessControl().hasAccess(Permissions.AccessRight.CURRENT_LEARNING_MODULES)) {
				// The bundle strings are resolved here and passed on, and createLink then looks
				// each one up in the bundle again.
				buffer.append(createLinkContainer(context, nds.getResource(decryptString(2580, -3072)),
						bundle.getString(decryptString(2653, 29346)), bundle.getString(decryptString(2651, 2066)), null));
			}
			// The classroom link depends on a system module setting, not on a user right.
			if (nds.getSystemConfig().getModules().isClassroomEnabled()) {
				buffer.append(createLinkContainer(context, nds.getResource(decryptString(2579, 29948)),
						bundle.getString(decryptString(2639, -25086)), bundle.getString(decryptString(2588, -17813)), null));
			}
			if (ar.hasAccess(Permissions.AccessRight.PERSONAL_CALENDAR)) {
			    // The calendar link uses the same bundle string for both its label and its
			    // tooltip.
			    buffer.append(createLinkContainer(context, nds.getResource(decryptString(2661, 24057)),
						bundle.getString(decryptString(2573, -923)), bundle.getString(decryptString(2573, -923)), null));
			}

			TaskServerConfig ti = nds.getSystemConfig().getTaskServerConfig();
			// The tasks section needs both a task server config and its endpoint to be set, and
			// the user must also hold MY_TASKS.
			if (ti != null && ti.endpoint != null) {
				// If user has the appropriate rights show the tasks section
                if (ar.hasAccess(Permissions.AccessRight.MY_TASKS)) {
					buffer.append(createTasksSection(context));
				}
            }

			// Display support information.
			if (!isBlank(nds.getLayout().properties.getProperty(nds.getLayout().supportInfo.getPropertyKey()))) {
				buffer.append(nds.getLayout().supportInfo.render((ViewContext) context));
			}
		} catch (AppException e1) {
			throw wrapException(e1);
		}
	}
	
	private static final boolean isBlank(String value) {
		try {
			// A null value, or one that trims to empty such as "  ", counts as blank.
			return (value == null || value.trim().equals(""));
		} catch (AppException e1) {
			throw wrapException(e1);
		}
	}

	private static AppException wrapException(AppException e) {
		// Returns the same exception unchanged, so each throw wrapException(e) rethrows the
		// original AppException.
		return e;
	}

	/**
	 * Holds the 117 entries built by the static initializer, indexed from 0 to 116. It must be
	 * filled before any decryptString call.
	 */
	private final static String[] encodedStrings;
	/**
	 * Filled lazily by decryptString, one entry per index the first time that index is requested.
	 */
	private final static String[] decodedStrings;

	static {
		// Builds the entries in two passes over a packed source. Each char before a chunk gives
		// the chunk's length, and the first pass uses a chunk length of 20 and key 126. Each chunk
		// char is XORed with the key and a salt that cycles with position modulo 7. For example,
		// position 9 gives 9 % 7 = 2, salt 7, and with key 126 an XOR mask of 126 ^ 7 = 121.
		String[] encs = new String[117];
		int count = 0;
		String src = "";
		int esz = "".length();
		char chunkLength = '\u0014';
		int offset = -1;
		readChunks: while (true) {
			int key = 126;
			offset++;
			// offset points at a length char, and the increment above moves past it. For example,
			// a length char with value 5 at offset 0 gives a chunk from 1 to 6, and offset 1 + 5 =
			// 6 then lands on the next length char.
			String chunk = src.substring(offset, offset + chunkLength);
			int segment = -1;
			while (true) {
				int currentSegment = segment;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int currentKey = key;
				int pending;
				// Both branches end up XORing every char of the chunk. Pending only decides
				// whether the end-of-chunk check or the first XOR step runs first.
				if (charCount <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						if (charCount <= index) {
							String decoded = new String(chars).intern();
							// Segment -1 is the first pass and takes the default branch. When it
							// runs out of source it resets for the second pass with key 176 and
							// chunk length 22. Segment 0 is the second pass, and it stores the
							// arrays and leaves the loop once its source is used up.
							switch (currentSegment) {
								case 0:
									encs[count++] = decoded;
									// On the second pass, another chunk means reading its length
									// char and falling out of the switch to the key-176 setup
									// below, which marks the chunk as segment 0.
									if ((offset += chunkLength) < esz) {
										chunkLength = src.charAt(offset);
										break;
									}
									encodedStrings = encs;
									decodedStrings = new String[117];
									break readChunks;
								default:
									encs[count++] = decoded;
									if ((offset += chunkLength) < esz) {
										chunkLength = src.charAt(offset);
										continue readChunks;
									}
									src = "";
									esz = "".length();
									chunkLength = '\u0016';
									offset = -1;
									break;
							}
							key = 176;
							offset++;
							chunk = src.substring(offset, offset + chunkLength);
							segment = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int xorKey = currentKey;
					int position = index;
					// The key is never 0 here, so this inner loop XORs exactly one char per entry
					// and then sets pending to run the end-of-chunk check.
					while (true) {
						char value = chars[position];
						int salt;
						switch (index % 7) {
							case 0: salt = 147; break;
							case 1: salt = 104; break;
							case 2: salt = 7; break;
							case 3: salt = 142; break;
							case 4: salt = 255; break;
							case 5: salt = 15; break;
							default: salt = 9; break;
						}
						chars[position] = (char) (value ^ (xorKey ^ salt));
						index++;
						if (currentKey != 0) {
							pending = 1;
							break;
						}
						xorKey = currentKey;
						position = currentKey;
					}
				}
			}
		}
	}

	private static String decryptString(final int x, final int y) {
		// Maps the call-site number to a table index. For example, 2614 ^ 2561 = 55, 2560 ^ 2561 =
		// 1 and 2677 ^ 2561 = 116, all within the 117 entries.
		int xIndex = (x ^ 2561) & 0xFFFF;
		// The cache is checked by index only, so a later call with the same x returns the cached
		// string whatever y it passes.
		if (decodedStrings[xIndex] == null) {
			char[] chars = encodedStrings[xIndex].toCharArray();
			int seed;
			// The low byte of the entry's first char selects one of 256 seed values. The first
			// char is also decoded in the loop below.
			switch (chars[0] & 255) {
				case 0: seed = 141; break;
				case 1: seed = 194; break;
				case 2: seed = 89; break;
				case 3: seed = 113; break;
				case 4: seed = 103; break;
				case 5: seed = 71; break;
				case 6: seed = 68; break;
				case 7: seed = 162; break;
				case 8: seed = 43; break;
				case 9: seed = 197; break;
				case 10: seed = 49; break;
				case 11: seed = 5; break;
				case 12: seed = 146; break;
				case 13: seed = 66; break;
				case 14: seed = 19; break;
				case 15: seed = 201; break;
				case 16: seed = 67; break;
				case 17: seed = 44; break;
				case 18: seed = 138; break;
				case 19: seed = 216; break;
				case 20: seed = 161; break;
				case 21: seed = 164; break;
				case 22: seed = 167; break;
				case 23: seed = 152; break;
				case 24: seed = 55; break;
				case 25: seed = 189; break;
				case 26: seed = 52; break;
				case 27: seed = 173; break;
				case 28: seed = 100; break;
				case 29: seed = 121; break;
				case 30: seed = 233; break;
				case 31: seed = 51; break;
				case 32: seed = 245; break;
				case 33: seed = 93; break;
				case 34: seed = 95; break;
				case 35: seed = 144; break;
				case 36: seed = 211; break;
				case 37: seed = 150; break;
				case 38: seed = 179; break;
				case 39: seed = 14; break;
				case 40: seed = 129; break;
				case 41: seed = 168; break;
				case 42: seed = 127; break;
				case 43: seed = 42; break;
				case 44: seed = 47; break;
				case 45: seed = 134; break;
				case 46: seed = 88; break;
				case 47: seed = 248; break;
				case 48: seed = 60; break;
				case 49: seed = 188; break;
				case 50: seed = 102; break;
				case 51: seed = 203; break;
				case 52: seed = 114; break;
				case 53: seed = 20; break;
				case 54: seed = 87; break;
				case 55: seed = 196; break;
				case 56: seed = 226; break;
				case 57: seed = 142; break;
				case 58: seed = 191; break;
				case 59: seed = 148; break;
				case 60: seed = 234; break;
				case 61: seed = 25; break;
				case 62: seed = 145; break;
				case 63: seed = 97; break;
				case 64: seed = 12; break;
				case 65: seed = 251; break;
				case 66: seed = 92; break;
				case 67: seed = 209; break;
				case 68: seed = 2; break;
				case 69: seed = 205; break;
				case 70: seed = 172; break;
				case 71: seed = 0; break;
				case 72: seed = 202; break;
				case 73: seed = 200; break;
				case 74: seed = 10; break;
				case 75: seed = 115; break;
				case 76: seed = 181; break;
				case 77: seed = 175; break;
				case 78: seed = 112; break;
				case 79: seed = 105; break;
				case 80: seed = 247; break;
				case 81: seed = 125; break;
				case 82: seed = 94; break;
				case 83: seed = 239; break;
				case 84: seed = 207; break;
				case 85: seed = 195; break;
				case 86: seed = 166; break;
				case 87: seed = 250; break;
				case 88: seed = 132; break;
				case 89: seed = 222; break;
				case 90: seed = 199; break;
				case 91: seed = 219; break;
				case 92: seed = 46; break;
				case 93: seed = 106; break;
				case 94: seed = 187; break;
				case 95: seed = 59; break;
				case 96: seed = 255; break;
				case 97: seed = 24; break;
				case 98: seed = 220; break;
				case 99: seed = 57; break;
				case 100: seed = 116; break;
				case 101: seed = 126; break;
				case 102: seed = 6; break;
				case 103: seed = 54; break;
				case 104: seed = 223; break;
				case 105: seed = 72; break;
				case 106: seed = 109; break;
				case 107: seed = 23; break;
				case 108: seed = 238; break;
				case 109: seed = 252; break;
				case 110: seed = 243; break;
				case 111: seed = 143; break;
				case 112: seed = 240; break;
				case 113: seed = 111; break;
				case 114: seed = 29; break;
				case 115: seed = 69; break;
				case 116: seed = 70; break;
				case 117: seed = 27; break;
				case 118: seed = 242; break;
				case 119: seed = 230; break;
				case 120: seed = 50; break;
				case 121: seed = 147; break;
				case 122: seed = 130; break;
				case 123: seed = 192; break;
				case 124: seed = 28; break;
				case 125: seed = 198; break;
				case 126: seed = 128; break;
				case 127: seed = 78; break;
				case 128: seed = 8; break;
				case 129: seed = 76; break;
				case 130: seed = 137; break;
				case 131: seed = 158; break;
				case 132: seed = 120; break;
				case 133: seed = 186; break;
				case 134: seed = 154; break;
				case 135: seed = 235; break;
				case 136: seed = 182; break;
				case 137: seed = 119; break;
				case 138: seed = 231; break;
				case 139: seed = 4; break;
				case 140: seed = 208; break;
				case 141: seed = 229; break;
				case 142: seed = 17; break;
				case 143: seed = 140; break;
				case 144: seed = 63; break;
				case 145: seed = 184; break;
				case 146: seed = 165; break;
				case 147: seed = 139; break;
				case 148: seed = 40; break;
				case 149: seed = 178; break;
				case 150: seed = 84; break;
				case 151: seed = 174; break;
				case 152: seed = 131; break;
				case 153: seed = 163; break;
				case 154: seed = 221; break;
				case 155: seed = 108; break;
				case 156: seed = 107; break;
				case 157: seed = 224; break;
				case 158: seed = 101; break;
				case 159: seed = 213; break;
				case 160: seed = 190; break;
				case 161: seed = 249; break;
				case 162: seed = 21; break;
				case 163: seed = 48; break;
				case 164: seed = 7; break;
				case 165: seed = 214; break;
				case 166: seed = 65; break;
				case 167: seed = 99; break;
				case 168: seed = 34; break;
				case 169: seed = 180; break;
				case 170: seed = 110; break;
				case 171: seed = 104; break;
				case 172: seed = 15; break;
				case 173: seed = 79; break;
				case 174: seed = 64; break;
				case 175: seed = 136; break;
				case 176: seed = 183; break;
				case 177: seed = 246; break;
				case 178: seed = 155; break;
				case 179: seed = 241; break;
				case 180: seed = 156; break;
				case 181: seed = 83; break;
				case 182: seed = 98; break;
				case 183: seed = 176; break;
				case 184: seed = 206; break;
				case 185: seed = 215; break;
				case 186: seed = 90; break;
				case 187: seed = 232; break;
				case 188: seed = 82; break;
				case 189: seed = 73; break;
				case 190: seed = 244; break;
				case 191: seed = 228; break;
				case 192: seed = 11; break;
				case 193: seed = 149; break;
				case 194: seed = 18; break;
				case 195: seed = 96; break;
				case 196: seed = 123; break;
				case 197: seed = 38; break;
				case 198: seed = 74; break;
				case 199: seed = 33; break;
				case 200: seed = 39; break;
				case 201: seed = 26; break;
				case 202: seed = 171; break;
				case 203: seed = 58; break;
				case 204: seed = 80; break;
				case 205: seed = 185; break;
				case 206: seed = 217; break;
				case 207: seed = 193; break;
				case 208: seed = 32; break;
				case 209: seed = 225; break;
				case 210: seed = 118; break;
				case 211: seed = 124; break;
				case 212: seed = 236; break;
				case 213: seed = 133; break;
				case 214: seed = 45; break;
				case 215: seed = 31; break;
				case 216: seed = 151; break;
				case 217: seed = 9; break;
				case 218: seed = 159; break;
				case 219: seed = 253; break;
				case 220: seed = 61; break;
				case 221: seed = 22; break;
				case 222: seed = 218; break;
				case 223: seed = 41; break;
				case 224: seed = 169; break;
				case 225: seed = 254; break;
				case 226: seed = 153; break;
				case 227: seed = 227; break;
				case 228: seed = 62; break;
				case 229: seed = 75; break;
				case 230: seed = 157; break;
				case 231: seed = 36; break;
				case 232: seed = 53; break;
				case 233: seed = 81; break;
				case 234: seed = 91; break;
				case 235: seed = 237; break;
				case 236: seed = 77; break;
				case 237: seed = 210; break;
				case 238: seed = 86; break;
				case 239: seed = 177; break;
				case 240: seed = 160; break;
				case 241: seed = 3; break;
				case 242: seed = 212; break;
				case 243: seed = 16; break;
				case 244: seed = 30; break;
				case 245: seed = 117; break;
				case 246: seed = 204; break;
				case 247: seed = 1; break;
				case 248: seed = 135; break;
				case 249: seed = 13; break;
				case 250: seed = 37; break;
				case 251: seed = 122; break;
				case 252: seed = 170; break;
				case 253: seed = 35; break;
				case 254: seed = 56; break;
				default: seed = 85; break;
			}
			// Two starting keys come from y's low and second bytes, each minus the seed modulo
			// 256. For example, y = -7869 gives y & 65535 = 57667, so the low byte is 67 and the
			// high byte is 225. A seed of 100 then gives a = 67 - 100 + 256 = 223 and b = 125.
			int a = (y & 255) - seed;
			if (a < 0) {
				a += 256;
			}
			int b = ((y & 65535) >>> 8) - seed;
			if (b < 0) {
				b += 256;
			}
			// Even positions use key a and odd positions use key b. After each char, its key is
			// rotated right by 3 within 8 bits and XORed with the char just decoded, so each
			// output char depends on all earlier chars in that chain.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ a);
					a = ((a >>> 3 | a << 5) ^ chars[i]) & 255;
				} else {
					chars[i] = (char) (chars[i] ^ b);
					b = ((b >>> 3 | b << 5) ^ chars[i]) & 255;
				}
			}
			// The decoded string is interned and stored, so later requests for this index skip the
			// decoding entirely.
			decodedStrings[xIndex] = new String(chars).intern();
		}
		return decodedStrings[xIndex];
	}
}
