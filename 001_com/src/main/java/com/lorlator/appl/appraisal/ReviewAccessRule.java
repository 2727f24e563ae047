/*
 * Decides whether a performer may act on a rating column of a review, and supplies the rule's
 * label from a resource bundle. The adminMode flag fixed at construction gates everything: outside
 * admin mode, or on a template scale, no column is allowed. The two shorter canPerform overloads
 * only reshape their input and end in the version taking rater and ratee ids.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.roles.Role;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

public class ReviewAccessRule {

    private final boolean adminMode;
    private final static String bundleKey;

    static {
        // the key is kept encoded and decoded once on class load
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 202;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 72;
                    break;
                case 4:
                    mask = 142;
                    break;
                case 5:
                    mask = 197;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (186 ^ mask));
            index++;
        } while (index < chars.length);
        bundleKey = new String(chars).intern();
    }

    public ReviewAccessRule(boolean adminMode){
            this.adminMode = adminMode;
    }
    /**
     * A single role is wrapped in a one-element list.
     */
    public boolean canPerform(ColumnKey key, ScaleSource source, Role performerRole, boolean isTemplateScale) {
        return canPerform(key, source, Collections.singletonList(performerRole), isTemplateScale);
    }

    /**
     * A null source yields null rater and ratee ids rather than an exception.
     */
    public boolean canPerform(ColumnKey key, ScaleSource source, List<Role> performerRole, boolean isTemplateScale) {
       return canPerform(key, source == null ? null : source.getRaterId(),
           source == null ? null : source.getRateeId(), performerRole, isTemplateScale);
    }


    public boolean canPerform(ColumnKey key,
                              String  raterId, String  rateeId, List<Role> performerRole, boolean isTemplateScale) {
        // Non-rating columns are refused before any role is looked at.
        if (!key.isRatingColumn())
            return false;
        // Only admin mode with a non-template scale gets past this point.
        boolean override = !getAdminMode() || isTemplateScale;
        if (override)
            return false;
        // Administrators are refused even in admin mode.
        if (Role.ADMINISTRATOR.isIn(performerRole))
            return false;
        switch (key) {
            // Example: roles [APPRAISEE] give false here but true for APPRAISEE_SCALE, so each
            // scale column is open only to its own side.
            case APPRAISER_SCALE:
                return !Role.APPRAISEE.isIn(performerRole)
                    && (StringUtils.isBlank(raterId) ||
                        !isTemplateScale);
            case APPRAISEE_SCALE:
                return Role.APPRAISEE.isIn(performerRole)
                    && (StringUtils.isBlank(rateeId)
                        || !isTemplateScale);
            // The review scale and any other rating column are never allowed.
            case REVIEW_SCALE:
                return false;
            default:
                return false;
        }
    }
    public String getLabel (ResourceBundle bundle) {
        // Looks up bundleKey, set once when the class loads; ResourceBundle.getString throws
        // MissingResourceException if the bundle lacks that key.
        return bundle.getString(bundleKey);
    }

    public boolean getAdminMode() {
        return adminMode;
    }
}
