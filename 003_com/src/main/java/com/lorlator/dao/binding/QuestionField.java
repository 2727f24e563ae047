/*
 * Question entity that keeps its texts as TextCell entries per FieldKey, inherited from Query2:
 * text setters store a value under the question's own code and getters read back the first value.
 * toTextMap flattens those entries into an ordered string map, and fromMap routes map keys back
 * into entries, trying the numbered and option prefixes before plain field texts. Both walks
 * branch on the inherited mode, where 0 covers every key and any other mode stops after the first
 * step. The new-prefixed factories give binders a helper object built around this instance.
 */
package com.lorlator.dao.binding;

import com.google.common.base.Function;
import com.google.gson.JsonObject;
import com.lorlator.appl.attributes.ContactInfo;
import com.lorlator.appl.attributes.Descriptor;
import com.lorlator.appl.attributes.LabelledValue;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.appl.language.bundle.SuffixSpec;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Validate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Entity keyed by FieldKey fields; title2, subtitle and sequence are kept outside the FieldKey entries
 * and are not written by toTextMap or read by fromMap.
 */
public class QuestionField extends Query2 {
	/**
	 * Read by getTitle13 and written only by setTitle11; the constructor hands its title2 argument
	 * to Query2 instead, so this field starts null.
	 */
	private String title2;
	private String subtitle;
	private int sequence;
	private static final long serialVersionUID = -4608073386640962113L;

	private final Function<TextCell, LabelledValue> buildSignatureFunction() {
		return new LabelledValueFunction(this);
	}

	private final Function<TextCell, Descriptor> buildFieldFunction() {
		return new DescriptorFunction(this);
	}

	/**
	 * Passes the QUESTION type and a null argument to Query2; only header, footer, subtitle and
	 * sequence are filled in afterwards, with the language reused as subtitle.
	 */
	public QuestionField(String mainlanguage, String code, String title2, boolean questionMode,
			ESignature2 parent) {
		super(mainlanguage, code, ObjectType.QUESTION, title2, questionMode, null, parent);
		// set only bare minimum of data
		this.setHeaderText("");
		this.setFooterText("");
		this.setSubtitle(mainlanguage);
		this.setSequence(1);
	}

	/**
	 * Runs the plain constructor first, so loadJson is called with the code, singleJson and
	 * FieldKey.defaultValues only after the empty header and footer are set.
	 */
	public QuestionField(String mainlanguage, String code, String title2, boolean questionMode,
			ESignature2 parent, JsonObject singleJson) {
		this(mainlanguage, code, title2, questionMode, parent);
		this.loadJson(code, singleJson, FieldKey.defaultValues());
	}

	/**
	 * With mode 0, every FieldKey that has a spec is written, prefixed records once per cell as
	 * prefix plus cell key. With any other mode, only the first FieldKey is looked at, and at most
	 * one entry is written.
	 */
	@Override
	public LinkedHashMap<String, String> toTextMap() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		int questionMode = getMode();

