/*
 * Immutable contact made of first name, last name and email, with an optional position that only
 * the four-argument constructor fills in.
 */
package com.lorlator.adapters.virtualclassroom.dto;

public class Contact {

    private final String firstName;
    private final String lastName;
    private final String email;
    private final Integer position;

    public Contact(String firstName, String lastName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        // Without a position argument, getPosition returns null, so callers must check before
        // unboxing it.
        this.position = null;
    }

    public Contact(String firstName, String lastName, String email, int position) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        // The int is autoboxed, so a contact built here never reports a null position.
        this.position = position;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Integer getPosition() {
        return position;
    }

    public String getEmail() {
        return email;
    }
}
