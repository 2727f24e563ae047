/*
 * Carries the header data of one appraisal for display: appraisee name, job title, department,
 * location, status and notes with their dates, closing date, remarks and the participant. Four
 * UserName values for the appraisee, appraiser, agreed and super roles are kept unformatted. The
 * format methods render them through whichever NameFormat the caller passes, so one details object
 * can be shown in several name styles. Several fields are public and non-final, so code holding
 * the object can overwrite them directly.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;

public class AppraisalDetails {
    public String appraiseeName;
    final public String title;
    final public String department;
    final public String location;
    public String status;
    public Timestamp statusDate;
    public String notes;
    public Timestamp notesDate;
    public Participant participantId;
    final public UserName appraiseeFormatter;
    final public UserName appraiserFormatter;
    final public UserName agreedFormatter;
    final public UserName superFormatter;
    public Timestamp closedDate;
    final public String remarks;
    /**
     * Not a constructor argument; stays null until code assigns it directly.
     */
    public String reference;

    /**
     * The parameter order puts location before department, which differs from the field order, so
     * callers must pass them in this order.
     */
    public AppraisalDetails(String appraiseeName, String title, String location, String department, String status, Timestamp statusDate,
                            String notes, Timestamp notesDate, Participant participantId, UserName appraiseeFormatter,
                            UserName appraiserFormatter, UserName agreedFormatter, UserName superFormatter,
                            Timestamp closedDate, String remarks) {
        this.appraiseeName = appraiseeName;
        this.title = title;
        this.department = department;
        this.status = status;
        this.statusDate = statusDate;
        this.notes = notes;
        this.notesDate = notesDate;
        this.appraiseeFormatter = appraiseeFormatter;
        this.appraiserFormatter = appraiserFormatter;
        this.superFormatter = superFormatter;
        this.closedDate = closedDate;
        this.location = location;
        this.agreedFormatter = agreedFormatter;
        this.remarks = remarks;
        this.participantId = participantId;
    }

    /**
     * Delegates to nameFormat, which must be non-null; the result depends entirely on that
     * format's formatName.
     */
    public String formatAppraiserName(NameFormat nameFormat) {
        return nameFormat.formatName(appraiserFormatter);
    }

    public String formatAppraiseeName(NameFormat nameFormat) {
        return nameFormat.formatName(appraiseeFormatter);
    }

    public String formatAgreedName(NameFormat nameFormat) {
        return nameFormat.formatName(agreedFormatter);
    }

    public String formatSuperName(NameFormat nameFormat) {
        return nameFormat.formatName(superFormatter);
    }

    public String getAppraiseeName() {
        return appraiseeName;
    }

    public String getTitle() {
        return title;
    }

    public String getDepartment() {
        return department;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }

    public Timestamp getStatusDate() {
        return statusDate;
    }

    public String getNotes() {
        return notes;
    }

    public Timestamp getNotesDate() {
        return notesDate;
    }

    public Participant getParticipantId() {
        return participantId;
    }

    public UserName getAppraiseeFormatter() {
        return appraiserFormatter;
    }

    public Timestamp getClosedDate() {
        return closedDate;
    }

    public String getRemarks() {
        return remarks;
    }
}
