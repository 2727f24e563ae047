package com.lorlator.X;

/**
 * Thrown when the name of an archive entry is refused by an {@link EntryFilter}.
 */
public class EntryFilterException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String entryName;

  public EntryFilterException(String entryName, String message) {
    super(message);
    // The refused name is kept apart from the message; it may be null.
    this.entryName = entryName;
  }

  public String getEntryName() {
    return entryName;
  }
}
