package com.lorlator.view.catalog.options;

import com.lorlator.util.KeyValue;

import java.util.List;

/**
 * A separate state class that stores all the selection state of the options tab.
 */
public final class OptionsState {

	public String name;
	public boolean enabled = false;
	public boolean locked = false;
	boolean pinned = false;
	boolean archived = false;

	public boolean hidden = false;
	public boolean showTitle = true;
	public boolean showDates = true;

	/**
	 * Specialized options.
	 */
	public List<KeyValue> entries;

}
