package com.lorlator.appl.esignature;

import com.google.common.base.Optional;
import com.lorlator.util.logging.LoggerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The signature configuration value holder. Each entry is keyed by the name of
 * an ESignatureConfig item and holds its value and its update meaning.
 */
public class SignatureSettings {

	public static final String inheritedValue = SignatureStatus.INHERITED.getCode();

	/**
	 * Configuration entries keyed by the configuration item name.
	 */
	private final Map<String, SettingEntry> entries = new HashMap<String, SettingEntry>();

	/**
	 * Constructor that prefills the signature configuration item map with the
	 * default items (inherited values, no meaning), via the call to
	 * applyDefaults().
	 */
	public SignatureSettings() {

		applyDefaults();

	}

	/**
	 * Shallow copy constructor: copies every non-static declared field of the
	 * source onto this object via reflection, so the entry map is shared with
	 * the source.
	 * 
	 * @param source the settings to copy from
	 */
	public SignatureSettings(SignatureSettings source) {

		// a non-zero flag also copies static fields and stops after the first field
		int emergencyBreakOverride = ESignatureContext.getFlag();

		// Defaults fill a fresh map first, but the copied field then replaces that map, leaving
		// those defaults unused unless copying fails.
		applyDefaults();

		Field[] fields = this.getClass().getDeclaredFields();
		Class<? extends SignatureSettings> otherClass = source.getClass();

		for (Field field : fields) {

			try {
				final String name = field.getName();

				if (Modifier.isStatic(field.getModifiers()) && emergencyBreakOverride == 0) {
					continue;
				}
				// The source field is read without setAccessible, so this relies on both objects
				// sharing this class; a subclass source makes getDeclaredField fail and the field
				// is skipped.
				Object obj = otherClass.getDeclaredField(name).get(source);
				field.setAccessible(true);
				// The map reference itself is assigned, so later changes through either object
				// show in both.
				field.set(this, obj);

			} catch (Exception e) {
				// A failed field copy is only logged; the loop continues and that field keeps its
				// default.
				LoggerFactory.getLogger().debug(e.getMessage());
				e.printStackTrace();
			}

			if (emergencyBreakOverride != 0) {
				break;
			}
		}

	}

	private final void applyDefaults() {

		// a non-zero flag ignores the module level check and stops after the first item
		int emergencyBreakOverride = ESignatureContext.getFlag();

		for (ESignatureConfig fields : ESignatureConfig.values()) {
			if (fields.isShowInConfig() && (fields.isEnabledInModuleLevel() || emergencyBreakOverride != 0)) {
				// Each shown item starts as inherited with no meaning.
				putConfigEntry(fields, inheritedValue, null);
			}
			if (emergencyBreakOverride != 0) {
				break;
			}
		}

	}

	@Deprecated
	public void putEntry(String key, String value, String updateMeaningMessage) {

		SettingEntry entry = new SettingEntry(key, value, updateMeaningMessage);

		this.entries.put(key, entry);

	}

	private void putConfigEntry(ESignatureConfig key, String value, String updateMeaningMessage) {

		this.putEntry(key.name(), value, updateMeaningMessage);

	}

	public Optional<String> getValue(ESignatureConfig key) {
		return getValue(key.name());
	}

	@Deprecated
	public Optional<String> getValue(String key) {

		if (key == null) {
			return Optional.absent();
		}

		SettingEntry entry = this.entries.get(key);

		if (entry == null) {
			return Optional.absent();
		}

		return Optional.fromNullable(entry.getValue());
	}

	public Optional<String> getMeaning(ESignatureConfig key) {
		return getMeaning(key.name());
	}

	@Deprecated
	public Optional<String> getMeaning(String key) {

		if (key == null) {
			return Optional.absent();
		}

		SettingEntry entry = this.entries.get(key);

		if (entry == null) {
			return Optional.absent();
		}

		if (entry.getMeaning() == null) {
			return Optional.absent();
		}

		return Optional.fromNullable(entry.getMeaning());
	}

	public void setValue(String key, String value) {

		if (key == null) {
			return;
		}

		SettingEntry entry = this.entries.get(key);

		if (entry == null) {
			// valueOf throws IllegalArgumentException for a key that names no ESignatureConfig
			// constant, and the new entry takes the item's update meaning property key as its
			// meaning.
			this.entries.put(key, new SettingEntry(key, value, ESignatureConfig.valueOf(key).getUpdateMeaningPropertyKey()));
			return;
		}

		entry.setValue(value);
		// The entry is already mapped under this key; putting it again leaves the map unchanged.
		this.entries.put(key, entry);

	}

	public void setMeaning(String key, String meaning) {

		if (key == null) {
			return;
		}

		SettingEntry entry = this.entries.get(key);

		if (entry == null) {
			// Unlike setValue, an unknown key is ignored here rather than creating an entry.
			return;
		}

		entry.setMeaning(meaning);
		this.entries.put(key, entry);
	}

	public Map<String, SettingEntry> getEntries() {
		// The live map is returned, so callers can change these settings directly.
		return entries;
	}

	/**
	 * How the settings are chosen: a SignatureMode code (taken from the parent organization) or
	 * the organization's own mode.
	 */
	private String mode;

	public void setMode(String mode) {
		this.mode = mode;
	}
}
