/*
 * Holds the inputs of one teach review report and what is loaded for it. The context, user and
 * review id are fixed by the constructor. Every other property starts at a default and changes
 * only through its setter: a caller fills in the filters, then stores the loaded review and scores
 * with setReview and setScores for later readers. Nothing here checks or copies a value, so each
 * getter returns the same object its setter stored.
 */
package com.lorlator.tx.instructor;

import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.TeachScore;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeValue;
import com.lorlator.appl.review.ReviewColumn;
import com.lorlator.appl.review.ReviewField;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a teach review report is asked for: the user and review it is for, the search of the
 * sessions taught, the status filter, and the columns and custom fields to show. It keeps the
 * review and scores once they are loaded.
 */
public class TeachRequest
{
	/**
	 * The context and user are final; the review id has no setter, so all three keep their
	 * constructor values.
	 */
	private final ContextManager appContext;
	private final User user;
	private String reviewId;
	/**
	 * Null until setReview is called, because nothing in this class loads it.
	 */
	private TeachReview review;
	/**
	 * Null until setScores is called; when it comes from TeachReview.loadScores, its keys pair the
	 * instructor with the activity.
	 */
	private Map<EnrollmentKey, TeachScore> scores;

	/**
	 * Both lists start as the shared immutable empty list, so they can be iterated before being
	 * set. Adding to the default list throws UnsupportedOperationException, so a caller must set a
	 * list of its own to change them.
	 */
	private List<ReviewColumn> displayColumns = Collections.emptyList();
	private List<ReviewField> reviewFields = Collections.emptyList();
	private String statusFilter;
	/**
	 * Starts at -1 and is kept apart from statusFilter; neither value is derived from the other
	 * here.
	 */
	private int statusCode = -1;

	/**
	 * These search criteria are null until set and are handed on unchanged, null included.
	 */
	private String searchText;
	private String owner;
	private String description;
	private Set<String> ids;
	private List<DynamicAttributeValue> attributes;
	private Set<EnrollmentStatus> regions;
	private String regionCode;
	private String author;
	private String title;
	/**
	 * Starts true, unlike the criteria above it, which start null.
	 */
	private boolean enabled = true;
	private String tags;

	/**
	 * The review id is stored as given, even when it is null.
	 */
	public TeachRequest(ContextManager appContext, User user, String reviewId)
	{
		this.appContext = appContext;
		this.user = user;
		this.reviewId = reviewId;
	}

	public ContextManager getAppContext()
	{
		return appContext;
	}

	public User getUser()
	{
		return user;
	}

	public String getReviewId()
	{
		return reviewId;
	}

	public TeachReview getReview()
	{
		return review;
	}

	public void setReview(TeachReview review)
	{
		this.review = review;
	}

	public Map<EnrollmentKey, TeachScore> getScores()
	{
		return scores;
	}

	public void setScores(Map<EnrollmentKey, TeachScore> scores)
	{
		this.scores = scores;
	}

	public List<ReviewColumn> getDisplayColumns()
	{
		return displayColumns;
	}

	public void setDisplayColumns(List<ReviewColumn> displayColumns)
	{
		this.displayColumns = displayColumns;
	}

	public List<ReviewField> getReviewFields()
	{
		return reviewFields;
	}

	public void setReviewFields(List<ReviewField> reviewFields)
	{
		this.reviewFields = reviewFields;
	}

	public String getStatusFilter()
	{
		return statusFilter;
	}

	public void setStatusFilter(String statusFilter)
	{
		this.statusFilter = statusFilter;
	}

	/** the code of the enrollment status to select, -1 for all */
	public int getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public String getSearchText()
	{
		return searchText;
	}

	public void setSearchText(String searchText)
	{
		this.searchText = searchText;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Set<String> getIds()
	{
		return ids;
	}

	public void setIds(Set<String> ids)
	{
		this.ids = ids;
	}

	public List<DynamicAttributeValue> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(List<DynamicAttributeValue> attributes)
	{
		this.attributes = attributes;
	}

	public Set<EnrollmentStatus> getRegions()
	{
		return regions;
	}

	public void setRegions(Set<EnrollmentStatus> regions)
	{
		this.regions = regions;
	}

	public String getRegionCode()
	{
		return regionCode;
	}

	public void setRegionCode(String regionCode)
	{
		this.regionCode = regionCode;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** the tags to select, as the user typed them */
	public String getTags()
	{
		return tags;
	}

	public void setTags(String tags)
	{
		this.tags = tags;
	}
}
