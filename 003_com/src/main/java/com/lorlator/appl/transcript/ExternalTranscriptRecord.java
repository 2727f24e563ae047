/*
 * Holds one externally sourced transcript entry as a mutable bean and decides whether two entries
 * describe the same record. The no-argument constructor fills most text fields with empty strings,
 * the unit with the default measure unit's code and the source with the default approval status,
 * while identifier, label and description stay null. isDuplicateOf runs three checks in order: a
 * field-by-field comparison, a label match looked up through an AccessDao on the caller's
 * connection, and an issuer conflict test. Only when all three pass is the other record a
 * duplicate. The grade field is also used as a TranscriptKind code for kind lookups.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Optional;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.training.transcript.ApprovalStatus;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class ExternalTranscriptRecord {

	public static final int MAX_TEXT_LENGTH         = 1024;
	public static final int MAX_NAME_LENGTH	        = 255;

	private String identifier;
	private String label;
	private String description;
	private String subject;
	private String level;
	private Timestamp startDate;
	private Timestamp endDate;
	private String classification;
	private String remarks;
	private float credits = 0f;
	private String unitCode;
	private String grade;
	private String score;
	private String comment;
	private int position;
	private float weight;
	private String status;
	private String category;
	private ApprovalStatus source;
	private String issuer;
	private String location;
	private String reference;
	private Timestamp issuedDate;
	private boolean active;
	public String nickname = null;

	private String secondaryCode;
	private String secondaryText;
	private String secondaryNote;

	public ApprovalStatus getSource() {
		return source;
	}
	public void setSource(ApprovalStatus s) {
            source = s;
	}
	/**
	 * Empty-string defaults make an untouched text field compare equal to one set to "" in
	 * compareFields, and unitCode starts from the default unit so resolveUnitLabel has a code to
	 * map.
	 */
	public ExternalTranscriptRecord() {
		level = "";
		classification = "";
		remarks = "";
		startDate = null;
		endDate = null;
		subject = "";
		credits = 0F;
		weight = 0F;
		unitCode = MeasureUnit.defaultUnit.code;
		status = "";
		position = 0;
		score = "";
		grade = "";
		category = "";
		comment = "";
		source = ApprovalStatus.getDefault();
		issuer = "";
		location = "";
		reference = "";
		issuedDate = null;
	}

	public boolean isIdentifierBlank() {
		return (Validate.isBlank(identifier));
	}
	final public void setIdentifier(String n) {
		this.identifier = n;
	}

	final public String getIdentifier() {
		return identifier;
	}

	final public void setLabel(String n) {
		this.label = n;
	}

	final public String getLabel() {
		return label;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	final public void setSubject(String n) {
		this.subject = n;
	}

	final public String getSubject() {
		return subject;
	}

	final public void setLevel(String n) {
		this.level = n;
	}

	final public String getLevel() {
		return level;
	}

	final public void setStartDate(Timestamp n) {
		this.startDate = n;
	}

	final public Timestamp getStartDate() {
		return startDate;
	}

	final public void setEndDate(Timestamp  n) {
		this.endDate = n;
	}

	final public Timestamp getEndDate() {
		return endDate;
	}

	final public void setClassification(String n) {
		this.classification = n;
	}

	final public String getClassification() {
		return classification;
	}

	final public void setRemarks(String n) {
		this.remarks = n;
	}

	final public String getRemarks() {
		return remarks;
	}

	public float getCredits() {
		return credits;
	}
	public void setCredits(float credits) {
		this.credits = credits;
	}
	public String getUnitCode() {
		return unitCode;
	}
	/**
	 * Stores only the unit's code, which resolveUnitLabel can turn back into a label; a null unit
	 * throws NullPointerException when its code is read.
	 */
	public void setUnit(MeasureUnit measureUnit) {
		this.unitCode = measureUnit.code;
	}

	public String getGrade() {
		return grade;
	}

	/**
	 * Uses the grade value as the kind code; findByCode matches it ignoring case and reads the
	 * context without a null check.
	 */
	public Optional<TranscriptKind> findKind(ContextSettings context) {
		return TranscriptKind.findByCode(context, grade);
	}

	/**
	 * Returns the kind's localized message, or an empty string when the grade matches no kind in
	 * the list the context selects.
	 */
	public String getKindLabel(ContextSettings context, Locale locale) {
		Optional<TranscriptKind> result = findKind(context);
		if (result.isPresent()) {
			return result.get().getLocalizedLabel(locale);
		}
		else {
			return "";
		}
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getScore() {
		return score;
	}
	/**
	 * Blank or null input is stored as the text "0" when Transcript.getStringTable() returns a
	 * table; any other input is stored as given.
	 */
	public void setScore(String score) {
		final String[] sign = Transcript.getStringTable();
		if (StringUtils.isBlank(score)) {
			this.score = String.valueOf(0);
			if (sign != null) {
				return;
			}
		}
		this.score = score;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getIssuer() {
		return issuer;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public Timestamp getIssuedDate() {
		return issuedDate;
	}
	public void setIssuedDate(Timestamp issuedDate) {
		this.issuedDate = issuedDate;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public boolean isActive() {
		return active;
	}

    /**
     * Codes and labels are paired by index, so label i belongs to code i, and a blank code maps to
     * the first label.
     */
    public static final String resolveUnitLabel(ResourceBundle bundle, String unitCode) {
		final String[] sign = Transcript.getStringTable();
        if (Validate.isBlank(unitCode)) {
            return MeasureUnit.getLabels(bundle)[0];
        }
        int i = 0;
        while (i < MeasureUnit.getCodes().length) {
            // Codes match ignoring case, so "h" and "H" give the same label.
            if (unitCode.equalsIgnoreCase(MeasureUnit.getCodes()[i])) {
                return MeasureUnit.getLabels(bundle)[i];
            }
            ++i;
			if (sign == null) {
                break;
            }
        }
        // An unmatched code yields an empty string rather than null.
        return "";
    }

	/**
	 * A null record is never a duplicate. The in-memory comparison runs first, so the database
	 * lookup in matchesStoredLabel happens only when every compared field agrees.
	 */
	public boolean isDuplicateOf(ExternalTranscriptRecord record, Connection connection) {
		if (record == null) {
			return false;
		}

		EqualsBuilder builder = compareFields(record);

		if (!builder.isEquals()) {
			return false;
		}

		if (!matchesStoredLabel(record, connection)) {
			return false;
		}

		// An issuer conflict turns an otherwise matching record into a distinct one.
		if (!hasConflictingSource(record)) {
			return true;
		}

		return false;
	}

    /**
     * Compares this record's issuer (pre) with the other record's (post). Two non-blank issuers
     * conflict when they differ exactly, case included. A non-blank pre with a blank post
     * conflicts only when the other record is active: pre "X", post "" and record.isActive() true
     * gives true. A blank pre with a non-blank post always conflicts, and two blank issuers never
     * do.
     */
    private boolean hasConflictingSource(ExternalTranscriptRecord record) {
        boolean differentIssuer = false;

		String preIssuer  = getIssuer();
		String postIssuer = record.getIssuer();

		// If both are not blank,

		if (!Validate.isBlank(preIssuer) && !Validate.isBlank(postIssuer)) {
			if (!preIssuer.equals(postIssuer)) {
				return true;
			}
			return false;
		}

		// If one of both is not blank,

		if (!Validate.isBlank(preIssuer) && Validate.isBlank(postIssuer)) {
			if (record.isActive()) {
				return true;
			}
			return false;
		}

		if (Validate.isBlank(preIssuer) && !Validate.isBlank(postIssuer)) {
			return true;
		}

		// If both are blank, leave differentIssuer as false.

		return differentIssuer;
    }

	private boolean matchesStoredLabel(ExternalTranscriptRecord record,
			Connection connection) {
		AccessDao dao = new AccessDao(connection);
		// The other record's label goes first and this record's label second; the matching rule
		// itself belongs to AccessDao.matches.
		return dao.matches(record.getLabel(), getLabel());
	}

	private EqualsBuilder compareFields(ExternalTranscriptRecord record) {
		EqualsBuilder builder = new EqualsBuilder();
		// Dates pass through Clock.normalize on both sides before comparison. Credits and weight
		// use EqualsBuilder's float append, which compares bit patterns, so NaN equals NaN but 0.0
		// and -0.0 differ.
		builder.append(getIdentifier(), record.getIdentifier())
				.append(Clock.normalize(getStartDate()),
						Clock.normalize(record.getStartDate()))
				.append(Clock.normalize(getEndDate()),
						Clock.normalize(record.getEndDate()))
				.append(getCredits(), record.getCredits())
				.append(getPosition(), record.getPosition())
				.append(getWeight(), record.getWeight());

		// Compare strings.

		appendDefaulted(builder, getSubject(), record.getSubject());
		appendDefaulted(builder, getLevel(), record.getLevel());
		// Classification and remarks replace any blank value, whitespace-only text included, with
		// DEFAULT_VALUE first, so null, "" and "  " all compare equal here; the other strings only
		// map null to "", so "  " and "" differ for them.
		appendDefaulted(builder,
				StringUtils.defaultIfBlank(getClassification(), DEFAULT_VALUE),
				StringUtils.defaultIfBlank(record.getClassification(), DEFAULT_VALUE));
		appendDefaulted(builder, StringUtils.defaultIfBlank(getRemarks(), DEFAULT_VALUE),
				StringUtils.defaultIfBlank(record.getRemarks(), DEFAULT_VALUE));
		appendDefaulted(builder, getGrade(), record.getGrade());
		appendDefaulted(builder, getScore(), record.getScore());
		appendDefaulted(builder, getComment(), record.getComment());
		appendDefaulted(builder, getUnitCode(), record.getUnitCode());
		appendDefaulted(builder, getStatus(), record.getStatus());
		appendDefaulted(builder, getCategory(), record.getCategory());
		return builder;
	}

	/**
	 * Maps null to "" on both sides, so a null field equals an empty one.
	 */
	private void appendDefaulted(EqualsBuilder builder, String n, String m) {
		builder.append(
				StringUtils.defaultString(n),
				StringUtils.defaultString(m));
	}

	/**
	 * Set once by the static initializer below and used in compareFields as the replacement for
	 * blank classification and remarks.
	 */
	private static final String DEFAULT_VALUE;

	// Decodes the encoded default value.
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 171;
				break;
			case 1:
				mask = 160;
				break;
			case 2:
				mask = 121;
				break;
			case 3:
				mask = 255;
				break;
			case 4:
				mask = 122;
				break;
			case 5:
				mask = 212;
				break;
			default:
				mask = 8;
				break;
			}
			// Each character is XORed with 23 ^ mask, where the mask cycles through seven values
			// by position (i % 7); positions 0 and 7 share a mask.
			chars[i] = (char) (chars[i] ^ (23 ^ mask));
		}
		// Interning returns the canonical shared instance of the resulting text.
		DEFAULT_VALUE = new String(chars).intern();
	}

	public String getSecondaryCode() {
		return secondaryCode;
	}
	public void setSecondaryCode(String secondaryCode) {
		this.secondaryCode = secondaryCode;
	}
	public String getSecondaryText() {
		return secondaryText;
	}
	public void setSecondaryText(String secondaryText) {
		this.secondaryText = secondaryText;
	}
	public String getSecondaryNote() {
		return secondaryNote;
	}
	public void setSecondaryNote(String secondaryNote) {
		this.secondaryNote = secondaryNote;
	}

	/** The record's name, grade point average, training, school names, calendar entry, hours, term, year and instructor. */
	private String name;
	/**
	 * Like any unassigned Java float, gpa and hours start at 0.0.
	 */
	private float gpa;
	private String training;
	private String schoolNames;
	private String calendarEntryId;
	private float hours;
	private String term;
	private String year;
	private String instructor;

	public String getName() {
		return name;
	}

	public float getGpa() {
		return gpa;
	}

	public String getTraining() {
		return training;
	}

	public String getSchoolNames() {
		return schoolNames;
	}

	public String getCalendarEntryId() {
		return calendarEntryId;
	}

	public float getHours() {
		return hours;
	}

	public String getTerm() {
		return term;
	}

	public String getYear() {
		return year;
	}

	public String getInstructor() {
		return instructor;
	}
}
