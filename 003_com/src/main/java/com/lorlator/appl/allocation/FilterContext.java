/*
 * Supplies the time range, module settings and time zone a filter works against.
 */
package com.lorlator.appl.allocation;

import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.TimeZone;

public interface FilterContext {

	Range<Timestamp> getTimestamps();

	Module getSettings();

	TimeZone getTimeZone();

}
