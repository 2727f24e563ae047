package com.lorlator.util;

/**
 * Marks a form whose date fields are entered with the date picker (where the site's date filter
 * setting is on); forms without one take the dates as typed.
 */
public class DateFilter {
}
