package com.lorlator.appl.transcript;

/**
 * The format of a transcript entry's resources; entries carry it as given.
 */
public class Resources {
}
