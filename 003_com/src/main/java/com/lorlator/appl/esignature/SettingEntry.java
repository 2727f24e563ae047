package com.lorlator.appl.esignature;

import com.lorlator.util.Validate;

import java.io.Serializable;
import java.util.Objects;

/**
 * One setting's name, value and meaning key; serializable, so keep serialVersionUID unchanged when
 * fields change.
 */
public class SettingEntry implements Serializable {

	private static final long serialVersionUID = -1324887980782709234L;

	public SettingEntry() {

	}

	public SettingEntry(String configName, String value, String meaning) {
		this.configName = configName;
		this.value = value;
		this.meaning = meaning;
	}

	/**
	 * @return the configName
	 */
	public String getConfigName() {
		return this.configName;
	}

	/**
	 * @param configName
	 *            the configName to set
	 */
	public void setConfigName(String configName) {
		this.configName = configName;
	}

	/**
	 * @return the meaning
	 */
	public String getMeaning() {
		// A blank meaning falls back to the config's update-meaning key, so configName must name a
		// valid ESignatureConfig or valueOf throws.
		return Validate.isBlank(this.meaning) ? ESignatureConfig.valueOf(this.configName)
				.getUpdateMeaningPropertyKey() : this.meaning;
	}

	/**
	 * @param meaning
	 *            the meaning to set
	 */
	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object e) {
		if (null == e)
			return false;
		if (!(e instanceof SettingEntry))
			return false;

		SettingEntry settingEntry = (SettingEntry) e;

		// Throws NullPointerException if this entry's configName or value is null.
		boolean isValid = this.getConfigName().equals(settingEntry.getConfigName());
		boolean isValueEqual = this.getValue().equals(settingEntry.getValue());
		boolean isMeaningEqual = this.getMeaning().equals(settingEntry.getMeaning());
		return isValid && isValueEqual && isMeaningEqual;
	}
	
	@Override
	public int hashCode() {
		// Uses getMeaning(), as equals does, so entries equal through the blank-meaning fallback
		// hash alike; null fields hash as zero.
		return Objects.hashCode(this.configName) * Objects.hashCode(this.value)
				* Objects.hashCode(this.getMeaning());
	}

	private String value;
	private String meaning;
	private String configName;

}
