/*
 * Holds one transcript entry as a mutable bean: course fields, a unit code, level, score, an
 * approval status and a status/reason/comment trio. The constructor sets most strings to empty and
 * the unit and ledger to their defaults. isDuplicateOf runs three checks in order: in-memory field
 * equality through compareFields, a name match through AccessDao on the given connection, and
 * finally statusDiffers. The level string is resolved to a TranscriptLevel through findByLabel.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Optional;
import com.lorlator.hierarchy.Clock;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.config.app.AppSettings;
import com.lorlator.training.transcript.ApprovalStatus;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Transcript entry data together with its change status, reason and comment.
 * Used to detect whether a submitted entry duplicates an existing one.
 */
public class TranscriptRecord2
{
  public static final int MAX_TEXT_LENGTH = 1024;
  public static final int MAX_NAME_LENGTH = 255;

  private String code;
  private String name;
  private String description;
  private String school;
  private String term;
  private Timestamp startDate;
  private Timestamp endDate;
  private String gradeScheme;
  private String notes;
  private float gpa = 0;
  private String unitCode;
  private String level;
  private String score;
  private String remark;
  private int credits;
  private float weight;

  private String category;
  private String source;


  /**
   * The ledger is not part of the duplicate comparison.
   */
  private ApprovalStatus ledger;

  public ApprovalStatus getLedger()
  {
    return ledger;
  }

  public void setLedger(ApprovalStatus ledger)
  {
    this.ledger = ledger;
  }


  private String status;

  private String reason;

  private String comment;

  private Timestamp updatedAt;

  private boolean active;

  /**
   * extraInfo is public and is not compared in compareFields.
   */
  public String extraInfo = null;

  //--------------------------------------------------------------------------------------------------------------------
  public TranscriptRecord2()
  {
    // code, name, description and the alternate fields are left null. appendString later treats
    // null and "" alike for most string fields.
    term = "";
    gradeScheme = "";
    notes = "";
    startDate = null;
    endDate = null;
    school = "";
    gpa = 0;
    weight = 0;
    // Only the default unit's code is stored, not the unit itself.
    unitCode = MeasureUnit.defaultUnit.code;
    category = "";
    credits = 0;
    score = "";
    level= "";
    source= "";
    remark= "";


    ledger = ApprovalStatus.getDefault();

    status = "";
    reason = "";
    comment = "";
    updatedAt = null;
  }
  //--------------------------------------------------------------------------------------------------------------------
  public boolean isCodeBlank() { return Validate.isBlank(code); }
  public final void setCode(final String code) { this.code = code; }
  public final String getCode() { return this.code; }
  //---
  public final void setName(String name) { this.name = name; }
  public final String getName()
  { return this.name; }
  //---
  public String getDescription() { return description; }
  public void setDescription(String description)
  {
    this.description = description;
  }

  //--------------------------------------------------------------------------------------------------------------------
  public final void setSchool(final String school) { this.school = school; }
  public final String getSchool() { return this.school; }
  //---
  public final void setTerm(final String term) { this.term = term; }
  public final String getTerm()
  { return this.term; }
  //---
  public final void setStartDate(final Timestamp roleDate) { this.startDate = roleDate; }
  public final Timestamp getStartDate() { return this.startDate; }
  //---
  public final void setEndDate(final Timestamp roleDate) { this.endDate = roleDate; }
  public final Timestamp getEndDate() { return this.endDate; }
  //---
  public final void setGradeScheme(final String gradeScheme) { this.gradeScheme = gradeScheme; }
  public final String getGradeScheme() { return this.gradeScheme; }
  //---
  public final void setNotes(String notes) { this.notes = notes; }
  public final String getNotes()
  { return this.notes; }
  //---
  public float getGpa() { return gpa; }
  public void setGpa(float gpa)
  {
    this.gpa = gpa;
  }

  public String getUnitCode()
  {
    return unitCode;
  }

  /**
   * Only the code is kept, so getUnitCode is the one way to read the unit back.
   */
  public void setUnit(MeasureUnit u)
  {
    this.unitCode=u.code;

  }


  //---
  public String getLevel()
  {
    return level;
  }


  public Optional<TranscriptLevel> findLevel(AppSettings settings ) { return TranscriptLevel.findByLabel(settings, level); }

