package com.lorlator.dao;

import com.lorlator.util.Settings;

interface SettingsProvider {
	Settings getSettings();
}
