/*
 * Reconciles one transcript entry with a user's award record and the certification enrollment
 * behind it. process looks up the existing award by user, course and session, along with the
 * certification enrollment for the entry. processRecord then either does nothing, deletes the
 * award, creates one through processEnrollment, or refreshes the award's start and end times and
 * saves it. processEnrollment either schedules a new grace period with a computed course title or
 * updates the existing one, depending on whether the context reports the final time as available.
 * Subclasses reach the DAOs through the protected getters.
 */
package com.lorlator.appl.transcriptdelivery;

import static com.lorlator.format.TitleFormat.TITLE_FORMAT;

import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.report.ReportFormat2;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.appl.award.AwardDao;
import com.lorlator.dao.appl.certification.CertificationDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;

public class TranscriptProcessor {

    protected final ContextManager context;
    private final Connection connection;
    private final String sessionKey;
    private final SignatureContext signatureContext;

    private final AwardDao awardDao;
    private final CertificationDao certificationDao;

    public TranscriptProcessor(ContextManager context, Connection connection, String sessionKey,
            SignatureContext signatureContext) {
        this.context = context;
        this.connection = connection;
        this.sessionKey = sessionKey;
        this.signatureContext = signatureContext;

        // Both DAOs are bound to this processor's connection, so every lookup, save and delete
        // here runs on it.
        this.awardDao = new AwardDao(connection);
        this.certificationDao = new CertificationDao(connection);
    }

    public void process(TranscriptEntry3 transcriptEntry3, Timestamp postTime) {
        // A null PublishOptions is passed straight through to the record logic.
        process(transcriptEntry3, postTime, null);
    }

    public void process(TranscriptEntry3 transcriptEntry3, Timestamp postTime, PublishOptions publishOptions) {
        AssignmentDetails record = awardDao.find(transcriptEntry3.getUserId(), transcriptEntry3.getCourseId(),
                transcriptEntry3.getSessionId());

        // The lookup uses the post time, and its last flag says whether the entry's override time
        // is available; processRecord then receives the time returned with the enrollment, not the
        // original post time, and a null final time.
        Pair<Certification, Timestamp> tuple = certificationDao.findEnrollment(context,
                transcriptEntry3.getCertificationId(), transcriptEntry3.getSessionId(), postTime, true,
                context.isTimeAvailable(transcriptEntry3.getOverrideTime()));

        // Now, we process this record:

        processRecord(transcriptEntry3, tuple.second, record, tuple.first, null, publishOptions);
    }

    /**
     * The order of checks matters: an inactive status is handled before a missing certification,
     * so an inactive entry deletes its award even when a certification exists. From the
     * certification-null check onward, record is known to be non-null whenever certification is
     * null, because the both-null case has already returned.
     */
    protected void processRecord(TranscriptEntry3 transcriptEntry3, Timestamp postTime, AssignmentDetails record,
            Certification certification, Timestamp finalTime, PublishOptions publishOptions) {
        
    	// Preliminary checks:
        if (certification == null && record == null)
            return;

        // If record is inactive, we remove the prior award:
        if (!CourseStatus.isActive(transcriptEntry3.getStatusCode())) {
            // An inactive entry with no award has nothing to remove.
            if (record == null)
                return;
            else {
                removeRecord(record);
                return;
            }
        }
        // If certification has been removed, we remove the prior award:
        if (certification == null) {
            // The award exists but no certification enrollment matched, so the award is deleted.
            removeRecord(record);
            return;
        }

       // If there is no prior award, we make one
        if (record == null) {
            processEnrollment(transcriptEntry3, postTime, certification, finalTime, publishOptions);
            return;
        }

        // If records are not for the same certification, remove one and make another
        if (!record.getRecordKey().equals(certification.getRecordId())) {
            // If the award's key is "A" and the certification's record id is "B", the old award is
            // deleted before a new enrollment is created for the current certification.
            removeRecord(record);
            processEnrollment(transcriptEntry3, postTime, certification, finalTime, publishOptions);
            return;
        }

        // A matching but inactive certification leaves the award untouched.
        if (certification.getStatus() == RecordStatus.INACTIVE)
            return;

        // The grace end is computed from the certification, the award's user, course and catalog,
        // and the post time; it becomes the new end time, and the post time becomes the start.
        Timestamp computeGracePeriod = GracePeriodCalculator.computeGraceEnd(connection, certification,
                EKPDate.systemCalendarFactory(), record.getUserId(), record.getCourseId(), record.getCatalogId(),
                postTime);
        record.setStartTime(postTime);
        record.setEndTime(computeGracePeriod);

        // Reset the attempt count:
        record.setAttempt(0);

        User user = User.load(context, this.connection, record.getUserId());
        Course course = loadCourse(context, connection, record.getCourseId());

        // The job reads the attempt after the reset, so it carries 0; user and course are loaded
        // fresh, and course is null when the award's course id is blank.
        TranscriptJob job = new TranscriptJob(connection, context, record.getCatalogId(), certification, user, course,
                record.getAttempt(), postTime, finalTime, false, null);
        awardDao.save(record, this.signatureContext, job);
    }

