/*
 * Catalog entry for a learning object. Fixed descriptive data is set at construction, while
 * appraisal details (appraiser, delegate, date, appraised flag) can change later through setters.
 * Equality and hashing cover the descriptive and appraisal fields, with users reduced to their
 * user ids. The appraised flag, both comments and learningItem play no part in them.
 */
package com.lorlator.appl.catalog.appraisal;

import com.lorlator.appl.LearningObjectData;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.LearningReference;
import com.lorlator.appl.user.User;

import java.sql.Timestamp;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CatalogItem extends LearningObjectData implements LearningReference
{
   private final String         title;

   private final String         description;

   private final String         version;

   private final User        creator;

   private final Timestamp      startDate;

   private final User        reviewer;

   private final CourseStatus   courseType;

   private final Timestamp      expiryDate;

   private final String         learningId;

   /** mandatory or optional ? */
   private final boolean        mandatory;

   private final AppraisalVisibility visibility;

   /**
    * The fields from here on are not final. appraiser, delegate and appraisalDate feed hashCode,
    * so changing one while the item is a key in a hash map or set leaves it under its old hash and
    * lookups miss it.
    */
   private User                appraiser;

   private User              delegate;

   private Timestamp            appraisalDate;

   private boolean              appraised;

   /**
    * Separate LearningObjectData built from the same learning id, not this instance itself.
    */
   private final LearningObjectData              learningItem;

   private String               comment;

   private String                 delegateComment;

   /**
    * Leaves appraiser, delegate, appraisalDate and both comments null and appraised false.
    * learningId goes to the superclass, this class's own field and the new learningItem.
    */
   public CatalogItem(String title, String description, String version,
         User creator, Timestamp startDate, User reviewer,
         CourseStatus courseType, Timestamp expiryDate, String learningId,
         boolean mandatory, AppraisalVisibility visibility)
   {
      super(learningId);
      this.title = title;
      this.description = description;
      this.version = version;
      this.creator = creator;
      this.startDate = startDate;
      this.reviewer = reviewer;
      this.courseType = courseType;
      this.expiryDate = expiryDate;
      this.learningId = learningId;
      this.mandatory = mandatory;
      this.visibility = visibility;
      this.learningItem = new LearningObjectData(learningId);
   }

   /**
    * Creates an item that also carries its appraisal details.
    */
   public CatalogItem(String title, String description, String version,
         User creator, Timestamp startDate,
         User reviewer, CourseStatus courseType,
         Timestamp expiryDate, String learningId, boolean mandatory,
         AppraisalVisibility visibility, User appraiser, User delegate,
         Timestamp appraisalDate, String comment, String delegateComment)
   {
      // appraised is not set here and stays false until setAppraised is called. comment and
      // delegateComment have no setters, so this constructor is the only way to give them values.
      this(title, description, version, creator, startDate, reviewer,
            courseType, expiryDate, learningId, mandatory, visibility);
      this.appraiser = appraiser;
      this.delegate = delegate;
      this.appraisalDate = appraisalDate;
      this.comment = comment;
	  this.delegateComment = delegateComment;
   }

   @Override
   public String getTitle()
   {
      return title;
   }

   public String getDescription()
   {
      return description;
   }

   public String getVersion()
   {
      return version;
   }

   public User getCreator()
   {
      return creator;
   }

   public Timestamp getStartDate()
   {
      return startDate;
   }

   public User getReviewer()
   {
      return reviewer;
   }

   public CourseStatus getCourseType()
   {
      return courseType;
   }

   /**
    * Fetches CourseStatus.getPrimaryTypes() on each call and tests courseType against it with
    * ArrayUtils.contains, which compares by equals and returns false for a null or empty array.
    */
   public boolean isPrimaryCourseType()
   {
      return ArrayUtils.contains(getPrimaryCourseTypes(), courseType);
   }

   public boolean isSecondaryCourseType()
   {
      return ArrayUtils.contains(getSecondaryCourseTypes(), courseType);
   }

   public Timestamp getExpiryDate()
   {
      return expiryDate;
   }

   @Override
   public String getLearningId()
   {
      return learningId;
   }

   public boolean isMandatory()
   {
      return mandatory;
   }

   public static CourseStatus[] getPrimaryCourseTypes()
   {
      return CourseStatus.getPrimaryTypes();
   }

   public static CourseStatus[] getSecondaryCourseTypes()
   {
      return CourseStatus.getSecondaryTypes();
   }

   public User getAppraiser()
   {
      return appraiser;
   }

   public User getDelegate()
   {
      return delegate;
   }

   public Timestamp getAppraisalDate()
   {
      return appraisalDate;
   }

   public AppraisalVisibility getVisibility()
   {
      return visibility;
   }

   public void setAppraiser(User appraiser)
   {
      this.appraiser = appraiser;
   }

   public void setDelegate(User delegate)
   {
      this.delegate = delegate;
   }

   public void setAppraisalDate(Timestamp appraisalDate)
   {
      this.appraisalDate = appraisalDate;
   }

   public void setAppraised(boolean appraised)
   {
      this.appraised = appraised;
   }

   public boolean isAppraised()
   {
      return appraised;
   }

   /**
    * Uses the same fields as equals, with users reduced to user ids, so items that are equal get
    * equal hashes. A null user adds a null to the builder rather than throwing.
    */
   @Override
   public int hashCode()
   {
      return new HashCodeBuilder().append(startDate)
            .append(creator == null ? null : creator.getUserId()).append(
                  learningId).append(expiryDate).append(
                  reviewer == null ? null : reviewer.getUserId())
            .append(title).append(courseType).append(
                  mandatory).append(version).append(
                  description).append(visibility).append(
                  appraiser == null ? null : appraiser.getUserId()).append(
                  delegate == null ? null : delegate.getUserId())
            .append(appraisalDate).toHashCode();
   }

   /**
    * Two items with different User objects that share user ids, for example creator "u7" in both,
    * compare equal if all other compared fields match.
    */
   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Exact class match, so an instance of a subclass never equals a plain CatalogItem.
      if (getClass() != obj.getClass())
         return false;
      CatalogItem other = (CatalogItem) obj;

	  String creatorId = creator == null ? null : creator.getUserId();
	  String otherCreatorId = other.creator == null ? null
			  : other.creator.getUserId();

	  String reviewerId = reviewer == null ? null : reviewer.getUserId();
	  String otherReviewerId = other.reviewer == null ? null
			  : other.reviewer.getUserId();

	  String appraiserId = appraiser == null ? null : appraiser.getUserId();
	  String otherAppraiserId = other.appraiser == null ? null
			  : other.appraiser.getUserId();

	  String delegateId = delegate == null ? null : delegate.getUserId();
	  String otherDelegateId = other.delegate == null ? null
			  : other.delegate.getUserId();

      return new EqualsBuilder().append(startDate, other.startDate).append(
            creatorId, otherCreatorId).append(learningId,
            other.learningId).append(expiryDate,
            other.expiryDate).append(reviewerId,
            otherReviewerId).append(title,
            other.title).append(courseType,
            other.courseType).append(mandatory,
            other.mandatory).append(version, other.version)
            .append(description, other.description)
            .append(visibility, other.visibility).append(appraiserId,
                  otherAppraiserId)
            .append(delegateId, otherDelegateId)
            .append(appraisalDate, other.appraisalDate).isEquals();
   }

   public LearningObjectData getLearningItem()
   {
      return learningItem;
   }

   public String getComment()
   {
      return comment;
   }

   public String getDelegateComment()
   {
      return delegateComment;
   }

   /**
    * Always throws, so callers that need a label must use getTitle or getDescription.
    */
   @Override
   public String getDisplayName() throws UnsupportedOperationException
   {
      throw new UnsupportedOperationException();
   }
   /**
    * At class load guard starts at 0, checkGuard returns 95 because 95 is nonzero, and the static
    * block then sets guard to 81. Afterward checkGuard returns 0 until setGuard(0) is called.
    */
   private static int guard;
   static {
      if (checkGuard() != 0) setGuard(81);
   }
	public static void setGuard(int guard) {
		CatalogItem.guard = guard;
	}
	public static int getGuard() {
		return guard;
	}

	public static int checkGuard() {
		int guard=getGuard();
		if (guard==0)return 95;
		return 0;
	}

}
