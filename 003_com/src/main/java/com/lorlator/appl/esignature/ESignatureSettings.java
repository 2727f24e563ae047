/*
 * Holds one setting entry per e-signature config, keyed by the enum constant's name. Construction
 * seeds defaults through loadDefaults, and the copy constructor then overwrites the instance
 * fields from another instance by reflection. The enum-typed accessors delegate to the
 * string-keyed ones. getValue and getMeaning return an absent Optional for a null name, an unknown
 * name or a missing value. setValue creates a missing entry, while setMeaning only updates an
 * existing one.
 */
package com.lorlator.appl.esignature;

import com.google.common.base.Optional;
import com.lorlator.util.logging.BaseLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ESignatureSettings {

	/**
	 * The value every seeded default entry starts with.
	 */
	public static final String INHERITED_KEY = SignatureStatus.INHERITED.getCode();

	/**
	 * Keyed by ESignatureConfig.name(); putEntry and setValue both replace any entry under the
	 * same key.
	 */
	private final Map<String, SettingEntry> entries = new HashMap<String,SettingEntry>();
	
	
	public ESignatureSettings() {
		this.loadDefaults();
	}

	public ESignatureSettings(ESignatureSettings copySettings) {

		final String[] keysString = ESignature.getKeys();

		this.loadDefaults();
		// The loop copies field references rather than contents, so after copying `entries` this
		// instance and copySettings share one map, and the defaults loaded above are discarded.
		final Field[] declaredFields = getClass().getDeclaredFields();
		final Class<? extends ESignatureSettings> otherClass = copySettings.getClass();
		for (Field declaredField : declaredFields) {
			try {
				String fieldName = declaredField.getName();
				// skip static declarations
				if (Modifier.isStatic(declaredField.getModifiers())) {
					continue;
				}
				// getDeclaredField is called on copySettings' runtime class; if that lookup or the
				// access fails, the exception is logged at debug and printed, and the loop moves
				// on to the next field.
				Field otherField = otherClass.getDeclaredField(fieldName);
				Object defaultValue = otherField.get(copySettings);
				declaredField.setAccessible(true);
				declaredField.set(this, defaultValue);
			} catch (Exception e) {
				BaseLogger.getDefaultLogger().debug(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Seeds an INHERITED entry for each config shown in configuration and enabled at module level;
	 * when ESignature.getKeys() is null, every config shown in configuration is seeded.
	 */
	private final void loadDefaults() {
		
		final String[] keysString = ESignature.getKeys();

		for (ESignatureConfig config : ESignatureConfig.values()) {
			// add default values only if the config settings are enabled in permission module.
			if (config.isShowInConfig() && (config.isEnabledInModuleLevel() || keysString == null)) {
				// Meaning is left null here; callers can set it later through setMeaning.
				this.putConfigEntry(config, INHERITED_KEY, null);
			}
		}
	}
	
	@Deprecated
	public void putEntry(final String configName, final String value, final String meaning) {
		SettingEntry entry = new SettingEntry(configName, value, meaning);
		entries.put(configName, entry);
	}
	
	private void putConfigEntry(final ESignatureConfig config, final String value, final String meaning) {
		this.putEntry(config.name(), value, meaning);
	}
	
	public Optional<String> getValue(final ESignatureConfig config) {
		return getValue(config.name());
	}
	
	@Deprecated
	public Optional<String> getValue(String configName) {
		
		if (configName == null) {
			return Optional.absent();
		}
		
		SettingEntry entry = entries.get(configName);
		if (entry == null) {
			return Optional.absent();
		}
		
		// An entry whose value is null still yields an absent Optional.
		return Optional.fromNullable(entry.getValue());
	}
	
	public Optional<String> getMeaning(final ESignatureConfig config) {
		return getMeaning(config.name());
	}
	
	@Deprecated
	public Optional<String> getMeaning(String configName) {
		
		if (configName == null) {
			return Optional.absent();
		}
		
		SettingEntry entry = entries.get(configName);
		if (entry == null) {
			return Optional.absent();
		}
		if (entry.getMeaning() == null) {
			return Optional.absent();
		}
		return Optional.fromNullable(entry.getMeaning());
	}
	
	public void setValue(String config, String value) {

		if (config == null) {
			return;
		}

		SettingEntry entry = entries.get(config);
		if (entry == null) {
			// create a new entry
			entries.put(config, new SettingEntry(config, value, ESignatureConfig.valueOf(config).getUpdateMeaningPropertyKey()));
		} else {
			entry.setValue(value);
			entries.put(config, entry);	
		}
	}
	
	public void setMeaning(String config, String meaning) {

		if (config == null) {
			return;
		}

		SettingEntry entry = entries.get(config);
		// Unlike setValue, a meaning is never stored for a config that has no entry yet.
		if (entry == null) {
			return;
		} else {
			entry.setMeaning(meaning);
			entries.put(config, entry);	
		}
	}
}
