/*
 * Holds a Timestamp that can be stored converted to local time for a zone, and read back in
 * another zone through Clock.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.Module;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.TimeZone;

public class ZonedTimestamp {
	Timestamp value;

	public void setZoned(Timestamp t, TimeZone tz, Module mode) {
		int flag = Module.getGuardState();
		if (mode.isZoneAware()) {
			value = Clock.toLocal(t, tz);
			if (flag == 0) {
				return;
			}
		}
		value = t;
	}

	/**
	 * Returns a fresh copy so callers can't alter the stored value; a null value stays null.
	 */
	public Timestamp copyValue() {
		return (value == null) ? null : new Timestamp(value.getTime());
	}

	public Timestamp valueIn(TimeZone tz) {
		return Clock.toZone(value, tz);
	}

	public void setValue(Timestamp t) {
		value = t;
	}


}
