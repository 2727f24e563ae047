package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.language.bundle.FieldSpec;
import com.lorlator.appl.language.bundle.SuffixSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The keys of a question field's stored values; a key's submitted name is its constant's name in
 * lower case. The value arrays of the settings use the numbered keys in number order.
 * Options, numbered values, entries and descriptors hold several texts, each submitted under the key's prefix
 * and its own key; links, images, codes, numbers and the numbered setting values are no texts and
 * have no spec.
 */
public enum FieldKey implements DaoEntity {

	HEADER, FOOTER, HINT, NOTE,
	LEFT_LABEL, MIDDLE_LABEL, RIGHT_LABEL,
	OPTION, NUMBERED_VALUE, ENTRIES,
	BASIC_TITLE, BASIC_DESCRIPTION, BASIC_FOOTER, BASIC_URL,
	EXTENDED_TITLE, EXTENDED_DESCRIPTION, EXTENDED_FOOTER, EXTENDED_URL,
	LIST_TITLE, LIST_DESCRIPTION, LIST_FOOTER, LIST_URL,
	FIRST_VALUE_1, FIRST_VALUE_2, FIRST_VALUE_3, FIRST_VALUE_4, FIRST_VALUE_5,
	FIRST_VALUE_6, FIRST_VALUE_7, FIRST_VALUE_8, FIRST_VALUE_9, FIRST_VALUE_10,
	SECOND_VALUE_1, SECOND_VALUE_2, SECOND_VALUE_3, SECOND_VALUE_4, SECOND_VALUE_5,
	SECOND_VALUE_6, SECOND_VALUE_7, SECOND_VALUE_8, SECOND_VALUE_9, SECOND_VALUE_10,
	IMAGE, MIN_VALUE, MAX_VALUE,
	CODE_TITLE, CODE_HINT, CODE_NOTE, CODE_VALUE,
	SCORE, SCORE_LABEL, SCORE_MIN, SCORE_MAX, SCORE_STEP,
	COURSE_CODE, COURSE_NAME, COURSE_NOTE, COURSE_URL,
	FIRST_IMAGE, SECOND_IMAGE, THIRD_IMAGE, FOURTH_IMAGE,
	SUMMARY_CODE, SUMMARY_TITLE, SUMMARY_DESCRIPTION, SUMMARY_FOOTER, SUMMARY_URL, SUMMARY_HINT, SUMMARY_NOTE,
	SUMMARY_EXTRA, DESCRIPTORS;

	/** The keys whose values are no texts: links, images, codes, numbers and the setting values. */
	private static final List<FieldKey> NO_TEXT = Arrays.asList(IMAGE, MIN_VALUE, MAX_VALUE, CODE_VALUE, SCORE,
			SCORE_MIN, SCORE_MAX, SCORE_STEP);

	/**
	 * NO_TEXT and SPECS must stay above the static block: static fields initialize in text order,
	 * and the block would otherwise meet null.
	 */
	private static final Map<FieldKey, FieldSpec> SPECS = new EnumMap<FieldKey, FieldSpec>(FieldKey.class);

	static {
		// Example: OPTION gets a SuffixSpec; BASIC_URL, COURSE_CODE, FIRST_VALUE_3 and SCORE get
		// none; CODE_TITLE gets a FieldSpec, since its name does not end in _CODE.
		for (final FieldKey key : values()) {
			if (key.isPrefixed()) {
				SPECS.put(key, new SuffixSpec(key.getName()));
			} else if (!key.name().endsWith("_URL") && !key.name().endsWith("_IMAGE") && !key.name().endsWith("_CODE")
					&& !key.name().startsWith("FIRST_VALUE_") && !key.name().startsWith("SECOND_VALUE_")
					&& !NO_TEXT.contains(key)) {
				SPECS.put(key, new FieldSpec(key.getName()));
			}
		}
	}

	/** The text key of this key; null for a key whose value is no text. */
	public FieldSpec spec() {
		// Null for keys without a spec; spec() != null is how mandatoryFields tells the text keys
		// apart.
		return SPECS.get(this);
	}

	/** Whether the key's texts are each submitted under the prefix and their own key. */
	public boolean isPrefixed() {
		return this == OPTION || this == NUMBERED_VALUE || this == ENTRIES || this == DESCRIPTORS;
	}

	@Override
	public boolean isMultiValued() {
		// Only OPTION, NUMBERED_VALUE, ENTRIES and DESCRIPTORS hold several texts.
		return isPrefixed();
	}

	@Override
	public boolean isRawText() {
		return false;
	}

	@Override
	public boolean isLocalized() {
		return true;
	}

	@Override
	public TextCell createCell(String language, String value, String key) {
		return new TextCell(language, value, key);
	}

	/** The texts a question's minimal state holds: header and footer. */
	public static List<FieldKey> requiredFields() {
		return Arrays.asList(HEADER, FOOTER);
	}

	/** The keys submitted with a single text. */
	public static List<FieldKey> mandatoryFields() {
		final List<FieldKey> keys = new ArrayList<FieldKey>();
		for (final FieldKey key : values()) {
			// In declaration order; prefixed keys are left to optionalFields, and no-text keys,
			// having no spec, are left out.
			if (key.spec() != null && !key.isPrefixed()) {
				keys.add(key);
			}
		}
		return keys;
	}

	/** The keys submitted with numbered texts. */
	public static List<FieldKey> optionalFields() {
		final List<FieldKey> keys = new ArrayList<FieldKey>();
		for (final FieldKey key : values()) {
			if (key.isPrefixed()) {
				keys.add(key);
			}
		}
		return keys;
	}

	/** Every key by its submitted name. */
	public static Map<String, FieldKey> defaultValues() {
		// LinkedHashMap keeps declaration order; names cannot collide, since constant names are
		// unique.
		final Map<String, FieldKey> keys = new LinkedHashMap<String, FieldKey>();
		for (final FieldKey key : values()) {
			keys.put(key.getName(), key);
		}
		return keys;
	}

	/** The submitted name of this key. */
	@Override
	public String getName() {
		// Locale.ROOT keeps the lower-casing independent of the default locale, which could
		// otherwise change the letter I.
		return name().toLowerCase(Locale.ROOT);
	}

	/** The first value submitted for the key, trimmed; "" if there is none. */
	public static String valueFrom(final ListMultimap<String, String> values, final FieldKey key) {
		final List<String> submitted = values.get(key.getName());
		// Guava's ListMultimap.get never returns null, so an absent key shows as an empty list;
		// later values are ignored.
		if (submitted.isEmpty() || submitted.get(0) == null) {
			return "";
		}
		return submitted.get(0).trim();
	}

	/** All values submitted for the key, in order. */
	public static List<String> readValues(final ListMultimap<String, String> values, final FieldKey key) {
		// Returns Guava's live view, so changes to the list change the multimap.
		return values.get(key.getName());
	}
}
