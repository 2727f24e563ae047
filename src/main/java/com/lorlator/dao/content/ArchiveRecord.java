package com.lorlator.dao.content;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.objects.ObjectType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A localized item whose values are kept under {@link ScoreRecord} keys, one set a language (its context), with
 * the token they were saved with. Reads go to the language the record is in; a question's template record also
 * gives its content, size and offset.
 */
public class ArchiveRecord extends LocalizedItem<ScoreRecord> {

	private static final long serialVersionUID = 1L;

	private String token;

	public ArchiveRecord(String context) {
		// Only the language is set; name, key and signature stay null.
		this(null, null, context, null);
	}

	public ArchiveRecord(String name, String key, String language, SignatureContext signature) {
		super(name, key, ObjectType.QUESTION, language, true, null, signature);
	}

	/** The language the record's values are read in. */
	public String getContext() {
		// The language is kept in the item's description.
		return getDescription();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/** The value under the key in the record's language; null where there is none. */
	public String get(ScoreRecord key) {
		String value = valueFor(key, getContext());
		// An empty value reads as null, so a stored empty string cannot be told from an absent
		// one.
		return value.isEmpty() ? null : value;
	}

	public void set(ScoreRecord key, String value, String context) {
		setOrAddValue(key, value, context);
	}

	public String getContent() {
		return get(ScoreRecord.CONTENT);
	}

	public float getWidth() {
		return number(ScoreRecord.WIDTH);
	}

	public float getHeight() {
		return number(ScoreRecord.HEIGHT);
	}

	public float getOffsetX() {
		return number(ScoreRecord.OFFSET_X);
	}

	public float getOffsetY() {
		return number(ScoreRecord.OFFSET_Y);
	}

	private float number(ScoreRecord key) {
		String value = get(key);
		// A missing value reads as 0. A value that is not a number throws NumberFormatException.
		return value == null ? 0.0F : Float.parseFloat(value);
	}

	@Override
	public LinkedHashMap<String, String> asMap() {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		// Keys without a value are left out, so the map holds only what is set, in enum order.
		for (ScoreRecord key : ScoreRecord.values()) {
			String value = get(key);
			if (value != null) {
				map.put(key.getName(), value);
			}
		}
		return map;
	}

	@Override
	public String getLabel() {
		return getContent();
	}

	@Override
	public boolean isValid(Map<String, String> values) {
		// Only the content is required; every other field may be absent.
		return values.get(ScoreRecord.CONTENT.getName()) != null;
	}

	@Override
	public void fillFrom(Map<String, String> values) {
		// Values go into the record's own language. Keys absent from the map leave the stored
		// value as it was.
		for (ScoreRecord key : ScoreRecord.values()) {
			String value = values.get(key.getName());
			if (value != null) {
				set(key, value, getContext());
			}
		}
	}

	@Override
	protected ScoreRecord[] getFields() {
		return ScoreRecord.values();
	}
}
