package com.lorlator.util.cache.key;

/**
 * Description of a job, localized for display.
 */
public class BookingPosition {
}
