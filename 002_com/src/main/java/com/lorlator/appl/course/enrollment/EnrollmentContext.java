/*
 * Holds the data loaded for one enrollment: the transcript entry, its user, its course, the view
 * that applies to that course, the enrollment policy and up to three resolved name permissions.
 * Objects start empty and are filled only through loadContext, which reads everything on the given
 * connection; the getters return null until then. Which view applies depends on the course type:
 * HOME courses use the self view, others the default view.
 */
package com.lorlator.appl.course.enrollment;

import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.catalog.CatalogScope;
import com.lorlator.appl.catalog.model.EnrollmentPolicy;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.appl.enrollment.CourseSession2;
import com.lorlator.appl.keyfunctions.Permission;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.util.Validate;

import java.sql.Connection;

public final class EnrollmentContext {
    final EnrollmentLoader owner;
    private TranscriptEntry3  transcript;
    private User      user;
    private Course     courseType;
    private ChargeRecord            defaultView;
    private CourseSession2         selfView;
    private EnrollmentPolicy               track;
    private Permission            fullName;
    private Permission            parentName;
    private Permission            guardianName;

    private EnrollmentContext(final EnrollmentLoader owner) {
        this.owner = owner;
    }

    public final Permission getFullName() {
        return this.fullName;
    }

    public final Permission getParentName() {
        return this.parentName;
    }

    public final Permission getGuardianName() {
        return this.guardianName;
    }

    public final User getUser() {
        return this.user;
    }

    public final TranscriptEntry3 getTranscript() {
        return this.transcript;
    }

    public final Course getCourseType() {
        return this.courseType;
    }

    /**
     * @return the currentContext
     */
    public final CourseFilter getActiveView() {
        // HOME courses yield the self view, any other type the default view, whichever one load
        // filled in.
        return NavItem.HOME.equals(this.courseType.getType())
                ? this.selfView
                : this.defaultView;
    }

    public final CatalogScope getCatalogView() {
        return this.courseType.getType() == NavItem.HOME
                ? this.selfView
                : this.defaultView;
    }

    public final EnrollmentPolicy getTrack() {
        return this.track;
    }

    private final void load(final ContextManager session, final Connection connection) {
        // The transcript id comes from the owner loader; the user and course are found from the
        // loaded transcript, so this read must come first.
        this.transcript = new TranscriptDao2(connection).findById(EnrollmentLoader.getTranscriptId(this.owner));

        // Static flag shared with ColumnsWithSignature, which sets it when no view context is
        // current.
        boolean singleItem = EnrollmentEntry.isFullScan();
        this.user = User.load(session, connection, this.transcript.getUserId());

        // Without a session, the default course root is used and no policy or permissions are
        // loaded below.
        final Course system = session == null
                ? Course.DEFAULT
                : session.getCourseService().getRootCourse();

        this.courseType = system.find(connection, this.transcript.getCourseId());

        // A HOME course must be a ContainerNode and other types a CourseRecord, or the cast throws
        // ClassCastException.
        if (this.courseType.getType() == NavItem.HOME) {
            this.selfView = ((ContainerNode) this.courseType)
                    .getSelfView(this.transcript.getViewId());

            // The default view of a HOME course is also loaded unless the full-scan flag is set.
            if (!singleItem) {
                this.defaultView = ((CourseRecord) this.courseType)
                        .getDefaultView(this.transcript.getViewId());
            }
        } else {
            this.defaultView = ((CourseRecord) this.courseType).getDefaultView(this.transcript.getViewId());
        }

        if (session != null) {
            this.track = session.getPolicyService().find(connection, EnrollmentLoader.getTrackId(this.owner));

            // With no policy found, load returns and every name permission stays null.
            if (this.track == null) {
                return;
            }
            // Each permission is resolved only when its key in the policy is non-blank; a blank
            // key leaves that field null.
            if (!Validate.isBlank(this.track.getGuardianNameKey())) {
                this.guardianName = Permission.resolve(session,
                        connection, this.track.getGuardianNameKey(), session.getContextSettings());
            }
            if (!Validate.isBlank(this.track.getParentNameKey())) {
                this.parentName = Permission.resolve(session,
                        connection, this.track.getParentNameKey(), session.getContextSettings());
            }
            if (!Validate.isBlank(this.track.getOtherNameKey())) {
                Permission.resolve(session, connection,
                        this.track.getOtherNameKey(), session.getContextSettings());
            }
            // Without a full-name key, load returns here and keeps the track found above.
            if (Validate.isBlank(this.track.getFullNameKey())) {
                return;
            }

            this.fullName = Permission.resolve(session,
                    connection, this.track.getFullNameKey(), session.getContextSettings());

            if (singleItem) {
                return;
            }
        }

        this.track = null;
    }

    /**
     * The access argument is not used; the object stays empty until loadContext fills it.
     */
    EnrollmentContext(final EnrollmentLoader owner, final ContextAccess access) {
        this(owner);
    }

    /**
     * Package-level entry point that runs the private load on the given context.
     */
    static void loadContext(final EnrollmentContext context, final ContextManager session, final Connection connection) {
        context.load(session, connection);
    }

}
