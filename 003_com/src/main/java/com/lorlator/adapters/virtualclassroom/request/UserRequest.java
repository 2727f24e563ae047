/*
 * Holds the account fields for a new user and copies them onto a CreateUser document in
 * populateUser. Unlike the query classes in this package, it writes every field with no null
 * checks, so unset strings are passed to the document as null.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.lorlator.adapters.virtualclassroom.tracking.status.AccountStatus;
import com.webex.schemas.x2002.x06.service.user.CreateUser;

public class UserRequest {
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Written as its getValue() code, so it must be non-null by the time populateUser runs.
     */
    private AccountStatus active;
    private String webExId;
    private String password;

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String value) {
        this.email = value;
    }

    /**
     * The constructor takes the arguments in the order active, webExId, password, first name, last
     * name, email.
     */
    public UserRequest(AccountStatus active, String webExId, String password, String firstName, String lastName, String email) {
        this.active = active;
        this.webExId = webExId;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final AccountStatus getActive() {
        return this.active;
    }

    public final String getWebExId() {
        return this.webExId;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setFirstName(String value) {
        this.firstName = value;
    }

    public final void setLastName(String value) {
        this.lastName = value;
    }

    public final void setActive(AccountStatus value) {
        this.active = value;
    }

    public final void setWebExId(String value) {
        this.webExId = value;
    }

    public final void setPassword(String value) {
        this.password = value;
    }

    /**
     * The six values are set in a fixed order with no checks; if active is null, the
     * NullPointerException comes at the last step, after the other five values have already been
     * written.
     */
    public final void populateUser(CreateUser user) {
        user.setWebExId(this.getWebExId());
        user.setFirstName(this.getFirstName());
        user.setLastName(this.getLastName());
        user.setEmail(this.getEmail());
        user.setPassword(this.getPassword());
        user.setActive(this.active.getValue());
    }
}
