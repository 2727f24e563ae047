/*
 * Carries a transcript id and five status values for one action. The three numeric statuses are
 * set through the constructor, and three string statuses can be added with setters. toJson renders
 * the whole bean with the shared Gson factory.
 */
package com.lorlator.appl.tincan.json;

import com.lorlator.view.ar.Serialization;
import com.lorlator.view.ar.SerializationFormat;

@Serialization(format=SerializationFormat.JSON)
public class TincanJsonActionInfo
{
   private String transcriptId;
   /**
    * Boxed Integer rather than int, so an unset status stays null instead of becoming zero.
    */
   private Integer studentStatus;
   private Integer resultStatus;
   private String lessonStatus;
   private String completionStatus;
   private String successStatus;
   
   public TincanJsonActionInfo()
   {
   }
   
   /**
    * Leaves lessonStatus, completionStatus and successStatus null until their setters are called.
    */
   public TincanJsonActionInfo(String transcriptId, Integer studentStatus, Integer resultStatus)
   {
      this.transcriptId = transcriptId;
      this.studentStatus = studentStatus;
      this.resultStatus = resultStatus;
   }
   
   public String getTranscriptId()
   {
      return transcriptId;
   }
   
   public void setTranscriptId(String transcriptId)
   {
      this.transcriptId = transcriptId;
   }
   
   public Integer getStudentStatus()
   {
      return studentStatus;
   }
   
   public void setStudentStatus(Integer studentStatus)
   {
      this.studentStatus = studentStatus;
   }
   
   public Integer getResultStatus()
   {
      return resultStatus;
   }
   
   public void setResultStatus(Integer resultStatus)
   {
      this.resultStatus = resultStatus;
   }
   
   /**
    * Builds a fresh Gson on every call, so the factory's context-activity adapters are always
    * registered. Gson skips null fields by default, so a bean made with the three-argument
    * constructor writes only the fields that were given non-null values.
    */
   public String toJson()
   {
      return TincanJsonGsonFactory.createGson().toJson(this);
   }
   
   public String getLessonStatus()
   {
      return lessonStatus;
   }
   
   public void setLessonStatus(String lessonStatus)
   {
      this.lessonStatus = lessonStatus;
   }
   
   public String getCompletionStatus()
   {
      return completionStatus;
   }
   
   public void setCompletionStatus(String completionStatus)
   {
      this.completionStatus = completionStatus;
   }
   
   public String getSuccessStatus()
   {
      return successStatus;
   }
   
   public void setSuccessStatus(String successStatus)
   {
      this.successStatus = successStatus;
   }
}
