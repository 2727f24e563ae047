/*
 * Represents one appraisal row: ratings from the three sides with their MailMessage scales, rating
 * label, detail and note, an appraisee notes text, two comments, and hidden and copy flags.
 * Ratings and scales are masked as null for a hidden row. getValueFor serves the table columns it
 * knows and returns null for the rest, and rows sort by the Assignment held in sortKey. Unlike
 * AppraisalRecord3, the comment-value, display-name and last-updated getters always return null
 * here.
 */
package com.lorlator.appl.appraisal;

import java.sql.Timestamp;

import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.MailMessage;

public class AppraisalRow2 implements Comparable<AppraisalRow2>, AppraisalEntry, RatingSource, CommentSource {
    public final String rowId;
    public final String employeeCode;
    public final String employeeName;
    public final String appraiseeNotes;
    public final String appraiseeRating;
    public final String appraiserRating;
    public final String appraiserComment;
    public final String appraiseeComment;
    public final String agreedRating;
    public final MailMessage appraiseeScale;
    public final MailMessage appraiserScale;
    public final MailMessage agreedScale;
    public final String ratingLabel;
    public final String ratingDetail;
    public final String ratingNote;
    public final boolean hidden;
    public final boolean copyAllowed;
    /**
     * sortKey and selectedKey are public and mutable; sortKey drives compareTo and may be null.
     */
    public Assignment sortKey;
    public String selectedKey;

    public AppraisalRow2(String rowId, String employeeCode, String employeeName, String appraiseeNotes, String appraiseeRating, String appraiserRating, String agreedRating, MailMessage appraiseeScale, MailMessage appraiserScale, MailMessage agreedScale, String ratingLabel, String ratingDetail, String ratingNote, boolean hidden, boolean copyAllowed, String appraiseeComment, String appraiserComment) {
        this.rowId = rowId;
        this.employeeCode = employeeCode;
        this.employeeName = employeeName;
        this.appraiseeNotes = appraiseeNotes;
        this.appraiseeRating = appraiseeRating;
        this.appraiserRating = appraiserRating;
        this.agreedRating = agreedRating;
        this.appraiseeScale = appraiseeScale;
        this.appraiserScale = appraiserScale;
        this.agreedScale = agreedScale;
        this.ratingLabel = ratingLabel;
        this.ratingDetail = ratingDetail;
        this.ratingNote = ratingNote;
        this.hidden = hidden;
        this.copyAllowed = copyAllowed;
        // the comment fields are filled crosswise: appraiserComment keeps the appraisee's text and the other way round
        this.appraiserComment = appraiseeComment;
        this.appraiseeComment = appraiserComment;

    }

    @Override
    public int compareTo(AppraisalRow2 o) {
        // A row whose sortKey is null compares as less than the other row. Only when both keys
        // exist are their getSortOrder values compared, so getSortOrder must not return null.
        if (sortKey == null)
            return -1;
        if (o.sortKey == null)
            return 1;

        return sortKey.getSortOrder().compareTo(o.sortKey.getSortOrder());
    }

    public String getAppraiseeNotes() {
        return appraiseeNotes;
    }

    @Override
    public String getAgreedRatingValue() {
        return agreedRating;
    }

    @Override
    public String getAppraiseeRatingValue() {
        return appraiseeRating;
    }

    @Override
    public String getAppraiserRatingValue() {
        return appraiserRating;
    }

    public String getRatingLabel() {
        return ratingLabel;
    }

    public String getRatingDetail() {
        return ratingDetail;
    }

    public String getRatingNote() {
        return ratingNote;
    }

    /**
     * These three getters return null, because this type supplies no comment values or display
     * name through them.
     */
    @Override
    public String getAppraiserCommentValue() {
        return null;
    }

    @Override
    public String getAppraiseeCommentValue() {
        return null;
    }

    @Override
    public String getDisplayNameValue() {
        return null;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String getAgreedComment() {
        return appraiserComment;
    }

    @Override
    public String getAgreedNotes() {
        return appraiseeComment;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    /**
     * Package-private; it switches on the Column enum directly, so an unlisted column, or a rating
     * on a hidden row, yields null instead of an error. column must be non-null, since switching
     * on a null enum throws NullPointerException.
     */
    Object getValueFor(Column column) {

        switch (column) {
            case APPRAISEE_RATING:
                return hidden ? null : appraiseeRating;
            case APPRAISER_RATING:
                return hidden ? null : appraiserRating;
            case AGREED_RATING:
                return hidden ? null : agreedRating;
            case RATING_NA:
                return this.hidden;

            case ALLOW_COPY:
                return copyAllowed;

            case APPRAISEE_COMMENTS:
                // Because of the crosswise fill, this returns the text passed as the
                // appraiseeComment argument, and APPRAISER_COMMENTS returns the appraiserComment
                // argument.
                return appraiserComment;

            case APPRAISER_COMMENTS:
                return appraiseeComment;


            default:
                return null;
        }
    }

    @Override
    public Timestamp getLastUpdated() {
        return null;
    }

    @Override
    public String getAgreedRating() {
        return hidden ? null : agreedRating;
    }

    @Override
    public String getAppraiseeRating() {
        return hidden ? null : appraiseeRating;
    }

    @Override
    public String getAppraiserRating() {
        return hidden ? null : appraiserRating;
    }

    @Override
    public MailMessage getAgreedScale() {
        // Scales follow the same masking as ratings and are null for a hidden row.
        return hidden ? null : agreedScale;
    }

    @Override
    public MailMessage getAppraiseeScale() {
        return hidden ? null : appraiseeScale;
    }

    @Override
    public MailMessage getAppraiserScale() {
        return hidden ? null : appraiserScale;
    }
}
