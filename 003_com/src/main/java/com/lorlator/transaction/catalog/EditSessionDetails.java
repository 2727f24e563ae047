/*
 * Renders the session editor page for one course into the transaction's page buffer. execute reads
 * the request parameters, stores the course and session ids in the user's SessionAccess and loads
 * the enrollment. It then writes the page frame and hands off to writeSessionEditor for CONTAINER
 * modules or to writeCourseSessionEditor otherwise; both build status and session dropdowns,
 * action links and a numbered list of tabs. While the tabs are written, the editors store tab
 * indexes in instance fields, and writeHiddenFields, called last by execute, reads them to mark
 * one tab. Fixed markup fragments, parameter names and resource keys come from decode, which
 * lazily decodes entries of a static string table filled by the static initializer.
 */
package com.lorlator.transaction.catalog;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.CatalogAccess;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.ItemChecker;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.feature.SessionFeatures;
import com.lorlator.custom.porsche.tx.catalog.EditSessionAdditionalInfo;
import com.lorlator.dao.appl.course.CourseModuleDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.screen.Layout;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.util.TabWriter;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.SessionAccess;
import com.lorlator.util.SessionView;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.Restriction;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ColumnCell;
import com.lorlator.view.widget.SelectField;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Input;

/**
 * This Transaction displays the editor for the sessions of a course.
 */
public final class EditSessionDetails implements Transaction {
    /**
     * Maps a tab URL prefix to the index that tab was written with. Each editor stores a single
     * entry, and writeHiddenFields looks the audit parameter up here, so the audit value selects
     * that tab only when it equals the prefix string exactly.
     */
    private final Map<String, Integer> sessionPositions = Maps.newHashMap();
    /**
     * Index of the second auto-enroll tab, or Integer.MAX_VALUE when no such tab was written;
     * writeHiddenFields treats MAX_VALUE as unset.
     */
    private int autoEnrollIndex = Integer.MAX_VALUE;
    /**
     * Index of the first tab written by writeCourseSessionEditor. It keeps its initial 1 when that
     * method writes no tabs, and writeHiddenFields falls back to it when no other case applies.
     */
    private int sessionIndex = 1;
    /**
     * Index of the tab written when SessionInfoCheck is enabled. It starts at 2 and, unlike the
     * other indexes, has no unset marker, so showInfo uses whatever value it holds.
     */
    private int infoIndex = 2;
    /**
     * Index of the tab written for EVALUATED or TESTED modules; -1 means that tab was not written,
     * and writeHiddenFields requires a value above -1 before using it.
     */
    private int couponIndex = -1;

    /**
     * Holds the 210 entries after the first unpacking stage; decode applies a second, per-call
     * keyed stage on top of these.
     */
    private static final String[] STRING_TABLE;
    /**
     * Parallel to STRING_TABLE; a slot stays null until decode first resolves it, after which the
     * resolved string is returned directly.
     */
    private static final String[] STRING_CACHE;

    // unpacks the encoded string table in two segments
    static {
        // The table size must cover every slot decode can compute, since decode indexes both
        // arrays directly without a range check.
        final String[] table = new String[210];
        // The first call returns how many entries it wrote, and the second call starts writing at
        // that count, so the second segment's entries follow the first without overlap.
        final int count = unpackStrings(table, 0, "", '\n', 121);
        // The second segment has its own first chunk length and XOR key, so the two segments are
        // unpacked independently.
        unpackStrings(table, count, "", '\u0010', 113);
        STRING_TABLE = table;
        STRING_CACHE = new String[210];
    }

