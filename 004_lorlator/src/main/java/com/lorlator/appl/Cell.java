/*
 * Holds one charge entry made of a ChargeType kind, a code, an Amount label, a hint and a comment,
 * all changeable through setters. Equality and hash code are built from all five fields with the
 * commons-lang3 builders, so two cells are equal only when every field matches. The static
 * splitNumericLabel reads a cell's label as text and splits it into a text part and a number part.
 * The configured label format decides whether the text part keeps the whole label.
 */
package com.lorlator.appl;

import com.google.common.base.Splitter;
import com.lorlator.util.Amount;
import com.lorlator.util.Pair;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Cell {

	public static final String EMPTY_VALUE = "";
	public static final String EMPTY_TEXT = "";

	private ChargeType kind;

	private String code;

	private Amount label;

	private String hint; 

	private String comment;

	public Cell (ChargeType kind, String code, Amount label, String hint, String comment) {
		this.kind = kind;
		this.code = code;
		this.label = label;
		this.hint = hint;
		this.comment = comment;
	}


	/**
	 * @return the kind
	 */
	public final ChargeType getKind() {
		return this.kind;
	}

	/**
	 * @param kind the kind to set
	 */
	public final void setKind(ChargeType kind) {
		this.kind = kind;
	}

	/**
	 * @return the code
	 */
	public final String getCode() {
		return code;
	}

	/**
	 * @param kind the code to set
	 */
	public final void setCode(String kind) {
		this.code = kind;
	}

	/**
	 * @return the label
	 */
	public final Amount getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public final void setLabel(Amount label) {
		this.label = label;
	}

	/**
	 * @return the hint
	 */
	public final String getHint() {
		return hint;
	}

	/**
	 * @param hint the hint to set
	 */
	public final void setHint(String hint) {
		this.hint = hint;
	}



	public String getComment() {
		return comment;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	@Override
	public String toString() {
		// Kind and label must both be set, since both are dereferenced here; the label is
		// formatted in the US locale, so the output does not depend on the default locale.
		return  this.kind.name() + ":" + this.code + "/" + this.label.format(Locale.US);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if (obj != null) {
			if (obj instanceof Cell) {
				result = isSameAs ((Cell)obj);
			}
		}

		return result;
	}

	/**
	 * The argument must be non-null because its fields are read directly; equals checks null and
	 * type before it calls this.
	 */
	public boolean isSameAs(Cell _cell) {
		return new EqualsBuilder().
				append(this.comment, _cell.comment).
				append(this.kind, _cell.kind).
				append(this.label, _cell.label).
				append(this.code, _cell.code).
				append(this.hint, _cell.hint).
				isEquals();
	}


	/**
	 * Built from the same five fields that isSameAs compares, so equal cells always get equal hash
	 * codes.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().
				append(this.comment).
				append(this.kind).
				append(this.label).
				append(this.code).
				append(this.hint).
				hashCode();

	}


	private static final String defaultValue = "".intern();
	
	/**
	 * Takes the label and tries to split it into a text and a number.
	 * When the label format is configured, the text keeps the whole label.
	 */
	public static Pair<String,String> splitNumericLabel( Cell _cell ) {

		String myText = EMPTY_TEXT;
		String myNumber = defaultValue;
		String myLabelFormat = ConfigUtil.getLabelFormat();

		if  (_cell != null && _cell.getLabel() != null) {
			String label = _cell.getLabel().toString();

			// Splitting on one space keeps empty tokens, so a doubled space gives three or more
			// entries and the whole label becomes the text; the list always has at least one
			// entry.
			List<String> strings = Splitter.on(" ").splitToList( label );

			if ( (strings.size() == 1) ) {
				if (NumberUtils.isNumber( label ) ) {
					myNumber = label;
					if (myLabelFormat != null) {
						myText = label;
					}
				} else {
					myText = label;
				}
			} else  if (strings.size() > 2) {
				myText = label;
			} else if (strings.size() == 2) {
				// For example "Fee 12.5" gives text "Fee" and number "12.5", or text "Fee 12.5"
				// when a label format is configured; "Fee abc" keeps the whole label as text.
				if (NumberUtils.isNumber( strings.get(1).trim() ) ) {
					myText = strings.get(0).trim();
					myNumber = strings.get(1).trim();
					if (myLabelFormat != null) {
						myText = label;
					}
				} else {
					myText = label;
				}
			}
		}

		return Pair.of(myText, myNumber);
	}
}
