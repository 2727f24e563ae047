/*
 * Holds optional filters for listing scheduled tests and writes the non-null ones into a
 * LstScheduledTests document in populateTests. Unlike the meeting and session queries, it sets no
 * result cap and no sort order. The date bounds and time zone go into one date-scope element, and
 * author, session key and status go onto the document itself.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.lorlator.adapters.virtualclassroom.tracking.model.TestStatus;
import com.webex.schemas.x2002.x06.service.session.DateScopeType;
import com.webex.schemas.x2002.x06.service.trainingsession.LstScheduledTests;

public class ScheduledTestsQuery
{
  private String author;
  private String endDateEnd;
  private String endDateStart;
  private Long sessionKey;
  /**
   * Written to the document as its getValue() code, and only when non-null.
   */
  private TestStatus status;
  private String startDateEnd;
  private String startDateStart;
  private Long timeZoneId;

  /**
   * The parameter order is the start pair, the end pair, time zone, author, session key and
   * status, which differs from the field order.
   */
  public ScheduledTestsQuery(String startDateStart, String startDateEnd, String endDateStart, String endDateEnd, Long timeZoneId, String author, Long sessionKey, TestStatus status)
  {
    super();
    this.startDateStart = startDateStart;
    this.startDateEnd = startDateEnd;
    this.endDateStart = endDateStart;
    this.endDateEnd = endDateEnd;
    this.timeZoneId = timeZoneId;
    this.author = author;
    this.sessionKey = sessionKey;
    this.status = status;
  }

  public final String getAuthor()
  {
    return this.author;
  }

  public final String getEndDateEnd()
  {
    return this.endDateEnd;
  }

  public final String getEndDateStart()
  {
    return this.endDateStart;
  }

  public final Long getSessionKey()
  {
    return this.sessionKey;
  }

  public final String getStartDateEnd()
  {
    return this.startDateEnd;
  }

  public final String getStartDateStart()
  {
    return this.startDateStart;
  }

  public final TestStatus getStatus()
  {
    return this.status;
  }

  public final Long getTimeZoneId()
  {
    return this.timeZoneId;
  }

  public final void setAuthor(String value)
  {
    author = value;
  }

  public final void setEndDateEnd(String value)
  {
    endDateEnd = value;
  }

  public final void setEndDateStart(String value)
  {
    endDateStart = value;
  }

  public final void setSessionKey(Long value)
  {
    sessionKey = value;
  }

  public final void setStartDateEnd(String value)
  {
    startDateEnd = value;
  }

  public final void setStartDateStart(String value)
  {
    startDateStart = value;
  }

  public final void setStatus(TestStatus value)
  {
    status = value;
  }

  public final void setTimeZoneId(Long value)
  {
    timeZoneId = value;
  }

  public final void populateTests(LstScheduledTests doc)
  {

    // A date scope is added only when at least one of the five values is set; with all of them
    // null, the request carries no date scope at all.
    if ((getStartDateStart() != null
        || getStartDateEnd() != null
        || getEndDateStart() != null
        || getEndDateEnd() != null
        || getTimeZoneId() != null))
    {
      // The scope is filled field by field, so a value left null is absent from it rather than
      // sent as empty.
      DateScopeType date = doc.addNewDateScope();

      if (getStartDateStart() != null)
      {
        date.setStartDateStart(getStartDateStart());
      }
      if (getStartDateEnd() != null)
      {
        date.setStartDateEnd(getStartDateEnd());
      }
      if (getEndDateStart() != null)
      {
        date.setEndDateStart(getEndDateStart());
      }
      if (getEndDateEnd() != null)
      {
        date.setEndDateEnd(getEndDateEnd());
      }
      if (getTimeZoneId() != null)
      {
        date.setTimeZoneID(getTimeZoneId());
      }
    }
    // The document-level filters follow the same rule: each is written only when non-null.
    if (getAuthor() != null)
    {
      doc.setAuthor(getAuthor());
    }
    if (getSessionKey() != null)
    {
      doc.setSessionKey(getSessionKey());
    }
    if (getStatus() != null)
    {
      doc.setStatus(getStatus().getValue());
    }
  }

}
