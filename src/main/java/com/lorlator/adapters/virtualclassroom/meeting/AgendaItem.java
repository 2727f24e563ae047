package com.lorlator.adapters.virtualclassroom.meeting;

/**
 * The agenda a meeting record carries.
 */
public final class AgendaItem {
}
