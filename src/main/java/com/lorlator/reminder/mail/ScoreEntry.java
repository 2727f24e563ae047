package com.lorlator.reminder.mail;

/**
 * An entry of a score list kept in the cache by binding and list name.
 */
public class ScoreEntry {
}
