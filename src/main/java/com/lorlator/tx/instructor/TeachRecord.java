package com.lorlator.tx.instructor;

import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseMode;

import java.sql.Timestamp;
import java.util.Map;

/**
 * One row of the teach review: a session an instructor teaches, as the session index holds it,
 * with the details of its learning object and the score the review gave.
 */
public class TeachRecord
{
	public String sourceId;
	public Timestamp createdDate;
	public String sourceName;
	public String description;
	public String language;
	public boolean active;
	public String title;
	public EnrollmentStatus region;
	public boolean published;
	public Timestamp modifiedDate;
	public int weight;
	public String keywords;
	public String version;

	public String publisher;
	public String author;
	public String ownerName;
	public String ownerEmail;
	public CourseMode courseMode;
	/** dynamic attributes of the session, by key */
	public Map<String, String> dynamicAttributes;

	public String displayId;
	public Module learningType;
	public boolean useKc;
	/** dynamic attributes of the session's learning object, by key */
	public Map<String, String> learningObjectAttributes;

	/** the instructor */
	public String userId;
	/** the activity (session) taught */
	public String activityId;
	/** the score of the review */
	public int score;

	/**
	 * The constructor leaves userId, score, the owner and type details and both attribute maps
	 * unset.
	 */
	public TeachRecord(String sourceId, Timestamp createdDate, String sourceName, String description,
			String language, boolean active, String title, EnrollmentStatus region, boolean published,
			Timestamp modifiedDate, int weight, String keywords, String version)
	{
		this.sourceId = sourceId;
		this.createdDate = createdDate;
		this.sourceName = sourceName;
		this.description = description;
		this.language = language;
		this.active = active;
		this.title = title;
		this.region = region;
		this.published = published;
		this.modifiedDate = modifiedDate;
		this.weight = weight;
		this.keywords = keywords;
		this.version = version;
		// The activity taught starts as the session's source id.
		this.activityId = sourceId;
	}
}
