/*
 * Holds five display strings for one transcript row. They are either copied in one step from a
 * Transcript or set one at a time through the setters after the no-argument constructor, which
 * leaves every field null.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.transcript.Transcript;

public class TranscriptEntry
{
	private String title;
	private String status;
	private String score;
	private String comment;
	private String grade;

	public TranscriptEntry()
	{
		super();
	}
	/**
	 * Copies values from the transcript, where status receives the program code, score the owner
	 * name, comment the offering code and grade the grading method; a null transcript makes this
	 * constructor throw NullPointerException.
	 */
	public TranscriptEntry(Transcript transcript)
	{
		this.title = transcript.getTitle();
		this.status = transcript.getProgramCode();
		this.score = transcript.getOwnerName();
		this.comment = transcript.getOfferingCode();
		this.grade = transcript.getGradingMethod();
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getStatus()
	{
		return status;
	}
	public void setStatus(String status)
	{
		this.status = status;
	}
	public String getScore()
	{
		return score;
	}
	public void setScore(String score)
	{
		this.score = score;
	}
	public String getComment()
	{
		return comment;
	}
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	public String getGrade()
	{
		return grade;
	}
	public void setGrade(String grade)
	{
		this.grade = grade;
	}
}