  /**
   * Returns "" when the level string matches no label in the settings' level group.
   */
  public String levelText(AppSettings settings, Locale locale)
  {
    var optLevel = findLevel(settings);
    if (optLevel.isPresent()) return optLevel.get().localize(locale);
    return "";
  }

  public void setLevel(String level)
  {
    this.level = level;
  }

  //---
  public String getScore()
  {
    return score;
  }

  public void setScore(String score)
  {
    // A blank score is stored as "0", so blank and "0" compare equal in compareFields. For
    // example, setScore("  ") stores "0".
    if (StringUtils.isBlank(score))
      this.score = String.valueOf(0);
    else
      this.score = score;
  }
  //---

  public String getRemark()
  {
    return remark;
  }  public void setRemark(String remark) { this.remark = remark; }

  //---
  public int getCredits() {
    return credits;
  }
  public void setCredits(int credits)
  {
    this.credits = credits;
  }

  //---
  public float getWeight() {
    return weight;
  }

  public void setWeight(float weight)
  {
    this.weight = weight;
  }

  //--------------------------------------------------------------------------------------------------------------------
  public String getCategory() { return category; }
  public void setCategory(String activityType)
  {
    this.category = activityType;
  }


//---
  public String getSource() {
    return source;
  }

  public void setSource(String source)
  {
    this.source = source;
  }
//--------------------------------------------------------------------------------------------------------------------

  public String getStatus()  {  return status; }  public void setStatus(String status) {   this.status = status; }

  public String getReason() {   return reason;  }  public void setReason(String reason)
  {
    this.reason = reason;
  }

  public String getComment() {    return comment;  }  public void setComment(String comment)
  {
    this.comment = comment;
  }


  public Timestamp getUpdatedAt() { return updatedAt; } public void setUpdatedAt(Timestamp updatedAt) { this.updatedAt = updatedAt; }

  public void setActive(boolean b) { this.active = b; }
  public boolean isActive() { return active; }

  //--------------------------------------------------------------------------------------------------------------------
  public static final String lookupLabel(ResourceBundle bundle, String unitName)
    {
        // A blank name returns the first label. Otherwise the match index into getCodes picks the
        // label at the same index, which assumes both arrays run in parallel. Example: a name
        // equal to getCodes()[2], ignoring case, returns getLabels(bundle)[2]. No match returns
        // "".
        if (Validate.isBlank(unitName)) {
            return MeasureUnit.getLabels(bundle)[0];
        }
        for (int i = 0; i< MeasureUnit.getCodes().length; i++) {
            if (unitName.equalsIgnoreCase(MeasureUnit.getCodes()[i])) {
                 return MeasureUnit.getLabels(bundle)[i];
            }
        }
        return "";
    }
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Determine if the provided {@code newEvent} duplicates this record.
   * It is a duplicate when the compared fields match, the stored record matches
   * by name, and the status does not differ.
   *
   * @param newEvent candidate record submitted by the caller
   * @param connection active database connection used to inspect existing rows
   * @return {@code true} when {@code newEvent} should be treated as a duplicate; {@code false} otherwise
   */
  public boolean isDuplicateOf(TranscriptRecord2 newEvent, Connection connection)
  {
    // A null candidate is rejected before any database access.
    if (newEvent == null)
    {
      return false;
    }

    // The in-memory field check runs first, so the database is queried only when all compared
    // fields are equal.
    var fieldStatus = compareFields(newEvent);

    if (!fieldStatus.isEquals())
      return false;

    // The names are compared through AccessDao on the caller's connection, not by direct equality.
    boolean matching = matchesStoredRecord(newEvent, connection);
    if (!matching)
    {
      return false;
    }

    return !statusDiffers(newEvent);
  }

  private boolean statusDiffers(TranscriptRecord2 newEvent)
  {
    // Both non-blank: differs when the values are not equal, case-sensitively. Only this record's
    // status set: differs only if newEvent is active. Only newEvent's status set: differs. Both
    // blank: no difference. Example: "A" versus a blank status with newEvent inactive does not
    // differ, so the record still counts as a duplicate.
    var targetMemoStatus = this.getStatus();
    var newEventStatus = newEvent.getStatus();
    if (!Validate.isBlank(targetMemoStatus) && !Validate.isBlank(newEventStatus))
    {
      if (!targetMemoStatus.equals(newEventStatus))
        return true;
    } else {
      if (!Validate.isBlank(targetMemoStatus) && Validate.isBlank(newEventStatus))
      {
        if (newEvent.isActive()) return true;
      }
      else if (Validate.isBlank(targetMemoStatus) && !Validate.isBlank(newEventStatus))
      {
        return true;
      }
    }
    return false;
  }

