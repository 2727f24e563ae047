package com.lorlator.adapters.virtualclassroom.meeting;

/**
 * The language a class session is held in.
 */
public final class Language {
}
