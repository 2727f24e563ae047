/*
 * Carries one appraisal item row: fixed public identity fields, six private text fields, an update
 * timestamp and flags, plus two mutable UI flags, checked and selected. getField maps each
 * RatingField to one stored value. The hidden flag withholds the fourth, fifth and sixth texts,
 * both there and in the IfVisible getters. The plain getters and the package-level static
 * accessors return those texts whatever hidden is. The extra and details accessors always return
 * null for this row type.
 */
package com.lorlator.appl.appraisal;

import java.sql.Timestamp;

import com.lorlator.selection.Choice;
import org.apache.commons.lang3.StringUtils;

// CHECKSTYLE NAMES IGNORE
/**
 * Model of an item row in the appraisal tables.
 *
 *
 */

public class AppraisalRecord2 implements Identifiable, Rateable, Timestamped {

    public final String code;
    public final String title;
    public final String kind;
    public final int position;
    public final int level;

    private final String primaryText;
    public final Timestamp updatedAt;
    private final String secondaryText;
    private final String thirdText;
    private final String fourthText;
    private final String fifthText;
    private final String sixthText;
    public final boolean active;
    /**
     * checked and selected are the only fields that can change after construction; both start
     * false.
     */
    private boolean checked;
    public final boolean visible;
    private final boolean hidden;

    private boolean selected;

    /**
     * Stores every argument as given, with no null or range checks.
     */
    public AppraisalRecord2(String code, String title, String kind, int position, int level, String primaryText,
            Timestamp updatedAt, String secondaryText, String thirdText, String fourthText, String fifthText,
            String sixthText, boolean active, boolean visible, boolean hidden) {
        super();
        this.code = code;
        this.title = title;
        this.kind = kind;
        this.position = position;
        this.level = level;
        this.primaryText = primaryText;
        this.updatedAt = updatedAt;

        this.secondaryText = secondaryText;
        this.thirdText = thirdText;

        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.active = active;
        this.visible = visible;
        this.hidden = hidden;

    }

    /**
     * The return type varies by field: COMPETENCY_REMARK yields the Timestamp, AGREED_REMARK
     * yields the active flag and HIDDEN yields a Boolean, so callers must cast according to the
     * field they ask for.
     */
    public Object getField(RatingField field) {
        switch (field) {
        case COMPETENCY_TEXT:
            // defaultString turns a null text into a non-null one, so the first three texts never
            // come back null from here.
            return StringUtils.defaultString(this.primaryText);
        case COMPETENCY_REMARK:
            return this.updatedAt;
        case APPRAISEE_RATING:
            return StringUtils.defaultString(this.secondaryText);
        case APPRAISEE_REMARK:
            return StringUtils.defaultString(this.thirdText);
        case APPRAISER_RATING:
            // While hidden is set, the three appraiser and agreed values come back as null instead
            // of their stored text.
            if (hidden) {
                return null;
            } else {
                return this.fourthText;
            }
        case APPRAISER_REMARK:
            if (hidden) {
                return null;
            } else {
                return this.fifthText;
            }
        case AGREED_RATING:
            if (hidden) {
                return null;
            } else {
                return this.sixthText;
            }
        case AGREED_REMARK:
            return this.active;
        case RECORD:
            return this;
        case HIDDEN:
            return this.hidden;

        // Any RatingField not listed above throws, with label followed by the constant's name as
        // the message.
        default:
            throw new RuntimeException(label + field.name());
        }
    }

    /**
     * Applies the same hidden rule as getField, so both paths agree on what is withheld.
     */
    @Override
    public String getFifthTextIfVisible() {
        if (hidden) {
            return null;
        }
        return this.fifthText;
    }

    @Override
    public String getSixthTextIfVisible() {
        if (hidden) {
            return null;
        }
        return this.sixthText;
    }

    @Override
    public String getFourthTextIfVisible() {
        if (hidden) {
            return null;
        }
        return this.fourthText;
    }

    /**
     * Unlike the IfVisible variants, these plain getters ignore hidden.
     */
    @Override
    public String getSixthText() {
        return this.sixthText;
    }

    @Override
    public String getFourthText() {
        return this.fourthText;
    }

    @Override
    public String getFifthText() {
        return this.fifthText;
    }

    @Override
    public String getThirdText() {
        return this.thirdText;
    }

    @Override
    public String getSecondaryText() {
        return this.secondaryText;
    }

    @Override
    public String getPrimaryText() {
        return this.primaryText;
    }

    @Override
    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * This row type has no extra texts or detail choices, so these five accessors return null.
     */
    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public String getExtraTwo() {

        return null;
    }

    @Override
    public Choice getDetailsA() {

        return null;
    }

    @Override
    public Choice getDetailsB() {

        return null;
    }

    @Override
    public Choice getDetailsC() {

        return null;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Returns the value it was given, so a caller can set the flag and test it in one expression.
     */
    public boolean setSelected(boolean selected) {
        this.selected = selected;
        return selected;
    }

    @Override
    public Timestamp getUpdatedAt() {

        return this.updatedAt;
    }

    /**
     * These package-level accessors read the private fields directly, bypassing the hidden check
     * that getField applies.
     */
    static boolean isHiddenOf(AppraisalRecord2 rating) {
        return rating.hidden;
    }

    static String getFourthOf(AppraisalRecord2 rating) {
        return rating.fourthText;
    }

    static String getFifthOf(AppraisalRecord2 rating) {
        return rating.fifthText;
    }

    static String getSixthOf(AppraisalRecord2 rating) {
        return rating.sixthText;
    }

    static String getPrimaryOf(AppraisalRecord2 rating) {
        return rating.primaryText;
    }

    static String getSecondaryOf(AppraisalRecord2 rating) {
        return rating.secondaryText;
    }

    static String getThirdOf(AppraisalRecord2 rating) {
        return rating.thirdText;
    }

    /**
     * Prefix of the exception message thrown by getField for an unmapped field.
     */
    private static final String label;
    static {
        // decodes the obfuscated message text
        char[] data = "".toCharArray();
        int pos = 0;
        // Same scheme as elsewhere in the package: an index-modulo-7 mask and then key; several
        // masks are octal literals, such as 0312.
        for (int key = 189, len = data.length; len > pos; pos++) {
            char ch = data[pos];
            switch (pos % 07) {
            case 0:
                ch ^= 168;
                break;
            case 1:
                ch ^= 0312;
                break;
            case 02:
                ch ^= 107;
                break;
            case 03:
                ch ^= 0210;
                break;
            case 04:
                ch ^= 0177;
                break;
            case 05:
                ch ^= 26;
                break;
            default:
                ch ^= 0100;
                break;
            }
            data[pos] = (char) (ch ^ key);
        }
        label = new String(data).intern();
    }
}
