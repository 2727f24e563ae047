package com.lorlator.transaction.manager;

/**
 * An enrollment request as listed for a reviewer: the requester's id, name, code, e-mail,
 * phone and notes, and its position in the list.
 */
class EnrollmentRequest {
    /**
     * Fixed at creation; the other fields are filled in as the request is read.
     */
    final Reviewer reviewer;
    String id;
    String name;
    String code;
    String email;
    String phone;
    String notes;
    int position;

    EnrollmentRequest(Reviewer reviewer) {
        this.reviewer = reviewer;
    }
}