    /**
     * Splits data into length-prefixed chunks and XOR-decodes each chunk into one table entry. The
     * first chunk's length comes from chunkLength; after each chunk, the next character of data is
     * read as the following chunk's length and skipped. Each character is XORed with key ^
     * chunkMask(position), where position restarts at zero for every chunk. Entries are interned,
     * and the loop stops once offset reaches the end of data, returning the next free table index.
     */
    private static int unpackStrings(final String[] table, int count, final String data, char chunkLength, final int key) {
        int offset = 0;
        while (true) {
            final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            do {
                // XOR is its own inverse, so the same key and mask both encode and decode a
                // character.
                chars[position] = (char) (chars[position] ^ (key ^ chunkMask(position)));
                position++;
            } while (position < chars.length);
            // count is post-incremented, so it always points at the next empty slot and becomes
            // the return value.
            table[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(offset);
            offset++;
        }
    }

    /**
     * Returns one of seven fixed masks chosen by position modulo 7, so within a chunk positions 0,
     * 7 and 14 all receive the same mask.
     */
    private static int chunkMask(final int position) {
        switch (position % 7) {
            case 0: return 58;
            case 1: return 83;
            case 2: return 110;
            case 3: return 154;
            case 4: return 219;
            case 5: return 73;
            default: return 196;
        }
    }

    /**
     * Builds the whole page in order: editor header, frame markup and toolbar, optional
     * editor-mode label, edit and remove buttons, course identity, the module-specific editor,
     * closing markup and finally the hidden tab marker. Every helper writes into the same buffer
     * returned by getPageBuffer, so output order follows call order.
     */
    @Override
    public final void execute(final TransactionContext context) {
        final StringBuilder sb = context.getPageBuffer();

        final UserSession session = context.getUserSession();
        final ResourceBundle bundle = context.getBundle();
        final Connection connection = context.getConnection();
        final String baseUrl = context.getBaseUrl();

        final String courseId = context.getStringParameter(decode(3830, 6345));
        final String mode = SetCatalogEditor.getMode();

        // The yes/no parameters choose which tab writeHiddenFields marks and which target the edit
        // button gets: info, coupon and auto-enroll, while auditUrl is used as a lookup key into
        // sessionPositions and as a URL prefix.
        final String editorMode = context.getStringParameter(decode(3656, -6051));
        final String sessionId = context.getStringParameter(decode(3630, -8297));
        final boolean autoEnroll = context.getYnParameter(decode(3714, 22517));
        final boolean showInfo = context.getYnParameter(decode(3716, 19634));
        final boolean showCoupon = context.getYnParameter(decode(3727, -15543));
        final String auditUrl = context.getStringParameter(decode(3744, -32571));
        // from is a fixed prefix plus the text form of a yes/no parameter; it is appended to the
        // editor URLs on the page so that flag is carried along to each target.
        final String from = decode(3776, -1014) + Values.booleanToText(context.getYnParameter(decode(3655, 1290)));

        final SessionAccess sessaccess = session.getSessionAccess();
        // Storing both ids before any rendering makes the current course and session available
        // from the session state; writeCourseSessionEditor may later overwrite the session id with
        // the first session it shows.
        sessaccess.setCourseId(courseId);
        sessaccess.setSessionId(sessionId);

        // The list view is kept only when no session id is given and the view is already
        // SESSION_LIST; any other combination switches to SESSION_DETAIL. For example, a request
        // with a session id always gets the detail view.
        if (!Strings.isNullOrEmpty(sessionId) || !SessionView.SESSION_LIST.equals(session.getSessionAccess().getView())) {
            sessaccess.setView(SessionView.SESSION_DETAIL);
        }

        // The loaded enrollment supplies the module, catalog id, title and tracking id used below;
        // its Module decides which editor method runs.
        final Enrollment catalog = sessaccess.loadEnrollment(connection, courseId);
        context.getContextManager();
        context.getLayout().writeEditorHeader(decode(3775, 16634), context);

        // Access is recorded only when a specific session is requested; assignmentId().orNull
        // passes null when the request carries no assignment.
        if (sessionId != null) {
            context.getContextManager().getCurrentUser().recordSessionAccess(context.assignmentId().orNull(), courseId, sessionId, catalog.getCatalogId(),
                    catalog.getTrackingId());

            // recordAssignment returns at once unless the module is CONTAINER.
            recordAssignment(context, courseId, sessionId, catalog.getModule());
        }

        // begin and end bracket the header, editor script, footer and toolbar as one block;
        // writeFooter receives a URL built from the course id and from.
        HtmlBuffer.begin(sb);
        writeHeader(sb);
        writeEditorScript(sb, context.getLayout());
        writeFooter(sb, decode(3735, 28588) + courseId + from);
        TabWriter.writeToolbar(sb, session.getSkin(), 16);
        TabWriter.closeToolbar(sb);
        HtmlBuffer.end(sb);

        // The editor-mode label is looked up by name with valueOf, so a non-blank editorMode must
        // match a constant name exactly; blank values skip the label.
        if (!Validate.isBlank(editorMode)) {
            String name = EditorMode.valueOf(editorMode).getLabel(bundle);
            sb.append(decode(3833, -15008)).append(name).append(decode(3589, -175));
        }

        sb.append(decode(3828, 21373));
        sb.append(decode(3741, 24536));
        sb.append(decode(3764, 15250));

        // isAuthorized changes which edit buttons appear here and is passed on to every dropdown
        // the editors write.
        boolean isUserAuthorized = context.getContextManager().getConfiguration().getSettings().isAuthorized();

        // With edit rights and authorization, the first button's URL also carries the session id,
        // and the session-less variant is added only when mode is set. Without authorization only
        // the session-less variant is written.
        if (CatalogAccess.CourseRights.canEdit(session, connection, courseId)) {
            if (isUserAuthorized) {
                TabWriter.writeLinkButton(sb, session.getSkin(), bundle.getString(decode(3658, 19335)), baseUrl + decode(3794, -28582) + courseId + from
                        + decode(3647, -23751) + sessionId);

                if (mode != null) {
                    TabWriter.writeLinkButton(sb, session.getSkin(), bundle.getString(decode(3658, 19335)), baseUrl + decode(3794, -28582) + courseId + from);
                }
            } else {
                TabWriter.writeLinkButton(sb, session.getSkin(), bundle.getString(decode(3658, 19335)), baseUrl + decode(3794, -28582) + courseId + from);
            }
        }

        // The remove button is written with only its label, and only when canRemove allows it for
        // this course and session.
        if (CatalogAccess.KeyBuilder.canRemove(session, connection, courseId, sessionId)) {
            TabWriter.writeButton(sb, session.getSkin(), bundle.getString(decode(3623, -14799)));
        }

        sb.append(decode(3731, -15867)).append(catalog.getCatalogId()).append(decode(3792, 5485)).append(catalog.getTitle()).append(decode(3749, -10390));
        sb.append(decode(3739, 12214));
        sb.append(decode(3780, 24551));

        // url becomes the shared query suffix for the CONTAINER editor's tabs: an optional session
        // part, then the course part, from, and an optional extra option. For example, with no
        // session id and no option it holds just the course part followed by from.
        StringBuilder url = new StringBuilder(100);

        // A null session id contributes an empty string, so the suffix never contains the text
        // null.
        url.append(sessionId == null ? "" : decode(3826, -12875) + sessionId);
        url.append(decode(3622, -24682)).append(courseId).append(from);

        final String editSessionOption = context.getStringParameter(decode(3819, -7893));

        if (editSessionOption != null) {
            url.append(decode(3790, 20753) + editSessionOption);
        }

        // CONTAINER modules use the container editor, and when mode is set both editors run one
        // after the other into the same buffer. Every other module goes to
        // writeCourseSessionEditor, which casts the enrollment to CompositeEnrollment.
        if (catalog.getModule() == Module.CONTAINER) {
            writeSessionEditor(catalog, context, courseId, sessionId, url.toString(), from, autoEnroll, auditUrl, isUserAuthorized);

            if (mode != null) {
                writeCourseSessionEditor(catalog, context, courseId, sessionId, url.toString(), from, autoEnroll, showInfo, showCoupon, auditUrl, isUserAuthorized);
            }
        } else {
            writeCourseSessionEditor(catalog, context, courseId, sessionId, url.toString(), from, autoEnroll, showInfo, showCoupon, auditUrl, isUserAuthorized);
        }

        sb.append(decode(3839, 11006));
        sb.append(decode(3605, 15468));
        sb.append(decode(3827, 31891));
        sb.append(decode(3605, 15468));
        sb.append(decode(3642, -17418));

        // Must follow the editor calls, because the index fields it reads are only set while tabs
        // are written; called earlier it would see only the initial values.
        writeHiddenFields(sb, autoEnroll, showInfo, showCoupon, auditUrl);

        sb.append(decode(3837, -9870));
    }

    /**
     * For CONTAINER modules, looks up the current user's assignment for this course and session
     * using the ADMINISTRATIVE_ENTRY status ordinal. When one exists it records an entry through
     * ItemChecker with a DataAccess handler for the data source and assignment id, then refreshes
     * the request's UserAssignment. It calls assignmentId().get(), so the request must carry an
     * assignment id whenever a CONTAINER session is opened.
     */
    private void recordAssignment(final TransactionContext request, final String courseId, final String sessionId, final Module module) {
        if (module != Module.CONTAINER) {
            return;
        }

        final TranscriptDao dao = new TranscriptDao(request.getConnection(), request.getContextManager().getCurrentUser());
        final String currentAssignmentId = dao.findAssignmentId(request.assignmentId().get(), courseId, sessionId, module,
                CourseStatus.ADMINISTRATIVE_ENTRY.ordinal());

        // No matching assignment means nothing is recorded and the assignment is not refreshed.
        if (currentAssignmentId != null) {
            DataAccess access = DataAccessFactory.getHandler(request.getContextManager().getDataSource(), request.assignmentId().get());

            ItemChecker.recordEntry(null, request.getConnection(), courseId, sessionId, currentAssignmentId, access);

            ((UserAssignment) request.assignment().get()).refresh(request.getContextManager(), request.getConnection());
        }
    }

    /**
     * Writes the CONTAINER editor: a status dropdown and a session dropdown built from the
     * container's session ids, action links, and, when a session is selected, two headed groups of
     * numbered tabs whose URLs end in url. Tab indexes start at 1 and rise by one for each tab
     * actually written, so a skipped permission-gated tab shifts every later index.
     * buildLinkWriter runs on every path, including the early returns.
     */
    private void writeSessionEditor(final Enrollment catalog, final TransactionContext request, final String courseId, final String sessionId, final String url,
            final String from, final boolean autoEnroll, final String audit, final boolean isUserAuthorized) {
        final MessageBundle bundle = request.getBundle();
        final Connection connection = request.getConnection();
        final StringBuilder sb = request.getPageBuffer();

        final ContextManager userContext = request.getContextManager();
        final UserSession session = request.getUserSession();
        int index = 1;

        // The cast relies on CONTAINER enrollments being CourseContainer instances; any other
        // class throws ClassCastException.
        final CourseContainer container = (CourseContainer) catalog;
        final String mode = SetCatalogEditor.getMode();
        final List<String> sessions = container.getSessionIds(connection);
        final boolean hasCatalogPermission = CatalogAccess.CourseRights.canCreateSessions(userContext.getSystem(), session, connection, courseId);
        final PermittedObjectPool pop = request.getPermittedObjectPool();

        List<String> appendableSessions;

        // Three cases pick the sessions offered: all of them with create rights and no mode;
        // otherwise, with the session editor module right and at least one session, only those the
        // PermittedObjectPool allows; otherwise none.
        if (hasCatalogPermission && mode == null) {
            appendableSessions = ImmutableList.copyOf(sessions);
        } else if (session.getAccessRights().hasModule(Permission.MODULE_SESSION_EDITOR) && !sessions.isEmpty()) {
            // Ids are turned into keys so filterPermitted can work on keys, and the permitted keys
            // are mapped back to ids so the result stays a list of ids.
            appendableSessions = FluentIterable
                    .from(CatalogAccess.KeyBuilder.filterPermitted(pop, FluentIterable.from(sessions).transform(new SessionKeyFunction(this, courseId)).toList()))
                    .transform(new SessionIdFunction(this)).toList();
            if (mode != null) {
                appendableSessions = ImmutableList.of();
            }
        } else {
            appendableSessions = ImmutableList.of();
        }

        // With nothing to offer, a title without a link is written. Users who cannot create
        // sessions get no dropdowns at all, while creators get the new-session link and, when mode
        // is null, stop there as well.
        if (appendableSessions.isEmpty()) {
            writeDropdownHeader(sb, bundle.getString(decode(3785, -27952)), null);
            sb.append(decode(3598, 20000));

            if (!hasCatalogPermission) {
                buildLinkWriter(from, autoEnroll, sb, userContext, courseId);
                return;
            }

            sb.append(decode(3791, 26796));
            sb.append(buildNewLink(request));
            sb.append(decode(3827, 31891));

            if (mode == null) {
                buildLinkWriter(from, autoEnroll, sb, userContext, courseId);
                return;
            }
        }

        // In list view the stored session id is left unchanged.
        if (!SessionView.SESSION_LIST.equals(session.getSessionAccess().getView())) {
            session.getSessionAccess().setSessionId(sessionId);
        }

        // currentStatus comes from the request parameter or from the loaded session, as
        // findSessionType decides.
        Integer currentStatus = findSessionType(request, connection, courseId, sessionId);
        final Map<Integer, List<String>> sessionById = new TreeMap<Integer, List<String>>();
        final Map<String, String> labelBySession = new TreeMap<String, String>();

        // groupAssignments keys the groups by status code in a TreeMap, so every later iteration
        // over the groups runs in ascending code order.
        groupAssignments(container, appendableSessions, sessionById, labelBySession);
        int index0 = 0;

        // If the requested status has no group, fall back: with a session id, use that session's
        // own status code, otherwise the smallest code present, or 0 when there are no groups. For
        // example, groups 2 and 5 and no session id give 2.
        if (currentStatus == null || sessionById.get(currentStatus) == null) {
            Integer next = sessionById.isEmpty() ? 0 : sessionById.keySet().iterator().next();
            currentStatus = sessionId == null ? next : (Integer) container.findSession(sessionId).transform(new StatusCodeFunction(this)).or(next);
        }
        // assignments is null when currentStatus still has no group, which yields empty arrays and
        // an empty session dropdown.
        final List<String> assignments = sessionById.get(currentStatus);
        final String[] assignmentArray = new String[assignments == null ? 0 : assignments.size()];
        final String[] assignmentLabels = new String[assignmentArray.length];

        while (index0 < assignmentArray.length) {
            final String assignmentId = assignments.get(index0);
            assignmentArray[index0] = assignmentId;
            assignmentLabels[index0] = labelBySession.get(assignmentId);
            index0++;
            if (mode != null) break;
        }

        // Writes one pair of script arrays per status group so the page can refill the session
        // dropdown when the status changes.
        writeScriptArrays(sb, sessionById, labelBySession);

        final String[] strStatusOptionValues = new String[sessionById.size()];
        final String[] strStatusOptionText = new String[sessionById.size()];
        int index1 = 0;

        // Values are the status codes and labels come from EnrollmentStatus.fromCode, in the same
        // ascending order as the script arrays, so an option's position matches its array index.
        for (Integer statusOption : sessionById.keySet()) {
            strStatusOptionValues[index1] = String.valueOf(statusOption);
            strStatusOptionText[index1++] = EnrollmentStatus.fromCode(statusOption.intValue()).getLabel(request.getLocale());
            if (mode != null) break;
        }
        // The status dropdown gets an onChange handler; the session dropdown gets none and
        // preselects sessionId.
        writeDropdown(sb, bundle.getString(decode(3777, -25857)), decode(3590, -6686), strStatusOptionValues, strStatusOptionText, currentStatus == null
                ? "" : currentStatus.toString(), decode(3644, -26565), request, from, isUserAuthorized);
        writeDropdown(sb, bundle.getString(decode(3588, -1202)), decode(3654, -30904), assignmentArray, assignmentLabels, sessionId, null, request, from,
                isUserAuthorized);

        sb.append(decode(3756, 20670));
        sb.append(decode(3838, -28222));
        writeInputButton(sb, request);
        sb.append(decode(3820, -29613));

        // The new-session link after the button appears only with create rights.
        if (hasCatalogPermission) {
            sb.append(buildNewLink(request));
        }
        sb.append(decode(3816, -26664));

        // Tabs are written only for a selected session. For example, with RO_ALL_KINDS_OF_PAYMENT
        // granted, each tab after that one gets an index one higher than without it.
        if (sessionId != null) {
            sb.append(decode(3598, 20000));

            TabWriter.writeHeading(sb, bundle.getString(decode(3596, -9381)));

            TabWriter.writeItem(sb, decode(3761, 26441) + url, index++, bundle.getString(decode(3631, -20780)), request.getLayout());

            // The restriction tab appends an entity type parameter for Session to the shared
            // suffix.
            TabWriter.writeItem(sb, EditEnrollmentRestriction.EDIT_PREFIX + url + decode(3718, -27957) + Restriction.EntityType.Session.toString(), index++,
                    bundle.getString(decode(3611, 2437)), request.getLayout());

            // The additional-info tab depends on a configuration setting rather than a permission.
            if (request.getContextManager().getConfiguration().getSettings().hasAdditionalInfo()) {
                TabWriter.writeItem(sb, EditSessionAdditionalInfo.EDIT_PREFIX + url, index++, bundle.getString(decode(3784, -19808)), request.getLayout());
            }

            AccessRights access = request.getUserSession().getAccessRights();

            if (access.isGranted(Permission.RO_ALL_KINDS_OF_PAYMENT)) {
                TabWriter.writeItem(sb, decode(3788, -22339) + url, index++, bundle.getString(decode(3746, 29279)), request.getLayout());
            }

            // This tab builds its URL from from and the session id instead of the shared url
            // suffix.
            if (catalog.getModule().usesSessionTypes()) {
                TabWriter.writeItem(sb, decode(3745, -29642) + from + decode(3804, 31517) + sessionId, index++, bundle.getString(decode(3625, 23300)),
                        request.getLayout());
            }

            TabWriter.writeItem(sb, decode(3769, 2339) + url, index++, bundle.getString(decode(3618, -6899)), request.getLayout());

            // The index is captured before writing and saved in sessionPositions under the same
            // string used as this tab's URL prefix, which is what writeHiddenFields matches the
            // audit parameter against.
            index0 = index++;
            sessionPositions.put(decode(3619, -29813), index0);
            TabWriter.writeItem(sb, decode(3619, -29813) + url, index0, bundle.getString(decode(3649, -19919)), request.getLayout());

            TabWriter.writeItem(sb, decode(3793, 11178) + url, index++, bundle.getString(decode(3586, 25704)), request.getLayout());

            TabWriter.writeItem(sb, decode(3652, 31393) + url, index++, bundle.getString(decode(3818, -9780)), request.getLayout());

            // Needs both cost accounting enabled in settings and the COST_ACCOUNTING permission.
            if (!userContext.getConfiguration().getSettings().isCostAccountingDisabled() && access.isGranted(Permission.COST_ACCOUNTING)) {
                TabWriter.writeItem(sb, decode(3802, -26237) + url, index++, bundle.getString(decode(3643, 6853)), request.getLayout());
            }

            TabWriter.writeItem(sb, decode(3798, -28349) + url, index++, bundle.getString(decode(3585, 19513)), request.getLayout());

            TabWriter.writeItem(sb, decode(3592, 16534) + url, index++, bundle.getString(decode(3774, -26025)), request.getLayout());

            // Shown only when coupons are enabled for the system and EDIT_COURSE_COUPON is
            // granted.
            if (userContext.getSystem().couponSettings.isEnabled() && access.isGranted(Permission.EDIT_COURSE_COUPON)) {
                TabWriter.writeItem(sb, decode(3633, 8240) + url, index++, bundle.getString(decode(3638, -8472)), request.getLayout());
            }

            TabWriter.writeItem(sb, decode(3663, -5818) + url, index++, bundle.getString(decode(3755, 30489)), request.getLayout());

            TabWriter.writeItem(sb, decode(3783, 27386) + url, index++, bundle.getString(decode(3787, -3663)), request.getLayout());

            TabWriter.writeItem(sb, decode(3771, -19842) + url, index++, bundle.getString(decode(3823, -3541)), request.getLayout());

            // Second headed group of tabs; numbering continues from the first group rather than
            // restarting.
            sb.append(decode(3598, 20000));
            TabWriter.writeHeading(sb, bundle.getString(decode(3640, 18783)));

            // autoEnrollIndex is taken after the first item's increment, so it equals the second
            // item's index: with index 12 before, the items get 12 and 13 and the field holds 13.
            if (access.isGranted(Permission.AUTO_ENROLL)) {
                TabWriter.writeItem(sb, decode(3722, -9168) + url, index++, bundle.getString(decode(3661, 5309)), request.getLayout());
                autoEnrollIndex = index;
                TabWriter.writeItem(sb, decode(3742, 21005) + url, index++, bundle.getString(decode(3672, 8813)), request.getLayout());
            }

            TabWriter.writeItem(sb, decode(3834, 21829) + url, index++, bundle.getString(decode(3782, -10325)), request.getLayout());

            // The knowledge-center entry is an image cell rather than a tab item but still
            // consumes an index; its URL carries the session id, module code and course id.
            if (access.isGranted(Permission.KNOWLEDGE_CENTER)) {
                StringBuilder kcUrl = new StringBuilder(100);

                kcUrl.append(userContext.buildUrl(decode(3641, -9589))).append(decode(3634, -28163)).append(sessionId).append(decode(3610, -8699))
                        .append(catalog.getModule().getCode()).append(decode(3622, -24682)).append(courseId).append(decode(3614, 25032));

                writeImageCell(sb, kcUrl.toString(), index++, 0, bundle.getString(decode(3603, 18128)), request.getLayout());
            }

            // Adds the edit button, whose target depends on autoEnroll and audit.
            writeEditLinkDefault(url, autoEnroll, sb, userContext, audit);
        }
        buildLinkWriter(from, autoEnroll, sb, userContext, courseId);
    }

    /**
     * Writes the editor for modules other than CONTAINER, working on the CompositeEnrollment's
     * CourseSession list. Modules that use session types get a type dropdown, a session dropdown
     * and new, clone and delete links as permitted; other modules go straight to the first
     * session. When a session id is known it writes the numbered tabs, storing sessionIndex,
     * infoIndex, couponIndex, autoEnrollIndex and one sessionPositions entry for
     * writeHiddenFields. It may replace sessionId with the first session's id, which then drives
     * the tab URLs and SessionAccess.
     */
    private void writeCourseSessionEditor(final Enrollment catalog, final TransactionContext request, final String courseId, String sessionId, final String url,
            final String from, final boolean autoEnroll, final boolean showInfo, final boolean showCoupon, final String audit, final boolean isUserAuthorized) {
        final MessageBundle bundle = request.getBundle();
        final Connection connection = request.getConnection();
        final StringBuilder sb = request.getPageBuffer();
        final String mode = SetCatalogEditor.getMode();
        final ContextManager userContext = request.getContextManager();
        final UserSession session = request.getUserSession();
        // strOnClick starts as the url suffix built by execute and is rebuilt whenever sessionId
        // is replaced.
        String strOnClick = url;
        int index = 1;

        final CompositeEnrollment complexCatalog = (CompositeEnrollment) catalog;
        final List<CourseSession> sessions = complexCatalog.getSessions();

        // Empty session list: only users who can create sessions see a link, built with only
        // NEW_SESSION allowed; with mode null the method stops after buildLinkWriter.
        if (sessions.isEmpty()) {
            writeDropdownHeader(sb, bundle.getString(decode(3785, -27952)), null);
            sb.append(decode(3763, 7863));

            if (!CatalogAccess.CourseRights.canCreateSessions(userContext.getSystem(), session, connection, courseId)) {
                buildLinkWriter(from, autoEnroll, sb, userContext, courseId);

                return;

            } else {
                sb.append(decode(3791, 26796));
                sb.append(buildActionLinks(request, catalog, sessionId, connection, EnumSet.of(SessionAction.NEW_SESSION)));
                sb.append(decode(3827, 31891));
            }

            if (mode == null) {
                buildLinkWriter(from, autoEnroll, sb, userContext, courseId);
                return;
            }
        }

        if (catalog.getModule().usesSessionTypes()) {
            final Map<Integer, List<String>> unsortedSessions = new TreeMap<Integer, List<String>>();
            final Map<String, String> unsortedDisplay = new TreeMap<String, String>();

            // groupSessions fills both maps: permitted session ids grouped by status ordinal, and
            // a display name per session id.
            groupSessions(sessions, unsortedSessions, unsortedDisplay, request.getLocale(), request.getConnection(), null, request.getPermittedObjectPool(),
                    request.getContextManager());
            Integer currentSessionType = findSessionType(request, connection, courseId, sessionId);
            final String[] sessionTypes = new String[unsortedSessions.size()];
            final String[] sessionTypeDisplays = new String[sessionTypes.length];
            int index0 = 0;

            for (Integer type : unsortedSessions.keySet()) {
                sessionTypes[index0] = type.toString();
                // Labels come from EnrollmentStatus.values() indexed by the ordinal, the inverse
                // of the ordinal() used when grouping.
                sessionTypeDisplays[index0] = EnrollmentStatus.values()[Integer.parseInt(sessionTypes[index0])].getLabel(request.getLocale());
                index0++;
                if (mode != null) break;
            }

            writeScriptArrays(sb, unsortedSessions, unsortedDisplay);

            // A missing type, or one without a group, falls back to the first entry of
            // sessionTypes, which is the smallest ordinal.
            if (currentSessionType == null || unsortedSessions.get(currentSessionType) == null) {
                currentSessionType = Integer.valueOf(sessionTypes[0]);
            }

            writeDropdown(sb, bundle.getString(decode(3777, -25857)), decode(3590, -6686), sessionTypes, sessionTypeDisplays, currentSessionType.toString(),
                    decode(3644, -26565), request, from, isUserAuthorized);
            List<String> sortedSessions = unsortedSessions.get(currentSessionType);

            // After the session dropdown, SessionAccess is set to the first session of the current
            // type, not necessarily the one preselected in the dropdown.
            if (sortedSessions != null) {
                final String[] sortedSessionIds = new String[sortedSessions.size()];
                final String[] sortedSessionDisplays = new String[sortedSessions.size()];

                index0 = 0;
                while (index0 < sortedSessions.size()) {
                    sortedSessionIds[index0] = sortedSessions.get(index0);
                    sortedSessionDisplays[index0] = unsortedDisplay.get(sortedSessionIds[index0]);
                    index0++;
                    if (mode != null) break;
                }

                writeDropdown(sb, bundle.getString(decode(3588, -1202)), decode(3654, -30904), sortedSessionIds, sortedSessionDisplays, sessionId,
                        decode(3651, -3524), request, from, isUserAuthorized);

                session.getSessionAccess().setSessionId(sortedSessionIds[0]);
            }
            sb.append(decode(3756, 20670));
            sb.append(decode(3838, -28222));
            writeInputButton(sb, request);
            sb.append(decode(3820, -29613));

            // Starts with no actions; create rights add both new and clone, and delete depends on
            // canDeleteSession for the current session id.
            EnumSet<SessionAction> allowed = EnumSet.noneOf(SessionAction.class);

            if (CatalogAccess.CourseRights.canCreateSessions(userContext.getSystem(), session, connection, courseId)) {
                allowed.add(SessionAction.NEW_SESSION);
                allowed.add(SessionAction.CLONE_SESSION);
            }

            if (CatalogAccess.KeyBuilder.canDeleteSession(session, connection, courseId, sessionId)) {
                allowed.add(SessionAction.DELETE_SESSION);
            }
            sb.append(buildActionLinks(request, catalog, sessionId, connection, allowed));
            sb.append(decode(3816, -26664));
            if (mode != null) {
                sessionId = Iterables.getFirst(sessions, null).getSessionId();
                session.getSessionAccess().setSessionId(sessionId);

                strOnClick = (sessionId == null ? "" : decode(3826, -12875) + sessionId) + decode(3622, -24682) + courseId + from;

                String strExtraParameter = request.getStringParameter(decode(3819, -7893));

                if (strExtraParameter != null) {
                    strOnClick += decode(3790, 20753) + strExtraParameter;
                }

                writeDropdownHeader(sb, bundle.getString(decode(3724, -902)), userContext.buildUrl(decode(3636, 2061) + strOnClick));
            }
        } else {
            // Without session types there is no session dropdown: the first session in the list
            // becomes current, and its id is stored in SessionAccess and used to build strOnClick
            // the same way execute builds url.
            sessionId = Iterables.getFirst(sessions, null).getSessionId();
            session.getSessionAccess().setSessionId(sessionId);

            strOnClick = (sessionId == null ? "" : decode(3826, -12875) + sessionId) + decode(3622, -24682) + courseId + from;

            String strExtraParameter = request.getStringParameter(decode(3819, -7893));

            if (strExtraParameter != null) {
                strOnClick += decode(3790, 20753) + strExtraParameter;
            }

            // The header links to the first tab's target built from strOnClick.
            writeDropdownHeader(sb, bundle.getString(decode(3724, -902)), userContext.buildUrl(decode(3636, 2061) + strOnClick));
        }
        // Built before the tabs, after sessionId may have been replaced, so it uses the session
        // actually shown.
        StringBuilder kcUrl = new StringBuilder(100);

        kcUrl.append(userContext.buildUrl(decode(3641, -9589))).append(decode(3634, -28163)).append(sessionId).append(decode(3610, -8699))
                .append(catalog.getModule().getCode()).append(decode(3622, -24682)).append(courseId);

        // When sessionId is still null no tabs and no edit button are written.
        if (sessionId != null) {
            sb.append(decode(3598, 20000));

            TabWriter.writeHeading(sb, bundle.getString(decode(3596, -9381)));

            // Records the first tab's index, which is 1 here because index has not been consumed
            // yet in this method.
            sessionIndex = index;

            TabWriter.writeItem(sb, decode(3636, 2061) + strOnClick, index++, bundle.getString(decode(3637, 10297)), request.getLayout());

            // Four tabs appear only for CONFIGURABLE modules whose feature flags enable them, and
            // each one written shifts the indexes after it.
            if (catalog.getModule() == Module.CONFIGURABLE && SessionFeatures.hasEvaluationTab(complexCatalog.getFeatureFlags())) {
                TabWriter.writeItem(sb, decode(3743, 30137) + strOnClick, index++, bundle.getString(decode(3599, -30116)), request.getLayout());
            }

            if (catalog.getModule() == Module.CONFIGURABLE && SessionFeatures.hasMaterialsTab(complexCatalog.getFeatureFlags())) {
                TabWriter.writeItem(sb, decode(3732, -3224) + strOnClick, index++, bundle.getString(decode(3609, 800)), request.getLayout());
            }

            // infoIndex is overwritten only when this tab is written; otherwise it keeps its
            // previous value.
            if (SessionInfoCheck.isEnabled(complexCatalog)) {
                infoIndex = index;
                TabWriter.writeItem(sb, decode(3734, 2938) + strOnClick, index++, bundle.getString(decode(3608, -4825)), request.getLayout());
            }

            if (catalog.getModule() == Module.CONFIGURABLE && SessionFeatures.hasLocationTab(complexCatalog.getFeatureFlags())) {
                TabWriter.writeItem(sb, decode(3615, 2448) + strOnClick, index++, bundle.getString(decode(3593, -81)), request.getLayout());
            }

            if (catalog.getModule() == Module.CONFIGURABLE && SessionFeatures.hasInstructionTab(complexCatalog.getFeatureFlags())) {
                TabWriter.writeItem(sb, decode(3645, 12301) + strOnClick, index++, bundle.getString(decode(3600, 15638)), request.getLayout());
            }

            if (request.getContextManager().getConfiguration().getSettings().hasAdditionalInfo()) {
                TabWriter.writeItem(sb, EditSessionAdditionalInfo.EDIT_PREFIX + strOnClick, index++, bundle.getString(decode(3784, -19808)), request.getLayout());
            }

            TabWriter.writeItem(sb, EditEnrollmentRestriction.EDIT_PREFIX + strOnClick + decode(3718, -27957) + Restriction.EntityType.Session.toString(), index++,
                    bundle.getString(decode(3611, 2437)), request.getLayout());

            AccessRights access = session.getAccessRights();

            // Tabs checked against Module.NO_COST are left out for that module, which also lowers
            // the indexes of the tabs after them.
            if (access.isGranted(Permission.RO_ALL_KINDS_OF_PAYMENT) && !Module.NO_COST.equals(catalog.getModule())) {
                TabWriter.writeItem(sb, decode(3788, -22339) + strOnClick, index++, bundle.getString(decode(3746, 29279)), request.getLayout());
            }

            if (catalog.getModule().usesSessionTypes()) {
                TabWriter.writeItem(sb, decode(3745, -29642) + from + decode(3804, 31517) + sessionId, index++, bundle.getString(decode(3625, 23300)),
                        request.getLayout());
            }

            // As in the container editor, this index is stored under the tab's URL prefix so the
            // audit parameter can select it.
            final int index0 = index++;
            sessionPositions.put(decode(3619, -29813), index0);
            TabWriter.writeItem(sb, decode(3619, -29813) + strOnClick, index0, bundle.getString(decode(3649, -19919)), request.getLayout());

            TabWriter.writeItem(sb, decode(3757, -28262) + strOnClick, index++, bundle.getString(decode(3779, 994)), request.getLayout());

            TabWriter.writeItem(sb, decode(3652, 31393) + strOnClick, index++, bundle.getString(decode(3818, -9780)), request.getLayout());

            if (!userContext.getConfiguration().getSettings().isCostAccountingDisabled() && access.isGranted(Permission.COST_ACCOUNTING)
                    && !Module.NO_COST.equals(catalog.getModule())) {
                TabWriter.writeItem(sb, decode(3802, -26237) + strOnClick, index++, bundle.getString(decode(3643, 6853)), request.getLayout());
            }

            if (!Module.NO_COST.equals(catalog.getModule())) {
                TabWriter.writeItem(sb, decode(3798, -28349) + strOnClick, index++, bundle.getString(decode(3585, 19513)), request.getLayout());
            }

            // This tab is skipped for CONTAINER modules, which reach this method only when mode is
            // set.
            if (!Module.CONTAINER.equals(catalog.getModule())) {
                TabWriter.writeItem(sb, decode(3592, 16534) + strOnClick, index++, bundle.getString(decode(3774, -26025)), request.getLayout());
            }

            if (userContext.getSystem().getCouponSettings().isEnabled() && access.isGranted(Permission.EDIT_COURSE_COUPON)
                    && !Module.NO_COST.equals(catalog.getModule())) {
                TabWriter.writeItem(sb, decode(3633, 8240) + strOnClick, index++, bundle.getString(decode(3638, -8472)), request.getLayout());
            }

            // couponIndex is set just before this EVALUATED or TESTED tab is written, so it equals
            // that tab's index.
            if (catalog.getModule() == Module.EVALUATED || catalog.getModule() == Module.TESTED) {
                couponIndex = index;
                TabWriter.writeItem(sb, decode(3639, -19762) + strOnClick, index++, bundle.getString(decode(3806, 21104)), request.getLayout());
            }

            TabWriter.writeItem(sb, decode(3663, -5818) + strOnClick, index++, bundle.getString(decode(3755, 30489)), request.getLayout());

            TabWriter.writeItem(sb, decode(3783, 27386) + strOnClick, index++, bundle.getString(decode(3787, -3663)), request.getLayout());

            TabWriter.writeItem(sb, decode(3771, -19842) + strOnClick, index++, bundle.getString(decode(3823, -3541)), request.getLayout());

            sb.append(decode(3598, 20000));
            TabWriter.writeHeading(sb, bundle.getString(decode(3640, 18783)));

            // As in the container editor, autoEnrollIndex ends up equal to the second auto-enroll
            // item's index.
            if (access.isGranted(Permission.AUTO_ENROLL)) {
                TabWriter.writeItem(sb, decode(3722, -9168) + strOnClick, index++, bundle.getString(decode(3661, 5309)), request.getLayout());
                autoEnrollIndex = index;
                TabWriter.writeItem(sb, decode(3742, 21005) + strOnClick, index++, bundle.getString(decode(3672, 8813)), request.getLayout());
            }

            if (access.isGranted(Permission.REVIEW_TRAINING_PLAN)) {
                TabWriter.writeItem(sb, decode(3626, -10469) + strOnClick, index++, bundle.getString(decode(3813, -16459)), request.getLayout());
            }

            if (access.isGranted(Permission.KNOWLEDGE_CENTER)) {
                writeImageCell(sb, kcUrl.toString(), index++, 0, bundle.getString(decode(3603, 18128)), request.getLayout());
            }
            sb.append(decode(3807, 11575));
            // The default edit target passed in is the first tab's full URL, used when no flag
            // picks another one.
            writeOptionalLinks(strOnClick, autoEnroll, showInfo, showCoupon, sb, userContext, userContext.buildUrl(decode(3832, -1453) + strOnClick), audit);
        }
        buildLinkWriter(from, autoEnroll, sb, userContext, courseId);
    }

    /**
     * Emits a marker carrying one tab index chosen by priority: the info tab when showInfo, the
     * coupon tab when showCoupon and couponIndex was set, the auto-enroll tab when autoEnroll and
     * autoEnrollIndex was set, the tab stored under the audit key, and finally sessionIndex. With
     * mode null it writes only the first match. For example, showInfo false, showCoupon true with
     * couponIndex -1, and autoEnroll true with autoEnrollIndex 13 emit 13.
     */
    private void writeHiddenFields(final StringBuilder sb, final boolean autoEnroll, final boolean showInfo, final boolean showCoupon, final String audit) {
        final String mode = SetCatalogEditor.getMode();
        HtmlBuffer.begin(sb);
        if (showInfo) {
            sb.append(decode(3758, -28587)).append(infoIndex).append(decode(3800, -15147));
            if (mode == null) {
                HtmlBuffer.end(sb);
                return;
            }
        }
        if (showCoupon && couponIndex > -1) {
            sb.append(decode(3758, -28587)).append(couponIndex).append(decode(3800, -15147));
            if (mode == null) {
                HtmlBuffer.end(sb);
                return;
            }
        }
        if (autoEnroll && autoEnrollIndex != Integer.MAX_VALUE) {
            sb.append(decode(3758, -28587)).append(autoEnrollIndex).append(decode(3800, -15147));
            if (mode == null) {
                HtmlBuffer.end(sb);
                return;
            }
        }
        if (audit != null && sessionPositions.get(audit) != null) {
            sb.append(decode(3758, -28587)).append(sessionPositions.get(audit)).append(decode(3800, -15147));
            if (mode == null) {
                HtmlBuffer.end(sb);
                return;
            }
        }
        // Fallback when nothing above applied; sessionIndex is 1 unless writeCourseSessionEditor
        // changed it.
        sb.append(decode(3758, -28587)).append(sessionIndex).append(decode(3800, -15147));
        HtmlBuffer.end(sb);
    }

    /**
     * Only when autoEnroll is set, writes a fragment whose URL is built from a fixed target, the
     * course id and the value passed as strEnrollmentId; callers pass from there.
     */
    private void buildLinkWriter(final String strEnrollmentId, final boolean autoEnroll, final StringBuilder sb, final ContextManager userContext, final String courseId) {
        if (autoEnroll) {
            HtmlBuffer.begin(sb);
            sb.append(decode(3805, 8295)).append(userContext.buildUrl(decode(3762, -3759))).append(decode(3622, -24682) + courseId).append(strEnrollmentId)
                    .append(decode(3635, -7931));
            HtmlBuffer.end(sb);
        }
    }

    /**
     * Chooses the edit button target for the container editor in priority order: the auto-enroll
     * target when autoEnroll, then audit used directly as a URL prefix, then the default tab
     * target, each followed by strEnrollmentId. With mode null exactly one button is written.
     * Callers pass the url query suffix as strEnrollmentId.
     */
    private void writeEditLinkDefault(final String strEnrollmentId, final boolean autoEnroll, final StringBuilder sb, final ContextManager userContext, final String audit) {
        final String mode = SetCatalogEditor.getMode();
        String strEditCmd0;
        if (autoEnroll) {
            strEditCmd0 = userContext.buildUrl(decode(3742, 21005) + strEnrollmentId);
            if (mode == null) {
                writeButton(sb, strEditCmd0);
                return;
            }
        }
        if (audit != null) {
            strEditCmd0 = userContext.buildUrl(audit + strEnrollmentId);
            if (mode == null) {
                writeButton(sb, strEditCmd0);
                return;
            }
        }
        strEditCmd0 = userContext.buildUrl(decode(3761, 26441) + strEnrollmentId);
        writeButton(sb, strEditCmd0);
    }

    /**
     * Wraps an already built URL between fixed fragments inside one HtmlBuffer block; callers
     * build the URL with buildUrl first.
     */
    private void writeButton(final StringBuilder sb, final String strEditCmd0) {
        HtmlBuffer.begin(sb);
        sb.append(decode(3606, -32457));
        sb.append(decode(3747, 15640)).append(strEditCmd0).append(decode(3635, -7931));
        sb.append(decode(3799, 23363));
        HtmlBuffer.end(sb);
    }

    /**
     * Same priority scheme as writeEditLinkDefault with info and coupon steps added: autoEnroll,
     * showInfo, showCoupon, then audit, else strEditCmd as passed. Unlike the earlier steps, the
     * audit step does not return early, but the final writeButton uses its value, so the result is
     * the same single button.
     */
    private void writeOptionalLinks(final String strEnrollmentId, final boolean autoEnroll, final boolean showInfo, final boolean showCoupon, final StringBuilder sb,
            final ContextManager userContext, final String strEditCmd, final String audit) {
        String strEditCmd0 = strEditCmd;
        final String mode = SetCatalogEditor.getMode();
        if (autoEnroll) {
            strEditCmd0 = userContext.buildUrl(decode(3742, 21005) + strEnrollmentId);
            if (mode == null) {
                writeButton(sb, strEditCmd0);
                return;
            }
        }
        if (showInfo) {
            strEditCmd0 = userContext.buildUrl(decode(3734, 2938) + strEnrollmentId);
            if (mode == null) {
                writeButton(sb, strEditCmd0);
                return;
            }
        }
        if (showCoupon) {
            strEditCmd0 = userContext.buildUrl(decode(3639, -19762) + strEnrollmentId);
            if (mode == null) {
                writeButton(sb, strEditCmd0);
                return;
            }
        }

        if (audit != null) {
            strEditCmd0 = userContext.buildUrl(audit + strEnrollmentId);
        }
        writeButton(sb, strEditCmd0);
    }

    /**
     * Returns the session type from the request parameter when it parses as an int. Any exception,
     * including a missing or non-numeric parameter, falls back to loading the session for the
     * current user and returning its status ordinal; the result is null when there is no session
     * id or no such session. For example, parameter 4 returns 4, while abc with a known session
     * returns that session's ordinal.
     */
    private Integer findSessionType(final TransactionContext request, final Connection connection, final String courseId, final String sessionId) {
        try {
            final String alternateType = request.getStringParameter(decode(3748, 2199));
            return Integer.parseInt(alternateType);

        } catch (Exception ignored) {
            if (sessionId == null) {
                return null;
            }
            final ConnectionCourseSource loader = new ConnectionCourseSource(connection);

            final CourseSession courseSession = loader.loadSession(request.getContextManager().getCurrentUser().getId(), courseId, sessionId);

            if (courseSession != null) {
                return courseSession.getStatus().ordinal();
            }
        }
        return null;
    }

    /**
     * Writes a title cell; with href the title is wrapped in a link to it, without href it is
     * plain text. Callers pass a null href when no sessions are listed.
     */
    private void writeDropdownHeader(final StringBuilder sb, final String title, final String href) {
        final String mode = SetCatalogEditor.getMode();
        sb.append(decode(3756, 20670));
        if (href != null) {
            sb.append(decode(3760, -7528)).append(href).append(decode(3821, -25586)).append(title).append(decode(3738, 19628));
            if (mode != null) {
                sb.append(title);
            }
        } else {
            sb.append(title);
        }
        sb.append(decode(3827, 31891));
    }

    /**
     * Builds a SelectField from values and labels, preselecting selected, and writes its label and
     * its select in separate cells. Callers size both arrays equally so values and labels line up
     * by position.
     */
    private void writeDropdown(final StringBuilder sb, final String title, final String fieldName, final String[] values, final String[] labels,
            final String selected, final String onChange, final TransactionContext request, final String from, final boolean isUserAuthorized) {
        sb.append(decode(3756, 20670));
        List options = FormFields.toOptions(values, labels, selected);
        SelectField field = new SelectField(fieldName, title, fieldName, options, request.getLocale());
        // Every dropdown gets the same fixed element id.
        field.getSelect().setID(decode(3773, -8389));
        if (onChange != null) {
            field.getSelect().setOnChange(onChange);
        }
        if (isUserAuthorized && StringUtils.endsWithIgnoreCase(from, "")) {
            field.setDisabled(true);
        }
        sb.append(field.getLabel());
        sb.append(decode(3768, 31475));
        sb.append(decode(3756, 20670));
        sb.append(field.getSelect());
        sb.append(decode(3803, -31204));
    }

    /**
     * Appends the fixed header fragments, each on its own line.
     */
    private void writeHeader(final StringBuilder sb) {
        sb.append(decode(3584, 6832)).append('\n');
        sb.append(decode(3594, 6074)).append('\n');
        sb.append(decode(3814, 1674)).append('\n');
        sb.append(decode(3737, -23144)).append('\n');
        sb.append(decode(3721, 15908)).append('\n');
        sb.append(decode(3595, 1228)).append('\n');
        sb.append(decode(3646, 16162));
        sb.append("").append('\n');
    }

    /**
     * Writes the editor's client script, inserting the layout's disabled-image paths for two
     * images; these are the same image names buildSessionLink and buildDeleteLink pass to
     * buildLink.
     */
    private void writeEditorScript(final StringBuilder sb, final Layout layout) {
        sb.append(decode(3801, -20472)).append('\n');
        sb.append(decode(3835, -17739)).append(layout.getEditorDisabledImage(decode(3660, -1398))).append(decode(3767, -11438));
        sb.append(decode(3759, 13911)).append(layout.getEditorDisabledImage(decode(3720, -29608))).append(decode(3767, -11438));
        sb.append(decode(3601, 12695));
        sb.append(decode(3770, 2855));
        sb.append(decode(3730, 32733));
        sb.append(decode(3786, -2880));
        sb.append(decode(3659, 2933));
        sb.append(decode(3736, -14636));
        sb.append(decode(3778, -13100));
        sb.append(decode(3797, -9472));
        sb.append(decode(3616, -10310));
        sb.append(decode(3795, -17549));
        sb.append(decode(3740, -23782));
        sb.append(decode(3772, 843));
        sb.append(decode(3601, 12695));
    }

    /**
     * Appends fixed footer fragments with url embedded in one of them; execute passes a URL built
     * from the course id and from.
     */
    private void writeFooter(final StringBuilder sb, final String url) {
        sb.append(decode(3831, -29913)).append('\n');
        sb.append(decode(3781, 12160)).append('\n');
        sb.append(decode(3726, 14677)).append('\n');
        sb.append(decode(3602, -12695)).append(url).append(decode(3751, 11545)).append('\n');
        sb.append(decode(3822, -11049)).append('\n');
        sb.append(decode(3624, -16092)).append('\n');
        sb.append("").append('\n');
    }

    /**
     * Writes two script arrays per group, one of session ids and one of display names, named by
     * the group's position (0, 1, 2 and so on) rather than its key. Both callers build their
     * dropdown options from the same TreeMap, so position n matches the nth option.
     */
    private void writeScriptArrays(final StringBuilder sb, final Map<Integer, List<String>> unsortedSessions, final Map<String, String> unsortedDisplay) {
        HtmlBuffer.begin(sb);
        sb.append(decode(3824, -20504)).append('\n');
        sb.append(decode(3650, 20270)).append('\n');

        int index0 = 0;
        final String mode = SetCatalogEditor.getMode();
        for (List<String> sub : unsortedSessions.values()) {
            final StringBuilder sbValues = new StringBuilder(150);
            final StringBuilder sbText = new StringBuilder(150);

            for (final String sessionId : sub) {
                sbValues.append(decode(3627, -4920)).append(sessionId).append("");
                // escapeEcmaScript escapes quotes, backslashes and control characters so the
                // display name can sit inside a JavaScript string.
                sbText.append(decode(3627, -4920)).append(StringEscapeUtils.escapeEcmaScript(unsortedDisplay.get(sessionId))).append("");

                if (mode != null) break;
            }

            // Drops the first character appended, which comes from the separator before the first
            // entry. The grouping methods create a list only when adding to it, so no group is
            // empty and there is always something to remove.
            sbValues.deleteCharAt(0);
            sbText.deleteCharAt(0);

            sb.append(decode(3789, -30677)).append(index0).append(decode(3712, 22447)).append(sbValues).append(decode(3809, -2930)).append('\n');
            sb.append(decode(3817, -7384)).append(index0).append(decode(3712, 22447)).append(sbText).append(decode(3809, -2930)).append('\n');

            index0++;

            if (mode != null) break;
        }

        HtmlBuffer.end(sb);
    }

    /**
     * Groups the sessions the PermittedObjectPool allows by their status ordinal, keeping list
     * order within each group, and records a display name per session id. Facilities are loaded
     * once up front and shared by every display name. A status's list is created on first use and
     * put back after each add.
     */
    private void groupSessions(final List<CourseSession> sessions, final Map<Integer, List<String>> unsortedSessions, final Map<String, String> unsortedDisplay,
            final Locale locale, final Connection connection, final TimeZone timezone, final PermittedObjectPool pop, final ContextManager appContext) {
        final Map facilities = Facility.loadAll(connection, appContext);
        final String mode = SetCatalogEditor.getMode();

        for (final CourseSession enr : sessions) {
            if (CatalogAccess.KeyBuilder.isPermitted(pop, enr.getCourseId(), enr.getSessionId()) || mode != null) {
                final Integer status = enr.getStatus().ordinal();
                List<String> list = unsortedSessions.get(status);

                if (list == null) {
                    list = new ArrayList<String>();
                }
                list.add(enr.getSessionId());
                unsortedSessions.put(status, list);
                unsortedDisplay.put(enr.getSessionId(), enr.getDisplayName(locale, connection, timezone, facilities));

                if (mode != null) break;
            }
        }
    }

    /**
     * Same grouping for the container editor, but keyed by the status code from getCode rather
     * than the ordinal, and labelled with the session title, a separator and the id. Ids that
     * findSession does not find are skipped when mode is null.
     */
    private void groupAssignments(CourseContainer complexCatalog, List<String> sessions, final Map<Integer, List<String>> unsortedSessions,
            final Map<String, String> unsortedDisplay) {
        List<String> list;
        final String mode = SetCatalogEditor.getMode();

        for (final String id : sessions) {
            Optional<com.lorlator.appl.enrollment.CourseSession> enr = complexCatalog.findSession(id);

            if (enr.isPresent() || mode != null) {
                int status = enr.get().getStatus().getCode();
                list = unsortedSessions.get(status);

                if (list == null) {
                    list = new ArrayList<String>();
                }

                list.add(id);
                unsortedSessions.put(status, list);
                unsortedDisplay.put(id, enr.get().getTitle() + decode(3792, 5485) + id + "");

                if (mode != null) break;
            }
        }
    }

    /**
     * Concatenates up to three links in a fixed order: NEW_SESSION via buildCloneLink,
     * CLONE_SESSION via buildSessionLink, DELETE_SESSION via buildDeleteLink. The assert, checked
     * only when assertions are enabled, rejects CONTAINER enrollments.
     */
    private StringBuilder buildActionLinks(final ViewContext request, final Enrollment enrollment, final String selectedSessionId, final Connection connection,
            final EnumSet<SessionAction> allowedAction) {
        StringBuilder sbResult = new StringBuilder();

        assert enrollment.getModule() != Module.CONTAINER;

        if (allowedAction.contains(SessionAction.NEW_SESSION)) {
            sbResult.append(buildCloneLink(request, enrollment.getCourseId()));
        }

        if (allowedAction.contains(SessionAction.CLONE_SESSION)) {
            sbResult.append(buildSessionLink(request, enrollment, selectedSessionId));
        }

        if (allowedAction.contains(SessionAction.DELETE_SESSION)) {
            sbResult.append(buildDeleteLink(request, enrollment, selectedSessionId, connection));
        }
        return sbResult;
    }

    /**
     * Returns a link that is never disabled, with fixed image, title key, script and row id.
     */
    private StringBuilder buildNewLink(final ViewContext request) {
        return buildLink(decode(3673, -29649), decode(3604, 29985), decode(3728, -18103), false, request.getLayout(), request.getBundle(), decode(3717, 11032));
    }

    /**
     * Builds an onclick script that embeds a localized message escaped for JavaScript and the
     * course id, then wraps it in an enabled link.
     */
    private StringBuilder buildCloneLink(final ViewContext request, final String courseId) {
        StringBuilder sbHrefAttr = new StringBuilder();

        sbHrefAttr.append(decode(3733, 21102)).append(StringEscapeUtils.escapeEcmaScript(request.getBundle().getString(decode(3632, -24751))))
                .append(decode(3613, -28861)).append(decode(3811, 7061) + courseId + "").append(decode(3752, -27631)).append(decode(3836, -31455))
                .append(decode(3809, -2930)).append("");

        return buildLink(decode(3673, -29649), decode(3750, -27369), sbHrefAttr.toString(), false, request.getLayout(), request.getBundle(), decode(3723, -11730));
    }

    /**
     * Writes a button whose onclick script includes the base URL; both editors place it between
     * the dropdowns and the action links.
     */
    private void writeInputButton(final StringBuilder sb, final TransactionContext request) {
        final Input modButton = FormFields.createButton(decode(3753, -27954), request.getBundle().getString(decode(3662, -28395)));

        modButton.setClass(decode(3713, -14001));
        modButton.setStyle(decode(3617, -18045));
        modButton.setOnClick(decode(3810, -1495) + request.getBaseUrl() + decode(3591, -10128));

        sb.append(modButton);
    }

    /**
     * Enabled only for a non-blank session id on a non-CONTAINER module that is neither read-only
     * nor LOCKED, and only when mode is null. The script embeds the course id and the session id
     * escaped for JavaScript.
     */
    private StringBuilder buildSessionLink(final ViewContext request, final Enrollment enrollment, final String sessionId) {
        final String mode = SetCatalogEditor.getMode();
        boolean disabled;

        if (StringUtils.isNotBlank(sessionId) && enrollment.getModule() != Module.CONTAINER) {
            disabled = enrollment.getModule().isReadOnly() || enrollment.getModule() == Module.LOCKED;
            if (mode != null) {
                disabled = true;
            }
        } else {
            disabled = true;
        }

        StringBuilder sbHrefAttr = new StringBuilder();

        sbHrefAttr.append(decode(3815, 5570)).append(
                decode(3825, 27579) + enrollment.getCourseId() + decode(3826, -12875) + StringEscapeUtils.escapeEcmaScript(sessionId) + "").append(decode(3836, -31455))
                        .append(decode(3836, -31455))
                        .append(decode(3836, -31455))
                        .append(decode(3809, -2930));

        return buildLink(decode(3660, -1398), decode(3796, 30111), sbHrefAttr.toString(), disabled, request.getLayout(), request.getBundle(), decode(3628, 6717));
    }

    /**
     * Returns markup starting with a space; titleRk is a resource key looked up in theBundle. A
     * disabled link is a plain cell with the disabled image and the title, without script or id.
     * An enabled link is an anchor with an empty href, the script as onclick and rowId as id,
     * holding an image cell that swaps to the selected image on mouse over and back on mouse out,
     * with id rowId plus a fixed suffix.
     */
    private StringBuilder buildLink(final String imgSrc, final String titleRk, final String sbHrefAttr, final boolean disabled, final Layout theLayout,
            final MessageBundle theBundle, final String rowId) {
        StringBuilder sbOutput = new StringBuilder(" ");

        if (disabled) {
            final ColumnCell disabledImageCell = new ColumnCell(theLayout.getEditorDisabledImage(imgSrc), theBundle.getString(titleRk));
            disabledImageCell.setTitle(theBundle.getString(titleRk));

            sbOutput.append(disabledImageCell);
        } else {
            A tabAction = new A();
            tabAction.setHref("");
            tabAction.setOnClick(sbHrefAttr);
            tabAction.setTitle(theBundle.getString(titleRk));
            tabAction.setID(rowId);

            final ColumnCell imageCell = new ColumnCell(theLayout.getEditorImage(imgSrc), theBundle.getString(titleRk));
            imageCell.setOnMouseOver(decode(3620, 2960) + theLayout.getEditorSelectedImage(imgSrc) + decode(3635, -7931));
            imageCell.setOnMouseOut(decode(3620, 2960) + theLayout.getEditorImage(imgSrc) + decode(3635, -7931));
            imageCell.setTitle(theBundle.getString(titleRk));
            imageCell.setID(rowId + decode(3629, 5345));

            tabAction.addElement(imageCell);

            sbOutput.append(tabAction);
        }
        return sbOutput;
    }

    /**
     * Enabled only when the session exists, the module is writable and not LOCKED, mode is null,
     * and the session has no enrollments and no course modules; for example, zero enrollments but
     * two modules leave it disabled. The confirmation script combines a script-escaped bundle
     * message, a resource string, and a delete command carrying the course id, session id and the
     * code of LinkAction.DELETE.
     */
    private StringBuilder buildDeleteLink(final ViewContext request, final Enrollment enrollment, final String sessionId, final Connection connection) {
        final String mode = SetCatalogEditor.getMode();
        boolean disabled;

        if (StringUtils.isNotBlank(sessionId) && enrollment.getModule() != Module.CONTAINER) {
            final CourseSession session = ((CompositeEnrollment) enrollment).getSession(sessionId);

            if ((session != null && !enrollment.getModule().isReadOnly() && enrollment.getModule() != Module.LOCKED) || mode != null) {
                int count = session.countEnrollments(request.getContextManager(), connection);
                int componentCount = new CourseModuleDao(connection).countModules(session.getCourseId(), session.getSessionId());

                disabled = count > 0 || componentCount > 0;
            } else {
                disabled = true;
            }
            if (mode != null) {
                disabled = true;
            }
        } else {
            disabled = true;
        }
        StringBuilder sbHrefAttr = new StringBuilder();

        sbHrefAttr.append(decode(3812, 12219)).append(request.getBundle().getScriptString(decode(3657, 10793))).append(decode(3719, -23601))
                .append(decode(3725, -2293) + request.getResourceString(decode(3587, 25992)) + decode(3766, -30134)).append(decode(3815, 5570))
                .append(decode(3621, -16725) + enrollment.getCourseId() + decode(3826, -12875) + sessionId + decode(3765, 21328) + LinkAction.DELETE.getCode() + "")
                .append(decode(3809, -2930))
                .append(decode(3829, 2922))
                .append("");

        return buildLink(decode(3720, -29608), decode(3587, 25992), sbHrefAttr.toString(), disabled, request.getLayout(), request.getBundle(), decode(3715, 14193));
    }

    /**
     * Writes an image cell 29 wide and 17 high named after index, followed by a link fragment
     * carrying the href, index, indent and title; both callers pass indent 0.
     */
    private void writeImageCell(final StringBuilder sb, final String strHrefAttr, final int index, final int indent, final String sessionDetailTitle0, final Layout layout) {
        sb.append(decode(3756, 20670));
        sb.append(new ColumnCell(layout.getStyleFolder(decode(3597, 10515)), index + "").setName(decode(3653, -5717) + index + "").setHeight(17).setWidth(29));
        sb.append(decode(3612, -19294)).append(strHrefAttr).append(decode(3765, 21328)).append(decode(3808, 16947)).append(decode(3607, -5302)).append(index)
                .append("").append(indent).append(decode(3729, -10021)).append(index).append(decode(3648, -29110)).append(sessionDetailTitle0).append(decode(3754, 29148));
    }

    /**
     * Decodes an entry of the string table; decoded entries are cached.
     */
    private static String decode(final int id, final int seed) {
        // The slot is id XORed with a fixed constant and limited to 16 bits; it must fall inside
        // the 210-entry tables.
        final int slot = (id ^ 0xe88) & 0xffff;
        if (STRING_CACHE[slot] == null) {
            final char[] chars = STRING_TABLE[slot].toCharArray();
            // The low byte of the entry's first stored character selects a shift from lookupShift,
            // which is subtracted from both keys.
            final int shift = lookupShift(chars[0] & 0xff);
            // seed supplies two 8-bit keys: its low byte for even positions and its next byte for
            // odd positions, each reduced by shift modulo 256. For example, seed -1 masks to
            // 0xffff, so both keys start at 255 minus shift, while seed 0x1234 starts from 0x34
            // and 0x12.
            int evenKey = (seed & 0xff) - shift;
            // Adding 256 brings a negative difference back into 0 to 255; for example 10 minus 30
            // gives 236.
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    // After each character the key is rotated right by three bits within 8 bits
                    // and XORed with the decoded character, so every later character depends on
                    // the earlier ones and an entry can only be decoded from its start.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            // Interning means repeated calls for a slot return the identical String instance.
            STRING_CACHE[slot] = new String(chars).intern();
        }
        return STRING_CACHE[slot];
    }

    /**
     * Maps a byte value from 0 to 255 to a fixed shift; 255 and any value outside the listed cases
     * take the default.
     */
    private static int lookupShift(final int value) {
        switch (value) {
            case 0: return 108;
            case 1: return 3;
            case 2: return 71;
            case 3: return 186;
            case 4: return 243;
            case 5: return 105;
            case 6: return 23;
            case 7: return 228;
            case 8: return 49;
            case 9: return 168;
            case 10: return 125;
            case 11: return 83;
            case 12: return 158;
            case 13: return 91;
            case 14: return 239;
            case 15: return 196;
            case 16: return 52;
            case 17: return 80;
            case 18: return 143;
            case 19: return 115;
            case 20: return 244;
            case 21: return 237;
            case 22: return 104;
            case 23: return 212;
            case 24: return 216;
            case 25: return 56;
            case 26: return 185;
            case 27: return 156;
            case 28: return 188;
            case 29: return 98;
            case 30: return 94;
            case 31: return 189;
            case 32: return 224;
            case 33: return 14;
            case 34: return 203;
            case 35: return 209;
            case 36: return 54;
            case 37: return 233;
            case 38: return 69;
            case 39: return 231;
            case 40: return 16;
            case 41: return 39;
            case 42: return 61;
            case 43: return 193;
            case 44: return 22;
            case 45: return 18;
            case 46: return 135;
            case 47: return 99;
            case 48: return 182;
            case 49: return 19;
            case 50: return 103;
            case 51: return 198;
            case 52: return 207;
            case 53: return 202;
            case 54: return 255;
            case 55: return 171;
            case 56: return 64;
            case 57: return 151;
            case 58: return 175;
            case 59: return 139;
            case 60: return 47;
            case 61: return 33;
            case 62: return 78;
            case 63: return 86;
            case 64: return 223;
            case 65: return 225;
            case 66: return 179;
            case 67: return 67;
            case 68: return 153;
            case 69: return 140;
            case 70: return 25;
            case 71: return 32;
            case 72: return 252;
            case 73: return 218;
            case 74: return 95;
            case 75: return 211;
            case 76: return 4;
            case 77: return 59;
            case 78: return 58;
            case 79: return 0;
            case 80: return 157;
            case 81: return 63;
            case 82: return 149;
            case 83: return 167;
            case 84: return 235;
            case 85: return 215;
            case 86: return 150;
            case 87: return 200;
            case 88: return 102;
            case 89: return 241;
            case 90: return 24;
            case 91: return 101;
            case 92: return 246;
            case 93: return 222;
            case 94: return 84;
            case 95: return 132;
            case 96: return 117;
            case 97: return 121;
            case 98: return 87;
            case 99: return 195;
            case 100: return 10;
            case 101: return 129;
            case 102: return 73;
            case 103: return 34;
            case 104: return 162;
            case 105: return 219;
            case 106: return 81;
            case 107: return 142;
            case 108: return 210;
            case 109: return 15;
            case 110: return 37;
            case 111: return 89;
            case 112: return 17;
            case 113: return 42;
            case 114: return 76;
            case 115: return 213;
            case 116: return 234;
            case 117: return 2;
            case 118: return 82;
            case 119: return 8;
            case 120: return 177;
            case 121: return 155;
            case 122: return 110;
            case 123: return 38;
            case 124: return 208;
            case 125: return 107;
            case 126: return 145;
            case 127: return 214;
            case 128: return 72;
            case 129: return 100;
            case 130: return 55;
            case 131: return 124;
            case 132: return 247;
            case 133: return 251;
            case 134: return 187;
            case 135: return 116;
            case 136: return 238;
            case 137: return 9;
            case 138: return 66;
            case 139: return 205;
            case 140: return 31;
            case 141: return 20;
            case 142: return 128;
            case 143: return 97;
            case 144: return 197;
            case 145: return 106;
            case 146: return 26;
            case 147: return 113;
            case 148: return 190;
            case 149: return 118;
            case 150: return 88;
            case 151: return 176;
            case 152: return 165;
            case 153: return 85;
            case 154: return 90;
            case 155: return 147;
            case 156: return 68;
            case 157: return 75;
            case 158: return 21;
            case 159: return 226;
            case 160: return 154;
            case 161: return 242;
            case 162: return 11;
            case 163: return 127;
            case 164: return 60;
            case 165: return 53;
            case 166: return 138;
            case 167: return 65;
            case 168: return 163;
            case 169: return 217;
            case 170: return 133;
            case 171: return 45;
            case 172: return 70;
            case 173: return 109;
            case 174: return 5;
            case 175: return 148;
            case 176: return 40;
            case 177: return 43;
            case 178: return 134;
            case 179: return 172;
            case 180: return 35;
            case 181: return 254;
            case 182: return 29;
            case 183: return 227;
            case 184: return 51;
            case 185: return 123;
            case 186: return 13;
            case 187: return 57;
            case 188: return 183;
            case 189: return 204;
            case 190: return 220;
            case 191: return 249;
            case 192: return 1;
            case 193: return 74;
            case 194: return 181;
            case 195: return 41;
            case 196: return 96;
            case 197: return 229;
            case 198: return 77;
            case 199: return 221;
            case 200: return 236;
            case 201: return 114;
            case 202: return 230;
            case 203: return 50;
            case 204: return 119;
            case 205: return 7;
            case 206: return 137;
            case 207: return 93;
            case 208: return 44;
            case 209: return 178;
            case 210: return 199;
            case 211: return 141;
            case 212: return 130;
            case 213: return 170;
            case 214: return 6;
            case 215: return 245;
            case 216: return 152;
            case 217: return 173;
            case 218: return 144;
            case 219: return 184;
            case 220: return 146;
            case 221: return 248;
            case 222: return 240;
            case 223: return 126;
            case 224: return 191;
            case 225: return 111;
            case 226: return 174;
            case 227: return 192;
            case 228: return 30;
            case 229: return 159;
            case 230: return 28;
            case 231: return 166;
            case 232: return 253;
            case 233: return 27;
            case 234: return 131;
            case 235: return 194;
            case 236: return 46;
            case 237: return 136;
            case 238: return 250;
            case 239: return 232;
            case 240: return 160;
            case 241: return 122;
            case 242: return 169;
            case 243: return 201;
            case 244: return 164;
            case 245: return 112;
            case 246: return 120;
            case 247: return 161;
            case 248: return 62;
            case 249: return 48;
            case 250: return 92;
            case 251: return 12;
            case 252: return 206;
            case 253: return 79;
            case 254: return 180;
            default: return 36;
        }
    }
}
