package com.lorlator.dao;

/**
 * A SettingsProvider that also returns the value of the
 * settings directly, as a String.
 *
 */
public interface StringSettingsProvider extends SettingsProvider {
	String getStringValue();
}
