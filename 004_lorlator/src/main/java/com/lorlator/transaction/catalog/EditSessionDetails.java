package com.lorlator.transaction.catalog;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.Course;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.catalog.access.CourseEditPermission;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.program.StatusTableBuilder;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.payment.PaymentStatusLookup;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.catalog.CatalogAction;
import com.lorlator.catalog.CourseFeatures;
import com.lorlator.catalog.DynamicAttributeMapper;
import com.lorlator.catalog.EditEnrollmentRestriction;
import com.lorlator.catalog.SessionAction;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.launcher.VirtualClassroomLauncherRegistry;
import com.lorlator.custom.porsche.tx.catalog.EditSessionAdditionalInfo;
import com.lorlator.dao.appl.course.CourseItemDao2;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.audit.AuthSessionFactory;
import com.lorlator.audit.AuditLogger;
import com.lorlator.screen.Layout;
import com.lorlator.settings.system.UserContext;
import com.lorlator.settings.system.display.theme.Theme;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.util.CatalogWriter;
import com.lorlator.util.BooleanText;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.SessionView;
import com.lorlator.util.SessionPreferences;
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
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Input;

public final class EditSessionDetails implements Transaction {
    private static final String[] encodedStrings;
    private static final String[] __cache;
    private final Map<String, Integer> sectionIndexes = Maps.newHashMap();
    private int autoEnrollIndex = Integer.MAX_VALUE;
    private int mainSectionIndex = 1;
    private int optionalSectionIndex = 2;
    private int specialSectionIndex = -1;

    // Builds the encoded string table from two packed chunk sources.
    static {
        String[] strings = new String[207];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (true) {
            int key = 156;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 166;
                            break;
                        case 1:
                            mask = 2;
                            break;
                        case 2:
                            mask = 195;
                            break;
                        case 3:
                            mask = 215;
                            break;
                        case 4:
                            mask = 9;
                            break;
                        case 5:
                            mask = 128;
                            break;
                        default:
                            mask = 232;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        strings[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        strings[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = "".length();
                        chunkLength = '\u001d';
                        position = -1;
                        break;
                }
                key = 25;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                mode = 0;
            }
        }
        encodedStrings = strings;
        __cache = new String[207];
    }

    @Override
    public void execute(TransactionContext transactionContext) {
        StringBuilder pageBuffer = transactionContext.getPageBuffer();
        UserSession userSession = transactionContext.getUserSession();
        ResourceBundle bundle = transactionContext.getBundle();
        Connection connection = transactionContext.getConnection();
        String baseUrl = transactionContext.getBaseUrl();
        String courseId = transactionContext.getStringParameter(decode(-9885, -10846));
        String statusMessage = transactionContext.getStringParameter(decode(-9943, -30550));
        String[] flags = SetCatalogEditor.getFlags();
        String sessionId = transactionContext.getStringParameter(decode(-9938, -25865));
        boolean autoEnroll = transactionContext.getYnParameter(decode(-9790, -8787));
        boolean showOptional = transactionContext.getYnParameter(decode(-9909, 23842));
        boolean showSpecial = transactionContext.getYnParameter(decode(-9955, -7339));
        String sectionKey = transactionContext.getStringParameter(decode(-9924, -2024));
        String modeParameter = decode(-9736, 689)
                + BooleanText.toYn(transactionContext.getYnParameter(decode(-9776, 12066)));
        SessionPreferences sessionState = userSession.getPreferences();
        sessionState.setCourseId(courseId);
        sessionState.setSessionId(sessionId);
        if (!Strings.isNullOrEmpty(sessionId)
                || !SessionView.SESSION_LIST.equals(userSession.getPreferences().getView())) {
            sessionState.setView(SessionView.SESSION_DETAIL);
        }
        Course course = sessionState.loadCourse(connection, courseId);
        transactionContext.getLayout().writeEditorHeader(decode(-9949, -1238), transactionContext);
        if (sessionId != null) {
            transactionContext.getContextManager().getAssignmentService().recordCourseAccess(
                    transactionContext.assignmentId().orNull(), courseId, sessionId, course.getTitle(),
                    course.getRevision());
            recordAdministrativeEntry(transactionContext, courseId, sessionId, course.getKind());
        }
        HtmlBuffer.begin(pageBuffer);
        appendPageHeader(pageBuffer);
        appendEditorStyles(pageBuffer, transactionContext.getLayout());
        appendPageStart(pageBuffer, decode(-9819, -15762) + courseId + modeParameter);
        CatalogWriter.appendMenu(pageBuffer, userSession.getEditorStyle(), 16);
        CatalogWriter.appendMenuEnd(pageBuffer);
        HtmlBuffer.end(pageBuffer);
        if (StringUtils.isNotBlank(statusMessage)) {
            String message = CatalogAction.valueOf(statusMessage).getMessage(bundle);
            pageBuffer.append(decode(-9823, -5317)).append(message).append(decode(-9729, 10029));
        }
        pageBuffer.append(decode(-9861, 8229));
        pageBuffer.append(decode(-9811, 16796));
        pageBuffer.append(decode(-9748, -30225));
        boolean sessionContextEnabled = transactionContext.getContextManager().getConfiguration()
                .getCatalogSettings().isSessionContextEnabled();
        courseTab: {
            if (CourseEditPermission.canEditCourse(userSession, connection, courseId)) {
                if (sessionContextEnabled) {
                    CatalogWriter.appendTab(pageBuffer, userSession.getEditorStyle(),
                            bundle.getString(decode(-9743, -9473)), baseUrl + decode(-9946, -26382) + courseId
                                    + modeParameter + decode(-9882, -11858) + sessionId);
                    if (flags == null) {
                        break courseTab;
                    }
                }
                CatalogWriter.appendTab(pageBuffer, userSession.getEditorStyle(),
                        bundle.getString(decode(-9743, -9473)),
                        baseUrl + decode(-9946, -26382) + courseId + modeParameter);
            }
        }
        if (CatalogAccessChecker.canEditSession(userSession, connection, courseId, sessionId)) {
            CatalogWriter.appendCurrentTab(pageBuffer, userSession.getEditorStyle(),
                    bundle.getString(decode(-9960, -8816)));
        }
        pageBuffer.append(decode(-9789, -11365)).append(course.getTitle()).append(decode(-9904, -3910))
                .append(course.getCode()).append(decode(-9973, 5997));
        pageBuffer.append(decode(-9866, -17748));
        pageBuffer.append(decode(-9857, 23694));
        Theme theme = UserContext.getInstance().getThemeSettings().getTheme();
        CatalogNavigation.append(pageBuffer,
                ContextManager.getInstance().getAssignmentService()
                        .getEditableCatalogs(userSession.getUserId()),
                transactionContext.getTransactionUrl(decode(-9874, -7391)), theme, transactionContext.getBundle());
        String sessionQuery = (sessionId == null ? "" : decode(-9950, 30031) + sessionId) + decode(-9879, -28224)
                + courseId + modeParameter;
        String extraParameter = transactionContext.getStringParameter(decode(-9914, 18101));
        if (extraParameter != null) {
            sessionQuery = sessionQuery + decode(-9953, 12366) + extraParameter;
        }
        if (Module.ROOT.equals(course.getKind())) {
            appendCourseSessions(course, transactionContext, courseId, sessionId, sessionQuery, modeParameter,
                    autoEnroll, sectionKey, sessionContextEnabled);
            if (flags != null) {
                appendItemSessions(course, transactionContext, courseId, sessionId, sessionQuery, modeParameter,
                        autoEnroll, showOptional, showSpecial, sectionKey, sessionContextEnabled);
            }
        } else {
            appendItemSessions(course, transactionContext, courseId, sessionId, sessionQuery, modeParameter,
                    autoEnroll, showOptional, showSpecial, sectionKey, sessionContextEnabled);
        }
        pageBuffer.append(decode(-9912, -27057));
        pageBuffer.append(decode(-9787, -1206));
        pageBuffer.append(decode(-9746, -5225));
        pageBuffer.append(decode(-9755, -28363));
        pageBuffer.append(decode(-9764, 2522));
        appendSectionLinks(pageBuffer, autoEnroll, showOptional, showSpecial, sectionKey);
        pageBuffer.append(decode(-9911, -10899));
        if (ViewContext.current() == null) {
            SetCatalogEditor.setFlags(new String[3]);
        }
    }

