package com.lorlator.dao;

/**
 * A SettingsProvider that also returns the value of the
 * settings directly, as an int.
 *
 */
public interface IntSettingsProvider extends SettingsProvider {
	int getIntValue();
}
