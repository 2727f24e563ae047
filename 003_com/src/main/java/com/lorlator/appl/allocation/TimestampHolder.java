/*
 * Holds one timestamp. It can be stored converted to local time through Clock when the module is
 * zone aware, and it can be read back either as a copy or converted to another zone.
 */
package com.lorlator.appl.allocation;

import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.TimeZone;

public class TimestampHolder {

	Timestamp value;

	public void setValueInZone(Timestamp ts, TimeZone zone, Module s) {
		// When the module is zone aware and Module.getDepth() is 0, the converted value is kept.
		// For any other depth, or a module that is not zone aware, the raw ts is stored.
		int fc = Module.getDepth();
		if (s.isZoneAware()) {
			value = Clock.toLocal(ts, zone);
			if (fc == 0)
				return;
		}
		value = ts;
	}

	public Timestamp getValue() {
		// Returns a copy so callers cannot change the stored instance. Sub-millisecond nanos are
		// not carried over, and null stays null.
		return value == null ? null : new Timestamp(value.getTime());
	}

	public Timestamp getValueIn(TimeZone zone) {
		return Clock.toZone(value, zone);
	}

	public void setValue(Timestamp value) {
		this.value = value;
	}
}
