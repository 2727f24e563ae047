/*
 * Holds one account for the WEB_EX vendor type: a session key, first and last name and email set
 * only at construction, a label that can be changed, plus role, enabled flag, extra info and notes
 * set later. The session key doubles as the account key. A static string array shared across the
 * class is also kept here and read by AssessmentResultProcessor during grading.
 */
package com.lorlator.adapters.virtualclassroom.reporting;

import com.lorlator.integration.accounts.VendorAccount;

public class WebExRecord implements VendorAccount {
    private String sessionKey;
    private String label;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Role, extra info and notes stay null until their setters run.
     */
    private String role;
    /**
     * False until setEnabled is called, since the constructor leaves it unset.
     */
    private boolean enabled;
    private String extraInfo;
    private String notes;
    /**
     * Static, so one array is seen by every instance and every caller; setSharedStrings replaces
     * it for all readers at once.
     */
    private static String[] sharedStrings;

    public WebExRecord(String sessionKey, String label, String firstName, String lastName, String email) {
        this.sessionKey = sessionKey;
        this.label = label;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getRole() {
        return this.role;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getEmail() {
        return this.email;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public com.lorlator.vendor.VendorType getVendorType() {
        return com.lorlator.vendor.VendorType.WEB_EX;
    }

    /**
     * Returns the session key, so two records with the same session key present the same account
     * key.
     */
    @Override
    public String getKey() {
        return this.getSessionKey();
    }

    public static void setSharedStrings(String[] sharedStrings) {
        WebExRecord.sharedStrings = sharedStrings;
    }

    public static String[] getSharedStrings() {
        return WebExRecord.sharedStrings;
    }
    static {
        // Initialize the sharedStrings array if it's null
        if (WebExRecord.getSharedStrings() == null) {
            WebExRecord.setSharedStrings(new String[5]);
        }
    }
}
