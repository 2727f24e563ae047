package com.lorlator.adapters.virtualclassroom.request.builder.attendee;

/**
 * The host of a class session or roster, as an attendee joins under it.
 */
public final class HostInfo {
}
