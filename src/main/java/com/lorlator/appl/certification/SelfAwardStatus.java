package com.lorlator.appl.certification;

/**
 * The status a learner gives a certification they award themselves (the self-award form's status field).
 */
public enum SelfAwardStatus {
}
