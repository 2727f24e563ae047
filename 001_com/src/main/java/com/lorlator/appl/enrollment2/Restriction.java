/*
 * Holds one enrollment restriction: a condition, name, description, requirements, a date range and
 * a limit. It also holds a process-wide array of page contexts; the limit rules and
 * EligibilityChecker read that array to decide whether to look past the first candidate. Equality
 * and hashing compare every instance field by reflection.
 */
package com.lorlator.appl.enrollment2;

import com.google.common.base.Function;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Restriction {

   public static final int NO_LIMIT = -1;
   /**
    * Both markers are negative, so isUnlimited treats them, like the default 0, as unlimited.
    */
   public static final int UNSET = -2;

   public static final Function<Restriction, Integer> PRIORITY_FUNCTION = new PriorityFunction();


   private Condition condition;
   
   private String name = "";
   
   private String description = "";
   
   private Collection<Requirement> requirements = new ArrayList<>();
   
   private Date startDate;
   
   private Date endDate;
   
   private int limit = 0;

   /**
    * Static and shared by every caller; reflection-based equals and hashCode skip static fields,
    * so it never affects equality.
    */
   private static ViewContext[] pageContexts;

   static {
      // Starts non-null, so callers that break early on a null array scan in full until
      // setPageContexts(null) is called.
      setPageContexts(new ViewContext[5]);
   }

   @Override
   public boolean equals(Object obj) {
      return EqualsBuilder.reflectionEquals(this, obj);
   }

   @Override
   public int hashCode() {
      // Every instance field takes part, so a Restriction kept in a hash-based collection must not
      // be changed afterwards.
      return HashCodeBuilder.reflectionHashCode(this);
   }


   public Condition getCondition() {
      return condition;
   }


   public void setCondition(Condition condition) {
      this.condition = condition;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public Date getStartDate() {
      return startDate;
   }

   public void setStartDate(Date startDate) {
      this.startDate = startDate;
   }

   public Date getEndDate() {
      return endDate;
   }

   public void setEndDate(Date endDate) {
      this.endDate = endDate;
   }


   public Collection<Requirement> getRequirements() {
      return requirements;
   }

   public void setRequirements(Collection<Requirement> requirements) {
      this.requirements = requirements;
   }

   public int getLimit() {
      return limit;
   }

   public void setLimit(int limit) {
      this.limit = limit;
   }
   
   public boolean isUnlimited() {
      return limit <= 0;
   }

   public boolean hasRequirements() {
      // Checks for null because setRequirements can store null.
      return requirements != null && !requirements.isEmpty();
   }

   public static void setPageContexts(ViewContext[] contexts) {
      pageContexts = contexts;
   }

   public static ViewContext[] getPageContexts() {
      return pageContexts;
   }

}
