package com.lorlator.common.entry.model;

/**
 * The data of one named entry of a user profile.
 */
public class EntryData {
}