    /**
     * Returns null without any lookup when the course id is blank.
     */
    private Course loadCourse(ContextManager context, Connection connection, String courseId) {
        Course course = null;
        if (!Validate.isBlank(courseId)) {
            course = context.getCourses().findCourse(connection, courseId);
        }
        return course;
    }

    protected CertificationDao getCertificationDao() {
        return certificationDao;
    }

    protected AwardDao getAwardDao() {
        return awardDao;
    }

    /**
     * Deletes the award through the static AwardDao.delete on this processor's connection.
     */
    private void removeRecord(AssignmentDetails record) {
        AwardDao.delete(connection, record);
    }

    private void processEnrollment(TranscriptEntry3 transcriptEntry3, Timestamp postTime,
            Certification certification, Timestamp finalTime, PublishOptions publishOptions) {
        
    	// Only the available branch builds a course title; the other branch updates the existing
    	// grace period from the entry's fields.
    	if (context.isTimeAvailable(finalTime)) {
            // A retired certification gets no new enrollment.
            if (certification.isRetired())
                return;

            // Title attributes are read at the final time when one is set, else at the post time.
            AttributeValue attrValue = ApplicationDao.findAttributes(connection, transcriptEntry3.getSessionId(),
                    finalTime != null ? finalTime : postTime);

            String title = attrValue.title;
            String subtitle = attrValue.subtitle;

            String bundleKey = transcriptEntry3.getBundleKey();
            // A non-empty bundle key lets the bundle content's title, when present, replace the
            // attribute title; the subtitle is kept.
            if (!StringUtils.isEmpty(bundleKey)) {
                LanguageBundleService s = new LanguageBundleService(connection, context, null);

                @SuppressWarnings("unchecked")
                LearningObjectContent content = (LearningObjectContent) s.findBundle(bundleKey).get();
                if (content != null && content.getTitle() != null) {
                    title = content.getTitle();
                }
            }

            DatabaseType type = DatabaseType.forConnection(connection);

            ReportFormat2 format = new CourseDao(context, connection).findReportFormat(
                    User.load(context, connection, transcriptEntry3.getUserId()).getProfileId());
            String courseTitle;

            if (format.getFormat() == TITLE_FORMAT) {
                courseTitle = TITLE_FORMAT.format(new AttributeValue(title, subtitle));
                // The formatted title is cut to 255 characters using the database type's own
                // truncation.
                courseTitle = type.truncate(courseTitle, 255);
            } else {
                // Room is reserved for the subtitle plus three separator characters: a
                // 20-character subtitle leaves 255 - 20 - 3 = 232 characters for the title-format
                // result before the profile's format is applied.
                int len = 255 - subtitle.length() - " - ".length();
                String titleFormatResult = type.truncate(TITLE_FORMAT.format(new AttributeValue(title, subtitle)), len);

                AttributeValue newValue = new AttributeValue(titleFormatResult, subtitle);
                courseTitle = format.getFormat().formatWith(newValue, false);
            }

            // Schedules the grace period with the computed title, passing on the post and final
            // times, session key, signature context and publish options.
            GracePeriodCalculator.scheduleGrace(context, connection, transcriptEntry3.getUserId(),
                    certification.getRecordId(), courseTitle, transcriptEntry3.getCourseId(), true, null, false,
                    context.getSiteId(), transcriptEntry3.getSessionId(), postTime, sessionKey, signatureContext,
                    certification, true, false, finalTime, null, publishOptions);
        } else {
            GracePeriodCalculator.updateGrace(this.context, this.connection, certification,
                    transcriptEntry3.getCourseId(), transcriptEntry3.getUserId(), transcriptEntry3.getSessionId(),
                    transcriptEntry3.getBundleKey(), postTime, signatureContext);
        }

    }

}
