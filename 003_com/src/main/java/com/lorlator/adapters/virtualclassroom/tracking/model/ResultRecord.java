/*
 * Holds one result entry: an identifier, an attempt count, a passed flag, a position, and extra
 * and detail text, all mutable through setters. The constructor also writes shared state. If
 * ViewContext.current() is non-null when a ResultRecord is built, it sets LearnerRecord's static
 * flags, and every LearnerRecord constructed after that reports through ViewContext.
 */
package com.lorlator.adapters.virtualclassroom.tracking.model;

import com.lorlator.view.ViewContext;

public final class ResultRecord {
    private String identifier;
    private int attempts;
    private String extra;
    private String detail;
    private int position;
    private boolean passed;

    public ResultRecord(String identifier, int attempts, String extra, String detail, boolean passed, int position) {
        this.identifier = identifier;
        this.attempts = attempts;
        this.extra = extra;
        this.detail = detail;
        this.passed = passed;
        int[] flags = LearnerRecord.getFlags();
        this.position = position;
        // The effect outlives this object: the flags stay set until something calls
        // LearnerRecord.setFlags again, and each qualifying construction replaces them with a new
        // one-element array.
        if (ViewContext.current() != null) {
            LearnerRecord.setFlags(new int[1]);
        }
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final int getAttempts() {
        return this.attempts;
    }

    public final String getDetail() {
        return this.detail;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final int getPosition() {
        return this.position;
    }

    public final boolean isPassed() {
        return this.passed;
    }

    public final void setPassed(boolean passed) {
        this.passed = passed;
    }

    public final void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public final void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