    private void recordAdministrativeEntry(TransactionContext transactionContext, String courseId, String sessionId,
            Module mode) {
        if (!Module.ROOT.equals(mode)) {
            return;
        }
        String entryId = new TranscriptDao2(transactionContext.getConnection(), transactionContext.getContextManager().getAssignmentService()).createAdministrativeEntry(
                transactionContext.assignmentId().get(), courseId, sessionId, mode,
                CourseStatus.ADMINISTRATIVE_ENTRY.ordinal());
        if (entryId != null) {
            AuditLogger roster = AuthSessionFactory.create(transactionContext.getContextManager().getAuditLog(),
                    transactionContext.assignmentId().get());
            StatusTableBuilder.update(null, transactionContext.getConnection(), courseId, sessionId, entryId, roster);
            transactionContext.assignment().get().refresh(transactionContext.getContextManager(),
                    transactionContext.getConnection());
        }
    }

    private void appendCourseSessions(Course course, TransactionContext transactionContext, String courseId,
            String sessionId, String sessionQuery, String modeParameter, boolean autoEnroll, String sectionKey,
            boolean lockSelection) {
        MessageBundle bundle = transactionContext.getBundle();
        Connection connection = transactionContext.getConnection();
        StringBuilder pageBuffer = transactionContext.getPageBuffer();
        ContextManager contextManager = transactionContext.getContextManager();
        UserSession userSession = transactionContext.getUserSession();
        int index = 1;
        String[] flags = SetCatalogEditor.getFlags();
        ContainerNode catalog = course.getSessionContainer();
        List sessionIds = catalog.getSessionIds(connection);
        boolean canCreate = CourseEditPermission.canManageSessions(contextManager.getSystemConfig(), userSession,
                connection, courseId);
        PermittedObjectPool permittedObjectPool = transactionContext.getPermittedObjectPool();
        ImmutableList permitted;
        permittedSessions: {
            if (canCreate) {
                permitted = ImmutableList.copyOf(sessionIds);
                if (flags == null) {
                    break permittedSessions;
                }
            }
            if (userSession.getAccessRights().hasModule(MenuPermission.MODULE_SESSION_EDITOR)
                    && !sessionIds.isEmpty()) {
                permitted = FluentIterable.from(CatalogAccessChecker.filterPermitted(permittedObjectPool,
                        FluentIterable.from(sessionIds).transform(id -> (String) id)
                                .toList()))
                        .transform(key -> (String) key).toList();
                if (flags != null) {
                    permitted = ImmutableList.of();
                }
            } else {
                permitted = ImmutableList.of();
            }
        }
        if (permitted.isEmpty()) {
            appendFieldHeader(pageBuffer, bundle.getString(decode(-9952, -5834)), null);
            pageBuffer.append(decode(-9925, 2151));
            if (!canCreate) {
                appendCommandLink(modeParameter, autoEnroll, pageBuffer, contextManager, courseId);
                return;
            }
            pageBuffer.append(decode(-9976, 15745));
            pageBuffer.append(appendNewSessionLink(transactionContext));
            pageBuffer.append(decode(-9912, -27057));
            if (flags == null) {
                appendCommandLink(modeParameter, autoEnroll, pageBuffer, contextManager, courseId);
                return;
            }
        }
        if (!SessionView.SESSION_LIST.equals(userSession.getPreferences().getView())) {
            userSession.getPreferences().setSessionId(sessionId);
        }
        Integer status = resolveSessionId(transactionContext, connection, courseId, sessionId);
        Map statusSessions = new TreeMap<>();
        Map sessionLabels = new TreeMap<>();
        fillItemMaps(catalog, permitted, statusSessions, sessionLabels);
        if (status == null || statusSessions.get(status) == null) {
            int first = statusSessions.isEmpty() ? 0
                    : ((Integer) statusSessions.keySet().iterator().next()).intValue();
            status = sessionId == null ? Integer.valueOf(first)
                    : (Integer) catalog.findSession(sessionId)
                            .transform(session -> session.getSessionType().getCode())
                            .or(Integer.valueOf(first));
        }
        List sessionList = (List) statusSessions.get(status);
        String[] ids = new String[sessionList == null ? 0 : sessionList.size()];
        String[] labels = new String[ids.length];
        int i = 0;
        while (i < ids.length) {
            String id = (String) sessionList.get(i);
            ids[i] = id;
            labels[i] = (String) sessionLabels.get(id);
            i++;
            if (flags != null) {
                break;
            }
        }
        appendSessionTable(pageBuffer, statusSessions, sessionLabels);
        String[] statusValues = new String[statusSessions.size()];
        String[] statusLabels = new String[statusSessions.size()];
        int j = 0;
        for (Integer key : (Set<Integer>) statusSessions.keySet()) {
            statusValues[j] = String.valueOf(key);
            statusLabels[j++] = SessionStatus.fromValue(key.intValue()).getLabel(transactionContext.getLocale());
            if (flags != null) {
                break;
            }
        }
        appendSelectList(pageBuffer, bundle.getString(decode(-9916, 20275)), decode(-9902, -16388), statusValues,
                statusLabels, status.toString(), decode(-9931, -31603), transactionContext, modeParameter,
                lockSelection);
        appendSelectList(pageBuffer, bundle.getString(decode(-9781, 15593)), decode(-9947, 19084), ids, labels,
                sessionId, null, transactionContext, modeParameter, lockSelection);
        pageBuffer.append(decode(-9976, 15745));
        pageBuffer.append(decode(-9739, -25129));
        appendBackButton(pageBuffer, transactionContext);
        pageBuffer.append(decode(-9912, -27057));
        if (canCreate) {
            pageBuffer.append(appendNewSessionLink(transactionContext));
        }
        pageBuffer.append(decode(-9968, 21259));
        if (sessionId != null) {
            pageBuffer.append(decode(-9925, 2151));
            CatalogWriter.appendSectionTitle(pageBuffer, bundle.getString(decode(-9757, -24946)));
            CatalogWriter.appendSection(pageBuffer, decode(-9766, -26913) + sessionQuery, index++,
                    decode(-9897, -9566), transactionContext.getLayout(), course.getKind(), bundle);
            CatalogWriter.appendSection(pageBuffer,
                    EditEnrollmentRestriction.LINK_PREFIX + sessionQuery + decode(-9934, 19765) + RestrictionTarget.Session,
                    index++, decode(-9892, 5724), transactionContext.getLayout(), course.getKind(), bundle);
            if (transactionContext.getContextManager().getConfiguration().getCatalogSettings()
                    .isAdditionalInfoEnabled()) {
                CatalogWriter.appendSection(pageBuffer, EditSessionAdditionalInfo.LINK_PREFIX + sessionQuery, index++,
                        decode(-9864, -8110), transactionContext.getLayout(), course.getKind(), bundle);
            }
            AccessRights accessRights = transactionContext.getUserSession().getAccessRights();
            if (accessRights.hasPermission(MenuPermission.RO_ALL_KINDS_OF_PAYMENT)) {
                CatalogWriter.appendSection(pageBuffer, decode(-9777, -25737) + sessionQuery, index++,
                        decode(-9951, 20114), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (course.getKind().isClassroomBased()) {
                CatalogWriter.appendSection(pageBuffer,
                        decode(-9809, 25014) + modeParameter + decode(-9762, -21126) + sessionId, index++,
                        decode(-9923, 17572), transactionContext.getLayout(), course.getKind(), bundle);
            }
            CatalogWriter.appendSection(pageBuffer, decode(-9898, 17669) + sessionQuery, index++,
                    decode(-9818, 11401), transactionContext.getLayout(), course.getKind(), bundle);
            int sectionIndex = index++;
            sectionIndexes.put(decode(-9773, 18600), sectionIndex);
            CatalogWriter.appendSection(pageBuffer, decode(-9773, 18600) + sessionQuery, sectionIndex,
                    decode(-9824, -30491), transactionContext.getLayout(), course.getKind(), bundle);
            CatalogWriter.appendSection(pageBuffer, decode(-9863, -18790) + sessionQuery, index++,
                    decode(-9969, -11642), transactionContext.getLayout(), course.getKind(), bundle);
            CatalogWriter.appendSection(pageBuffer, decode(-9813, -16907) + sessionQuery, index++,
                    decode(-9981, -11317), transactionContext.getLayout(), course.getKind(), bundle);
            if (!contextManager.getConfiguration().getCatalogSettings().isCostAccountingDisabled()
                    && accessRights.hasPermission(MenuPermission.COST_ACCOUNTING)) {
                CatalogWriter.appendSection(pageBuffer, decode(-9901, 17255) + sessionQuery, index++,
                        decode(-9768, -12728), transactionContext.getLayout(), course.getKind(), bundle);
            }
            CatalogWriter.appendSection(pageBuffer, decode(-9888, -12971) + sessionQuery, index++,
                    decode(-9878, 31861), transactionContext.getLayout(), course.getKind(), bundle);
            CatalogWriter.appendSection(pageBuffer, decode(-9753, -1323) + sessionQuery, index++,
                    decode(-9782, 14918), transactionContext.getLayout(), course.getKind(), bundle);
            ContextSettings userContext = contextManager.getSystemConfig();
            if (userContext.couponConfig.isEnabled()
                    && accessRights.hasPermission(MenuPermission.EDIT_COURSE_COUPON)) {
                CatalogWriter.appendSection(pageBuffer, decode(-9761, -17662) + sessionQuery, index++,
                        decode(-9860, 15700), transactionContext.getLayout(), course.getKind(), bundle);
            }
            CatalogWriter.appendSection(pageBuffer, decode(-9880, -22034) + sessionQuery, index++,
                    decode(-9734, 5828), transactionContext.getLayout(), course.getKind(), bundle);
            CatalogWriter.appendSection(pageBuffer, decode(-9932, 11704) + sessionQuery, index++,
                    decode(-9760, 3378), transactionContext.getLayout(), course.getKind(), bundle);
            if (!userContext.isLiteEdition()) {
                CatalogWriter.appendSection(pageBuffer, decode(-9868, 27007) + sessionQuery, index++,
                        decode(-9907, -6365), transactionContext.getLayout(), course.getKind(), bundle);
            }
            pageBuffer.append(decode(-9925, 2151));
            CatalogWriter.appendSectionTitle(pageBuffer, bundle.getString(decode(-9872, 26583)));
            if (accessRights.hasPermission(MenuPermission.AUTO_ENROLL)) {
                CatalogWriter.appendSection(pageBuffer, decode(-9910, -16189) + sessionQuery, index++,
                        decode(-9785, -24707), transactionContext.getLayout(), course.getKind(), bundle);
                autoEnrollIndex = index;
                CatalogWriter.appendSection(pageBuffer, decode(-9749, 14780) + sessionQuery, index++,
                        decode(-9742, -19580), transactionContext.getLayout(), course.getKind(), bundle);
            }
            CatalogWriter.appendSection(pageBuffer, decode(-9945, -26906) + sessionQuery, index++,
                    decode(-9889, 3282), transactionContext.getLayout(), course.getKind(), bundle);
            if (accessRights.hasPermission(MenuPermission.KNOWLEDGE_CENTER)) {
                appendSectionRow(pageBuffer,
                        contextManager.buildUrl(decode(-9747, 22322)) + decode(-9767, -4191) + sessionId
                                + decode(-9962, -26988) + course.getKind().getUrlCode() + decode(-9879, -28224)
                                + courseId + decode(-9752, -15601),
                        index++, 0, bundle.getString(decode(-9920, 26943)), transactionContext.getLayout());
            }
            appendOptionalLinks(sessionQuery, autoEnroll, pageBuffer, contextManager, sectionKey);
        }
        appendCommandLink(modeParameter, autoEnroll, pageBuffer, contextManager, courseId);
    }

    private void appendItemSessions(Course course, TransactionContext transactionContext, String courseId,
            String sessionId, String sessionQuery, String modeParameter, boolean autoEnroll, boolean showOptional,
            boolean showSpecial, String sectionKey, boolean lockSelection) {
        MessageBundle bundle = transactionContext.getBundle();
        Connection connection = transactionContext.getConnection();
        StringBuilder pageBuffer = transactionContext.getPageBuffer();
        ContextManager contextManager = transactionContext.getContextManager();
        String[] flags = SetCatalogEditor.getFlags();
        UserSession userSession = transactionContext.getUserSession();
        StringBuilder knowledgeUrl = new StringBuilder(100);
        int index = 1;
        ContainerNode itemCourse = course.getSessionContainer();
        List items = new ArrayList<CourseFilter>(itemCourse.getSessions().values());
        if (items.isEmpty()) {
            appendFieldHeader(pageBuffer, bundle.getString(decode(-9952, -5834)), null);
            pageBuffer.append(decode(-9925, 2151));
            if (!CourseEditPermission.canManageSessions(contextManager.getSystemConfig(), userSession, connection,
                    courseId)) {
                appendCommandLink(modeParameter, autoEnroll, pageBuffer, contextManager, courseId);
                return;
            }
            pageBuffer.append(decode(-9976, 15745));
            pageBuffer.append(appendSessionActions(transactionContext, course, sessionId, connection,
                    EnumSet.of(SessionAction.NEW_SESSION)));
            pageBuffer.append(decode(-9912, -27057));
            if (flags == null) {
                appendCommandLink(modeParameter, autoEnroll, pageBuffer, contextManager, courseId);
                return;
            }
        }
        sessionSelection: {
            if (course.getKind().isClassroomBased()) {
                Map statusSessions = new TreeMap<>();
                Map sessionLabels = new TreeMap<>();
                fillSessionMaps(items, statusSessions, sessionLabels, transactionContext.getLocale(),
                        transactionContext.getConnection(), null, transactionContext.getPermittedObjectPool(),
                        transactionContext.getContextManager());
                Integer status = resolveSessionId(transactionContext, connection, courseId, sessionId);
                String[] statusValues = new String[statusSessions.size()];
                String[] statusLabels = new String[statusValues.length];
                int i = 0;
                Iterator iterator = statusSessions.keySet().iterator();
                while (iterator.hasNext()) {
                    statusValues[i] = ((Integer) iterator.next()).toString();
                    statusLabels[i] = SessionStatus.values()[Integer.parseInt(statusValues[i])]
                            .getLabel(transactionContext.getLocale());
                    i++;
                    if (flags != null) {
                        break;
                    }
                }
                appendSessionTable(pageBuffer, statusSessions, sessionLabels);
                if ((status == null || statusSessions.get(status) == null) && statusValues.length > 0) {
                    status = Integer.valueOf(statusValues[0]);
                }
                appendSelectList(pageBuffer, bundle.getString(decode(-9916, 20275)), decode(-9902, -16388),
                        statusValues, statusLabels, status.toString(), decode(-9931, -31603), transactionContext,
                        modeParameter, lockSelection);
                List sessionList = (List) statusSessions.get(status);
                if (sessionList != null) {
                    String[] ids = new String[sessionList.size()];
                    String[] labels = new String[sessionList.size()];
                    int j = 0;
                    while (j < sessionList.size()) {
                        ids[j] = (String) sessionList.get(j);
                        labels[j] = (String) sessionLabels.get(ids[j]);
                        j++;
                        if (flags != null) {
                            break;
                        }
                    }
                    appendSelectList(pageBuffer, bundle.getString(decode(-9781, 15593)), decode(-9947, 19084), ids,
                            labels, sessionId, decode(-9817, -22828), transactionContext, modeParameter,
                            lockSelection);
                    userSession.getPreferences().setSessionId(ids[0]);
                }
                pageBuffer.append(decode(-9976, 15745));
                pageBuffer.append(decode(-9739, -25129));
                appendBackButton(pageBuffer, transactionContext);
                pageBuffer.append(decode(-9971, 19330));
                EnumSet<SessionAction> actions = EnumSet.noneOf(SessionAction.class);
                if (CourseEditPermission.canManageSessions(contextManager.getSystemConfig(), userSession, connection,
                        courseId)) {
                    actions.add(SessionAction.NEW_SESSION);
                    actions.add(SessionAction.CLONE_SESSION);
                }
                if (CatalogAccessChecker.canDeleteSession(userSession, connection, courseId, sessionId)) {
                    actions.add(SessionAction.DELETE_SESSION);
                }
                pageBuffer.append(appendSessionActions(transactionContext, course, sessionId, connection, actions));
                pageBuffer.append(decode(-9881, -8139));
                if (flags == null) {
                    break sessionSelection;
                }
            }
            sessionId = ((CourseFilter) Iterables.getFirst(items, null)).getId();
            userSession.getPreferences().setSessionId(sessionId);
            sessionQuery = (sessionId == null ? "" : decode(-9950, 30031) + sessionId) + decode(-9879, -28224)
                    + courseId + modeParameter;
            String extraParameter = transactionContext.getStringParameter(decode(-9914, 18101));
            if (extraParameter != null) {
                sessionQuery = sessionQuery + decode(-9953, 12366) + extraParameter;
            }
            appendFieldHeader(pageBuffer, bundle.getString(decode(-9980, 3532)),
                    contextManager.buildUrl(decode(-9869, -11684) + sessionQuery));
        }
        knowledgeUrl.append(contextManager.buildUrl(decode(-9747, 22322))).append(decode(-9767, -4191))
                .append(sessionId).append(decode(-9962, -26988)).append(course.getKind().getUrlCode())
                .append(decode(-9879, -28224)).append(courseId);
        if (sessionId != null) {
            pageBuffer.append(decode(-9925, 2151));
            CatalogWriter.appendSectionTitle(pageBuffer, bundle.getString(decode(-9757, -24946)));
            mainSectionIndex = index;
            CatalogWriter.appendSection(pageBuffer, decode(-9869, -11684) + sessionQuery, index++,
                    decode(-9983, -28436), transactionContext.getLayout(), course.getKind(), bundle);
            if (Module.SECONDARY.equals(course.getKind())
                    && VirtualClassroomLauncherRegistry.isTypeFour(itemCourse.getLauncherType())) {
                CatalogWriter.appendSection(pageBuffer, decode(-9935, 18168) + sessionQuery, index++,
                        decode(-9891, 8512), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (Module.SECONDARY.equals(course.getKind())
                    && VirtualClassroomLauncherRegistry.isTypeFive(itemCourse.getLauncherType())) {
                CatalogWriter.appendSection(pageBuffer, decode(-9745, -16907) + sessionQuery, index++,
                        decode(-9812, -25176), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (CourseFeatures.isEditable(itemCourse)) {
                optionalSectionIndex = index;
                CatalogWriter.appendSection(pageBuffer, decode(-9979, 9958) + sessionQuery, index++,
                        decode(-9984, -22071), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (Module.SECONDARY.equals(course.getKind())
                    && VirtualClassroomLauncherRegistry.isTypeThree(itemCourse.getLauncherType())) {
                CatalogWriter.appendSection(pageBuffer, decode(-9772, -7404) + sessionQuery, index++,
                        decode(-9918, -3839), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (Module.SECONDARY.equals(course.getKind())
                    && VirtualClassroomLauncherRegistry.isTypeOne(itemCourse.getLauncherType())) {
                CatalogWriter.appendSection(pageBuffer, decode(-9970, -7535) + sessionQuery, index++,
                        decode(-9791, 7469), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (transactionContext.getContextManager().getConfiguration().getCatalogSettings()
                    .isAdditionalInfoEnabled()) {
                CatalogWriter.appendSection(pageBuffer, EditSessionAdditionalInfo.LINK_PREFIX + sessionQuery, index++,
                        decode(-9864, -8110), transactionContext.getLayout(), course.getKind(), bundle);
            }
            CatalogWriter.appendSection(pageBuffer,
                    EditEnrollmentRestriction.LINK_PREFIX + sessionQuery + decode(-9934, 19765) + RestrictionTarget.Session,
                    index++, decode(-9892, 5724), transactionContext.getLayout(), course.getKind(), bundle);
            AccessRights accessRights = userSession.getAccessRights();
            if (accessRights.hasPermission(MenuPermission.RO_ALL_KINDS_OF_PAYMENT)
                    && !Module.LAST.equals(course.getKind())) {
                CatalogWriter.appendSection(pageBuffer, decode(-9777, -25737) + sessionQuery, index++,
                        decode(-9951, 20114), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (course.getKind().isClassroomBased()) {
                CatalogWriter.appendSection(pageBuffer,
                        decode(-9809, 25014) + modeParameter + decode(-9762, -21126) + sessionId, index++,
                        decode(-9923, 17572), transactionContext.getLayout(), course.getKind(), bundle);
            }
            int sectionIndex = index++;
            sectionIndexes.put(decode(-9773, 18600), sectionIndex);
            CatalogWriter.appendSection(pageBuffer, decode(-9773, 18600) + sessionQuery, sectionIndex,
                    decode(-9824, -30491), transactionContext.getLayout(), course.getKind(), bundle);
            CatalogWriter.appendSection(pageBuffer, decode(-9942, -9076) + sessionQuery, index++,
                    decode(-9741, -20310), transactionContext.getLayout(), course.getKind(), bundle);
            CatalogWriter.appendSection(pageBuffer, decode(-9813, -16907) + sessionQuery, index++,
                    decode(-9981, -11317), transactionContext.getLayout(), course.getKind(), bundle);
            if (!contextManager.getConfiguration().getCatalogSettings().isCostAccountingDisabled()
                    && accessRights.hasPermission(MenuPermission.COST_ACCOUNTING)
                    && !Module.LAST.equals(course.getKind())) {
                CatalogWriter.appendSection(pageBuffer, decode(-9901, 17255) + sessionQuery, index++,
                        decode(-9768, -12728), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (!Module.LAST.equals(course.getKind())) {
                CatalogWriter.appendSection(pageBuffer, decode(-9888, -12971) + sessionQuery, index++,
                        decode(-9878, 31861), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (!Module.ROOT.equals(course.getKind())) {
                CatalogWriter.appendSection(pageBuffer, decode(-9753, -1323) + sessionQuery, index++,
                        decode(-9782, 14918), transactionContext.getLayout(), course.getKind(), bundle);
            }
            ContextSettings userContext = contextManager.getSystemConfig();
            if (userContext.getCouponSettings().isEnabled()
                    && accessRights.hasPermission(MenuPermission.EDIT_COURSE_COUPON)
                    && !Module.LAST.equals(course.getKind())) {
                CatalogWriter.appendSection(pageBuffer, decode(-9761, -17662) + sessionQuery, index++,
                        decode(-9860, 15700), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (Module.PRIMARY.equals(course.getKind()) || Module.SPECIAL.equals(course.getKind())) {
                specialSectionIndex = index;
                CatalogWriter.appendSection(pageBuffer, decode(-9783, 12050) + sessionQuery, index++,
                        decode(-9870, -8128), transactionContext.getLayout(), course.getKind(), bundle);
            }
            CatalogWriter.appendSection(pageBuffer, decode(-9880, -22034) + sessionQuery, index++,
                    decode(-9734, 5828), transactionContext.getLayout(), course.getKind(), bundle);
            CatalogWriter.appendSection(pageBuffer, decode(-9932, 11704) + sessionQuery, index++,
                    decode(-9760, 3378), transactionContext.getLayout(), course.getKind(), bundle);
            if (!userContext.isLiteEdition()) {
                CatalogWriter.appendSection(pageBuffer, decode(-9868, 27007) + sessionQuery, index++,
                        decode(-9907, -6365), transactionContext.getLayout(), course.getKind(), bundle);
            }
            pageBuffer.append(decode(-9925, 2151));
            CatalogWriter.appendSectionTitle(pageBuffer, bundle.getString(decode(-9872, 26583)));
            if (accessRights.hasPermission(MenuPermission.AUTO_ENROLL)) {
                CatalogWriter.appendSection(pageBuffer, decode(-9910, -16189) + sessionQuery, index++,
                        decode(-9785, -24707), transactionContext.getLayout(), course.getKind(), bundle);
                autoEnrollIndex = index;
                CatalogWriter.appendSection(pageBuffer, decode(-9749, 14780) + sessionQuery, index++,
                        decode(-9742, -19580), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (accessRights.hasPermission(MenuPermission.REVIEW_TRAINING_PLAN)) {
                CatalogWriter.appendSection(pageBuffer, decode(-9896, 14084) + sessionQuery, index++,
                        decode(-9730, -31664), transactionContext.getLayout(), course.getKind(), bundle);
            }
            if (accessRights.hasPermission(MenuPermission.KNOWLEDGE_CENTER)) {
                appendSectionRow(pageBuffer, knowledgeUrl.toString(), index++, 0,
                        bundle.getString(decode(-9920, 26943)), transactionContext.getLayout());
            }
            pageBuffer.append(decode(-9900, 8151));
            appendTrailingLinks(sessionQuery, autoEnroll, showOptional, showSpecial, pageBuffer, contextManager,
                    contextManager.buildUrl(decode(-9821, 1960) + sessionQuery), sectionKey);
        }
        appendCommandLink(modeParameter, autoEnroll, pageBuffer, contextManager, courseId);
    }

    private void appendSectionLinks(StringBuilder stringBuilder, boolean autoEnroll, boolean showOptional,
            boolean showSpecial, String sectionKey) {
        String[] flags = SetCatalogEditor.getFlags();
        HtmlBuffer.begin(stringBuilder);
        if (showOptional) {
            stringBuilder.append(decode(-9890, -26092) + optionalSectionIndex + decode(-9738, -5127));
            if (flags == null) {
                HtmlBuffer.end(stringBuilder);
                return;
            }
        }
        if (showSpecial && specialSectionIndex > -1) {
            stringBuilder.append(decode(-9890, -26092) + specialSectionIndex + decode(-9738, -5127));
            if (flags == null) {
                HtmlBuffer.end(stringBuilder);
                return;
            }
        }
        if (autoEnroll && autoEnrollIndex != Integer.MAX_VALUE) {
            stringBuilder.append(decode(-9890, -26092) + autoEnrollIndex + decode(-9738, -5127));
            if (flags == null) {
                HtmlBuffer.end(stringBuilder);
                return;
            }
        }
        if (sectionKey != null && sectionIndexes.get(sectionKey) != null) {
            stringBuilder.append(decode(-9890, -26092) + sectionIndexes.get(sectionKey) + decode(-9738, -5127));
            if (flags == null) {
                HtmlBuffer.end(stringBuilder);
                return;
            }
        }
        stringBuilder.append(decode(-9890, -26092) + mainSectionIndex + decode(-9738, -5127));
        HtmlBuffer.end(stringBuilder);
    }

    private void appendCommandLink(String modeParameter, boolean enabled, StringBuilder stringBuilder,
            ContextManager contextManager, String courseId) {
        if (enabled) {
            HtmlBuffer.begin(stringBuilder);
            stringBuilder.append(decode(-9940, -29886)).append(contextManager.buildUrl(decode(-9933, 7666)))
                    .append(decode(-9879, -28224) + courseId).append(modeParameter).append(decode(-9859, -7405));
            HtmlBuffer.end(stringBuilder);
        }
    }

    private void appendOptionalLinks(String sessionQuery, boolean autoEnroll, StringBuilder stringBuilder,
            ContextManager contextManager, String sectionKey) {
        String[] flags = SetCatalogEditor.getFlags();
        String url;
        if (autoEnroll) {
            url = contextManager.buildUrl(decode(-9749, 14780) + sessionQuery);
            if (flags == null) {
                appendBlock(stringBuilder, url);
                return;
            }
        }
        if (sectionKey != null) {
            url = contextManager.buildUrl(sectionKey + sessionQuery);
            if (flags == null) {
                appendBlock(stringBuilder, url);
                return;
            }
        }
        url = contextManager.buildUrl(decode(-9766, -26913) + sessionQuery);
        appendBlock(stringBuilder, url);
    }

    private void appendBlock(StringBuilder stringBuilder, String url) {
        HtmlBuffer.begin(stringBuilder);
        stringBuilder.append(decode(-9899, -27786));
        stringBuilder.append(decode(-9972, 28010)).append(url).append(decode(-9859, -7405));
        stringBuilder.append(decode(-9769, -18816));
        HtmlBuffer.end(stringBuilder);
    }

    private void appendTrailingLinks(String sessionQuery, boolean autoEnroll, boolean showOptional,
            boolean showSpecial, StringBuilder stringBuilder, ContextManager contextManager, String defaultUrl,
            String sectionKey) {
        String[] flags = SetCatalogEditor.getFlags();
        String url = defaultUrl;
        if (autoEnroll) {
            url = contextManager.buildUrl(decode(-9749, 14780) + sessionQuery);
            if (flags == null) {
                appendBlock(stringBuilder, url);
                return;
            }
        }
        if (showOptional) {
            url = contextManager.buildUrl(decode(-9979, 9958) + sessionQuery);
            if (flags == null) {
                appendBlock(stringBuilder, url);
                return;
            }
        }
        if (showSpecial) {
            url = contextManager.buildUrl(decode(-9783, 12050) + sessionQuery);
            if (flags == null) {
                appendBlock(stringBuilder, url);
                return;
            }
        }
        if (sectionKey != null) {
            url = contextManager.buildUrl(sectionKey + sessionQuery);
        }
        appendBlock(stringBuilder, url);
    }

    // Status ordinal from the request, otherwise from the stored session.
    private Integer resolveSessionId(TransactionContext transactionContext, Connection connection, String courseId,
            String sessionId) {
        try {
            return Integer.parseInt(transactionContext.getStringParameter(decode(-9965, 3892)));
        } catch (Exception exception) {
            if (sessionId == null) {
                return null;
            }
            CourseFilter assessmentItem = new ConnectionProvider(connection)
                    .findSession(transactionContext.getContextManager().getAssignmentService().getSiteId(), courseId,
                            sessionId);
            if (assessmentItem != null) {
                return assessmentItem.getSessionType().ordinal();
            }
            return null;
        }
    }

    private void appendFieldHeader(StringBuilder stringBuilder, String label, String url) {
        String[] flags = SetCatalogEditor.getFlags();
        stringBuilder.append(decode(-9786, 12151));
        if (url != null) {
            stringBuilder.append(decode(-9956, -22706)).append(url).append(decode(-9779, 5270)).append(label)
                    .append(decode(-9759, 20684));
            if (flags != null) {
                stringBuilder.append(label);
            }
        } else {
            stringBuilder.append(label);
        }
        stringBuilder.append(decode(-9912, -27057));
    }

    private void appendSelectList(StringBuilder stringBuilder, String label, String name, String[] values,
            String[] labels, String selected, String onChange, TransactionContext transactionContext,
            String modeParameter, boolean lockSelection) {
        stringBuilder.append(decode(-9976, 15745));
        List options = FormFields.toOptions(values, labels, selected);
        SelectField selectField = new SelectField(name, label, name, options, transactionContext.getLocale());
        selectField.getSelect().setID(decode(-9927, 27092));
        if (onChange != null) {
            selectField.getSelect().setOnChange(onChange);
        }
        if (lockSelection && StringUtils.endsWithIgnoreCase(modeParameter, "")) {
            selectField.setDisabled(true);
        }
        stringBuilder.append(selectField.getLabel());
        stringBuilder.append(decode(-9961, -25158));
        stringBuilder.append(decode(-9976, 15745));
        stringBuilder.append(selectField.getSelect());
        stringBuilder.append(decode(-9912, -27057));
    }

    private void appendPageHeader(StringBuilder stringBuilder) {
        stringBuilder.append(decode(-9735, 18684)).append('\n');
        stringBuilder.append(decode(-9928, -19729)).append('\n');
        stringBuilder.append(decode(-9770, -6162)).append('\n');
        stringBuilder.append(decode(-9754, 28771)).append('\n');
        stringBuilder.append(decode(-9784, -11127)).append('\n');
        stringBuilder.append(decode(-9871, 24188)).append('\n');
        stringBuilder.append(decode(-9959, 738));
        stringBuilder.append("").append('\n');
    }

    private void appendEditorStyles(StringBuilder stringBuilder, Layout layout) {
        stringBuilder.append(decode(-9876, 13355)).append('\n');
        stringBuilder.append(decode(-9815, 30554)).append(layout.getEditorDisabledImage(decode(-9917, 3605)))
                .append(decode(-9865, 4105));
        stringBuilder.append(decode(-9822, 20218)).append(layout.getEditorDisabledImage(decode(-9733, 10750)))
                .append(decode(-9865, 4105));
        stringBuilder.append(decode(-9756, -31680));
        stringBuilder.append(decode(-9913, -12612));
        stringBuilder.append(decode(-9982, 25379));
        stringBuilder.append(decode(-9858, -12382));
        stringBuilder.append(decode(-9883, -12488));
        stringBuilder.append(decode(-9906, 21941));
        stringBuilder.append(decode(-9977, -7309));
        stringBuilder.append(decode(-9963, -13670));
        stringBuilder.append(decode(-9966, -24973));
        stringBuilder.append(decode(-9975, -25558));
        stringBuilder.append(decode(-9978, 19316));
        stringBuilder.append(decode(-9926, 3241));
        stringBuilder.append(decode(-9756, -31680));
    }

    private void appendPageStart(StringBuilder stringBuilder, String url) {
        stringBuilder.append(decode(-9915, -24755)).append('\n');
        stringBuilder.append(decode(-9894, -2633)).append('\n');
        stringBuilder.append(decode(-9908, -2773)).append('\n');
        stringBuilder.append(decode(-9958, 23007)).append(url).append(decode(-9922, -3918)).append('\n');
        stringBuilder.append(decode(-9875, 26571)).append('\n');
        stringBuilder.append(decode(-9758, -30131)).append('\n');
        stringBuilder.append("").append('\n');
    }

    private void appendSessionTable(StringBuilder stringBuilder, Map<Integer, List<String>> map,
            Map<String, String> labels) {
        HtmlBuffer.begin(stringBuilder);
        stringBuilder.append(decode(-9751, -10624)).append('\n');
        String[] flags = SetCatalogEditor.getFlags();
        stringBuilder.append(decode(-9887, -5832)).append('\n');
        int n = 0;
        for (List<String> list : map.values()) {
            StringBuilder idList = new StringBuilder(150);
            StringBuilder labelList = new StringBuilder(150);
            for (String id : list) {
                idList.append(decode(-9765, -23576)).append(id).append("");
                labelList.append(decode(-9765, -23576)).append(StringEscapeUtils.escapeEcmaScript(labels.get(id)))
                        .append("");
                if (flags != null) {
                    break;
                }
            }
            idList.deleteCharAt(0);
            labelList.deleteCharAt(0);
            stringBuilder.append(decode(-9884, 15755)).append(n).append(decode(-9816, -7712)).append(idList)
                    .append(decode(-9944, 17207)).append('\n');
            stringBuilder.append(decode(-9740, 20650)).append(n).append(decode(-9816, -7712)).append(labelList)
                    .append(decode(-9944, 17207)).append('\n');
            n++;
            if (flags != null) {
                break;
            }
        }
        HtmlBuffer.end(stringBuilder);
    }

    private void fillSessionMaps(List<CourseFilter> list, Map<Integer, List<String>> map,
            Map<String, String> labels, Locale locale, Connection connection, TimeZone timeZone,
            PermittedObjectPool permittedObjectPool, ContextManager contextManager) {
        String[] flags = SetCatalogEditor.getFlags();
        Map names = PaymentStatusLookup.load(connection, contextManager);
        for (CourseFilter assessmentItem : list) {
            if (!CatalogAccessChecker.isPermitted(permittedObjectPool, assessmentItem.getCourseId(), assessmentItem.getId())
                    && flags == null) {
                continue;
            }
            Integer status = assessmentItem.getSessionType().ordinal();
            List<String> ids = map.get(status);
            if (ids == null) {
                ids = new ArrayList<>();
            }
            ids.add(assessmentItem.getId());
            map.put(status, ids);
            labels.put(assessmentItem.getId(), assessmentItem.getLabel(locale, connection, timeZone, names));
            if (flags != null) {
                break;
            }
        }
    }

    private void fillItemMaps(ContainerNode courseCatalog, List<String> list, Map<Integer, List<String>> map,
            Map<String, String> labels) {
        String[] flags = SetCatalogEditor.getFlags();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            Optional optional = courseCatalog.findSession(id);
            if (!optional.isPresent() && flags == null) {
                continue;
            }
            int status = ((CourseFilter) optional.get()).getSessionType().getCode();
            List<String> ids = map.get(status);
            if (ids == null) {
                ids = new ArrayList<>();
            }
            ids.add(id);
            map.put(status, ids);
            labels.put(id, ((CourseFilter) optional.get()).getName() + decode(-9904, -3910) + id + "");
            if (flags != null) {
                break;
            }
        }
    }

    private StringBuilder appendSessionActions(ViewContext pageContext, Course course, String sessionId,
            Connection connection, EnumSet<SessionAction> actions) {
        StringBuilder stringBuilder = new StringBuilder();
        assert !Module.ROOT.equals(course.getKind());
        if (actions.contains(SessionAction.NEW_SESSION)) {
            stringBuilder.append(appendCreateLink(pageContext, course.getId()));
        }
        if (actions.contains(SessionAction.CLONE_SESSION)) {
            stringBuilder.append(appendCloneLink(pageContext, course, sessionId));
        }
        if (actions.contains(SessionAction.DELETE_SESSION)) {
            stringBuilder.append(appendDeleteLink(pageContext, course, sessionId, connection));
        }
        return stringBuilder;
    }

    private StringBuilder appendNewSessionLink(ViewContext pageContext) {
        return buildActionLink(decode(-9921, -16569), decode(-9893, 22773), decode(-9903, 9615), false,
                pageContext.getLayout(), pageContext.getBundle(), decode(-9731, 22444));
    }

    private StringBuilder appendCreateLink(ViewContext pageContext, String courseId) {
        String onClick = decode(-9895, 7666)
                + StringEscapeUtils.escapeEcmaScript(pageContext.getBundle().getString(decode(-9763, -5181)))
                + decode(-9967, -31395) + courseId + decode(-9954, 21882);
        return buildActionLink(decode(-9921, -16569), decode(-9774, -9666), onClick, false, pageContext.getLayout(),
                pageContext.getBundle(), decode(-9957, -24027));
    }

    private void appendBackButton(StringBuilder stringBuilder, TransactionContext transactionContext) {
        Input input = FormFields.button(decode(-9941, 9521),
                transactionContext.getBundle().getString(decode(-9905, 24843)));
        input.setClass(decode(-9939, 7234));
        input.setStyle(decode(-9862, -20134));
        input.setOnClick(decode(-9937, -2743) + transactionContext.getBaseUrl() + decode(-9737, -31523));
        stringBuilder.append(input);
    }

    private StringBuilder appendCloneLink(ViewContext pageContext, Course course, String sessionId) {
        String[] flags = SetCatalogEditor.getFlags();
        boolean disabled;
        if (StringUtils.isNotBlank(sessionId) && !Module.ROOT.equals(course.getKind())) {
            disabled = course.getKind().isExternal() || Module.PAIRED.equals(course.getKind());
            if (flags != null) {
                disabled = true;
            }
        } else {
            disabled = true;
        }
        String onClick = decode(-9948, -1648) + course.getId() + decode(-9950, 30031)
                + StringEscapeUtils.escapeEcmaScript(sessionId) + decode(-9873, -25532);
        return buildActionLink(decode(-9917, 3605), decode(-9964, -24489), onClick, disabled,
                pageContext.getLayout(), pageContext.getBundle(), decode(-9929, -28447));
    }

    private StringBuilder buildActionLink(String imageName, String titleKey, String onClick, boolean disabled,
            Layout layout, MessageBundle messageBundle, String id) {
        StringBuilder stringBuilder = new StringBuilder(" ");
        if (disabled) {
            ColoredLink htmlLink = new ColoredLink(layout.getEditorDisabledImage(imageName),
                    messageBundle.getString(titleKey));
            htmlLink.setTitle(messageBundle.getString(titleKey));
            stringBuilder.append(htmlLink);
            return stringBuilder;
        }
        org.apache.ecs.html.A anchor = new org.apache.ecs.html.A();
        anchor.setHref("");
        anchor.setOnClick(onClick);
        anchor.setTitle(messageBundle.getString(titleKey));
        anchor.setID(id);
        ColoredLink htmlLink = new ColoredLink(layout.getEditorImage(imageName), messageBundle.getString(titleKey));
        htmlLink.setOnMouseOver(decode(-9750, -16543) + layout.getEditorSelectedImage(imageName)
                + decode(-9859, -7405));
        htmlLink.setOnMouseOut(decode(-9750, -16543) + layout.getEditorImage(imageName) + decode(-9859, -7405));
        htmlLink.setTitle(messageBundle.getString(titleKey));
        htmlLink.setID(id + decode(-9732, -29400));
        anchor.addElement(htmlLink);
        stringBuilder.append(anchor);
        return stringBuilder;
    }

    private StringBuilder appendDeleteLink(ViewContext pageContext, Course course, String sessionId,
            Connection connection) {
        String[] flags = SetCatalogEditor.getFlags();
        boolean disabled;
        if (StringUtils.isNotBlank(sessionId) && !Module.ROOT.equals(course.getKind())) {
            CourseFilter assessmentItem = course.getSessionContainer().getSession(sessionId);
            usage: {
                if (assessmentItem == null || course.getKind().isExternal()
                        || Module.PAIRED.equals(course.getKind())) {
                    disabled = true;
                    if (flags == null) {
                        break usage;
                    }
                }
                int registrations = assessmentItem.countEnrollments(pageContext.getContextManager(), connection);
                int enrollments = new CourseItemDao2(connection).countItems(
                        assessmentItem.getCourseId(), assessmentItem.getId());
                disabled = registrations > 0 || enrollments > 0;
            }
            if (flags != null) {
                disabled = true;
            }
        } else {
            disabled = true;
        }
        String onClick = decode(-9771, 14907) + pageContext.getBundle().getEscapedString(decode(-9930, 23616))
                + decode(-9814, -18049) + pageContext.getResourceString(decode(-9974, -19851))
                + decode(-9886, -28183) + course.getId() + decode(-9950, 30031) + sessionId + decode(-9936, -1121)
                + DynamicAttributeMapper.DELETE.getCode() + decode(-9744, 20494);
        return buildActionLink(decode(-9733, 10750), decode(-9974, -19851), onClick, disabled,
                pageContext.getLayout(), pageContext.getBundle(), decode(-9778, -6076));
    }

    private void appendSectionRow(StringBuilder stringBuilder, String url, int index, int level, String label,
            Layout layout) {
        stringBuilder.append(decode(-9780, 4405));
        stringBuilder.append(new ColoredLink(layout.getStyleFolder(decode(-9775, 2991)), index + "")
                .setName(decode(-9877, -3134) + index + "").setHeight(17).setWidth(29));
        stringBuilder.append(decode(-9919, 19972)).append(url).append(decode(-9936, -1121))
                .append(decode(-9788, -1519)).append(decode(-9810, -14326)).append(index).append("")
                .append(level).append(decode(-9867, 29974)).append(label).append(decode(-9792, 474));
    }

    // Decodes the table entry selected by the id and caches the result.
    private static String decode(int id, int key) {
        int index = (id ^ 0xffffd96b) & 0xffff;
        if (__cache[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 207; break;
                case 1: seed = 240; break;
                case 2: seed = 218; break;
                case 3: seed = 178; break;
                case 4: seed = 42; break;
                case 5: seed = 65; break;
                case 6: seed = 221; break;
                case 7: seed = 48; break;
                case 8: seed = 194; break;
                case 9: seed = 186; break;
                case 10: seed = 75; break;
                case 11: seed = 31; break;
                case 12: seed = 228; break;
                case 13: seed = 33; break;
                case 14: seed = 192; break;
                case 15: seed = 175; break;
                case 16: seed = 103; break;
                case 17: seed = 78; break;
                case 18: seed = 219; break;
                case 19: seed = 172; break;
                case 20: seed = 174; break;
                case 21: seed = 76; break;
                case 22: seed = 109; break;
                case 23: seed = 0; break;
                case 24: seed = 155; break;
                case 25: seed = 25; break;
                case 26: seed = 83; break;
                case 27: seed = 131; break;
                case 28: seed = 173; break;
                case 29: seed = 101; break;
                case 30: seed = 108; break;
                case 31: seed = 81; break;
                case 32: seed = 9; break;
                case 33: seed = 251; break;
                case 34: seed = 121; break;
                case 35: seed = 79; break;
                case 36: seed = 11; break;
                case 37: seed = 143; break;
                case 38: seed = 124; break;
                case 39: seed = 69; break;
                case 40: seed = 190; break;
                case 41: seed = 118; break;
                case 42: seed = 168; break;
                case 43: seed = 21; break;
                case 44: seed = 6; break;
                case 45: seed = 70; break;
                case 46: seed = 232; break;
                case 47: seed = 34; break;
                case 48: seed = 161; break;
                case 49: seed = 32; break;
                case 50: seed = 113; break;
                case 51: seed = 189; break;
                case 52: seed = 223; break;
                case 53: seed = 86; break;
                case 54: seed = 208; break;
                case 55: seed = 105; break;
                case 56: seed = 37; break;
                case 57: seed = 171; break;
                case 58: seed = 64; break;
                case 59: seed = 156; break;
                case 60: seed = 227; break;
                case 61: seed = 141; break;
                case 62: seed = 241; break;
                case 63: seed = 184; break;
                case 64: seed = 18; break;
                case 65: seed = 29; break;
                case 66: seed = 231; break;
                case 67: seed = 120; break;
                case 68: seed = 246; break;
                case 69: seed = 203; break;
                case 70: seed = 142; break;
                case 71: seed = 71; break;
                case 72: seed = 214; break;
                case 73: seed = 63; break;
                case 74: seed = 57; break;
                case 75: seed = 19; break;
                case 76: seed = 112; break;
                case 77: seed = 15; break;
                case 78: seed = 36; break;
                case 79: seed = 147; break;
                case 80: seed = 3; break;
                case 81: seed = 225; break;
                case 82: seed = 67; break;
                case 83: seed = 82; break;
                case 84: seed = 220; break;
                case 85: seed = 146; break;
                case 86: seed = 206; break;
                case 87: seed = 66; break;
                case 88: seed = 235; break;
                case 89: seed = 202; break;
                case 90: seed = 226; break;
                case 91: seed = 200; break;
                case 92: seed = 119; break;
                case 93: seed = 153; break;
                case 94: seed = 106; break;
                case 95: seed = 195; break;
                case 96: seed = 60; break;
                case 97: seed = 224; break;
                case 98: seed = 135; break;
                case 99: seed = 22; break;
                case 100: seed = 111; break;
                case 101: seed = 87; break;
                case 102: seed = 239; break;
                case 103: seed = 169; break;
                case 104: seed = 1; break;
                case 105: seed = 252; break;
                case 106: seed = 198; break;
                case 107: seed = 123; break;
                case 108: seed = 158; break;
                case 109: seed = 91; break;
                case 110: seed = 26; break;
                case 111: seed = 244; break;
                case 112: seed = 249; break;
                case 113: seed = 212; break;
                case 114: seed = 127; break;
                case 115: seed = 110; break;
                case 116: seed = 56; break;
                case 117: seed = 43; break;
                case 118: seed = 247; break;
                case 119: seed = 149; break;
                case 120: seed = 125; break;
                case 121: seed = 187; break;
                case 122: seed = 222; break;
                case 123: seed = 157; break;
                case 124: seed = 217; break;
                case 125: seed = 46; break;
                case 126: seed = 182; break;
                case 127: seed = 129; break;
                case 128: seed = 10; break;
                case 129: seed = 176; break;
                case 130: seed = 23; break;
                case 131: seed = 12; break;
                case 132: seed = 233; break;
                case 133: seed = 38; break;
                case 134: seed = 4; break;
                case 135: seed = 213; break;
                case 136: seed = 58; break;
                case 137: seed = 150; break;
                case 138: seed = 72; break;
                case 139: seed = 89; break;
                case 140: seed = 126; break;
                case 141: seed = 39; break;
                case 142: seed = 85; break;
                case 143: seed = 51; break;
                case 144: seed = 140; break;
                case 145: seed = 148; break;
                case 146: seed = 84; break;
                case 147: seed = 7; break;
                case 148: seed = 28; break;
                case 149: seed = 138; break;
                case 150: seed = 68; break;
                case 151: seed = 254; break;
                case 152: seed = 27; break;
                case 153: seed = 50; break;
                case 154: seed = 2; break;
                case 155: seed = 53; break;
                case 156: seed = 151; break;
                case 157: seed = 99; break;
                case 158: seed = 88; break;
                case 159: seed = 30; break;
                case 160: seed = 96; break;
                case 161: seed = 196; break;
                case 162: seed = 211; break;
                case 163: seed = 14; break;
                case 164: seed = 159; break;
                case 165: seed = 95; break;
                case 166: seed = 44; break;
                case 167: seed = 250; break;
                case 168: seed = 154; break;
                case 169: seed = 205; break;
                case 170: seed = 162; break;
                case 171: seed = 130; break;
                case 172: seed = 137; break;
                case 173: seed = 97; break;
                case 174: seed = 13; break;
                case 175: seed = 179; break;
                case 176: seed = 166; break;
                case 177: seed = 245; break;
                case 178: seed = 59; break;
                case 179: seed = 236; break;
                case 180: seed = 238; break;
                case 181: seed = 49; break;
                case 182: seed = 243; break;
                case 183: seed = 16; break;
                case 184: seed = 152; break;
                case 185: seed = 107; break;
                case 186: seed = 248; break;
                case 187: seed = 216; break;
                case 188: seed = 104; break;
                case 189: seed = 183; break;
                case 190: seed = 114; break;
                case 191: seed = 55; break;
                case 192: seed = 160; break;
                case 193: seed = 185; break;
                case 194: seed = 61; break;
                case 195: seed = 80; break;
                case 196: seed = 191; break;
                case 197: seed = 139; break;
                case 198: seed = 45; break;
                case 199: seed = 199; break;
                case 200: seed = 193; break;
                case 201: seed = 145; break;
                case 202: seed = 165; break;
                case 203: seed = 197; break;
                case 204: seed = 230; break;
                case 205: seed = 100; break;
                case 206: seed = 92; break;
                case 207: seed = 237; break;
                case 208: seed = 98; break;
                case 209: seed = 122; break;
                case 210: seed = 116; break;
                case 211: seed = 136; break;
                case 212: seed = 209; break;
                case 213: seed = 180; break;
                case 214: seed = 41; break;
                case 215: seed = 74; break;
                case 216: seed = 210; break;
                case 217: seed = 115; break;
                case 218: seed = 5; break;
                case 219: seed = 54; break;
                case 220: seed = 128; break;
                case 221: seed = 47; break;
                case 222: seed = 102; break;
                case 223: seed = 117; break;
                case 224: seed = 188; break;
                case 225: seed = 164; break;
                case 226: seed = 170; break;
                case 227: seed = 132; break;
                case 228: seed = 24; break;
                case 229: seed = 253; break;
                case 230: seed = 17; break;
                case 231: seed = 167; break;
                case 232: seed = 144; break;
                case 233: seed = 52; break;
                case 234: seed = 229; break;
                case 235: seed = 94; break;
                case 236: seed = 255; break;
                case 237: seed = 62; break;
                case 238: seed = 177; break;
                case 239: seed = 215; break;
                case 240: seed = 234; break;
                case 241: seed = 90; break;
                case 242: seed = 242; break;
                case 243: seed = 77; break;
                case 244: seed = 73; break;
                case 245: seed = 133; break;
                case 246: seed = 93; break;
                case 247: seed = 204; break;
                case 248: seed = 163; break;
                case 249: seed = 181; break;
                case 250: seed = 40; break;
                case 251: seed = 134; break;
                case 252: seed = 20; break;
                case 253: seed = 35; break;
                case 254: seed = 8; break;
                default: seed = 201; break;
            }
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            __cache[index] = new String(chars).intern();
        }
        return __cache[index];
    }
}
