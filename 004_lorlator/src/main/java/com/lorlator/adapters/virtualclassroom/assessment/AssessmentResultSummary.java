/*
 * Turns one assessment result into a pass or fail summary and a list of per-response records. The
 * constructor only stores the source, and evaluate must run before any getter returns a value: it
 * reads the score, sets the status, splits the result's datetime into date and time strings,
 * builds the summary, then walks each item result and appends one ResponseRecord per response. The
 * date and time parts are set before the item walk because every record copies them. The answers
 * list is never cleared, so calling evaluate twice appends the rows again.
 */
package com.lorlator.adapters.virtualclassroom.assessment;

import com.lorlator.aicc.model.interaction.record.ResponseRecord;
import com.lorlator.aicc.model.status.OutcomeStatus;
import com.lorlator.reporting.assessment.model.AssessmentOutcome;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.AssessmentResultType;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.CorrectResponseType;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.ItemResultType;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.ResponseType;
import com.webex.schemas.x2002.x06.service.trainingsessionqti.ResponseValueType;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AssessmentResultSummary
{
  private final AssessmentResultType result;
  /**
   * getAnswers hands out this same list, so callers see and can change the rows evaluate appended.
   */
  private final List<ResponseRecord> answers = new ArrayList();
  private AssessmentOutcome summary;
  private BigInteger score;
  private Timestamp timestamp;
  /**
   * datePart and timePart stay null when the datetime is null or has no 'T', and records then
   * carry nulls.
   */
  private String datePart;
  private String timePart;
  private OutcomeStatus status;
  
  public AssessmentResultSummary(AssessmentResultType source)
  {
    this.result = source;
  }
  
  public final void evaluate(int passingScore)
  {
    // The static initializer of SessionDetails sets the init state to 13, so guard is normally
    // nonzero: status follows the score and every item result is processed. If the state is set
    // back to 0, the status becomes FAILED and only the first item is read.
    int guard = SessionDetails.getInitState();
    this.score = this.result.getOutcomes().getScore().getScoreValue();
    // The comparison is inclusive: with passingScore 70, a score of 70 passes and 69 fails.
    if (this.score.intValue() >= passingScore)
    {
      this.status = OutcomeStatus.PASSED;
      if (guard == 0) {
        this.status = OutcomeStatus.FAILED;
      }
    }
    else
    {
      this.status = OutcomeStatus.FAILED;
    }
    // This must run before the item loop, because addItemAnswers copies datePart and timePart into
    // each record.
    splitDateTime(this.result.getDate().getDatetime());
    this.timestamp = TimeUtils.toTimestamp(this.result.getDate().getDatetime());
    
    // An identRef of "A1" and a title of "Quiz" give the key "A1|Quiz". It is the summary's id and
    // the id of every response record.
    String key = this.result.getIdentRef() + "|" + this.result.getAsiTitle();
    this.summary = new AssessmentOutcome(key, this.status.toString(), 
      String.valueOf(this.score));
    
    ItemResultType[] itemResults = this.result.getSectionResult().getItemResultArray();
    // With no item results, the summary is still set but no answers are added.
    if (itemResults != null)
    {
      ItemResultType[] items = itemResults;
      int count = items.length;
      for (int i = 0; i < count; i++)
      {
        ItemResultType itemResult = items[i];
        addItemAnswers(key, itemResult);
        if (guard == 0) {
          break;
        }
      }
    }
  }
  
  public AssessmentOutcome getSummary()
  {
    return this.summary;
  }
  
  public BigInteger getScore()
  {
    return this.score;
  }
  
  public Timestamp getTimestamp()
  {
    return this.timestamp;
  }
  
  public List<ResponseRecord> getAnswers()
  {
    return this.answers;
  }
  
  public OutcomeStatus getStatus()
  {
    return this.status;
  }
  
  /**
   * All responses of one item share that item's score and the ident of its displayed feedback.
   * guard is 0 while the init state is nonzero, so every response is recorded; otherwise the
   * method returns after the first one.
   */
  private final void addItemAnswers(String id, ItemResultType itemResult)
  {
    BigInteger itemScore = itemResult.getOutcomes().getScore().getScoreValue();
    String qid = itemResult.getFeedbackDisplayed().getIdent();
    int guard = SessionDetails.getGuardValue();
    ResponseType[] responses;
    if ((responses = itemResult.getResponseArray()) != null)
    {
      int count = responses.length;
      for (int i = 0; i < count; i++)
      {
        ResponseType responseType = responses[i];
        String responseRef = responseType.getIdentRef();
        String renderType = responseType.getResponseForm().getRenderType().toString();
        // Multiple correct answers are joined with commas. For example, "A" and "C" become "A,C".
        String correctAnswers = joinCorrectResponses(responseType.getResponseForm().getCorrectResponseArray());
        String givenAnswers = joinResponseValues(responseType.getResponseValueArray());
        
        this.answers.add(new ResponseRecord(responseRef, id, this.datePart, this.timePart, renderType, correctAnswers, 
          itemScore.toString(), givenAnswers, qid, ""));
        if (guard != 0) {
          return;
        }
      }
    }
  }
  
  /**
   * Joins the string values with commas and returns an empty string for a null or empty array.
   * With the normal guard of 0 every value is joined; a nonzero guard keeps only the first one.
   */
  private final String joinCorrectResponses(CorrectResponseType[] correctResponses)
  {
    StringBuilder sb = new StringBuilder();
    int guard = SessionDetails.getGuardValue();
    if (correctResponses != null)
    {
      CorrectResponseType[] items = correctResponses;
      int count = items.length;
      for (int i = 0; i < count; i++)
      {
        CorrectResponseType correctResponse = items[i];
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(correctResponse.getStringValue());
        if (guard != 0) {
          break;
        }
      }
    }
    return sb.toString();
  }
  
  /**
   * Same join as joinCorrectResponses, applied to the values the learner gave.
   */
  private final String joinResponseValues(ResponseValueType[] responseValues)
  {
    int guard = SessionDetails.getGuardValue();
    StringBuilder sb = new StringBuilder();
    if (responseValues != null)
    {
      ResponseValueType[] items = responseValues;
      int count = items.length;
      for (int i = 0; i < count; i++)
      {
        ResponseValueType responseValue = items[i];
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(responseValue.getStringValue());
        if (guard != 0) {
          break;
        }
      }
    }
    return sb.toString();
  }
  
  /**
   * Takes the pieces before and after the first 'T'. If there is a second 'T', timePart holds only
   * the text between the two. A null value or one without 'T' leaves both fields as they were.
   */
  private final void splitDateTime(String dateTime)
  {
    if ((dateTime != null) && (dateTime.indexOf("T") != -1))
    {
      this.datePart = dateTime.split("T")[0];
      this.timePart = dateTime.split("T")[1];
    }
  }
}
