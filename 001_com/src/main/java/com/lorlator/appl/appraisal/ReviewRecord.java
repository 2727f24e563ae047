/*
 * Holds the ratings, timestamp and flags of one appraisal item. It exposes them both through typed
 * getters and through getRatingFor, which picks a value by ColumnKey. The suppressed flag hides
 * the agreed, super appraiser and final ratings in getRatingFor and in the IfVisible getters. The
 * plain getters and the package-level static accessors return those same ratings raw. Every field
 * is fixed at construction except selected and dirty, the only mutable ones.
 */
package com.lorlator.appl.appraisal;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;

/**
 * Ratings and state of one appraisal item.
 */
public class ReviewRecord implements com.lorlator.appl.appraisal.RatingSource, ScaleSource, CommentSource {

	public final String code;
	public final String label;
	public final String description;

	public final int sortOrder;
	public final int weight;

	/**
	 * The rating field is what getRatingFor returns for DESCRIPTION and what getRatingText
	 * returns; the description field is not used there.
	 */
	private final String rating;

	/** 更新日時 */
	public final Timestamp timestamp;
	private final String appraiseeRating;
	private final String appraiserRating;
	private final String agreedRating;
	private final String superAppraiserRating;
	private final String finalRating;

	/** アーカイブフラグ */
	public final boolean archived;

	/** 選択 */
	private boolean selected;
	/** 更新 */
	private boolean dirty;
	/** 公開フラグ */
	public final boolean published;

	private final boolean suppressed;

	public ReviewRecord(String code, String label, String description, int sortOrder, int weight,
	    String rating, Timestamp timestamp,
			String appraiseeRating, String appraiserRating, String agreedRating, String superAppraiserRating,
			String finalRating, boolean archived, boolean published, boolean suppressed) {
		this.code = code;
		this.label = label;
		this.description = description;
		this.sortOrder = sortOrder;
		this.weight = weight;
		this.rating = rating;
		this.timestamp = timestamp;
		this.appraiseeRating = appraiseeRating;
		this.appraiserRating = appraiserRating;
		this.agreedRating = agreedRating;
		this.superAppraiserRating = superAppraiserRating;
		this.finalRating = finalRating;
		this.archived = archived;
		this.published = published;
		this.suppressed = suppressed;
	}

	/**
	 * Appraisee and appraiser ratings come back as an empty string when null. The agreed, super
	 * appraiser and final ratings stay null when unset and also return null whenever suppressed is
	 * true. For example, with suppressed false, a null agreedRating gives null for AGREED_RATING,
	 * while a null appraiseeRating gives an empty string for APPRAISEE_RATING.
	 */
	public Object getRatingFor(ColumnKey key) {
		switch (key) {
		case STRING_REF:
			// STRING_REF returns the Timestamp object, not a String.
			return timestamp;
		case APPRAISEE_RATING:
			return org.apache.commons.lang3.StringUtils.defaultString(appraiseeRating);
		case APPRAISER_RATING:
			return org.apache.commons.lang3.StringUtils.defaultString(appraiserRating);
		case AGREED_RATING:
			if (suppressed)
				return null;
			return agreedRating;
		case SUPER_APPRAISER_RATING:
			if (suppressed)
				return null;
			return superAppraiserRating;
		case FINAL_RATING:
			if (suppressed)
				return null;
			return finalRating;
		case ARCHIVED:
			// The booleans are autoboxed, so callers must cast the Object result to Boolean.
			return archived;
		case SUPPRESSED:
			return suppressed;
		case REC_ENTRY_USER:
			// Returns the record itself for callers that need the whole entry rather than one
			// value.
			return this;
		case DESCRIPTION:
			return StringUtils.defaultString(rating);
		default:
			// Any other ColumnKey is unsupported and throws, with the key's name appended to the
			// message prefix.
			throw new RuntimeException(unknownRatingPrefix + key.name());
		}
	}

	/**
	 * Computed once at class load by the static block below.
	 */
	private static final String unknownRatingPrefix;

	static {
		// the message is stored XOR-encoded
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 165;
				break;
			case 1:
				mask = 109;
				break;
			case 2:
				mask = 74;
				break;
			case 3:
				mask = 157;
				break;
			case 4:
				mask = 234;
				break;
			case 5:
				mask = 113;
				break;
			default:
				mask = 172;
				break;
			}
			chars[index] = (char) (chars[index] ^ (91 ^ mask));
			index++;
		} while (index < chars.length);
		unknownRatingPrefix = new String(chars).intern();
	}

	/**
	 * These getters ignore suppressed and return the stored values, which may be null.
	 */
	@Override public String getFinalRating() { return finalRating; }
	@Override public String getAgreedRating() { return agreedRating; }
	@Override public String getSuperAppraiserRating() { return superAppraiserRating; }
	@Override public String getAppraiserRating() { return appraiserRating; }
	@Override public String getAppraiseeRating() { return appraiseeRating; }
	@Override public String getRatingText() { return rating; }
	@Override public boolean isSuppressed() { return suppressed; }

	/**
	 * This record holds no headline, subtitle or scales, so these six methods always return null.
	 */
	@Override public String getHeadline() { return null; }

	@Override public String getSubtitle() { return null; }

	/**
	 * Applies the same suppression rule as getRatingFor to these three ratings.
	 */
	@Override public String getFinalRatingIfVisible()
			{ return suppressed ? null : finalRating; }

	@Override public String getAgreedRatingIfVisible()
			{ return suppressed ? null : agreedRating; }

	@Override public String getSuperAppraiserRatingIfVisible()
			{ return suppressed ? null : superAppraiserRating; }

	@Override public com.lorlator.competency.model.CompetencyItem getPrimaryScale() { return null; }

	@Override public com.lorlator.competency.model.CompetencyItem getSecondaryScale() { return null; }

	@Override public com.lorlator.competency.model.CompetencyItem getTertiaryScale() { return null; }

	public boolean isSelected() { return selected; }

	public void setSelected(boolean selected) { this.selected = selected; }

	public boolean isDirty() { return dirty; }

	/**
	 * Returns the value just set, so a caller can assign it and test it in one expression.
	 */
	public boolean setDirty(boolean dirty) { this.dirty = dirty; return dirty;}

	@Override
	public Timestamp getTimestamp() { return timestamp; }

	/**
	 * These accessors read the raw fields and bypass suppression, unlike getRatingFor and the
	 * IfVisible getters.
	 */
	static boolean suppressedOf(ReviewRecord self) {
		return self.suppressed;
	}

	static String agreedRatingOf(ReviewRecord self) {
		return self.agreedRating;
	}

	static String superAppraiserRatingOf(ReviewRecord self) {
		return self.superAppraiserRating;
	}

	static String finalRatingOf(ReviewRecord self) {
		return self.finalRating;
	}

	static String ratingOf(ReviewRecord self) {
		return self.rating;
	}

	static String appraiseeRatingOf(ReviewRecord self) {
		return self.appraiseeRating;
	}

	static String appraiserRatingOf(ReviewRecord self) {
		return self.appraiserRating;
	}
}
