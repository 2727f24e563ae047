package com.lorlator.appl.setting;

/**
 * Where an item takes its settings from: its own, or those of its module.
 */
public enum SettingSource {
	USE_OWN_SETTING,
	/**
	 * The item's own settings give way to its module's.
	 */
	USE_MODULE_SETTING
}