  private boolean matchesStoredRecord(TranscriptRecord2 newMemo, Connection connection) {
    return new AccessDao(connection).matches(newMemo.getName(),this.getName());
  }

  private EqualsBuilder compareFields(TranscriptRecord2 newEvent) {
    // name, description and ledger are not compared here. Dates pass through Clock.normalize
    // first. Float fields compare by their bit patterns in EqualsBuilder, so 0.0f and -0.0f
    // differ. The code is compared without null defaulting.
    EqualsBuilder result = new EqualsBuilder()
        .append(this.getCode(), newEvent.getCode())
        .append(Clock.normalize(this.getStartDate()), Clock.normalize(newEvent.getStartDate()))
        .append(Clock.normalize(this.getEndDate()), Clock.normalize(newEvent.getEndDate()))
        .append(this.getGpa(), newEvent.getGpa())
        .append(this.getCredits(), newEvent.getCredits())
        .append(this.getWeight(), newEvent.getWeight())
    ;

    appendString(result, this.getSchool(), newEvent.getSchool());
    appendString(result, this.getTerm(), newEvent.getTerm());
    // Grade scheme and notes that are blank, whether null, empty or whitespace, become
    // DEFAULT_TEXT, so any two blanks compare equal. The other strings only map null to "", so
    // whitespace still differs from "".
    appendString(result, StringUtils.defaultIfBlank(this.getGradeScheme(),DEFAULT_TEXT), StringUtils.defaultIfBlank(newEvent.getGradeScheme(),DEFAULT_TEXT));
    appendString(result, StringUtils.defaultIfBlank(this.getNotes(), DEFAULT_TEXT), StringUtils.defaultIfBlank(newEvent.getNotes(), DEFAULT_TEXT));
    appendString(result, this.getLevel(), newEvent.getLevel());
    appendString(result, this.getScore(), newEvent.getScore());
    appendString(result, this.getRemark(), newEvent.getRemark());
    appendString(result, this.getUnitCode(), newEvent.getUnitCode());
    appendString(result, this.getCategory(), newEvent.getCategory());
    appendString(result, this.getSource(), newEvent.getSource());
    return result;
  }

  private void appendString(EqualsBuilder result, String x, String y) {
    // Null becomes "", so a null field equals an empty one.
    result.append(StringUtils.defaultString(x),StringUtils.defaultString(y));
  }

  /**
   * Computed once at class load and used only as the blank substitute in compareFields.
   */
  private static final String DEFAULT_TEXT = decode("", 160);

  /** Decodes an encoded string constant by XOR-ing each char with the key and a rotating mask. */
  private static String decode(String encoded, int key)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      // This is the same XOR scheme as the level class, but with its own mask table, so its
      // constants cannot be read with the other decode.
      switch (i % 7)
      {
        case 0:
          mask = 144;
          break;
        case 1:
          mask = 169;
          break;
        case 2:
          mask = 77;
          break;
        case 3:
          mask = 179;
          break;
        case 4:
          mask = 51;
          break;
        case 5:
          mask = 30;
          break;
        default:
          mask = 59;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
  //--------------------------------------------------------------------------------------------------------------------


  // get alt fields
  private String alternateName;
  private String alternateCode;
  private String alternateRef;

  /**
   * The alternate fields start null and take no part in the duplicate check.
   */
  public String getAlternateName() { return alternateName; } public void setAlternateName(String alternateName) { this.alternateName = alternateName; }
  public String getAlternateCode() { return alternateCode; } public void setAlternateCode(String alternateCode) { this.alternateCode = alternateCode; }
  public String getAlternateRef() { return alternateRef; } public void setAlternateRef(String alternateRef) { this.alternateRef = alternateRef; }

  //--------------------------------------------------------------------------------------------------------------------
}
