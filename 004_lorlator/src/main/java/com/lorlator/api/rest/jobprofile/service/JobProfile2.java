/*
 * Holds a job profile's title, category, description, enabled and visible flags, owner and role
 * set. Lombok generates the getters, the setters and a builder whose methods take a "set" prefix.
 * The equals and hashCode methods walk the same seven fields in the same order, so equal profiles
 * get equal hashes. The hashCode method also calls Category.defaultKey, and when that returns null
 * it passes a decoded constant to ViewContext.notice.
 */
package com.lorlator.api.rest.jobprofile.service;

import com.lorlator.appl.user.User;
import com.lorlator.view.ViewContext;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.Set;

@Getter
@Setter
@Builder(setterPrefix = "set")
public class JobProfile2 {
    private String title;
    private Category category;
    private String description;
    private boolean enabled;
    private boolean visible;
    private User owner;
    private Set<String> roles;

    /**
     * Computed once, when the class is loaded, by the decode routine below.
     */
    private static final String NOTICE = decode("");

    // Reverses the XOR encoding applied to stored constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every seven characters, so index 7 uses the same key as index 0.
            switch (i % 7) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 223;
                    break;
                case 3:
                    key = 215;
                    break;
                case 4:
                    key = 195;
                    break;
                case 5:
                    key = 74;
                    break;
                default:
                    key = 118;
                    break;
            }
            // Each character is XORed with 117 XOR the cycle key, and because XOR undoes itself,
            // running the same step twice gives back the input.
            chars[i] = (char) (chars[i] ^ (117 ^ key));
        }
        // The call to intern returns the pooled instance, so equal decoded strings share one
        // object.
        return new String(chars).intern();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof JobProfile2)) {
            return false;
        }
        JobProfile2 that = (JobProfile2) other;
        // A subclass can override canEqual to refuse a plain JobProfile2, which keeps equals
        // symmetric between the two types.
        if (!that.canEqual(this)) {
            return false;
        }
        String thisTitle = getTitle();
        String thatTitle = that.getTitle();
        // This check is null-safe: two null titles count as equal, while a null and a non-null
        // title do not. The same pattern repeats for every reference field.
        if (thisTitle == null ? thatTitle != null : !thisTitle.equals(thatTitle)) {
            return false;
        }
        Category thisCategory = getCategory();
        Category thatCategory = that.getCategory();
        if (thisCategory == null ? thatCategory != null : !thisCategory.equals(thatCategory)) {
            return false;
        }
        String thisDescription = getDescription();
        String thatDescription = that.getDescription();
        if (thisDescription == null ? thatDescription != null : !thisDescription.equals(thatDescription)) {
            return false;
        }
        if (isEnabled() != that.isEnabled()) {
            return false;
        }
        if (isVisible() != that.isVisible()) {
            return false;
        }
        User thisOwner = getOwner();
        User thatOwner = that.getOwner();
        if (thisOwner == null ? thatOwner != null : !thisOwner.equals(thatOwner)) {
            return false;
        }
        Set<String> thisRoles = getRoles();
        Set<String> thatRoles = that.getRoles();
        // Set equality ignores iteration order, so two role sets holding the same strings match.
        if (thisRoles == null ? thatRoles != null : !thisRoles.equals(thatRoles)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof JobProfile2;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result times 59 plus its hash, using 43 for null and 79 or 97
        // for true or false. Int overflow wraps around without error.
        final int PRIME = 59;
        String key = Category.defaultKey();
        int result = 1;
        String title = getTitle();
        result = result * PRIME + (title == null ? 43 : title.hashCode());
        Category category = getCategory();
        result = result * PRIME + (category == null ? 43 : category.hashCode());
        String description = getDescription();
        result = result * PRIME + (description == null ? 43 : description.hashCode());
        result = result * PRIME + (isEnabled() ? 79 : 97);
        result = result * PRIME + (isVisible() ? 79 : 97);
        User owner = getOwner();
        result = result * PRIME + (owner == null ? 43 : owner.hashCode());
        Set<String> roles = getRoles();
        result = result * PRIME + (roles == null ? 43 : roles.hashCode());
        // The notice is sent only when defaultKey returns null, and the returned hash is the same
        // either way.
        if (key == null) {
            ViewContext.notice(NOTICE);
        }
        return result;
    }
}
