/*
 * Mutable holder for what the loaders gather about one course: its catalog item, sessions,
 * enrollments, a pricing score and a title. CatalogLoader creates an empty instance for each item
 * id, and later fetch steps each fill one part through the setters, so any field may still be null
 * when it is read.
 */
package com.lorlator.appl.listing;

import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.TeachScore;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.transcript.tag.TranscriptEntry;

import java.util.Collection;

public class CourseData
{
   public CatalogItem getCourse()
   {
      return course;
   }

   public void setCourse( CatalogItem entry )
   {
      course = entry;
   }

   public Collection<Course> getSessions()
   {
      return sessions;
   }

   public void setSessions( Collection<Course> items )
   {
      sessions = items;
   }

   public TeachScore getPricing()
   {
      return pricing;
   }

   public void setPricing( TeachScore value )
   {
      pricing = value;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle( String text )
   {
      title = text;
   }

   public int getCapacity()
   {
      // Capacity is the pricing score's value, so setPricing must be called first or this throws a
      // NullPointerException.
      return pricing.getValue();
   }

   public void setEnrollments( Collection<TranscriptEntry> items )
   {
      enrollments = items;
   }

   public Collection<TranscriptEntry> getEnrollments()
   {
      return enrollments;
   }

   private CatalogItem course;
   private Collection<Course> sessions;
   private TeachScore pricing;
   private String title;
   private Collection<TranscriptEntry> enrollments;
}
