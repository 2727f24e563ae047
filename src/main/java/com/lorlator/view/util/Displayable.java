package com.lorlator.view.util;

import com.lorlator.appl.allocation.Module;
import com.lorlator.util.Range;

import java.sql.Timestamp;

/**
 * An item a transcript view lists: its codes, its learning type, its validity range, its name in
 * the viewer's language and when it last changed.
 */
public interface Displayable {

	String getTargetCode();

	String getExternalId();

	Module getModule();

	/**
	 * The item's validity range, bounded by timestamps.
	 */
	Range<Timestamp> getRange();

	String getLocalizedName();

	Timestamp getModifiedTime();
}
