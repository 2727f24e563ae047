/*
 * Package-private base for providers that expose a SettingsSection; the Int and String
 * subinterfaces add typed getters.
 */
package com.lorlator.dao;

import com.lorlator.config.context.SettingsSection;

interface SettingsProvider {
	SettingsSection getSettings();
}
