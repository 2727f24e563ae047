package com.lorlator.catalog;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.catalog.access.CourseEditPermission;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.payment.PaymentStatusLookup;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.enrollment.CourseSession2;
import com.lorlator.appl.program.StatusTableBuilder;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.user.User;
import com.lorlator.audit.AuditLogger;
import com.lorlator.audit.AuthSessionFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.launcher.VirtualClassroomLauncherRegistry;
import com.lorlator.custom.porsche.tx.catalog.EditSessionAdditionalInfo;
import com.lorlator.dao.appl.course.CourseItemDao2;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.screen.Layout;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transaction.catalog.SetCatalogEditor;
import com.lorlator.tx.catalog.util.EditorMenus;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.SessionPreferences;
import com.lorlator.util.SessionView;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.restriction.RestrictionTarget;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Input;

public final class EditSessionDetails implements Transaction {
	private final Map<String, Integer> rowIndexByKey = Maps.newHashMap();
	private int autoEnrollRow = Integer.MAX_VALUE;
	private int defaultRow = 1;
	private int extraRow = 2;
	private int typeRow = -1;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Builds the table of encoded strings read by decodeString.
	static {
		final String[] strings = new String[210];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
		int key = 241;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int salt;
				switch (index % 7) {
				case 0: salt = 199; break;
				case 1: salt = 233; break;
				case 2: salt = 215; break;
				case 3: salt = 93; break;
				case 4: salt = 70; break;
				case 5: salt = 93; break;
				default: salt = 75; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0012';
			position = -1;
			key = 36;
			lastPart = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[210];
	}

	@Override
	public final void execute(final TransactionContext context) {
		final StringBuilder htmlText = context.getPageBuffer();
		final UserSession user = context.getUserSession();
		final ResourceBundle bundle;
		final Connection connection = context.getConnection();
		final String baseUrl;
		final String courseId;
		final String action;
		final String sessionId;
		final String returnUrl;
		final String photoTimeStamp;
		final boolean readOnly;
		final boolean allowEdit;
		final boolean allowDelete;
		bundle = context.getBundle();
		baseUrl = context.getBaseUrl();
		courseId = context.getStringParameter(decodeString(3201, 3112));
		action = context.getStringParameter(decodeString(3107, -18056));
		sessionId = context.getStringParameter(decodeString(3081, -16099));
		readOnly = context.getYnParameter(decodeString(3171, -31024));
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		allowEdit = context.getYnParameter(decodeString(3145, -9691));
		allowDelete = context.getYnParameter(decodeString(3234, -28515));
		returnUrl = context.getStringParameter(decodeString(3158, -8315));
		photoTimeStamp = decodeString(3193, -23055) + BooleanStrings.toYn(context.getYnParameter(decodeString(3212, -13075)));

		final SessionPreferences prefs = user.getPreferences();
		prefs.setCourseId(courseId);
		prefs.setSessionId(sessionId);

		if (!Strings.isNullOrEmpty(sessionId) || !SessionView.SESSION_LIST.equals(user.getPreferences().getView())) {
			prefs.setView(SessionView.SESSION_DETAIL);
		}//else keep current value
		final Course course = prefs.loadCourse(connection, courseId);

		context.getContextManager();
		context.getLayout().writeEditorHeader(decodeString(3225, 11715), context);
		if (sessionId != null) {
			context.getContextManager().getAssignmentService().recordCourseAccess(context.assignmentId().orNull(), courseId, sessionId, course.getName(), course.getRevision());
			recordAdministrativeEntry(context, courseId, sessionId, course.getKind());
		}
		HtmlBuffer.openBlock(htmlText);
		writeEditorStyles(htmlText);
		writeEditorScripts(htmlText, context.getLayout());
		writeFormHeader(htmlText, decodeString(3305, 6411) + courseId + photoTimeStamp);
		EditorMenus.writeToolbar(htmlText, user.getPreferences(), 16);
		EditorMenus.closeToolbar(htmlText);
		HtmlBuffer.endBlock(htmlText);
		if ((!Validate.isBlank(action))) {
			htmlText.append(decodeString(3140, -3543)).append(CatalogAction.valueOf(action).getMessage(bundle)).append(decodeString(3120, -22878));
		}
		htmlText.append(decodeString(3257, -6878));
		htmlText.append(decodeString(3230, -25158));
		htmlText.append(decodeString(3130, -8218));
		final boolean courseAdmin;
		courseAdmin = context.getContextManager().getSettings().getCatalogSettings().isCourseAdminLinkEnabled();
		if (CourseEditPermission.canEditCourse(user, connection, courseId)) {
			if (courseAdmin) {
				EditorMenus.writeNavLink(htmlText, user.getPreferences(), bundle.getString(decodeString(3245, -32278)), baseUrl + decodeString(3213, -4560) + courseId + photoTimeStamp + decodeString(3072, -9030) + sessionId);
			}
			if (!courseAdmin || viewContexts == null) {
				EditorMenus.writeNavLink(htmlText, user.getPreferences(), bundle.getString(decodeString(3245, -32278)), baseUrl + decodeString(3213, -4560) + courseId + photoTimeStamp);
			}
		}
		if (CatalogAccessChecker.canEditSession(user, connection, courseId, sessionId)) {
			EditorMenus.writeNavText(htmlText, user.getPreferences(), bundle.getString(decodeString(3097, -32193)));
		}
		htmlText.append(decodeString(3078, 31016)).append(course.getName()).append(decodeString(3132, 27819)).append(course.getCode()).append(decodeString(3263, 16064));
		htmlText.append(decodeString(3160, -17733));
		htmlText.append(decodeString(3082, -18070));
		String extraFlags = (sessionId == null ? "" : decodeString(3077, 17405) + sessionId) + decodeString(3079, -4140) + courseId + photoTimeStamp;
		final String xFlags = context.getStringParameter(decodeString(3148, -7885));
		if (xFlags != null) {
			extraFlags += decodeString(3309, -934) + xFlags;
		}
		if (course.getKind() == Module.ROOT) {
			writeSessionSelector(course, context, courseId, sessionId, extraFlags, photoTimeStamp, readOnly, returnUrl, courseAdmin);
			if (viewContexts == null) {
				writeSessionEditor(course, context, courseId, sessionId, extraFlags, photoTimeStamp, readOnly, allowEdit, allowDelete, returnUrl, courseAdmin);
			}
		} else {
			writeSessionEditor(course, context, courseId, sessionId, extraFlags, photoTimeStamp, readOnly, allowEdit, allowDelete, returnUrl, courseAdmin);
		}
		htmlText.append(decodeString(3214, 30723));
		htmlText.append(decodeString(3139, 12252));
		htmlText.append(decodeString(3300, 21562));
		htmlText.append(decodeString(3139, 12252));
		htmlText.append(decodeString(3143, -4302));
		writeDefaultLink(htmlText, readOnly, allowEdit, allowDelete, returnUrl);
		htmlText.append(decodeString(3254, 15324));
	}

	private void recordAdministrativeEntry(final TransactionContext context, final String courseId, final String sessionId, final Module courseKind) {
		if (courseKind != Module.ROOT) {
			return;
		}
		final String assignmentId;
		assignmentId = new TranscriptDao2(context.getConnection(), context.getContextManager().getAssignmentService()).createAdministrativeEntry(context.assignmentId().get(), courseId, sessionId, courseKind, CourseStatus.ADMINISTRATIVE_ENTRY.ordinal());
		if (assignmentId != null) {
			final AuditLogger logger = AuthSessionFactory.create(context.getContextManager().getAuditLog(), context.assignmentId().get());
			StatusTableBuilder.update(null, context.getConnection(), courseId, sessionId, assignmentId, logger);
			final User user = context.assignment().get();
			user.refresh(context.getContextManager(), context.getConnection());
		}
	}

	@SuppressWarnings("unchecked")
	private void writeSessionSelector(final Course course, final TransactionContext context, final String courseId, final String sessionId, final String extraFlags, final String photoTimeStamp, final boolean readOnly, final String returnUrl, final boolean courseAdmin) {
		final MessageBundle bundle = context.getBundle();
		String[] sessOpt, sessStr;
		String[] kindOpt, kindStr;
		Integer sessionKind;
		final Connection connection = context.getConnection();
		Map<Integer, List<String>> optionsByKind;
		Map<String, String> labelMap;
		final ContainerNode courseNavItem;
		final StringBuilder htmlText = context.getPageBuffer();
		final ContextManager contextManager = context.getContextManager();
		final UserSession userSession = context.getUserSession();
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();

		final List<String> sessions;
		ImmutableList<String> courseSession2s;
		courseNavItem = course.getSessionContainer();
		sessions = courseNavItem.getSessionIds(connection);

		final boolean b;
		b = CourseEditPermission.canManageSessions(contextManager.getSystemConfig(), userSession, connection, courseId);
		final PermittedObjectPool permittedObjectPool;
		permittedObjectPool = context.getPermittedObjectPool();
		if (b && viewContexts != null) {
			courseSession2s = ImmutableList.copyOf(sessions);
		} else if (!userSession.getAccessRights().hasAccess(AccessRight.MODULE_SESSION_EDITOR) || sessions.isEmpty()) {
			courseSession2s = ImmutableList.of();
		} else {
			final List visibleSessions = CatalogAccessChecker.filterPermitted(permittedObjectPool, FluentIterable.from(sessions).transform(new SessionIdToPermittedObject(this,
							courseId)).toList());
			courseSession2s = FluentIterable.from(visibleSessions)
					.transform(new PermittedObjectToSessionId(this))
					.toList();
			if (viewContexts == null) {
				courseSession2s = ImmutableList.of();
			}
		}
		if (courseSession2s.isEmpty()) {
			writeOptionList(htmlText, bundle.getString(decodeString(3299, -13326)), null);
			htmlText.append(decodeString(3085, 9512));
			if (!b) {
				writeAdminLink(photoTimeStamp, readOnly, htmlText, contextManager, courseId);
				return;
			}
			htmlText.append(decodeString(3187, 15617));
			htmlText.append(buildNewSessionLink(context));
			htmlText.append(decodeString(3300, 21562));
			if (viewContexts != null) {
				writeAdminLink(photoTimeStamp, readOnly, htmlText, contextManager, courseId);
				return;
			}
		}
		if (!SessionView.SESSION_LIST.equals(userSession.getPreferences().getView())) {
			userSession.getPreferences().setSessionId(sessionId);
		}
		sessionKind = (resolveSessionType(context, connection, courseId, sessionId));

		optionsByKind = new TreeMap<Integer, List<String>>();
		labelMap = new TreeMap<String, String>();
		groupSessionsById(courseNavItem, courseSession2s, optionsByKind, labelMap);

		if (sessionKind == null || optionsByKind.get(sessionKind) == null) {
			final int defaultKind = optionsByKind.isEmpty() ? 0 : optionsByKind.keySet().iterator().next();
			sessionKind = (sessionId == null ? Integer.valueOf(defaultKind) : (Integer) courseNavItem.findSession(sessionId).transform(new SessionKindCode(this)).or(Integer.valueOf(defaultKind)));
		}
		final List<String> sessionList;
		sessionList = optionsByKind.get(sessionKind);
		sessOpt = new String[sessionList == null ? 0 : sessionList.size()];
		sessStr = new String[sessOpt.length];
		for (int i = 0; i < sessOpt.length; ++i) {
			final String sessionIdentifier;
			sessionIdentifier = sessionList.get(i);
			sessOpt[i] = sessionIdentifier;
			sessStr[i] = labelMap.get(sessionIdentifier);
			if (viewContexts == null) {
				break;
			}
		}
		writeOptionGroups(htmlText, optionsByKind, labelMap);
		kindOpt = new String[optionsByKind.size()];
		kindStr = new String[optionsByKind.size()];
		int index = 0;
		for (Integer o : optionsByKind.keySet()) {
			kindOpt[index] = String.valueOf(o);
			kindStr[index++] = PromptMode.fromOrdinal(o).getLabel(context.getLocale());
			if (viewContexts == null) {
				break;
			}
		}
		String extraOnChange = decodeString(3112, -27008);
		final String titleKind;
		titleKind = bundle.getString(decodeString(3306, -18910));
		writeSelectField(htmlText, titleKind, decodeString(3172, -22485), kindOpt, kindStr, sessionKind == null ? "" : sessionKind.toString(), extraOnChange, context, photoTimeStamp, courseAdmin);
		final String titleSessions;
		titleSessions = bundle.getString(decodeString(3253, -27374));
		extraOnChange = null;
		writeSelectField(htmlText, titleSessions, decodeString(3188, 18649), sessOpt, sessStr, sessionId, extraOnChange, context, photoTimeStamp, courseAdmin);
		htmlText.append(decodeString(3147, 14564));
		htmlText.append(decodeString(3089, -23265));
		writeEnrollButton(htmlText, context);
		htmlText.append(decodeString(3304, -23020));
		if (b) {
			htmlText.append(buildNewSessionLink(context));
		}
		htmlText.append(decodeString(3167, -26508));
		if (sessionId != null) {
			htmlText.append(decodeString(3085, 9512));
			EditorMenus.writeMenuTitle(htmlText, bundle.getString(decodeString(3141, -30343)));
			int rowIndex = 1;
			final String rowTitle;
			rowTitle = bundle.getString(decodeString(3311, -24438));
			EditorMenus.writeMenuLink(htmlText, decodeString(3094, -12484) + extraFlags, rowIndex++, rowTitle, context.getLayout());
			final String rowTitle2;
			rowTitle2 = bundle.getString(decodeString(3163, 24921));
			EditorMenus.writeMenuLink(htmlText, EditEnrollmentRestriction.LINK_PREFIX + extraFlags + decodeString(3223, -6326) + RestrictionTarget.Session.toString(), rowIndex++, rowTitle2, context.getLayout());
			if (context.getContextManager().getSettings().getCatalogSettings().isAdditionalInfoEnabled()) {
				final String imageResId;
				imageResId = decodeString(3233, -12246);
				EditorMenus.writeMenuLink(htmlText, EditSessionAdditionalInfo.LINK_PREFIX + extraFlags, rowIndex++, bundle.getString(imageResId), context.getLayout());
			}
			final AccessRights rights;
			rights = context.getUserSession().getAccessRights();
			if (rights.hasFullAccess(AccessRight.RO_ALL_KINDS_OF_PAYMENT)) {
				final String title;
				title = bundle.getString(decodeString(3086, -30222));
				EditorMenus.writeMenuLink(htmlText, decodeString(3208, 31503) + extraFlags, rowIndex++, title, context.getLayout());
			}
			final boolean isComClass;
			isComClass = course.getKind().isClassroomBased();
			if (isComClass) {
				EditorMenus.writeMenuLink(htmlText, decodeString(3210, 32694) + photoTimeStamp + decodeString(3244, 11271) + sessionId, rowIndex++, bundle.getString(decodeString(3125, 22250)), context.getLayout());
			}
			final String href;
			href = decodeString(3164, 23536) + extraFlags;
			final String title;
			title = bundle.getString(decodeString(3144, -14670));
			EditorMenus.writeMenuLink(htmlText, href, rowIndex++, title, context.getLayout());
			final int prgPropRow;
			prgPropRow = rowIndex++;
			rowIndexByKey.put(decodeString(3238, 1438), prgPropRow);
			final String title2;
			title2 = bundle.getString(decodeString(3127, -22184));
			final String href2;
			href2 = decodeString(3238, 1438) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, href2, prgPropRow, title2, context.getLayout());
			final String title3;
			title3 = bundle.getString(decodeString(3115, -19190));
			final String href3;
			href3 = decodeString(3246, -11803) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, href3, rowIndex++, title3, context.getLayout());
			EditorMenus.writeMenuLink(htmlText, decodeString(3261, -20934) + extraFlags, rowIndex++, bundle.getString(decodeString(3149, 8836)),
					context.getLayout());

			if (!contextManager.getSettings().getCatalogSettings().isCostAccountingDisabled()) {
				if (rights.hasFullAccess(AccessRight.COST_ACCOUNTING)) {
					EditorMenus.writeMenuLink(htmlText, decodeString(3152, -19333) + extraFlags, rowIndex++, bundle.getString(decodeString(3083, -30670)),
							context.getLayout());
				}
			}
			final String href4;
			href4 = decodeString(3183, 12769) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, href4, rowIndex++, bundle.getString(decodeString(3307, -10746)), context.getLayout());
			final String title6;
			title6 = bundle.getString(decodeString(3111, -6749));
			EditorMenus.writeMenuLink(htmlText, decodeString(3175, -19209) + extraFlags, rowIndex++, title6, context.getLayout());
			if (contextManager.getSystemConfig().couponConfig.isEnabled() && rights.hasFullAccess(AccessRight.EDIT_COURSE_COUPON)) {
				final String imageResId;
				imageResId = bundle.getString(decodeString(3204, 21502));
				EditorMenus.writeMenuLink(htmlText, decodeString(3200, -30674) + extraFlags, rowIndex++, imageResId,
						context.getLayout());
			}
			final String title7;
			title7 = bundle.getString(decodeString(3091, -9675));
			EditorMenus.writeMenuLink(htmlText, decodeString(3179, 32139) + extraFlags, rowIndex++, title7, context.getLayout());
			final String title8;
			title8 = bundle.getString(decodeString(3084, -24665));
			final String href8;
			href8 = decodeString(3124, -9707) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, href8, rowIndex++, title8, context.getLayout());
			final String title9;
			title9 = bundle.getString(decodeString(3136, -25843));
			final String href9;
			href9 = decodeString(3073, -10393) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, href9, rowIndex++, title9, context.getLayout());

			htmlText.append(decodeString(3085, 9512));
			EditorMenus.writeMenuTitle(htmlText, bundle.getString(decodeString(3207, -24753)));
			if (rights.hasFullAccess(AccessRight.AUTO_ENROLL)) {
				final String imageResId1;
				imageResId1 = bundle.getString(decodeString(3157, 30333));
				EditorMenus.writeMenuLink(htmlText, decodeString(3192, 25030) + extraFlags, rowIndex++, imageResId1, context.getLayout());
				autoEnrollRow = rowIndex;
				EditorMenus.writeMenuLink(htmlText, decodeString(3222, -26258) + extraFlags, rowIndex++, bundle.getString(decodeString(3075, -22686)),
						context.getLayout());
			}
			EditorMenus.writeMenuLink(htmlText, decodeString(3198, -12392) + extraFlags, rowIndex++, bundle.getString(decodeString(3092, -2159)),
					context.getLayout());
			if (rights.hasFullAccess(AccessRight.KNOWLEDGE_CENTER)) {
				final StringBuilder knowledgeLink;
				knowledgeLink = new StringBuilder(100);
				knowledgeLink.append(contextManager.buildUrl(decodeString(3260, 29520))).append(decodeString(3220, -3301)).append(sessionId).append(decodeString(3116, 4478)).append(
						course.getKind().getUrlCode()).append(decodeString(3079, -4140)).append(courseId).append(decodeString(3189, -2536));
				writeNumberedRow(htmlText, knowledgeLink.toString(), rowIndex++, 0, bundle.getString(decodeString(3224, -23386)), context.getLayout());
			}
			writeEnrollLink(extraFlags, readOnly, htmlText, contextManager, returnUrl);
		}
		writeAdminLink(photoTimeStamp, readOnly, htmlText, contextManager, courseId);
	}

	private void writeSessionEditor(final Course course, final TransactionContext context, final String courseId, String sessionId, String extraFlags, final String photoTimeStamp, final boolean readOnly, final boolean allowEdit, final boolean allowDelete, final String returnUrl, final boolean courseAdmin) {
		final List<CourseFilter> baseCourseSessions;
		final MessageBundle bundle = context.getBundle();
		final Connection connection = context.getConnection();
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		StringBuilder htmlText = context.getPageBuffer();
		final ContextManager contextManager = context.getContextManager();
		class SessionListBuilder {
			StringBuilder appendTo = new StringBuilder();
		}
		final SessionListBuilder builder = new SessionListBuilder();
		final UserSession userSession = context.getUserSession();
		final ContainerNode courseRecord;
		courseRecord = course.getSessionContainer();
		baseCourseSessions = new ArrayList<CourseFilter>(courseRecord.getSessions().values());
		if (baseCourseSessions.isEmpty()) {
			writeOptionList(htmlText, bundle.getString(decodeString(3299, -13326)), null);
			htmlText.append(decodeString(3232, 6359));
			if (!CourseEditPermission.canManageSessions(contextManager.getSystemConfig(), userSession, connection, courseId)) {
				writeAdminLink(photoTimeStamp, readOnly, htmlText, contextManager, courseId);
				return;
			}
			htmlText.append(decodeString(3187, 15617));
			htmlText.append(buildActionLinks(context, course, sessionId, connection, EnumSet.of(SessionAction.NEW_SESSION)));
			htmlText.append(decodeString(3300, 21562));
			if (viewContexts != null) {
				writeAdminLink(photoTimeStamp, readOnly, htmlText, contextManager, courseId);
				return;
			}
		}
		selection: {
			if (course.getKind().isClassroomBased()) {
				final Map<Integer, List<String>> optionsByKind;
				final Map<String, String> labelMap;
				optionsByKind = new TreeMap<Integer, List<String>>();
				labelMap = new TreeMap<String, String>();

				groupSessionsByType(baseCourseSessions, optionsByKind, labelMap, context.getLocale(), context.getConnection(), null, context.getPermittedObjectPool(), context.getContextManager());
				final Integer sessionKind;
				sessionKind = resolveSessionType(context, connection, courseId, sessionId);
				String[] kindOpt, kindStr;
				kindOpt = new String[optionsByKind.size()];
				kindStr = new String[kindOpt.length];
				int ix = 0;
				for (Iterator iter = optionsByKind.keySet().iterator(); iter.hasNext();) {
					kindOpt[ix] = iter.next().toString();
					kindStr[ix] = PromptMode.values()[Integer.parseInt(kindOpt[ix])].getLabel(context.getLocale());
					ix++;
					if (viewContexts == null) {
						break;
					}
				}
				writeOptionGroups(htmlText, optionsByKind, labelMap);
				final Integer currentType;
				currentType = sessionKind == null || optionsByKind.get(sessionKind) == null ? Integer.valueOf(kindOpt[0]) : sessionKind;
				final String extraInfo;
				extraInfo = decodeString(3090, -16278);
				final String title1;
				title1 = bundle.getString(decodeString(3306, -18910));
				final String type = currentType.toString();
				final String link = decodeString(3172, -22485);
				writeSelectField(htmlText, title1, link, kindOpt, kindStr, type, decodeString(3112, -27008), context, photoTimeStamp, courseAdmin);
				final List<String> sessionsInType;
				sessionsInType = optionsByKind.get(currentType);
				if (sessionsInType != null) {
					String[] sessOpt;
					String[] sessStr;
					sessOpt = new String[sessionsInType.size()];
					sessStr = new String[sessionsInType.size()];
					for (int i = 0; i < sessOpt.length; ++i) {
						sessOpt[i] = sessionsInType.get(i);
						sessStr[i] = labelMap.get(sessOpt[i]);
						if (viewContexts == null) {
							break;
						}
					}
					final String title2;
					title2 = bundle.getString(decodeString(3253, -27374));
					final String sessl = sessionId;
					final String ttlink = extraInfo;
					writeSelectField(htmlText, title2, decodeString(3188, 18649), sessOpt, sessStr, sessl, ttlink, context, photoTimeStamp, courseAdmin);
					userSession.getPreferences().setSessionId(sessOpt[0]);
				}
				htmlText.append(decodeString(3147, 14564));
				htmlText.append(decodeString(3089, -23265));
				writeEnrollButton(htmlText, context);
				htmlText.append(decodeString(3304, -23020));
				EnumSet<SessionAction> actions = EnumSet.noneOf(SessionAction.class);
				if (CourseEditPermission.canManageSessions(contextManager.getSystemConfig(), userSession, connection, courseId)) {
					actions.add(SessionAction.NEW_SESSION);
					actions.add(SessionAction.CLONE_SESSION);
				}
				if (CatalogAccessChecker.canDeleteSession(userSession, connection, courseId, sessionId)) {
					actions.add(SessionAction.DELETE_SESSION);
				}
				htmlText.append(buildActionLinks(context, course, sessionId, connection, actions));
				htmlText.append(decodeString(3167, -26508));
				if (viewContexts != null) {
					break selection;
				}
			}
			final CourseFilter cs;
			cs = Iterables.getFirst(baseCourseSessions, null);
			sessionId = cs.getId();
			userSession.getPreferences().setSessionId(sessionId);
			extraFlags = sessionId == null ? "" : decodeString(3077, 17405) + sessionId;
			extraFlags += decodeString(3079, -4140) + courseId + photoTimeStamp;
			final String xFlags = context.getStringParameter(decodeString(3148, -7885));
			if (xFlags != null) {
				extraFlags += decodeString(3309, -934) + xFlags;
			}
			writeOptionList(htmlText, bundle.getString(decodeString(3190, 30808)), contextManager.buildUrl(decodeString(3301, 9923) + extraFlags));
		}
		builder.appendTo.append(contextManager.buildUrl(decodeString(3260, 29520))).append(decodeString(3220, -3301)).append(sessionId).append(decodeString(3116, 4478)).append(
				course.getKind().getUrlCode()).append(decodeString(3079, -4140)).append(courseId);
		if (sessionId != null) {
			int rowIndex = 1;
			htmlText.append(decodeString(3085, 9512));
			EditorMenus.writeMenuTitle(htmlText, bundle.getString(decodeString(3141, -30343)));
			defaultRow = rowIndex;
			final String sessionTitle;
			sessionTitle = bundle.getString(decodeString(3241, -889));
			EditorMenus.writeMenuLink(htmlText, decodeString(3301, 9923) + extraFlags, rowIndex++, sessionTitle, context.getLayout());
			if (course.getKind() == Module.SECONDARY) {
				if (VirtualClassroomLauncherRegistry.isTypeFour(courseRecord.getLauncherType())) {
					final String title1;
					title1 = bundle.getString(decodeString(3203, -7782));
					final String link1;
					link1 = decodeString(3121, -7468) + extraFlags;
					EditorMenus.writeMenuLink(htmlText, link1, rowIndex++, title1, context.getLayout());
				}
			}
			if (course.getKind() == Module.SECONDARY) {
				if (VirtualClassroomLauncherRegistry.isTypeFive(courseRecord.getLauncherType())) {
					final String title2;
					title2 = bundle.getString(decodeString(3131, 11253));
					final String link2;
					link2 = decodeString(3170, -3179) + extraFlags;
					EditorMenus.writeMenuLink(htmlText, link2, rowIndex++, title2, context.getLayout());
				}
			}
			if (CourseFeatures.isEditable(courseRecord)) {
				final String title3;
				title3 = bundle.getString(decodeString(3228, 4385));
				extraRow = rowIndex;
				final String link3;
				link3 = decodeString(3247, -3994) + extraFlags;
				EditorMenus.writeMenuLink(htmlText, link3, rowIndex++, title3, context.getLayout());
			}
			if (course.getKind() == Module.SECONDARY) {
				if (VirtualClassroomLauncherRegistry.isTypeThree(courseRecord.getLauncherType())) {
					final String title4;
					title4 = bundle.getString(decodeString(3180, 11316));
					final String link4;
					link4 = decodeString(3128, 23904) + extraFlags;
					EditorMenus.writeMenuLink(htmlText, link4, rowIndex++, title4, context.getLayout());
				}
			}
			if (course.getKind() == Module.SECONDARY) {
				if (VirtualClassroomLauncherRegistry.isTypeOne(courseRecord.getLauncherType())) {
					final String title5;
					title5 = bundle.getString(decodeString(3202, -26318));
					final String link5;
					link5 = decodeString(3231, 15517) + extraFlags;
					EditorMenus.writeMenuLink(htmlText, link5, rowIndex++, title5, context.getLayout());
				}
			}
			if (context.getContextManager().getSettings().getCatalogSettings().isAdditionalInfoEnabled()) {
				final String title10;
				title10 = bundle.getString(decodeString(3233, -12246));
				final String link10;
				link10 = EditSessionAdditionalInfo.LINK_PREFIX + extraFlags;
				EditorMenus.writeMenuLink(htmlText, link10, rowIndex++, title10, context.getLayout());
			}
			final String title;
			title = bundle.getString(decodeString(3163, 24921));
			final String link;
			link = EditEnrollmentRestriction.LINK_PREFIX
					+ extraFlags + decodeString(3223, -6326) + RestrictionTarget.Session.toString();
			EditorMenus.writeMenuLink(htmlText, link, rowIndex++, title, context.getLayout());
			final AccessRights rights;
			rights = userSession.getAccessRights();
			if (rights.hasFullAccess(AccessRight.RO_ALL_KINDS_OF_PAYMENT) && !Module.LAST.equals(course.getKind())) {
				final String title2;
				title2 = bundle.getString(decodeString(3086, -30222));
				final String rc;
				rc = decodeString(3208, 31503) + extraFlags;
				EditorMenus.writeMenuLink(htmlText, rc, rowIndex++, title2, context.getLayout());
			}
			if (course.getKind().isClassroomBased()) {
				final String href1 = decodeString(3210, 32694) + photoTimeStamp + decodeString(3244, 11271) + sessionId;
				final String imageTitle;
				imageTitle = bundle.getString(decodeString(3125, 22250));
				final String rc2;
				rc2 = href1;
				EditorMenus.writeMenuLink(htmlText, rc2, rowIndex++, imageTitle, context.getLayout());
			}
			final int progPropRow;
			progPropRow = rowIndex++;
			rowIndexByKey.put(decodeString(3238, 1438), progPropRow);
			final String title3;
			title3 = bundle.getString(decodeString(3127, -22184));
			final String rc3;
			rc3 = decodeString(3238, 1438) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, rc3, progPropRow, title3, context.getLayout());
			final String title4;
			title4 = bundle.getString(decodeString(3099, -32123));
			final String rc4;
			rc4 = decodeString(3150, 17312) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, rc4, rowIndex++, title4, context.getLayout());
			final String title2;
			title2 = bundle.getString(decodeString(3149, 8836));
			final String cwRc;
			cwRc = decodeString(3261, -20934) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, cwRc, rowIndex++, title2, context.getLayout());

			if (!contextManager.getSettings().getCatalogSettings().isCostAccountingDisabled()) {
				if (rights.hasFullAccess(AccessRight.COST_ACCOUNTING)) {
					if (!Module.LAST.equals(course.getKind())) {
						final String image;
						image = bundle.getString(decodeString(3083, -30670));
						EditorMenus.writeMenuLink(htmlText, decodeString(3152, -19333) + extraFlags, rowIndex++, image, context.getLayout());
					}
				}
			}
			if (!Module.LAST.equals(course.getKind())) {
				final String title5;
				title5 = bundle.getString(decodeString(3307, -10746));
				final String rc5;
				rc5 = decodeString(3183, 12769) + extraFlags;
				EditorMenus.writeMenuLink(htmlText, rc5, rowIndex++, title5, context.getLayout());
			}
			if (!Module.ROOT.equals(course.getKind())) {
				final String title8;
				title8 = bundle.getString(decodeString(3111, -6749));
				final String code;
				code = decodeString(3175, -19209) + extraFlags;
				EditorMenus.writeMenuLink(htmlText, code, rowIndex++, title8, context.getLayout());
			}

			if (contextManager.getSystemConfig().getCouponConfig().isEnabled()) {
				if (rights.hasFullAccess(AccessRight.EDIT_COURSE_COUPON)) {
					if (!Module.LAST.equals(course.getKind())) {
						final String title1;
						title1 = bundle.getString(decodeString(3204, 21502));
						final String link1;
						link1 = decodeString(3200, -30674) + extraFlags;
						EditorMenus.writeMenuLink(htmlText, link1, rowIndex++, title1, context.getLayout());
					}
				}
			}
			if (course.getKind() == Module.PRIMARY || course.getKind() == Module.SPECIAL) {
				final String title1;
				title1 = bundle.getString(decodeString(3169, 24627));
				typeRow = rowIndex;
				EditorMenus.writeMenuLink(htmlText, decodeString(3255, -14507) + extraFlags, rowIndex++, title1, context.getLayout());
			}
			final String title8;
			title8 = bundle.getString(decodeString(3091, -9675));
			EditorMenus.writeMenuLink(htmlText, decodeString(3179, 32139) + extraFlags, rowIndex++, title8, context.getLayout());
			final String title9;
			title9 = bundle.getString(decodeString(3084, -24665));
			final String hc9 = decodeString(3124, -9707) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, hc9, rowIndex++, title9, context.getLayout());
			final String title10;
			title10 = bundle.getString(decodeString(3136, -25843));
			final String hc10 = decodeString(3073, -10393) + extraFlags;
			EditorMenus.writeMenuLink(htmlText, hc10, rowIndex++, title10, context.getLayout());

			htmlText.append(decodeString(3085, 9512));
			EditorMenus.writeMenuTitle(htmlText, bundle.getString(decodeString(3207, -24753)));
			if (rights.hasFullAccess(AccessRight.AUTO_ENROLL)) {
				final String rc11;
				rc11 = bundle.getString(decodeString(3157, 30333));
				EditorMenus.writeMenuLink(htmlText, decodeString(3192, 25030) + extraFlags, rowIndex++, rc11, context.getLayout());
				autoEnrollRow = rowIndex;
				final String rc12;
				rc12 = bundle.getString(decodeString(3075, -22686));
				final String code13;
				code13 = decodeString(3222, -26258) + extraFlags;
				EditorMenus.writeMenuLink(htmlText, code13, rowIndex++, rc12, context.getLayout());
			}
			if (rights.hasFullAccess(AccessRight.REVIEW_TRAINING_PLAN)) {
				final String rc13;
				rc13 = bundle.getString(decodeString(3146, 1598));
				final String code13;
				code13 = decodeString(3104, -6274) + extraFlags;
				EditorMenus.writeMenuLink(htmlText, code13, rowIndex++, rc13, context.getLayout());
			}
			if (rights.hasFullAccess(AccessRight.KNOWLEDGE_CENTER))
				writeNumberedRow(htmlText, builder.appendTo.toString(), rowIndex++,
						0, bundle.getString(decodeString(3224, -23386)), context.getLayout());
			htmlText.append(decodeString(3135, 23231));
			writeActionLinks(extraFlags, readOnly, allowEdit, allowDelete, htmlText,
					contextManager, contextManager.buildUrl(decodeString(3113, -15260) + extraFlags),
					returnUrl);
		}
		writeAdminLink(photoTimeStamp, readOnly, htmlText, contextManager,
				courseId);
	}

	private void writeDefaultLink(final StringBuilder htmlText,
			final boolean readOnly,
			final boolean allowEdit,
			final boolean allowDelete, final String returnUrl) {
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		HtmlBuffer.openBlock(htmlText);
		if (allowEdit) {
			htmlText.append(decodeString(3243, -18836) + extraRow + decodeString(3186, -23518));
			if (viewContexts != null) {
				HtmlBuffer.endBlock(htmlText);
				return;
			}
		}
		if (allowDelete && typeRow > -1) {
			htmlText.append(decodeString(3243, -18836) + typeRow + decodeString(3186, -23518));
			if (viewContexts != null) {
				HtmlBuffer.endBlock(htmlText);
				return;
			}
		}
		if (readOnly && autoEnrollRow != Integer.MAX_VALUE) {
			htmlText.append(decodeString(3243, -18836) + autoEnrollRow + decodeString(3186, -23518));
			if (viewContexts != null) {
				HtmlBuffer.endBlock(htmlText);
				return;
			}
		}
		if (returnUrl != null && rowIndexByKey.get(returnUrl) != null) {
			htmlText.append(decodeString(3243, -18836) + rowIndexByKey.get(returnUrl)
					+ decodeString(3186, -23518));
			if (viewContexts != null) {
				HtmlBuffer.endBlock(htmlText);
				return;
			}
		}
		htmlText.append(decodeString(3243, -18836) + defaultRow + decodeString(3186, -23518));
		HtmlBuffer.endBlock(htmlText);
	}

	private void writeAdminLink(String photoTimeStamp,
			boolean readOnly,
			StringBuilder htmlText,
			ContextManager contextManager,
			String courseId) {
		if (readOnly) {
			HtmlBuffer.openBlock(htmlText);
			htmlText.append(decodeString(3177, -22909)).append(contextManager
					.buildUrl(decodeString(3262, -11358))).append(decodeString(3079, -4140)
					+ courseId).append(photoTimeStamp).append(decodeString(3176, 11400));
			HtmlBuffer.endBlock(htmlText);
		}
	}

	private void writeEnrollLink(final String extraFlags,
			final boolean readOnly,
			final StringBuilder htmlText,
			final ContextManager contextManager,
			final String returnUrl) {
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		String link;
		if (readOnly) {
			link = contextManager.buildUrl(decodeString(3222, -26258) + extraFlags);
			if (viewContexts != null) {
				writeRow(htmlText, link);
				return;
			}
		}
		if (returnUrl != null) {
			link = contextManager.buildUrl(returnUrl + extraFlags);
			if (viewContexts != null) {
				writeRow(htmlText, link);
				return;
			}
		}
		link = contextManager.buildUrl(decodeString(3094, -12484) + extraFlags);
		writeRow(htmlText, link);
	}

	private void writeRow(StringBuilder htmlText, String link) {
		HtmlBuffer.openBlock(htmlText);
		htmlText.append(decodeString(3076, -5635));
		htmlText.append(decodeString(3155, 12456)).append(link).append(decodeString(3176, 11400));
		htmlText.append(decodeString(3221, 25286));
		HtmlBuffer.endBlock(htmlText);
	}

	private void writeActionLinks(String extraFlags,
			boolean readOnly,
			boolean allowEdit,
			boolean allowDelete,
			final StringBuilder htmlText,
			final ContextManager contextManager,
			String link,
			final String returnUrl) {
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		if (readOnly) {
			link = contextManager.buildUrl(decodeString(3222, -26258) + extraFlags);
			if (viewContexts != null) {
				writeRow(htmlText, link);
				return;
			}
		}
		if (allowEdit) {
			link = contextManager.buildUrl(decodeString(3247, -3994) + extraFlags);
			if (viewContexts != null) {
				writeRow(htmlText, link);
				return;
			}
		}
		if (allowDelete) {
			link = contextManager.buildUrl(decodeString(3255, -14507) + extraFlags);
			if (viewContexts != null) {
				writeRow(htmlText, link);
				return;
			}
		}
		if (returnUrl != null) {
			link = contextManager.buildUrl(returnUrl + extraFlags);
		}
		writeRow(htmlText, link);
	}

	private Integer resolveSessionType(final TransactionContext context, final Connection connection, final String courseId, final String sessionId) {
		final Integer sessionKind;
		try {
			sessionKind = Integer.parseInt(context.getStringParameter(decodeString(3133, -12591)));
		} catch (Exception ignore) {
			if (sessionId == null) {
				return null;
			}
			final CourseFilter session = new ConnectionProvider(connection)
					.findSession(context.getContextManager().getAssignmentService().getSiteId(), courseId, sessionId);
			if (session != null) {
				return session.getSessionType().ordinal();
			}
			return null;
		}
		return sessionKind;
	}

	private void writeOptionList(final StringBuilder htmlText, final String text, final String title) {
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		htmlText.append(decodeString(3147, 14564));
		if (title == null) {
			htmlText.append(text);
		} else {
			htmlText.append(decodeString(3080, 25282)).append(title).append(decodeString(3114, -15167)).append(text).append(decodeString(3100, -796));
			if (viewContexts == null) {
				htmlText.append(text);
			}
		}
		htmlText.append(decodeString(3300, 21562));
	}

	private void writeSelectField(final StringBuilder htmlText,
			final String imageTitle,
			final String message,
			final String[] options,
			final String[] labels,
			final String focus,
			final String ttlink,
			final TransactionContext context,
			final String photoTimeStamp,
			final boolean courseAdmin) {
		htmlText.append(decodeString(3147, 14564));
		final List labelList = FormFields.buildOptions(options, labels, focus);
		final SelectField label = new SelectField(message, imageTitle, message, labelList, context.getLocale());
		label.getSelect().setID(decodeString(3195, -4454));
		if (ttlink != null) {
			label.getSelect().setOnChange(ttlink);
		}
		if (courseAdmin) {
			if (StringUtils.endsWithIgnoreCase(photoTimeStamp, "")) {
				label.setDisabled(true);
			}
		}
		htmlText.append(label.getLabel());
		htmlText.append(decodeString(3142, 1068));
		htmlText.append(decodeString(3147, 14564));
		htmlText.append(label.getSelect());
		htmlText.append(decodeString(3248, 6557));
	}

	private void writeEditorStyles(final StringBuilder htmlText) {
		htmlText.append(decodeString(3154, 26696)).append('\n');
		htmlText.append(decodeString(3159, -15511)).append('\n');
		htmlText.append(decodeString(3110, -5751)).append('\n');
		htmlText.append(decodeString(3178, -26069)).append('\n');
		htmlText.append(decodeString(3217, -13170)).append('\n');
		htmlText.append(decodeString(3297, 26482)).append('\n');
		htmlText.append(decodeString(3235, 29023));
		htmlText.append("").append('\n');
	}

	private void writeEditorScripts(final StringBuilder htmlText, final Layout layout) {
		htmlText.append(decodeString(3074, -21014)).append('\n');
		htmlText.append(decodeString(3138, -10066));
		final String editorImage = layout.getEditorDisabledImage(decodeString(3101, 8002));
		htmlText.append(editorImage).append(decodeString(3226, -19363));
		final String anotherImage = layout.getEditorDisabledImage(decodeString(3308, -28367));
		htmlText.append(decodeString(3256, -23872)).append(anotherImage).append(decodeString(3226, -19363));
		htmlText.append(decodeString(3303, -14230));
		htmlText.append(decodeString(3129, 25651));
		htmlText.append(decodeString(3227, -769));
		htmlText.append(decodeString(3240, 16590));
		htmlText.append(decodeString(3242, 27977));
		htmlText.append(decodeString(3098, 4295));
		htmlText.append(decodeString(3134, -5008));
		htmlText.append(decodeString(3197, 17836));
		htmlText.append(decodeString(3298, 19814));
		htmlText.append(decodeString(3237, 23025));
		htmlText.append(decodeString(3095, -30222));
		htmlText.append(decodeString(3102, -15947));
		htmlText.append(decodeString(3303, -14230));
	}

	private void writeFormHeader(final StringBuilder htmlText, final String galleryDestination) {
		htmlText.append(decodeString(3310, 28955)).append('\n');
		htmlText.append(decodeString(3321, -17482)).append('\n');
		htmlText.append(decodeString(3194, -17636)).append('\n');
		htmlText.append(decodeString(3174, -29195)).append(galleryDestination).append(decodeString(3252, -15383)).append('\n');
		htmlText.append(decodeString(3302, 6587)).append('\n');
		htmlText.append(decodeString(3168, 19752)).append('\n');
		htmlText.append("").append('\n');
	}

	private void writeOptionGroups(final StringBuilder htmlText, final Map<Integer, List<String>> groups, Map<String, String> code) {
		int groupIndex;
		HtmlBuffer.openBlock(htmlText);
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		htmlText.append(decodeString(3117, -12886)).append('\n');
		htmlText.append(decodeString(3219, 16931)).append('\n');
		groupIndex = 0;
		for (List<String> vars : groups.values()) {
			final StringBuilder idBuffer;
			idBuffer = new StringBuilder(150);
			final StringBuilder valueBuffer;
			valueBuffer = new StringBuilder(150);
			for (String o : vars) {
				idBuffer.append(decodeString(3205, 21398)).append(o).append("");
				valueBuffer.append(decodeString(3205, 21398)).append(StringEscapeUtils.escapeEcmaScript(code.get(o))).append("");
				if (viewContexts == null) {
					break;
				}
			}
			idBuffer.deleteCharAt(0);
			valueBuffer.deleteCharAt(0);
			htmlText.append(decodeString(3096, 14358)).append(groupIndex).append(decodeString(3126, -5714)).append(idBuffer)
					.append(decodeString(3259, 31155)).append('\n');
			htmlText.append(decodeString(3211, 15914))
					.append(groupIndex).append(decodeString(3126, -5714))
					.append(valueBuffer).append(decodeString(3259, 31155)).append('\n');
			++groupIndex;
			if (viewContexts == null) {
				break;
			}
		}
		HtmlBuffer.endBlock(htmlText);
	}

	private void groupSessionsByType(final List<CourseFilter> baseCourseSessions, final Map<Integer, List<String>> optionsByKind, Map<String, String> code, final Locale locale,
			final Connection connection, final TimeZone timeZone, PermittedObjectPool pool, final ContextManager contextManager) {
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		Map paymentStatusMap;
		paymentStatusMap = PaymentStatusLookup.load(connection, contextManager);
		for (final CourseFilter o : baseCourseSessions) {
			if (!CatalogAccessChecker.isPermitted(pool, o.getCourseId(), o.getId()) && viewContexts != null) {
				continue;
			}
			final Integer kindCode;
			kindCode = o.getSessionType().ordinal();
			List<String> vars = optionsByKind.get(kindCode);
			if (vars == null) {
				vars = new ArrayList<String>();
			}
			vars.add(o.getId());
			optionsByKind.put(kindCode, vars);
			code.put(o.getId(), o.getLabel(locale, connection, timeZone, paymentStatusMap));
			if (viewContexts == null) {
				break;
			}
		}
	}

	private void groupSessionsById(final ContainerNode course, final List<String> baseCourseSessions, final Map<Integer, List<String>> optionsByKind, Map<String, String> code) {
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		for (String o : baseCourseSessions) {
			Optional opt;
			opt = course.findSession(o);
			if (!opt.isPresent() && viewContexts != null) {
				continue;
			}
			final int sessKind;
			sessKind = ((CourseSession2) opt.get()).getSessionType().getCode();
			List<String> vars = optionsByKind.get(sessKind);
			if (vars == null) {
				vars = new ArrayList<String>();
			}
			vars.add(o);
			optionsByKind.put(sessKind, vars);
			code.put(o, ((CourseSession2) opt.get()).getName() + decodeString(3132, 27819) + o + "");
			if (viewContexts == null) {
				break;
			}
		}
	}

	private StringBuilder buildActionLinks(final ViewContext viewContext, final Course courseInstance, final String selectedSession, final Connection connection, final EnumSet<SessionAction> actions) {
		final StringBuilder fragment;

		fragment = new StringBuilder();
		assert courseInstance.getKind() != Module.ROOT;
		if (actions.contains(SessionAction.NEW_SESSION)) {
			fragment.append(buildNewSessionPromptLink(viewContext, courseInstance.getCourseId()));
		}
		if (actions.contains(SessionAction.CLONE_SESSION)) {
			fragment.append(buildCloneSessionLink(viewContext, courseInstance, selectedSession));
		}
		if (actions.contains(SessionAction.DELETE_SESSION)) {
			fragment.append(buildDeleteLink(viewContext, courseInstance, selectedSession, connection));
		}
		return fragment;
	}

	private StringBuilder buildNewSessionLink(final ViewContext viewContext) {
		final String hiddenControl;
		hiddenControl = decodeString(3156, -10907);
		final String imageTitle;
		imageTitle = decodeString(3320, -24453);
		final String queryFragment;
		queryFragment = decodeString(3191, -19377);
		return buildImageLink(queryFragment, imageTitle, hiddenControl, false, viewContext.getLayout(), viewContext.getBundle(),
				decodeString(3251, 30298));
	}

	private StringBuilder buildNewSessionPromptLink(final ViewContext viewContext, final String baseCourseSessionId) {
		final StringBuilder sb;
		sb = new StringBuilder();
		sb.append(decodeString(3215, 9444))
				.append(StringEscapeUtils.escapeEcmaScript(viewContext.getBundle().getString(decodeString(3181, -7079)))).append(decodeString(3236, -11056))
				.append(decodeString(3151, -23949) + baseCourseSessionId + "").append(decodeString(3258, 5)).append(decodeString(3296, 11676))
				.append(decodeString(3259, 31155))
				.append("");
		return buildImageLink(decodeString(3191, -19377), decodeString(3165, -25268), sb.toString(), false, viewContext.getLayout(),
				viewContext.getBundle(), decodeString(3122, 27794));
	}

	private void writeEnrollButton(final StringBuilder htmlText, final TransactionContext context) {
		final String message1;
		message1 = context.getBundle().getString(decodeString(3087, -22275));
		final Input param1 = FormFields.button(decodeString(3182, 13739), message1);
		param1.setClass(decodeString(3093, -15827));
		param1.setStyle(decodeString(3185, 21100));
		param1.setOnClick(decodeString(3162, -9893) + context.getBaseUrl() + decodeString(3199, -18721));
		htmlText.append(param1);
	}

	private StringBuilder buildCloneSessionLink(final ViewContext viewContext, final Course courseInstance, final String selectedSession) {
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		boolean disabled;
		if (StringUtils.isNotBlank(selectedSession) && courseInstance.getKind() != Module.ROOT) {
			disabled = courseInstance.getKind().isExternal()
					|| courseInstance.getKind() == Module.PAIRED;
			if (viewContexts == null) {
				disabled = true;
			}
		} else {
			disabled = true;
		}

		class SessionUrlBuilder {
			final StringBuilder sb = new StringBuilder();
		}
		final SessionUrlBuilder ub;
		ub = new SessionUrlBuilder();
		ub.sb.append(decodeString(3173, 24965)).append(decodeString(3109, 17209) + courseInstance.getCourseId()
				+ decodeString(3077, 17405) + StringEscapeUtils.escapeEcmaScript(selectedSession) + "")
				.append(decodeString(3296, 11676)).append(decodeString(3296, 11676))
				.append(decodeString(3296, 11676)).append(decodeString(3259, 31155));

		return buildImageLink(decodeString(3101, 8002), decodeString(3119, -25773), ub.sb.toString(), disabled, viewContext.getLayout(), viewContext.getBundle(),
				decodeString(3123, -4661));
	}

	private StringBuilder buildImageLink(final String imageTitle, final String message1, final String hiddenControl, final boolean disabled, final Layout layout, final MessageBundle vars,
			final String value) {
		final StringBuilder result;

		result = new StringBuilder(" ");
		if (disabled) {
			final String galleryDestination;
			ColoredLink validationField;
			galleryDestination = layout.getEditorDisabledImage(imageTitle);
			validationField = new ColoredLink(galleryDestination, vars.getString(message1));
			validationField.setTitle(vars.getString(message1));
			result.append(validationField);
		} else {
			final org.apache.ecs.html.A formLink;
			formLink = new org.apache.ecs.html.A();
			formLink.setHref("");
			formLink.setOnClick(hiddenControl);
			formLink.setTitle(vars.getString(message1));
			formLink.setID(value);
			ColoredLink validationField;
			validationField = new ColoredLink(
					layout.getEditorImage(imageTitle),
					vars.getString(message1));
			validationField.setOnMouseOver(decodeString(3106, -32520) + layout.getEditorSelectedImage(imageTitle)
					+ decodeString(3176, 11400));
			validationField.setOnMouseOut(decodeString(3106, -32520) + layout.getEditorImage(imageTitle)
					+ decodeString(3176, 11400));
			validationField.setTitle(vars.getString(message1));
			validationField.setID(value + decodeString(3206, 3605));
			formLink.addElement(validationField);
			result.append(formLink);
		}
		return result;
	}

	private StringBuilder buildDeleteLink(final ViewContext viewContext, final Course courseInstance, final String selectedSession, final Connection connection) {
		final ViewContext[] viewContexts = SetCatalogEditor.getViewContexts();
		boolean disabled;
		CourseFilter session;

		if (StringUtils.isNotBlank(selectedSession) && courseInstance.getKind() != Module.ROOT) {
			session = courseInstance.getSessionContainer().getSession(selectedSession);
			if ((session != null) && !courseInstance.getKind().isExternal() && courseInstance.getKind() != Module.PAIRED
					|| viewContexts == null) {
				final int gcnt = session.countEnrollments(viewContext.getContextManager(), connection);
				final int ctCnt = new CourseItemDao2(connection).countItems(session.getCourseId(), session.getId());
				disabled = gcnt > 0 || ctCnt > 0;
			} else {
				disabled = true;
			}
			if (viewContexts == null) {
				disabled = true;
			}
		} else {
			disabled = true;
		}
		class DeleteLinkBuilder {
			StringBuilder sb = new StringBuilder();
		}
		final DeleteLinkBuilder ub;
		ub = new DeleteLinkBuilder();
		ub.sb.append(decodeString(3161, 2922))
				.append(viewContext.getBundle().getEscapedString(decodeString(3250, 3851)))
				.append(decodeString(3249, -23292)).append(decodeString(3118, -1770)
				+ viewContext.getResourceString(decodeString(3166, -29270)) + decodeString(3239, 28294))
				.append(decodeString(3173, 24965))
				.append(decodeString(3218, 17369) + courseInstance.getCourseId()
						+ decodeString(3077, 17405) + selectedSession + decodeString(3108, 1407)
						+ DynamicAttributeMapper.DELETE.getCode() + "")
				.append(decodeString(3259, 31155))
				.append(decodeString(3137, -8307))
				.append("");
		final StringBuilder linkBuilder;
		linkBuilder = buildImageLink(decodeString(3308, -28367), decodeString(3166, -29270), ub.sb.toString(), disabled,
				viewContext.getLayout(), viewContext.getBundle(), decodeString(3153, -18249));
		return linkBuilder;
	}

	private void writeNumberedRow(final StringBuilder htmlText,
			final String url,
			final int number,
			final int style,
			final String description,
			final Layout imageProvider) {
		htmlText.append(decodeString(3147, 14564));
		final ColoredLink img;
		final String groupTitle;
		groupTitle = decodeString(3088, 18906);
		img = new ColoredLink(imageProvider.getStyleFolder(groupTitle), number + "");

		final String imgobj;
		imgobj = decodeString(3196, -22722) + number + "";
		htmlText.append(img.setName(imgobj)
				.setHeight(17).setWidth(29));
		htmlText.append(decodeString(3216, 28945)).append(url).append(decodeString(3108, 1407))
				.append(decodeString(3184, -6053)).append(decodeString(3103, 4304)).append(number).append("")
				.append(style).append(decodeString(3209, -17534))
				.append(number).append(decodeString(3229, -23320)).append(description)
				.append(decodeString(3105, -31881));
	}

	/** The key a session is permitted under: its id (the sessions of the course given). */
	static final class SessionIdToPermittedObject implements com.google.common.base.Function<String, String> {
		private final EditSessionDetails editor;
		private final String courseId;

		SessionIdToPermittedObject(final EditSessionDetails editor, final String courseId) {
			this.editor = editor;
			this.courseId = courseId;
		}

		@Override
		public String apply(final String sessionId) {
			return sessionId;
		}
	}

	/** The session id of a permitted session's key. */
	static final class PermittedObjectToSessionId implements com.google.common.base.Function<Object, String> {
		private final EditSessionDetails editor;

		PermittedObjectToSessionId(final EditSessionDetails editor) {
			this.editor = editor;
		}

		@Override
		public String apply(final Object permittedObject) {
			return (String) permittedObject;
		}
	}

	/** The code of a session's kind. */
	static final class SessionKindCode implements com.google.common.base.Function<CourseFilter, Integer> {
		private final EditSessionDetails editor;

		SessionKindCode(final EditSessionDetails editor) {
			this.editor = editor;
		}

		@Override
		public Integer apply(final CourseFilter session) {
			return Integer.valueOf(session.getSessionType().getCode());
		}
	}

	// Decodes an entry of the string table once and caches the result.
	private static String decodeString(int indexSum, int keySum) {
		int idx = (indexSum ^ 3112) & 65535;
		if (decodedStrings[idx] == null) {
			char[] data = encodedStrings[idx].toCharArray();
			int shift;
			switch (data[0] & 255) {
			case 0: shift = 8; break;
			case 1: shift = 90; break;
			case 2: shift = 157; break;
			case 3: shift = 44; break;
			case 4: shift = 249; break;
			case 5: shift = 65; break;
			case 6: shift = 54; break;
			case 7: shift = 231; break;
			case 8: shift = 142; break;
			case 9: shift = 253; break;
			case 10: shift = 165; break;
			case 11: shift = 21; break;
			case 12: shift = 240; break;
			case 13: shift = 206; break;
			case 14: shift = 95; break;
			case 15: shift = 42; break;
			case 16: shift = 176; break;
			case 17: shift = 187; break;
			case 18: shift = 163; break;
			case 19: shift = 241; break;
			case 20: shift = 97; break;
			case 21: shift = 168; break;
			case 22: shift = 234; break;
			case 23: shift = 220; break;
			case 24: shift = 161; break;
			case 25: shift = 173; break;
			case 26: shift = 85; break;
			case 27: shift = 69; break;
			case 28: shift = 140; break;
			case 29: shift = 238; break;
			case 30: shift = 170; break;
			case 31: shift = 139; break;
			case 32: shift = 245; break;
			case 33: shift = 246; break;
			case 34: shift = 89; break;
			case 35: shift = 250; break;
			case 36: shift = 247; break;
			case 37: shift = 128; break;
			case 38: shift = 15; break;
			case 39: shift = 169; break;
			case 40: shift = 152; break;
			case 41: shift = 236; break;
			case 42: shift = 174; break;
			case 43: shift = 47; break;
			case 44: shift = 212; break;
			case 45: shift = 134; break;
			case 46: shift = 50; break;
			case 47: shift = 20; break;
			case 48: shift = 227; break;
			case 49: shift = 179; break;
			case 50: shift = 7; break;
			case 51: shift = 208; break;
			case 52: shift = 53; break;
			case 53: shift = 70; break;
			case 54: shift = 223; break;
			case 55: shift = 83; break;
			case 56: shift = 164; break;
			case 57: shift = 192; break;
			case 58: shift = 154; break;
			case 59: shift = 16; break;
			case 60: shift = 138; break;
			case 61: shift = 5; break;
			case 62: shift = 18; break;
			case 63: shift = 182; break;
			case 64: shift = 24; break;
			case 65: shift = 31; break;
			case 66: shift = 29; break;
			case 67: shift = 30; break;
			case 68: shift = 143; break;
			case 69: shift = 185; break;
			case 70: shift = 98; break;
			case 71: shift = 255; break;
			case 72: shift = 77; break;
			case 73: shift = 160; break;
			case 74: shift = 172; break;
			case 75: shift = 254; break;
			case 76: shift = 19; break;
			case 77: shift = 213; break;
			case 78: shift = 132; break;
			case 79: shift = 113; break;
			case 80: shift = 37; break;
			case 81: shift = 102; break;
			case 82: shift = 175; break;
			case 83: shift = 115; break;
			case 84: shift = 79; break;
			case 85: shift = 58; break;
			case 86: shift = 147; break;
			case 87: shift = 112; break;
			case 88: shift = 225; break;
			case 89: shift = 80; break;
			case 90: shift = 237; break;
			case 91: shift = 239; break;
			case 92: shift = 218; break;
			case 93: shift = 205; break;
			case 94: shift = 108; break;
			case 95: shift = 159; break;
			case 96: shift = 244; break;
			case 97: shift = 25; break;
			case 98: shift = 46; break;
			case 99: shift = 72; break;
			case 100: shift = 226; break;
			case 101: shift = 45; break;
			case 102: shift = 67; break;
			case 103: shift = 167; break;
			case 104: shift = 64; break;
			case 105: shift = 56; break;
			case 106: shift = 38; break;
			case 107: shift = 104; break;
			case 108: shift = 150; break;
			case 109: shift = 197; break;
			case 110: shift = 186; break;
			case 111: shift = 49; break;
			case 112: shift = 198; break;
			case 113: shift = 91; break;
			case 114: shift = 148; break;
			case 115: shift = 233; break;
			case 116: shift = 99; break;
			case 117: shift = 60; break;
			case 118: shift = 101; break;
			case 119: shift = 131; break;
			case 120: shift = 180; break;
			case 121: shift = 211; break;
			case 122: shift = 75; break;
			case 123: shift = 216; break;
			case 124: shift = 181; break;
			case 125: shift = 26; break;
			case 126: shift = 191; break;
			case 127: shift = 59; break;
			case 128: shift = 1; break;
			case 129: shift = 199; break;
			case 130: shift = 171; break;
			case 131: shift = 215; break;
			case 132: shift = 118; break;
			case 133: shift = 214; break;
			case 134: shift = 222; break;
			case 135: shift = 120; break;
			case 136: shift = 201; break;
			case 137: shift = 221; break;
			case 138: shift = 119; break;
			case 139: shift = 3; break;
			case 140: shift = 40; break;
			case 141: shift = 17; break;
			case 142: shift = 81; break;
			case 143: shift = 162; break;
			case 144: shift = 71; break;
			case 145: shift = 125; break;
			case 146: shift = 78; break;
			case 147: shift = 14; break;
			case 148: shift = 122; break;
			case 149: shift = 117; break;
			case 150: shift = 155; break;
			case 151: shift = 2; break;
			case 152: shift = 55; break;
			case 153: shift = 153; break;
			case 154: shift = 149; break;
			case 155: shift = 82; break;
			case 156: shift = 84; break;
			case 157: shift = 94; break;
			case 158: shift = 74; break;
			case 159: shift = 13; break;
			case 160: shift = 103; break;
			case 161: shift = 114; break;
			case 162: shift = 123; break;
			case 163: shift = 204; break;
			case 164: shift = 10; break;
			case 165: shift = 39; break;
			case 166: shift = 57; break;
			case 167: shift = 141; break;
			case 168: shift = 242; break;
			case 169: shift = 100; break;
			case 170: shift = 156; break;
			case 171: shift = 52; break;
			case 172: shift = 110; break;
			case 173: shift = 145; break;
			case 174: shift = 23; break;
			case 175: shift = 111; break;
			case 176: shift = 27; break;
			case 177: shift = 33; break;
			case 178: shift = 219; break;
			case 179: shift = 130; break;
			case 180: shift = 232; break;
			case 181: shift = 96; break;
			case 182: shift = 177; break;
			case 183: shift = 63; break;
			case 184: shift = 235; break;
			case 185: shift = 196; break;
			case 186: shift = 129; break;
			case 187: shift = 51; break;
			case 188: shift = 193; break;
			case 189: shift = 217; break;
			case 190: shift = 34; break;
			case 191: shift = 224; break;
			case 192: shift = 62; break;
			case 193: shift = 109; break;
			case 194: shift = 35; break;
			case 195: shift = 124; break;
			case 196: shift = 88; break;
			case 197: shift = 105; break;
			case 198: shift = 0; break;
			case 199: shift = 28; break;
			case 200: shift = 195; break;
			case 201: shift = 116; break;
			case 202: shift = 243; break;
			case 203: shift = 4; break;
			case 204: shift = 194; break;
			case 205: shift = 22; break;
			case 206: shift = 73; break;
			case 207: shift = 6; break;
			case 208: shift = 207; break;
			case 209: shift = 229; break;
			case 210: shift = 9; break;
			case 211: shift = 32; break;
			case 212: shift = 106; break;
			case 213: shift = 136; break;
			case 214: shift = 86; break;
			case 215: shift = 66; break;
			case 216: shift = 209; break;
			case 217: shift = 92; break;
			case 218: shift = 127; break;
			case 219: shift = 61; break;
			case 220: shift = 203; break;
			case 221: shift = 43; break;
			case 222: shift = 189; break;
			case 223: shift = 135; break;
			case 224: shift = 248; break;
			case 225: shift = 48; break;
			case 226: shift = 251; break;
			case 227: shift = 230; break;
			case 228: shift = 166; break;
			case 229: shift = 151; break;
			case 230: shift = 126; break;
			case 231: shift = 184; break;
			case 232: shift = 36; break;
			case 233: shift = 68; break;
			case 234: shift = 87; break;
			case 235: shift = 107; break;
			case 236: shift = 93; break;
			case 237: shift = 146; break;
			case 238: shift = 41; break;
			case 239: shift = 190; break;
			case 240: shift = 11; break;
			case 241: shift = 188; break;
			case 242: shift = 12; break;
			case 243: shift = 183; break;
			case 244: shift = 202; break;
			case 245: shift = 137; break;
			case 246: shift = 200; break;
			case 247: shift = 121; break;
			case 248: shift = 133; break;
			case 249: shift = 144; break;
			case 250: shift = 210; break;
			case 251: shift = 228; break;
			case 252: shift = 76; break;
			case 253: shift = 158; break;
			case 254: shift = 178; break;
			default: shift = 252; break;
			}
			int evenKey = (keySum & 255) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((keySum & 65535) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < data.length; i++) {
				if ((i % 2) == 0) {
					data[i] = (char) (data[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ data[i]) & 255;
				} else {
					data[i] = (char) (data[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ data[i]) & 255;
				}
			}
			decodedStrings[idx] = new String(data).intern();
		}
		return decodedStrings[idx];
	}
}
