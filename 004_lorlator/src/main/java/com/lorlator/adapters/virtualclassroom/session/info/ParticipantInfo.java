/*
 * Holds one participant's identity, contact and access data: user id, email, role, display name,
 * phone, department and access code. The constructor sets all of them, and getters and setters
 * expose them. The constructor also raises CourseInfo's static counter by one whenever
 * ViewContext.getCurrent() returns null, which feeds the zero check in CourseInfo's constructor
 * and CourseInfo.sequenceFlag.
 */
package com.lorlator.adapters.virtualclassroom.session.info;

import com.lorlator.adapters.virtualclassroom.meeting.ParticipantRole;
import com.lorlator.view.ViewContext;

public final class ParticipantInfo {

    public ParticipantInfo(
            String userId,
            String email,
            ParticipantRole role,
            String displayName,
            String phone,
            String department,
            String accessCode) {

        this.userId = userId;
        // Reading the counter here first runs CourseInfo's class initialisation if it has not run
        // yet, so the first read sees 70.
        int sequence = CourseInfo.getSequence();
        this.email = email;
        int current = sequence;
        this.role = role;
        this.displayName = displayName;
        this.phone = phone;
        this.department = department;
        this.accessCode = accessCode;
        // This is a read-then-write on the shared counter, not an atomic increment: starting at
        // 70, two participants built one after another with no current view leave it at 72.
        if (ViewContext.getCurrent() == null) {
            CourseInfo.setSequence(current + 1);
        }
    }

    private String userId;
    private String email;
    private ParticipantRole role;
    private String displayName;
    private String phone;
    private String department;
    private String accessCode;

    public final String getUserId() {
        return userId;
    }
    public final String getEmail() {
        return email;
    }
    public final ParticipantRole getRole() {
        return role;
    }
    public final String getDisplayName() {
        return displayName;
    }
    public final String getPhone() {
        return phone;
    }
    public final String getDepartment() {
        return department;
    }
    public final String getAccessCode() {
        return accessCode;
    }

    public final void setUserId(String val) {
        userId = val;
    }
    public final void setEmail(String val) {
        email = val;
    }
    public final void setRole(ParticipantRole val) {
        role = val;
    }
    public final void setDisplayName(String val) {
        displayName = val;
    }
    public final void setPhone(String val) {
        phone = val;
    }
    public final void setDepartment(String val) {
        department = val;
    }
    public final void setAccessCode(String val) {
        accessCode = val;
    }
}
