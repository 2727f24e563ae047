package com.lorlator.appl;

import com.google.common.base.Splitter;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.util.LocalizedText;
import com.lorlator.util.Pair;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Property {
	private ChargeType kind;
	private String key;
	private LocalizedText text;
	private String unit;
	private String note;	// additional optional details
	private static final String emptyDefault = "";
	public final static String emptyText = "";
	public final static String emptyValue = "";

	public Property(ChargeType type, String key, LocalizedText text, String unit, String note) {
		super();
		this.kind = type;
		this.key = key;
		this.text = text;
		this.unit = unit;
		this.note = note;
	}

	public final ChargeType getKind() {
		return kind;
	}
	public final void setKind(ChargeType type) {
		this.kind = type;
	}
	public final String getKey() {
		return key;
	}
	public final void setKey(String key) {
		this.key = key;
	}
	public final LocalizedText getText() {
		return text;
	}
	public final void setText(LocalizedText text) {
		this.text = text;
	}
	public final String getUnit() {
		return unit;
	}
	public final void setUnit(String unit) {
		this.unit = unit;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	@Override public String toString() {
		return kind.name() + ":" + key + "/" + text.get(Locale.US);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Property))
			return false;
		
		return isSameAs((Property) obj);
	}

	public boolean isSameAs(Property p) {
		return new EqualsBuilder()
        	.append(note, p.note)
        	.append(kind, p.kind)
        	.append(text, p.text)
        	.append(key, p.key)
        	.append(unit, p.unit)
        	.isEquals();
	}

	
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
			.append(note)
			.append(kind)
			.append(text)
			.append(key)
			.append(unit)
			.hashCode();
	}
	
	// disect the text into two parts: text and number
	public static Pair<String, String> splitNumericSuffix(Property p) {
		String text = emptyText;
		String number = emptyDefault;
		
		if (p == null || p.getText() == null)
			return Pair.of(text, number);
		
		String s = p.getText().toString();

		// only the form "text number" is split; anything else is returned whole as text
		List<String> split = Splitter.on(" ").splitToList(s);
		// only if it contains a number only, we return the number as numberic
		if (split.size() == 1)
			if (NumberUtils.isNumber(s)) {
				number = s;
				return Pair.of(text, number);
			}
		// return the whole string as text only
			else {
				text = s;
				return Pair.of(text, number);
			}
		// return the whole string as text only
		if (split.size() > 2) {
			text = s;
			return Pair.of(text, number);
		}
		
		
		if (split.size() == 2) {
			// split must be exact
			if (NumberUtils.isNumber(split.get(1).trim())) {
				// all is well, assign
				text =  split.get(0).trim();
				number = split.get(1).trim();
			} else
				text = s;
		}

		return Pair.of(text, number);
	}
}
