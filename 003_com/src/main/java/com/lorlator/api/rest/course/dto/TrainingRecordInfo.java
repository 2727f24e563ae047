/*
 * Carries one training record's course, session, status and date fields as a read-only JSON
 * response object, assembled through the Lombok builder and read through generated getters. Null
 * fields are left out of the output, and status and every timestamp are written by custom
 * serializers.
 */
package com.lorlator.api.rest.course.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorlator.api.rest.serializers.CourseSerializer;
import com.lorlator.api.rest.serializers.TimestampSerializer;
import com.lorlator.appl.course.CourseStatus;
import lombok.Builder;
import lombok.Getter;

import java.sql.Timestamp;

@Builder
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrainingRecordInfo {
  private String recordId;
  private String courseId;
  private String sessionId;
  @JsonSerialize(using = CourseSerializer.class)
  private CourseStatus status;
  /**
   * A primitive boolean is never null, so NON_NULL never drops this key; it is written as false
   * when the builder leaves it unset.
   */
  @JsonProperty("isEnrolledOrPending")
  private boolean enrolledOrPending;
  @JsonSerialize(using = TimestampSerializer.class)
  private Timestamp enrollmentDate;
  @JsonSerialize(using = TimestampSerializer.class)
  private Timestamp dueDate;
  /**
   * Also always emitted, defaulting to false, under the explicit "is"-prefixed key.
   */
  @JsonProperty("isStrictDeadline")
  private boolean strictDeadline;
  @JsonSerialize(using = TimestampSerializer.class)
  private Timestamp launchBeginDate;
  @JsonSerialize(using = TimestampSerializer.class)
  private Timestamp launchEndDate;
  @JsonSerialize(using = TimestampSerializer.class)
  private Timestamp startDate;
  @JsonSerialize(using = TimestampSerializer.class)
  private Timestamp endDate;
  private String customDateText;
  private LangBundle languageBundle;
  private Controls controls;
}
