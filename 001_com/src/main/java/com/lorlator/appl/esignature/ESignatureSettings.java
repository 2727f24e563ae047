/*
 * Keeps e-signature settings as a map from config names to entries, seeded by loadDefaults with
 * the inherited marker. Values and update meanings come back as Optional, absent when the key is
 * null or has no entry. They are written through setValue and setUpdateMeaning. The copy
 * constructor seeds the defaults, then overwrites fields from the source by reflection.
 */
package com.lorlator.appl.esignature;

import com.google.common.base.Optional;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.view.ViewContext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ESignatureSettings {

	public final static String inheritedValue = ConfigScope.INHERITED.getValue();

	private final Map<String, ConfigEntry> entries = new HashMap<String, ConfigEntry>();

	public ESignatureSettings() {
		super();
		loadDefaults();
	}

	public ESignatureSettings(ESignatureSettings source) {
		super();
		loadDefaults();

		// Only this class's own fields are visited. Static fields are skipped only when no view
		// contexts exist. Each copied field replaces its default, so the copy holds the source's
		// own entries map, not a new one.
		Field[] df = this.getClass().getDeclaredFields();
		ViewContext[] contexts = ESignatureHelper.getContexts();

		Class<?> targetClass = source.getClass();
		for (Field f : df) {
			String fieldName = f.getName();

			try {
				if (Modifier.isStatic(f.getModifiers()) && contexts == null) {
					continue;
				}

				Object value = targetClass.getDeclaredField(fieldName).get(source);
				f.setAccessible(true);
				f.set(this, value);
			}
			catch (Exception e) {
				AbstractLogger.getLogger().debug(e.getMessage());
				e.printStackTrace();
			}

			// every field is handled when contexts are present
			if (contexts != null) {
				continue;
			}
		}
	}

	private final void loadDefaults() {
		ViewContext[] contexts = ESignatureHelper.getContexts();

		for (ESignatureConfig config : ESignatureConfig.values()) {
			// A config gets a default entry only if it is shown in configuration and either is
			// enabled at module level or view contexts exist.
			if (config.isShowInConfig() && (config.isEnabledInModuleLevel() || contexts != null)) {
				putConfigEntry(config, inheritedValue, null);
			}

			// every config is handled when contexts are present
			if (contexts != null) {
				continue;
			}
		}
	}

	@Deprecated
	public void putEntry(String id, String value, String enabled) {
		ConfigEntry entry = new ConfigEntry(id, value, enabled);
		entries.put(id, entry);
	}

	private void putConfigEntry(ESignatureConfig config, String value, String enabled) {
		putEntry(config.name(), value, enabled);
	}

	public Optional<String> getValue(ESignatureConfig config) {
		return getValue(config.name());
	}

	@Deprecated
	public Optional<String> getValue(String key) {
		if (key == null) {
			return Optional.absent();
		}

		ConfigEntry entry = entries.get(key);
		if (entry == null) {
			return Optional.absent();
		}
		else {
			return Optional.fromNullable(entry.getValue());
		}
	}

	public Optional<String> getUpdateMeaning(ESignatureConfig config) {
		return getUpdateMeaning(config.name());
	}

	@Deprecated
	public Optional<String> getUpdateMeaning(String key) {
		if (key == null) {
			return Optional.absent();
		}

		ConfigEntry entry = entries.get(key);
		if (entry == null) {
			return Optional.absent();
		}
		else {
			if (entry.getUpdateMeaning() == null) {
				return Optional.absent();
			}
			else {
				return Optional.fromNullable(entry.getUpdateMeaning());
			}
		}
	}

	public void setValue(String key, String value) {
		if (key == null) {
			return;
		}

		ConfigEntry entry = entries.get(key);
		if (entry == null) {
			// A key without an entry must name an ESignatureConfig constant, or valueOf throws
			// IllegalArgumentException.
			entries.put(key, new ConfigEntry(key, value, ESignatureConfig.valueOf(key).getUpdateMeaningPropertyKey()));
		}
		else {
			entry.setValue(value);
			entries.put(key, entry);
		}
	}

	public void setUpdateMeaning(String key, String value) {
		if (key == null) {
			return;
		}

		ConfigEntry entry = entries.get(key);
		// Only keys that already have an entry can take an update meaning; other keys are ignored.
		if (entry == null) {
			return;
		}
		else {
			entry.setUpdateMeaning(value);
			entries.put(key, entry);
		}
	}
}