		for (FieldKey r : FieldKey.values()) {
			if (r.spec() == null && questionMode == 0)
				continue;
			if (r.isPrefixed()) {
				// The cast to SuffixSpec supplies the prefix written before each cell key, so
				// prefix p with cells keyed 1 and 2 gives keys p1 and p2.
				SuffixSpec suffixS = (SuffixSpec) r.spec();
				List<TextCell> list = getEntries().get(r);
				// A missing list ends the walk in a nonzero mode; in mode 0 a missing or empty
				// list just skips this key, while in a nonzero mode an empty list falls through to
				// the lookup below.
				if (list == null || (list.isEmpty() && questionMode == 0)) {
					if (questionMode != 0)
						break;
					continue;
				}
				for (TextCell cell : list) {
					map.put(suffixS.getPrefix() + cell.getKey(), cell.getValue());
					if (questionMode != 0)
						break;
				}
				// In mode 0 a prefixed key is finished here; a nonzero mode also runs the
				// first-value lookup below.
				if (questionMode == 0)
					continue;
			}
			// Keys with no present first value are left out of the map instead of being written
			// empty.
			Optional<String> value = firstOptionalValue(r);
			if (value.isPresent()) {
				map.put(r.spec().getText(), value.get());
			}

			if (questionMode != 0)
				break;
		}
		return map;
	}

	/**
	 * Returns true only when the translation is valid and source contains every required
	 * key.
	 */
	@Override
	public boolean isComplete(Map<String, String> source) {
		// The validity check runs first, with empty lists in the two extra positions; failing it
		// returns false before required keys are checked.
		if (!LanguageValidator.isValidTranslation(source, FieldKey.mandatoryFields(), Collections.emptyList(),
				FieldKey.optionalFields(), Collections.emptyList())) {
			return false;
		}
		if (!LanguageValidator.containsAllKeys(source, FieldKey.requiredFields())) {
			return false;
		}
		return true;
	}

	/**
	 * In mode 0, each key is matched against the numbered prefix, the option prefix, then the
	 * plain FieldKey texts. In a nonzero mode, only the first entry is processed.
	 */
	@Override
	public void fromMap(Map<String, String> source) {
		int questionMode = getMode();

		for (Map.Entry<String, String> entry : source.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// A numbered-prefix key is stored under NUMBERED_VALUE, using the suffix extractSuffix
			// takes from the key as its number.
			if (key.startsWith(FieldKey.NUMBERED_VALUE.spec().getPrefix())) {
				putValue(value, FieldKey.NUMBERED_VALUE.spec().extractSuffix(key));
				// In mode 0 a matched key moves on to the next entry; a nonzero mode falls through
				// to the option and plain checks as well.
				if (questionMode == 0)
					continue;
			}
			if (key.startsWith(FieldKey.OPTION.spec().getPrefix())) {
				String number = FieldKey.OPTION.spec().extractSuffix(key);

				setEntry(FieldKey.OPTION, value, number);
				if (questionMode == 0)
					continue;
			}
			// Only unprefixed specs can match, and in mode 0 SuffixSpec specs are excluded too;
			// the match is exact text and the value is stored under the question's code.
			for (FieldKey r : FieldKey.values()) {
				if (r.spec() != null && !r.isPrefixed()
						&& (!(r.spec() instanceof SuffixSpec) || questionMode != 0)
						&& r.spec().getText().equals(key)) {
					replaceEntry(r, value, getCode());
					if (questionMode == 0)
						break;
				}
				if (questionMode != 0)
					break;
			}
			// A nonzero mode handles only the first source entry, whichever one the map's
			// iteration order yields.
			if (questionMode != 0)
				break;
		}
	}

	@Override
	public String getPrimaryText() {
		return getCode();
	}

	@Override
	protected FieldKey[] getFields() {
		return FieldKey.values();
	}

	private void putValue(String value, String number) {
		setEntry(FieldKey.NUMBERED_VALUE, value, number);
	}

	public String getTitle13() {
		return title2;
	}

	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @return the sequence
	 */
	public int getSequence() {
		return sequence;
	}

	/**
	 * @param sequence the sequence to set
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setTitle11(String title) {
		this.title2 = title;
	}

	/**
	 * Each header, footer and label setter stores its text with setEntry under the question's
	 * code, the same call the constructor uses for the empty header and footer.
	 */
	public void setHeaderText(String text) {
		setEntry(FieldKey.HEADER, text, getCode());
	}

	public void setFooterText(String text) {
		setEntry(FieldKey.FOOTER, text, getCode());
	}

	public void setLeftLabel(String text) {
		setEntry(FieldKey.LEFT_LABEL, text, getCode());
	}

	public void setMiddleLabel(String text) {
		setEntry(FieldKey.MIDDLE_LABEL, text, getCode());
	}

	public void setRightLabel(String text) {
		setEntry(FieldKey.RIGHT_LABEL, text, getCode());
	}

	public String getHeaderText() {
		return firstValue(FieldKey.HEADER);
	}

	public String getLeftLabel() {
		return firstValue(FieldKey.LEFT_LABEL);
	}

	public String getMiddleLabel() {
		return firstValue(FieldKey.MIDDLE_LABEL);
	}

	public String getRightLabel() {
		return firstValue(FieldKey.RIGHT_LABEL);
	}

	public String getFooterText() {
		return firstValue(FieldKey.FOOTER);
	}

	/**
	 * Returns null only when the left, middle and right labels and the footer are all blank by
	 * Validate.isBlank; if any one has text, all four go into ContactInfo in that order, so left A
	 * with the rest blank still yields a ContactInfo. The header plays no part.
	 */
	public ContactInfo buildAddress() {
		String left = this.getLeftLabel(), mid = this.getMiddleLabel(), right = this.getRightLabel(),
				footer = this.getFooterText();
		boolean empty = Validate.isBlank(left) && Validate.isBlank(mid) && Validate.isBlank(right)
				&& Validate.isBlank(footer);
		return empty ? null : new ContactInfo(left, mid, right, footer);
	}

	/**
	 * Each factory builds a new helper around this question on every call; nothing is cached, so
	 * two calls give two separate objects.
	 */
	public Header newNumberFormatter() {
		return new Header(this);
	}

	public Block newCheckboxGroup() {
		return new Block(this);
	}

	public BasicSettings newSelectionList() {
		return new BasicSettings(this);
	}

	public CodeBlock newRadioGroup() {
		return new CodeBlock(this);
	}

	public ScoreBlock newDropdown() {
		return new ScoreBlock(this);
	}

	public ExtendedSettings newTextBox() {
		return new ExtendedSettings(this);
	}

	public ListSettings newDateField() {
		return new ListSettings(this);
	}

	public Summary newSignatureField() {
		return new Summary(this);
	}

	public CourseEntry newAttachment() {
		return new CourseEntry(this);
	}

	public EntryTransform newImageField() {
		return new EntryTransform(this);
	}

}
