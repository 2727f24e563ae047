/*
 * Holds one transcript entry as mutable fields with plain accessors, plus the logic that decides
 * whether two entries count as duplicates. isDuplicateOf runs three checks in order: a
 * field-by-field comparison built with EqualsBuilder, a title check through a data-access object
 * on the given connection, and a status rule that also looks at the other record's enabled flag.
 * Level values are resolved to TranscriptLabel entries for display, and option codes are mapped to
 * localized labels through TranscriptOptions. A static initializer unmasks DEFAULT_VALUE, which
 * the comparison uses in place of a blank term or year.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Optional;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.links.context.ContextLinks;
import com.lorlator.transcript.ApprovalStatus;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class TranscriptRecord {

    public static final int MAX_NOTE_LENGTH = 1024;
    public static final int MAX_NAME_LENGTH = 255;

    // -------------------------------------------------------
    // Data members
    private String      courseId;
    private String      title;
    private String      subject;
    private String      grade;
    private String      remarks;

    private Timestamp   startDate;
    private Timestamp   endDate;
    private String      term;
    private String      year;

    private float       weight      = (float) 0.0;
    private String      unitType;

    private String      level;
    private String      score;
    private String      note;
    private int         rank;
    private float       hours;
    private String      location;
    private String      instructor;
    private ApprovalStatus programType;

    private String      status;
    private String      category;
    private String      qualifier;
    private Timestamp   graduationDate;
    
    private boolean     enabled;
    public String label = null;
    
    private String      alias;   
    private String      comment;
    private String      description;
    
    // -------------------------------------------------------
    // Accessors

    public ApprovalStatus getProgramType() {
        return programType;
    }
    public void setProgramType(ApprovalStatus programType) {
        this.programType = programType;
    }

    // -------------------------------------------------------
    // Constructors

    public TranscriptRecord() {
        // Most string fields start as empty strings instead of null, but courseId, title, subject,
        // alias, comment and description are left null.
        remarks = "";
        term = "";
        year = "";

        startDate = null;
        endDate = null;

        grade = "";
        weight = (float) 0.0;
        hours = (float) 0.0;
        // Only the option's code string is stored, both here and in setUnitType.
        unitType = TranscriptOptions.defaultUnit.code;
        location = "";
        rank = 0;
        score = "";
        level = "";
        instructor = "";
        note = "";
        // The program type starts from ApprovalStatus's default rather than null.
        programType = ApprovalStatus.getDefault();

        status = "";
        category = "";
        qualifier = "";
        graduationDate = null;
    }

    // -------------------------------------------------------
    // Public methods

    public boolean isCourseIdBlank() {
        return Validate.isBlank(courseId);
    }

    // -------------------------------------------------------
    // Accessors

    public final void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public final String getCourseId() {
        return courseId;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }
    
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    public final void setGrade(String grade) {
        this.grade = grade;
    }

    public final String getGrade() {
        return grade;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public final String getRemarks() {
        return remarks;
    }

    public final void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    public final Timestamp getStartDate() {
        return startDate;
    }

    public final void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    public final Timestamp getEndDate() {
        return endDate;
    }

    public final void setTerm(String term) {
        this.term = term;
    }

    public final String getTerm() {
        return term;
    }

    public final void setYear(String year) {
        this.year = year;
    }

    public final String getYear() {
        return year;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setUnitType(TranscriptOptions unit) {
        // Only the code is kept, so getUnitType returns a string, not the option.
        this.unitType = unit.code;
    }

    public String getUnitType() {
        return unitType;
    }

    public String getLevel() {
        return level;
    }

    public Optional<TranscriptLabel> findLabel(ContextLinks cxt) {
        // The level string is used as the label key, so with the constructor's empty level no
        // label matches and the result is absent.
        return TranscriptLabel.findByKey(cxt, level);
    }
    
    public String getLocalizedLabel(ContextLinks cxt, Locale locale) {
        Optional<TranscriptLabel> label = findLabel(cxt);
        // No matching label gives an empty string, never null.
        return label.isPresent() ? label.get().getLocalizedName(locale) : "";
    }
    
    public void setLevel(String level) {
        this.level = level;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        // A null, empty or whitespace-only score is stored as "0", so after this setter the score
        // is never blank; before any call it is the constructor's empty string.
        if (StringUtils.isBlank(score)) {
            this.score = String.valueOf(0);
        } else {
            this.score = score;
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public float getHours() {
        return hours;
    }

    public void setHours(float hours) {
        this.hours = hours;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getInstructor() {
        return instructor;
    }

    public void setInstructor(String instructor) {
        this.instructor = instructor;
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

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public Timestamp getGraduationDate() {
        return graduationDate;
    }

    public void setGraduationDate(Timestamp graduationDate) {
        this.graduationDate = graduationDate;
    }

    public void setEnabled(boolean enabled) {   
        this.enabled = enabled;
    }
    public boolean isEnabled() {
        return enabled; 
    }
    // -------------------------------------------------------
    // Helper methods

    public static final String localizeValue(ResourceBundle rb, String val) {
        if (Validate.isBlank(val)) {
            // A blank value maps to the first localized label.
            return TranscriptOptions.getLabels(rb)[0];
        }
        // Codes and labels must be index-aligned: a value equal, ignoring case, to getCodes()[2]
        // returns getLabels(rb)[2]. A value that matches no code gives an empty string.
        String[] options = TranscriptOptions.getCodes();
        for (int i = 0; i < options.length; i++) {
            if (val.equalsIgnoreCase(options[i])) {
                String[] translations = TranscriptOptions.getLabels(rb);
                return translations[i];
            }
        }
        return "";
    }

    public boolean isDuplicateOf(TranscriptRecord right, Connection conn) {
        // Cheap in-memory checks come first, so the database lookup only runs when all the base
        // fields already match.
        if (right == null) {
            return false;
        }

        // Base properties
        if (buildEqualsBuilder(right).isEquals() == false) {
            return false;
        }

        // Titles are not part of the equals builder; they are compared only through this
        // stored-record check.
        if (matchesStoredRecord(right, conn) == false) {
            return false;
        }
        // a status change is never a duplicate
        if(differsByStatus(right)){
        	return false;
        }

        return true;
    }

    private boolean differsByStatus(TranscriptRecord right) {
        String leftStatus = this.getStatus();
        String rightStatus = right.getStatus();

        // Both filled: they differ unless the strings are exactly equal, with case counted, so "A"
        // against "a" differs.
        if (!(Validate.isBlank(leftStatus)) && !(Validate.isBlank(rightStatus))) {
            // if both are filled in, they must be equal
            if (!(leftStatus.equals(rightStatus))) {
                return true;
            }
        } else {
            // Left filled and right blank: they differ only when the right record is enabled. Left
            // "X", right "" and right enabled gives true; the same with right disabled gives
            // false.
            if (!(Validate.isBlank(leftStatus)) && Validate.isBlank(rightStatus)) {
                // right side is blank: the statuses differ only if the right record is enabled
                if (right.isEnabled()) {
                    return true;
                }

            } else if (Validate.isBlank(leftStatus) && !(Validate.isBlank(rightStatus))) {
                // left side is blank: the statuses always differ
                return true;
            }
            // in this case, both are blank - do nothing
        }
        return false;
    }

    private boolean matchesStoredRecord(TranscriptRecord right, Connection conn) {
        // A new DAO is built on the caller's connection on each call; the right record's title is
        // passed first and this record's title second.
        AssignmentDao dao = new AssignmentDao(conn);
        return dao.isEquivalent(right.getTitle(), this.getTitle());
    }

    private EqualsBuilder buildEqualsBuilder(TranscriptRecord right) {
        // Base properties
        final EqualsBuilder eb = new EqualsBuilder();
        eb.append(getCourseId(), right.getCourseId())
                .append(Clock.normalize(getStartDate()), Clock.normalize(right.getStartDate()))
                .append(Clock.normalize(getEndDate()), Clock.normalize(right.getEndDate()))
                .append(getWeight(), right.getWeight())
                .append(getRank(), right.getRank())
                .append(getHours(), right.getHours());
        appendDefaulted(eb, getGrade(), right.getGrade());
        appendDefaulted(eb, getRemarks(), right.getRemarks());
        // Term and year use defaultIfBlank, so null, "" and "  " all become DEFAULT_VALUE and
        // compare equal; the other string fields treat only null and "" as equal, so "  " still
        // differs from "".
        appendDefaulted(eb, StringUtils.defaultIfBlank(getTerm(), DEFAULT_VALUE),
                StringUtils.defaultIfBlank(right.getTerm(), DEFAULT_VALUE));
        appendDefaulted(eb, StringUtils.defaultIfBlank(getYear(), DEFAULT_VALUE),
                StringUtils.defaultIfBlank(right.getYear(), DEFAULT_VALUE));
        appendDefaulted(eb, getLevel(), right.getLevel());
        appendDefaulted(eb, getScore(), right.getScore());
        appendDefaulted(eb, getNote(), right.getNote());
        appendDefaulted(eb, getUnitType(), right.getUnitType());
        appendDefaulted(eb, getLocation(), right.getLocation());
        appendDefaulted(eb, getInstructor(), right.getInstructor());
        return eb;
    }

    private void appendDefaulted(final EqualsBuilder eb, final String left, final String right) {
        // Null turns into "" on both sides before comparison, so a null field equals an empty one.
        eb.append(StringUtils.defaultString(left),
                StringUtils.defaultString(right));
    }

	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
// -------------------------------------------------------
// Constants
    private static final String DEFAULT_VALUE;

    static {
        // The value is stored XOR-masked and unmasked when the class loads.
        char[] chars = "".toCharArray();
        // Each character is XORed with 33 ^ mask, where the mask repeats every seven characters;
        // the result is interned and assigned once to DEFAULT_VALUE.
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 216;
                    break;
                case 1:
                    mask = 196;
                    break;
                case 2:
                    mask = 249;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 171;
                    break;
                case 5:
                    mask = 32;
                    break;
                default:
                    mask = 243;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (33 ^ mask));
            index++;
        } while (index < chars.length);
        DEFAULT_VALUE = new String(chars).intern();
    }

}
