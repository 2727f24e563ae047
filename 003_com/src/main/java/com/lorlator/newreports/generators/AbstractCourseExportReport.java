/*
 * Exports enrollments as rows, expanding composite enrollments into one row per session and, for
 * classroom-based sessions that have loaded courses, one row per course. Enrollment ids are
 * handled in batches of 1000. A first pass collects the session item ids of each kept enrollment,
 * one loader call fetches the courses for the batch, and a second pass applies the same skip tests
 * and writes rows through the inherited writeCourseRow. columnValue chooses a value by the enum
 * type of the column, filtering instructor and approver lists through the permitted object pool
 * before joining the names.
 */
package com.lorlator.newreports.generators;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.classroom.model.AppEntry;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.cache.ReportRequest;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.objects.ObjectType;
import com.lorlator.report.NameJoiner;
import com.lorlator.report.labels.BookingSource;
import com.lorlator.report.labels.CourseLabel;
import com.lorlator.report.labels.KeyedBean;
import com.lorlator.report.labels.LabelSource;
import com.lorlator.report.labels.NameCache;
import com.lorlator.report.labels.PermissionProvider;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Binds the base generator's enrollment, session and course type parameters to Enrollment,
 * CourseSession and Course, so writeCourseRow and columnValue receive these types.
 */
abstract class AbstractCourseExportReport extends AbstractLearningCSVLoaderReportGenerator<Enrollment, CourseSession, Course> {

    protected AbstractCourseExportReport(String name, OutputFormatter exportWriter) {
        super(name, exportWriter);
    }

    /**
     * Writes one row per enrollment, or one per session and class where the
     * enrollment has them.
     */
    public void exportCourses(Connection con, ContextManager context, ResourceBundle resBundle, Collection<String> enrollmentIds, boolean includeCompleted, OutputFormatter exportWriter, Locale locale, PermittedObjectPool permittedObjectPool) {
        // One loader is created per call and reused for every batch.
        AssignmentLoader assignmentLoader = new AssignmentLoader(con);
        ViewContext[] reportViews = ReportGeneratorConstants.getReportViews();
        // The name cache is built once over all enrollment ids with an empty request and is shared
        // by every row written below.
        NameCache nameCache = NameCache.create(con, new ReportRequest(Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap()), enrollmentIds, context.getSettings());

        // Lists.partition yields consecutive views of at most 1000 ids, so 2500 ids become batches
        // of 1000, 1000 and 500, which bounds the size of each loadAll and loadCourses call.
        for (List<String> listOfIds : Lists.partition(Lists.newArrayList(enrollmentIds), 1000)) {
            Map<?, ?> enrollments = Enrollment.loadAll(con, listOfIds);
            // Gathers the item ids of every session in the batch so that the courses for the whole
            // batch load in a single call.
            List<String> itemIds = Lists.newArrayList();
            for (String enrollmentId : listOfIds) {
                Enrollment allocation = (Enrollment) enrollments.get(enrollmentId);
                // Both passes use the same skip tests, so courses are loaded for exactly the
                // enrollments whose rows the second pass writes. When report views are set,
                // completed enrollments are kept.
                if (!includeCompleted && allocation.isCompleted() && reportViews == null) {
                    // don't include completed when the flag is false unless it's VIEWS
                    continue;
                }
                // Enrollments of type Module.NONE are skipped unless report views are set.
                if (allocation.getType() == Module.NONE && reportViews == null) {
                    continue;
                }
                if (allocation instanceof CompositeEnrollment) {
                    List<CourseSession> sessions = ((CompositeEnrollment) allocation).getSessions();
                    if (sessions != null && sessions.size() > 0) {
                        for (CourseSession session : sessions) {
                            itemIds.add(session.getItemId());
                            if (reportViews != null) {
                                break;
                            }
                        }
                    }
                }
                if (reportViews != null) {
                    break;
                }
            }
            // A Guava Multimap returns an empty collection for an item with no courses, which
            // sends that session down the single-row branch below.
            Multimap<String, Course> coursesMap = assignmentLoader.loadCourses(itemIds);
            for (String enrollmentId : listOfIds) {
                Enrollment allocation = (Enrollment) enrollments.get(enrollmentId);
                if (!includeCompleted && allocation.isCompleted() && reportViews == null) {
                    // don't include completed when the flag is false, unless it's VIEWS
                    continue;
                }
                if (allocation.getType() == Module.NONE && reportViews == null) {
                    continue;
                }
                if (allocation instanceof CompositeEnrollment) {
                    List<CourseSession> sessions = ((CompositeEnrollment) allocation).getSessions();
                    if (sessions != null && sessions.size() > 0) {
                        for (CourseSession session : sessions) {
                            // Links each session back to its owning enrollment before any of its
                            // rows are written.
                            session.setCourse((CompositeEnrollment) allocation);
                            Collection<Course> coursesForItem = coursesMap.get(session.getItemId());
                            // Only a classroom-based session with at least one loaded course
                            // expands into one row per course. Any other session gets one row with
                            // a null course, so its KeyedBean columns stay empty.
                            if (session.getModule().isClassroomBased() && coursesForItem != null
                                    && !coursesForItem.isEmpty()) {
                                for (Course course : coursesForItem) {
                                    // Replaces the course's instructor list with the entries the
                                    // pool permits, keyed by entry name. This changes the loaded
                                    // Course object itself, and columnValue later filters that
                                    // already reduced list again.
                                    List<AppEntry> entries = permittedObjectPool.filterPermitted(course.getInstructors(),
                                            t -> courseName(t),
                                            ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, new ArrayList<>());
                                    course.setInstructors(entries);
                                    writeCourseRow(exportWriter, con, context, resBundle, nameCache, allocation, session, course, locale, permittedObjectPool);
                                    if (reportViews != null) {
                                        break;
                                    }
                                }
                                if (reportViews != null) {
                                    writeCourseRow(exportWriter, con, context, resBundle, nameCache, allocation, session, (Course) null, locale, permittedObjectPool);
                                }
                            } else {
                                writeCourseRow(exportWriter, con, context, resBundle, nameCache, allocation, session, (Course) null, locale, permittedObjectPool);
                            }
                            if (reportViews != null) {
                                break;
                            }
                        }
                        if (reportViews != null) {
                            writeCourseRow(exportWriter, con, context, resBundle, nameCache, allocation, (CourseSession) null, (Course) null, locale, permittedObjectPool);
                        }
                    } else {
                        // A composite enrollment with a null or empty session list still produces
                        // one row, with no session and no course.
                        writeCourseRow(exportWriter, con, context, resBundle, nameCache, allocation, (CourseSession) null, (Course) null, locale, permittedObjectPool);
                    }

                    if (reportViews != null) {
                        writeCourseRow(exportWriter, con, context, resBundle, nameCache, allocation, (CourseSession) null, (Course) null, locale, permittedObjectPool);
                    }
                } else {
                    // A non-composite enrollment produces exactly one row, with no session and no
                    // course.
                    writeCourseRow(exportWriter, con, context, resBundle, nameCache, allocation, (CourseSession) null, (Course) null, locale, permittedObjectPool);

                }
                if (reportViews != null) {
                    break;
                }
            }
            if (reportViews != null) {
                break;
            }
        }
    }    
    
