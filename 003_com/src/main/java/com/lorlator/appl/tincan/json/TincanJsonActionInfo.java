package com.lorlator.appl.tincan.json;

import com.google.gson.Gson;
import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

/**
 * Transcript id together with student, result, lesson, completion and success status.
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonActionInfo
{
    private String transcriptId;
    private Integer studentStatus;
    private Integer resultStatus;
	private String lessonStatus;
	private String completionStatus;
	private String successStatus;

    public TincanJsonActionInfo()
    {
    }

    /**
     * Constructs an <code>ActionInfo</code> object with values for the instance properties.
     * <p>
     * 
     * @param transcriptId id of the transcript
     * @param studentStatus status of student
     * @param resultStatus status of result
     */
    public TincanJsonActionInfo( String transcriptId, Integer studentStatus, Integer resultStatus )
    {
         this.transcriptId = transcriptId;
         this.studentStatus = studentStatus;
         this.resultStatus = resultStatus;
    }

    /**
     * @return the transcriptId
     */
    public String getTranscriptId()
    {
        return transcriptId;
    }

    /**
     * @param transcriptId the transcriptId to set
     */
    public void setTranscriptId( String transcriptId )
    {
        this.transcriptId = transcriptId;
    }
    
    /**
     * @return the studentStatus
     */
    public Integer getStudentStatus()
    {
        return studentStatus;
    }

    /**
     * @param studentStatus the studentStatus to set
     */
    public void setStudentStatus( Integer studentStatus )
    {
        this.studentStatus = studentStatus;
    }

    /**
     * @return the resultStatus
     */
    public Integer getResultStatus()
    {
        return resultStatus;
    }

    /**
     * @param resultStatus the resultStatus to set
     */
    public void setResultStatus( Integer resultStatus )
    {
        this.resultStatus = resultStatus;
    }

    public String toJson(){

        Gson gson = GsonFactory.createGson();
        return gson.toJson(this);
    }

	/**
	 * @return the lessonStatus
	 */
	public String getLessonStatus() {
		return lessonStatus;
	}

	/**
	 * @param lessonStatus the lessonStatus to set
	 */
	public void setLessonStatus(String lessonStatus) {
		this.lessonStatus = lessonStatus;
	}

	/**
	 * @return the completionStatus
	 */
	public String getCompletionStatus() {
		return completionStatus;
	}

	/**
	 * @param completionStatus the completionStatus to set
	 */
	public void setCompletionStatus(String completionStatus) {
		this.completionStatus = completionStatus;
	}

	/**
	 * @return the successStatus
	 */
	public String getSuccessStatus() {
		return successStatus;
	}

	/**
	 * @param successStatus the successStatus to set
	 */
	public void setSuccessStatus(String successStatus) {
		this.successStatus = successStatus;
	}

}
