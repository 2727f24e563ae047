/*
 * Builds a report with one row per selected course session and per requirement of that session.
 * populate parses the requested session/enrollment pairs, loads each container, strips session
 * values and user keys the viewer may not see, and hands each row to writeCourseRow with either a
 * requirement or null. columnValue then resolves each cell by the type of column it receives.
 * Module columns share the currentModule field across calls, so the module looked up for
 * ASSIGNED_MODULE_ID is the one later used for ASSIGNED_MODULE_SESSION_ID.
 */
package com.lorlator.newreports.generators;

import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.SessionRequirement;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.cache.ReportRequest;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.objects.ObjectType;
import com.lorlator.report.labels.NameCache;
import com.lorlator.report.labels.LabelSource;
import com.lorlator.report.columns.GuardFlags;
import com.lorlator.report.columns.ModuleAttributes;
import com.lorlator.report.columns.SessionAttributes;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class GeneratorR265 extends AbstractLearningCSVLoaderReportGenerator<CourseContainer, CourseSession, SessionRequirement> {

    /**
     * Loaded enrollments keyed by the module value, so each distinct module is loaded from the
     * connection at most once per generator instance.
     */
    private Map<String, Enrollment> moduleCache = new HashMap<>();
    /**
     * Set by the ASSIGNED_MODULE_ID branch and read by the ASSIGNED_MODULE_SESSION_ID branch; it
     * is never cleared, so it can still hold the module from a previous row.
     */
    private Enrollment currentModule = null;

    public GeneratorR265(final String title, final OutputFormatter outputFormatter) {
        super(title, outputFormatter);
    }

    @Override
    protected Collection<LabelSource<?, ?>> loadColumns() {
        final List<LabelSource<?, ?>> generalColumns = new ArrayList<LabelSource<?, ?>>();
        // The list holds all guard flags first, then session attributes, then module attributes,
        // each in enum declaration order.
        generalColumns.addAll(Arrays.asList(GuardFlags.values()));
        generalColumns.addAll(Arrays.asList(SessionAttributes.values()));
        generalColumns.addAll(Arrays.asList(ModuleAttributes.values()));
        return generalColumns;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void populate(final ReportContext context, final OutputFormatter outputFormatter) throws SQLException {
        // When this is non-null, the loops below stop after the first selection and its first row.
        final ViewContext[] reportViews = ReportGeneratorConstants.getReportViews();

        final PermittedObjectPool pool = context.getPermittedObjectPool();
        final List<Pair<String, String>> selectedEnrollmentsAndSessions = new ArrayList<>();
        final Set<String> enrollmentIds = new HashSet<>();
        final Connection con = context.getConnection();
        // Each value must contain a '+' so that both halves exist.
        for (final String selectedEnrollment : Utility.getRequestValues(ReportOptionsKey.SELECTED_SESSIONS.toString(), context.getRequest())) {// <sessionId>+<enrollmentId>

            // For example "S1+E9" gives sessionId "S1" and enrollmentId "E9".
            final String[] selectedEnrollmentAndSession = StringUtils.split(selectedEnrollment, "+");
            final String sessionId = selectedEnrollmentAndSession[0];
            final String enrollmentId = selectedEnrollmentAndSession[1];

            // The pair reverses the order of the input, putting the enrollment first and the
            // session second, so "S1+E9" is stored as (E9, S1).
            selectedEnrollmentsAndSessions.add(Pair.of(enrollmentId, sessionId));
            enrollmentIds.add(enrollmentId);
            if (reportViews != null) {
                break;
            }
        }

        // The name cache is built over every collected enrollment id before any row is written.
        final NameCache nameCache = NameCache.create(con, new ReportRequest(Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap()), enrollmentIds, context.getSettings());

        for (final Pair<String, String> e : selectedEnrollmentsAndSessions) {
            // The cast assumes the first half of each pair loads as a CourseContainer.
            final CourseContainer container = (CourseContainer) Enrollment.load(con, e.getFirst());
            final CourseSession session = container.findSession(e.getSecond());

            // drop the session values the viewer may not see
            final Set<String> viewableKeys = pool.collectVisible(session.getSessionAttributeValues().keySet(), s -> s, ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, new HashSet<>());
            session.getSessionAttributeValues().entrySet().removeIf(entry -> !viewableKeys.contains(entry.getKey()));

            // Only the primary and secondary user keys the pool still shows survive; a hidden user
            // has both its key and its name cleared.
            final List<String> usersTobeShown = pool.visibleValues(Arrays.asList(session.getPrimaryUserKey(), session.getSecondaryUserKey()), Functions.identity(), ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER);

            if (!usersTobeShown.contains(session.getPrimaryUserKey())) {
                session.setPrimaryUserKey((String) null);
                session.setPrimaryUser((UserName) null);
            }
            if (!usersTobeShown.contains(session.getSecondaryUserKey())) {
                session.setSecondaryUserKey((String) null);
                session.setSecondaryUser((UserName) null);
            }

            // With requirements present, one row is written per requirement; otherwise a single
            // row with a null requirement is written, which leaves every module column null.
            final List<SessionRequirement> requirements = session.getRequirements();
            if (!requirements.isEmpty()) {
                for (final SessionRequirement requirement : requirements) {
                    writeCourseRow(outputFormatter, con, context.getAppContext(), context.getResourceBundle(), nameCache, container, session, requirement,
                            context.getLocale(), pool);

                    if (reportViews != null) {
                        break;
                    }
                }
                // In the reportViews case, only the first requirement's row is written, then one
                // extra row with a null requirement, and then the outer loop ends.
                if (reportViews != null) {
                    writeCourseRow(outputFormatter, con, context.getAppContext(), context.getResourceBundle(), nameCache, container, session, null,
                            context.getLocale(), pool);
                    break;
                }
            } else {
                writeCourseRow(outputFormatter, con, context.getAppContext(), context.getResourceBundle(), nameCache, container, session, null,
                        context.getLocale(), pool);

                if (reportViews != null) {
                    break;
                }
            }
        }
    }

    @Override
    protected String columnValue(
            final LabelSource<?, ?> col,
            final Connection con,
            final ContextManager commonData,
            final ResourceBundle resources,
            final NameCache nameCache,
            final CourseContainer course,
            final CourseSession session,
            final SessionRequirement requirement,
            PermittedObjectPool pool
    ) {
        // Stays null for a session column without a session, for a module column without a
        // requirement, and for a column of any other type.
        String value = null;

        if (col instanceof GuardFlags) {
            value = ((GuardFlags) col).resolve(commonData, resources, course, nameCache);
        } else if (col instanceof SessionAttributes && session != null) {
            // The session is bound to its container before its attributes are resolved.
            session.bindContainer(course);
            value = ((SessionAttributes) col).resolve(commonData, resources, session, nameCache);
        } else if (col instanceof ModuleAttributes && requirement != null) {
            final ModuleAttributes module = (ModuleAttributes) col;
            value = module.resolve(commonData.getCalendarFactory(), requirement, nameCache);

            // The resolved value is used as the key of the module to load, and the cell shows that
            // module's id rather than the raw value.
            if (ModuleAttributes.ASSIGNED_MODULE_ID == module) {
                currentModule = moduleCache.get(value);
                if (currentModule == null) {
                    currentModule = Enrollment.load(con, value);
                    moduleCache.put(value, currentModule);
                }
                return currentModule.getModuleId();
            } else if (ModuleAttributes.ASSIGNED_MODULE_SESSION_ID == module && currentModule instanceof CompositeEnrollment) {
                // The resolved value is looked up as a session code; the cell gets that session's
                // title, or null when no session has the code.
                final Optional<CourseSession> item = Optional.fromNullable(((CompositeEnrollment) currentModule).getSessionsByCode().get(value));
                if (!item.isPresent()) {
                    return null;
                }

                return item.get().getTitle();
            }
        }

        return value;
    }
}