    @Override
    protected Collection<LabelSource<?, ?>> loadColumns() {
        // The order of the four enums here fixes the cell order of every row. It also fixes the
        // header order, since getColumnKeys walks the same cached collection.
        List<LabelSource<?, ?>> col = new ArrayList<>();
        
        col.addAll(Arrays.asList(CourseLabel.values()));
        col.addAll(Arrays.asList(PermissionProvider.values()));
        col.addAll(Arrays.asList(KeyedBean.values()));
        col.addAll(Arrays.asList(BookingSource.values()));
        return col;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String columnValue(LabelSource<?, ?> column, Connection con, ContextManager context, ResourceBundle resBundle, NameCache nameCache, Enrollment enrollment, CourseSession session, Course course, PermittedObjectPool permittedObjectPool) {
        // A null result stays null, and writeCourseRow turns it into an empty cell.
        String stringValue = null;
        if (column instanceof CourseLabel) {
            stringValue = ((CourseLabel) column).getValue(context, resBundle, enrollment,
                    nameCache);

        } else if (column instanceof PermissionProvider) {
            // Permission columns need a session. For rows written without a session they return
            // null and give an empty cell.
            if (session != null) {
                if (PermissionProvider.INSTRUCTORS == column) {
                    // Session instructors pass through the pool using their display names, and
                    // only the permitted users are joined in the context's name format.
                    Collection<UserName> entries = permittedObjectPool.filterPermitted(session.getInstructors(),
                            t -> userDisplayName(t),
                            ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, new ArrayList<>());
                    stringValue = NameJoiner.join(context.getNameFormat(), entries);
                } else if (PermissionProvider.APPROVERS == column) {
                    
                    List<UserName> entries = permittedObjectPool.filterPermitted(session.getApprovers(), t -> userName(t),
                            ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER,
                            new ArrayList<>());

                    stringValue = NameJoiner.join(context.getNameFormat(), entries);
                } else {

                    stringValue = ((PermissionProvider) column).getValue(context, resBundle, session,
                            nameCache);
                }
            }
        } else if (column instanceof KeyedBean) {
            // Class-level columns need a course, so rows without a course leave them empty.
            if (course != null) {
                if (KeyedBean.CLASS_INSTRUCTORS == column) {

                    List<AppEntry> entryIDs = permittedObjectPool.filterPermitted(course.getInstructors(), t -> ownerName(t),
                            ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER,
                            new ArrayList<>());
                    // The permitted entries are turned into their user names, because NameJoiner
                    // joins UserName values.
                    ImmutableList<UserName> entries = FluentIterable.from(entryIDs).transform(t -> owner(t)).toList();
                    stringValue = NameJoiner.join(context.getNameFormat(), entries);
                } else {
                    stringValue = ((KeyedBean) column).getValue(context.getNameFormat(), course, nameCache);
                }
            }
        } else if (column instanceof BookingSource) {
            // Booking columns are read from the enrollment through the connection and do not
            // depend on the session or course.
            stringValue = ((BookingSource) column).getValue(con, enrollment, nameCache);
        }
        return stringValue;
    }

    /**
     * These small static accessors serve as the name functions passed to filterPermitted and as
     * the mapping from an entry to its user name.
     */
    private static UserName owner(AppEntry entry) {
        return entry.getUserName();
    }

    private static String ownerName(AppEntry entry) {
        return entry.getUserName().getDisplayName();
    }

    private static String userName(UserName name) {
        return name.getDisplayName();
    }

    private static String userDisplayName(UserName name) {
        return name.getDisplayName();
    }

    private static String courseName(AppEntry entry) {
        return entry.getName();
    }
    
}
