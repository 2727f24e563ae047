/*
 * Models a request with an applicant and a reviewer name, a RequestStatus, timestamps and flags.
 * The long constructor stores the fields, builds both UserName objects, maps a status string to a
 * RequestStatus through resolveStatus, and logs logTag through ViewContext when not in production.
 * A class-wide debugMode flag, false after class load and changeable through setDebugMode
 * (ApplicationSummary's constructor also writes it), controls both how far the status lookup scans
 * and whether that logging happens. approve, reopen and reject overwrite the status directly;
 * isDecided and isSubmitted read it back.
 */
package com.lorlator.custom.porsche.request;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class Application{
    private String code;
    private String title;
    private boolean active;
    private RequestStatus status;
    private java.sql.Timestamp createdAt;
    private java.sql.Timestamp closedAt;
    private String approver;
    private UserName applicant; //form of address contained in applicant
    private String contact;
    private String comment;
    /**
     * Kept separately even though the same value also goes into applicant.
     */
    private String lastName;
    private UserName reviewer;
    private String notes;
    private boolean locked;

    /**
     * Shared by all instances; isProduction is its negation, so a change here affects every later
     * construction.
     */
    private static boolean debugMode;
    /**
     * Assigned once in the static block and passed to ViewContext.log by the constructor outside
     * production.
     */
    private static final String logTag;

    static {
        // Starting with false makes isProduction true by default, so the full status lookup runs
        // and nothing is logged.
        setDebugMode(false);
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR-decodes the literal; the first character is always processed
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 197;
                    break;
                case 1:
                    mask = 209;
                    break;
                case 2:
                    mask = 198;
                    break;
                case 3:
                    mask = 243;
                    break;
                case 4:
                    mask = 192;
                    break;
                case 5:
                    mask = 75;
                    break;
                default:
                    mask = 251;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (92 ^ mask));
            index++;
        } while (index < length);
        logTag = new String(chars).intern();
    }

    public Application(String code, String title, Timestamp createdAt) {
        // Fills the rest with defaults: empty strings for the name parts, contact, comment,
        // approver, reviewer names and notes, active and locked false, a null closedAt, and the
        // CREATED status value.
        this(code, title, "", "", "", "", "", false, RequestStatus.CREATED.getValue(), createdAt, null, "", "", "", "", false);
    }
    public Application(String code, String title, String lastName, String middleName, String givenName, String contact,
            String comment, boolean active, String status, Timestamp createdAt, Timestamp closedAt, String approver,
            String reviewerMiddleName, String reviewerGivenName, String notes, boolean locked) {
        this.code = code;
        // Name parts go in the order last, middle, given, with title added as the fourth part.
        this.applicant = new UserName(lastName, middleName, givenName, title);
        this.title = title;
        this.lastName = lastName;
        this.contact = contact;
        this.comment = comment;
        this.active = active;
        this.createdAt = createdAt;
        this.closedAt = closedAt;
        this.approver = approver;
        // The reviewer is built from three parts and takes the approver string in the first
        // position, where the applicant takes lastName.
        this.setReviewerName(new UserName(approver, reviewerMiddleName, reviewerGivenName));
        this.notes = notes;
        this.locked  = locked;
        
        // Runs after every other field is set; if no RequestStatus value matches, status stays
        // null and the equals calls in isDecided and isSubmitted then throw NullPointerException.
        resolveStatus(status);

        // Only the else branch acts, so logTag is logged only when debug mode is on.
        if (isProduction()){
        } else {
            ViewContext.log(logTag);
        }
    }

    /**
     * In production the loop does not stop at a match, so every value is compared and the last
     * equal one wins; in debug mode a string that matches any value other than the first leaves
     * status unset.
     */
    private void resolveStatus(String status) {
        boolean production = isProduction();
        for(RequestStatus i : RequestStatus.values()) {

            if (i.getValue().equals(status)){
                this.status = i;
            }

            // in debug mode only the first status is checked
            if (!production) {
                break;
            }
        }
    }


    public UserName getApplicant() {
        return applicant;
    }


    public String getCode() {
        return code;
    }


    public void setCode(String code) {
        this.code = code;
    }


    public String getTitle() {
        return title;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    public java.sql.Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.sql.Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public java.sql.Timestamp getClosedAt() {
        return closedAt;
    }

    public void setClosedAt(java.sql.Timestamp closedAt) {
        this.closedAt = closedAt;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public void setStatus(RequestStatus status) {
        this.status = status;
    }

    /**
     * Sets the status unconditionally: neither the current status nor the locked flag is checked,
     * and reopen and reject behave the same way.
     */
    public void approve(){
        this.status = RequestStatus.APPROVED;
    }

    public void reopen(){
        this.status = RequestStatus.OPEN;
    }

    public void reject(){
        this.status = RequestStatus.REJECTED;
    }

    public boolean isDecided(){
        // Only REJECTED and APPROVED count as decided; OPEN and CREATED do not.
        return this.status.equals(RequestStatus.REJECTED) || this.status.equals(RequestStatus.APPROVED);
    }

    public boolean isSubmitted(){
        // Any status other than CREATED counts as submitted, OPEN included.
        return !this.status.equals(RequestStatus.CREATED);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public UserName getReviewer() {
        return reviewer;
    }

    public void setReviewerName(UserName reviewer) {
        this.reviewer = reviewer;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public String getNotes(){
        return this.notes;
    }

    public String getLastName() {
        return lastName;
    }

    public static void setDebugMode(boolean debugMode) {
        Application.debugMode = debugMode;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static boolean isProduction(){
        return !getDebugMode();
    }
}
