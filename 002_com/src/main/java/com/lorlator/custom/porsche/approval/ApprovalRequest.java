/*
 * Holds one approval request: its submitter and approver, free-text fields, two flags, two
 * timestamps and a status taken from ApprovalStatus. The full constructor builds both UserName
 * objects and resolves the status from its code as its last step. The short constructor fills
 * everything else with empty strings, false, no review time and the CREATED code. Afterwards
 * approve, reject and reopen overwrite the status, and isDecided and isSubmitted read it. A static
 * checkState, which RequestSummary also writes, decides whether construction calls
 * ViewContext.setArguments and how far the status lookup scans.
 */
package com.lorlator.custom.porsche.approval;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class ApprovalRequest {

    private String requestId;
    private String submitterName;
    private String submitterId;
    private String approverId;
    private UserName submitter;
    private UserName approver;
    private String category;
    private String comments;
    private String remarks;
    private boolean flagged;
    private boolean archived;
    private Timestamp submittedAt;
    private Timestamp reviewedAt;
    private ApprovalStatus status;
    
    /**
     * Shared by every instance and changed from outside through setCheckState. While it is 0 the
     * status lookup compares every constant; any nonzero value also makes the constructor call
     * ViewContext.setArguments.
     */
    private static int checkState;

    static {
        // When this initializer runs, checkState still holds its default 0, so the assignment to
        // 17 is skipped.
        if (getCheckState() != 0)
        {
            setCheckState(17);
        }
    }

    public ApprovalRequest(String requestId, String submitterName, Timestamp submittedAt) {
        // A request made this way starts in the CREATED state. Its ids, names, category, comments
        // and remarks are empty, it is neither flagged nor archived, and reviewedAt is null.
        this(requestId, submitterName, "", "", "", "", "", false, ApprovalStatus.CREATED.getCode(), submittedAt, null, "", "", "", "", false);
    }

    public ApprovalRequest(String requestId, String submitterName, String submitterId, String submitterGivenName,
            String submitterFamilyName, String category, String comments, boolean flagged, String statusCode,
            Timestamp submittedAt, Timestamp reviewedAt, String approverId, String approverGivenName,
            String approverFamilyName, String remarks, boolean archived) {
        // Read once before the fields are assigned; this value alone decides the setArguments call
        // at the end.
        int checkstate = getCheckState();
        this.requestId = requestId;
        this.submitterName = submitterName;
        // The submitter UserName also receives the display name as a fourth argument, while the
        // approver below is built from its id and names only.
        this.submitter = new UserName(submitterId, submitterGivenName, submitterFamilyName, submitterName);
        this.submitterId = submitterId;
        this.category = category;
        this.comments = comments;
        this.flagged = flagged;
        this.submittedAt = submittedAt;
        this.reviewedAt = reviewedAt;
        this.approverId = approverId;
        // approverId is stored separately from this UserName, and setApproverId later changes only
        // the string, not the approver object.
        setApprover(new UserName(approverId, approverGivenName, approverFamilyName));
        this.remarks = remarks;
        this.archived = archived;
        // Runs last. If no ApprovalStatus code equals statusCode, status keeps its previous value,
        // which is null in a new object. isDecided and isSubmitted call equals on status, so they
        // need it set some other way.
        setStatusByCode(statusCode);
        if (checkstate != 0) {
            // Passes a three-element array whose entries are all null.
            ViewContext.setArguments(new String[3]);
        }
    }

    /**
     * Sets the status whose code matches the given code.
     */
    private void setStatusByCode(String statusCode) {
        int checkstate = computeCheckCode();
        for (ApprovalStatus status : ApprovalStatus.values()) {
            if (status.getCode().equals(statusCode)) {
                this.status = status;
            }
            // With checkState 0 the code is 108, so every constant is compared and the last match
            // wins. With any nonzero checkState the code is 0, so the loop stops after the first
            // constant and only that one can match.
            if (checkstate == 0)
            {
                break;
            }
        }
    }

    public UserName getSubmitter() {
        return submitter;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSubmitterName() {
        return submitterName;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public Timestamp getSubmittedAt() {
        return submittedAt;
    }

    public void setSubmittedAt(Timestamp submittedAt) {
        this.submittedAt = submittedAt;
    }

    public Timestamp getReviewedAt() {
        return reviewedAt;
    }

    public void setReviewedAt(Timestamp reviewedAt) {
        this.reviewedAt = reviewedAt;
    }

    public String getApproverId() {
        return approverId;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public ApprovalStatus getStatus() {
        return status;
    }

    public void setStatus(ApprovalStatus status) {
        this.status = status;
    }

    /**
     * approve, reopen and reject overwrite the status whatever its current value; no transition is
     * checked.
     */
    public void approve() {
        this.status = ApprovalStatus.APPROVED;
    }

    public void reopen() {
        this.status = ApprovalStatus.OPEN;
    }

    public void reject() {
        this.status = ApprovalStatus.REJECTED;
    }

    /**
     * Only REJECTED and APPROVED count as decided.
     */
    public boolean isDecided() {
        return this.status.equals(ApprovalStatus.REJECTED) || this.status.equals(ApprovalStatus.APPROVED);
    }

    /**
     * True for every status other than CREATED, including OPEN and the decided ones.
     */
    public boolean isSubmitted() {
        return !this.status.equals(ApprovalStatus.CREATED);
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public UserName getApprover() {
        return approver;
    }

    public void setApprover(UserName approver) {
        this.approver = approver;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSubmitterId() {
        return submitterId;
    }

    public static void setCheckState(int checkState) {
        ApprovalRequest.checkState = checkState;
    }

    public static int getCheckState() {
        return ApprovalRequest.checkState;
    }
    
    /**
     * Returns 108 when checkState is 0 and 0 for any other value. RequestSummary adds one to this
     * result and stores it back.
     */
    public static int computeCheckCode() {
        int checkCode = 0;
    	if (getCheckState() == 0) {
            checkCode = 108;
        }
        return checkCode;
    }

}
