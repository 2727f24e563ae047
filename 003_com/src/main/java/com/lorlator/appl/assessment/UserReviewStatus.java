/*
 * Extends ReviewStatus with the user it belongs to, a free-form extra string, and a setter for the
 * inherited done flag, which ReviewStatus itself never sets.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.user.name.UserName;

public class UserReviewStatus extends ReviewStatus {
    private final UserName user;
    private String extra;

    public UserReviewStatus(UserName user) {
        this.user = user;
    }

    public UserName getUser() {
        return this.user;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return this.extra;
    }
}
