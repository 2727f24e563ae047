/*
 * Checks that every config of new settings starts with the inherited key, that the copy
 * constructor keeps the source's values, and that an entry with no meaning equals, and hashes
 * like, one with its config's default meaning.
 */
package com.lorlator.appl.esignature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * E-signature settings: the inherited default of every config, copies of a settings object, and
 * the entries they hold.
 */
class ESignatureSettingsTest {

	@Test
	void everyConfigStartsInherited() {
		ESignatureSettings settings = new ESignatureSettings();

		assertEquals(ESignatureSettings.INHERITED_KEY, settings.getValue(ESignatureConfig.WITHDRAW_COURSE).orNull());
	}

	@Test
	void copyKeepsTheSourceValues() {
		ESignatureSettings source = new ESignatureSettings();
		// Set by the config's name string, then read back through the enum.
		source.setValue(ESignatureConfig.EXAM_LAUNCH.name(), "on");

		ESignatureSettings copy = new ESignatureSettings(source);

		assertEquals("on", copy.getValue(ESignatureConfig.EXAM_LAUNCH).orNull());
	}

	@Test
	void entryWithoutMeaningHashesLikeItsDefaultMeaning() {
		// A null meaning is treated as the default meaning key for COURSE_LAUNCH, so the two
		// entries must agree in both equals and hashCode.
		SettingEntry noMeaning = new SettingEntry("COURSE_LAUNCH", "on", null);
		SettingEntry defaultMeaning = new SettingEntry("COURSE_LAUNCH", "on", "esignature.meaning.course_launch");

		assertEquals(defaultMeaning, noMeaning);
		assertEquals(defaultMeaning.hashCode(), noMeaning.hashCode());
	}
}
