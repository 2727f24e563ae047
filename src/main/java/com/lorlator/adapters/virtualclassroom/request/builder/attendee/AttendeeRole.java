package com.lorlator.adapters.virtualclassroom.request.builder.attendee;

/**
 * The role an attendee takes in a class session or roster.
 */
public final class AttendeeRole {
}
