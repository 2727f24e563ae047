/*
 * Immutable record of one reviewer: the user, display name, title, required flag, role and note,
 * all fixed at construction. ScoreSummary reads the role to find the primary score, and
 * ScoreComparator sorts on the user's sortName.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.user.name.UserName;

public class ReviewerEntry {

    private final UserName user;
    private final String displayName;
    private final String title;
    private final boolean required;
    private final RecipientRole roleType;
    private final String note;

    public ReviewerEntry(UserName user, String displayName, String title, boolean required, RecipientRole roleType, String note) {
        this.user = user;
        this.displayName = displayName;
        this.title = title;
        this.required = required;
        this.roleType = roleType;
        this.note = note;
    }

    public String getTitle() {
        return this.title;
    }

    public UserName getUser() {
        return this.user;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public boolean isRequired() {
        return this.required;
    }

    public RecipientRole getRoleType() {
        return this.roleType;
    }

    public String getNote() {
        return this.note;
    }

}
