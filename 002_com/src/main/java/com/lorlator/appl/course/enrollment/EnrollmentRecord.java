package com.lorlator.appl.course.enrollment;

import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.PermissionProvider;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.LearningLanguageHolder;
import com.lorlator.appl.user.User;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Represents a record of an enrollment event occurring in an institution.
 * 
 */
public class EnrollmentRecord extends PermissionProvider implements SignatureContext, LearningLanguageHolder, Serializable {
    private static final long  serialVersionUID = 5457642126844390785L;
    private String             courseId;
    private User            user;
    private CourseFilter  institution;
    private String             term;
    private Timestamp          startDate;
    private String             sectionCode;
    private EnrollmentStatus               status = EnrollmentStatus.PENDING;
    private String             note;
    private User            approver;
    private String             reason;
    private Timestamp          approvalDate;
    private Timestamp lastUpdatedDate;
    private String updaterLegalName;
    private String updateMeaning;
    private String lastUpdatedByUid;

    EnrollmentRecord() {
        // intentionally blank
    }

    /**
     * @param axpContext
     * @param userId
     * @param contextUid
     * @param uid
     */
    public EnrollmentRecord(final String axpContext, final String userId,
            final String contextUid,
            final String uid) {
        super(userId, contextUid, uid);
        this.courseId = axpContext;
    }

    @Override
    public String getDisplayName() {
        return this.courseId;
    }

    /**
     * @param ec
     *            the course id to set
     */
    public void setCourseId(final String ec) {
        this.courseId = ec;
    }

    /**
     * @return the user
     */
    public User getUser() {
        return this.user;
    }

    /**
     * @param user
     *            the user to set
     */
    public void setUser(final User user) {
        this.user = user;
    }

    /**
     * @return the institution
     */
    public CourseFilter getInstitution() {
        return this.institution;
    }

    /**
     * @param orgGroup
     *            the institution to set
     */
    public void setInstitution(final CourseFilter orgGroup) {
        this.institution = orgGroup;
    }

    /**
     * @return the term
     */
    public String getTerm() {
        return this.term;
    }

    /**
     * @param term
     *            the term to set
     */
    public void setTerm(final String term) {
        this.term = term;
    }

    /**
     * @return the startDate
     */
    public Timestamp getStartDate() {
        return this.startDate;
    }

    /**
     * @param startDate
     *            the startDate to set
     */
    public void setStartDate(final Timestamp startDate) {
        this.startDate = startDate;
    }

    /**
     * @return the sectionCode
     */
    public String getSectionCode() {
        return this.sectionCode;
    }

    /**
     * @param sectionCode
     *            the sectionCode to set
     */
    public void setSectionCode(final String sectionCode) {
        this.sectionCode = sectionCode;
    }

    /**
     * @return the status
     */
    public EnrollmentStatus getStatus() {
        return this.status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(final EnrollmentStatus status) {
        this.status = status;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return this.note;
    }

    /**
     * @param note
     *            the note to set
     */
    public void setNote(final String note) {
        this.note = note;
    }

    /**
     * @return the approver
     */
    public User getApprover() {
        return this.approver;
    }

    /**
     * @param approver
     *            the approver to set
     */
    public void setApprover(final User approver) {
        this.approver = approver;
    }

    /**
     * @return the reason
     */
    public String getReason() {
        return this.reason;
    }

    /**
     * @param reason
     *            the reason to set
     */
    public void setReason(final String reason) {
        this.reason = reason;
    }

    /**
     * @return the approvalDate
     */
    public Timestamp getApprovalDate() {
        return this.approvalDate;
    }

    /**
     * @param approvalDate
     *            the approvalDate to set
     */
    public void setApprovalDate(final Timestamp approvalDate) {
        this.approvalDate = approvalDate;
    }

    @Override
    public Timestamp getLastUpdatedDate() {
        return this.lastUpdatedDate;
    }

    @Override
    public void setLastUpdatedDate(final Timestamp date) {
        this.lastUpdatedDate = date;
    }

    @Override
    public String getUpdaterLegalName() {
        return this.updaterLegalName;
    }

    @Override
    public void setUpdaterLegalName(final String name) {
        this.updaterLegalName = name;
    }

    @Override
    public String getUpdateMeaning() {
        return this.updateMeaning;
    }

    @Override
    public void setUpdateMeaning(final String meaning) {
        this.updateMeaning = meaning;
    }

    @Override
    public String getLastUpdatedByUid() {
        return this.lastUpdatedByUid;
    }

    @Override
    public void setLastUpdatedByUid(final String string) {
        this.lastUpdatedByUid = string;
    }

    @Override
    public String getLocaleTag() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

}
