/*
 * Represents one editable row of appraisal data: an employee's ratings and comments from the
 * appraisee, appraiser and agreed sides, plus edit, copy and hidden flags and a last-updated time.
 * getValueFor serves table columns by mapping each Column through RecordColumnSwitch.CASES, while
 * the interface getters serve the same data to rating and comment consumers. A hidden row masks
 * its three ratings as null in getValueFor and in the getX rating getters. The getXValue getters
 * and the static raw accessors return the stored values regardless. Only saved and selected change
 * after construction.
 */
package com.lorlator.appl.appraisal;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;

import com.lorlator.reminder.mail.MailMessage;

public class AppraisalRecord3 implements AppraisalEntry, RatingSource, CommentSource {
    final public String displayName;
    final public String employeeCode;
    final public String employeeName;
    final public int sequence;
    final public int ordinal;
    final private String appraiseeComment;
    final private String appraiserComment;
    final private String displayNameValue;

    final private String appraiseeRating;
    final private String appraiserRating;
    final private String agreedRating;

    /**
     * canEdit and canCopy are fixed per row; hidden is private and is read through isHidden,
     * getValueFor or isHiddenFlag.
     */
    final public boolean canEdit;
    final public boolean canCopy;
    final private boolean hidden;
    final public Timestamp lastUpdated;

    /**
     * Row state kept apart from the stored data: selected is set by setSelected and saved by
     * markSaved, and both start false.
     */
    private boolean saved;
    private boolean selected;

    private static final String ERROR_PREFIX;

    // decodes the text once at class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 167;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 232;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 131;
                    break;
                default:
                    mask = 195;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (129 ^ mask));
            index++;
        } while (index < chars.length);
        ERROR_PREFIX = new String(chars).intern();
    }

    public AppraisalRecord3(String rowId,
                            String employeeCode,
                            String employeeName,
                            int sequence,
                            int ordinal,
                            String displayNameValue,
                            Timestamp updatedAt,
                            String appraiseeNotes,
                            String appraiserNotes,
                            String appraiseeRating,
                            String appraiserRating,
                            String agreedRating,
                            boolean canEdit,
                            boolean copyAllowed,
                            boolean hidden) {
        // The displayName field receives the rowId argument; the display text itself is kept
        // separately in displayNameValue.
        this.displayName = rowId;
        this.employeeCode = employeeCode;
        this.employeeName = employeeName;
        this.sequence = sequence;
        this.ordinal = ordinal;
        this.displayNameValue = displayNameValue;
        this.lastUpdated = updatedAt;
        this.appraiseeComment = appraiseeNotes;
        this.appraiserComment = appraiserNotes;
        this.appraiseeRating = appraiseeRating;
        this.appraiserRating = appraiserRating;
        this.agreedRating = agreedRating;
        this.canEdit = canEdit;
        this.canCopy = copyAllowed;
        this.hidden = hidden;
    }


    /**
     * CASES must hold an entry for every Column ordinal. Any entry outside 1 to 10 throws
     * RuntimeException, whose message appends the column's name to ERROR_PREFIX; column must be
     * non-null.
     */
    public Object getValueFor(Column column) {
        // the table maps each Column to one of the cases below
        switch (RecordColumnSwitch.CASES[column.ordinal()]) {
            case 1:
                // Text columns never return null, because defaultString turns a missing value into
                // an empty string.
                return StringUtils.defaultString(displayNameValue);
            case 2:
                return lastUpdated;
            case 3:
                return StringUtils.defaultString(appraiseeComment);
            case 4:
                return StringUtils.defaultString(appraiserComment);
            case 5:
                // Ratings read as null when the row is hidden, so a table shows no rating for that
                // row.
                return hidden ? null : appraiseeRating;
            case 6:
                return hidden ? null : appraiserRating;
            case 7:
                return hidden ? null : agreedRating;
            case 8:
                return canEdit;
            case 9:
                // Returns the record itself, which lets the column's consumer reach the whole row.
                return this;
            case 10:
                return hidden;
            default:
                throw new RuntimeException(ERROR_PREFIX + column.name());
        }
    }

    @Override
    public Timestamp getLastUpdated() {
        return lastUpdated;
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

    @Override
    public String getAppraiserCommentValue() {
        return appraiserComment;
    }

    @Override
    public String getAppraiseeCommentValue() {
        return appraiseeComment;
    }

    @Override
    public String getDisplayNameValue() {
        return displayNameValue;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * This type keeps no agreed comment, agreed notes or scales, so these two getters and the
     * three scale getters below always return null.
     */
    @Override
    public String getAgreedComment() {
        return null;
    }

    @Override
    public String getAgreedNotes() {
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
    public MailMessage getAppraiserScale() {
        return null;
    }

    @Override
    public MailMessage getAppraiseeScale() {
        return null;
    }

    @Override
    public MailMessage getAgreedScale() {
        return null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Stores the flag and returns the same value, so a caller can set and test it in one
     * expression.
     */
    public boolean markSaved(boolean saved) {
        this.saved = saved;
        return saved;
    }

    /**
     * These static accessors read fields directly and ignore hidden; a null row argument throws
     * NullPointerException.
     */
    static boolean isHiddenFlag(AppraisalRecord3 row) {
        return row.hidden;
    }

    static String getAppraiseeRatingRaw(AppraisalRecord3 row) {
        return row.appraiseeRating;
    }

    static String getAppraiserRatingRaw(AppraisalRecord3 row) {
        return row.appraiserRating;
    }

    static String getAgreedRatingRaw(AppraisalRecord3 row) {
        return row.agreedRating;
    }

    static String getDisplayNameRaw(AppraisalRecord3 row) {
        return row.displayNameValue;
    }

    static String getAppraiseeCommentRaw(AppraisalRecord3 row) {
        return row.appraiseeComment;
    }

    static String getAppraiserCommentRaw(AppraisalRecord3 row) {
        return row.appraiserComment;
    }

}
