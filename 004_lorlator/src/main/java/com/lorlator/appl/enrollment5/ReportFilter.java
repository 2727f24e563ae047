/*
 * Mutable set of report criteria with plain getters and setters and no validation: name, code,
 * description, tags, labels, excluded tags, statuses, format, date range and paging. Tags,
 * excluded tags and labels start empty rather than null. Statuses, format and dates start null,
 * and page size and offset start at 0. Getters return the stored objects, not copies.
 */
package com.lorlator.appl.enrollment5;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ReportFilter {
      
      private String name;
      
      
      private String code;
      

      private String description;
      
      
      /**
       * Starting empty lets callers iterate getTags without a null check, unless setTags(null) is
       * called.
       */
      private Set<String> tags = new HashSet<String>();

      
      /**
       * A zero-length array, so a loop over getLabels runs no times by default.
       */
      private String[] labels = new String[0];
      private Set<String> excludedTags = new HashSet<String>();
      /**
       * No default: getStatuses returns null until setStatuses runs.
       */
      private CourseStatus[] statuses;
      private Module format;
      
      private Date startDate;
      
      private Date endDate;
      /**
       * Both default to 0, and nothing here rejects negative values or relates size to offset.
       */
      private int pageSize;
      private int pageOffset;

      public ReportFilter() {

      }

      public int getPageSize() {
            return pageSize;
      }

      public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
      }

      public int getPageOffset() {
            return pageOffset;
      }

      public void setPageOffset(int pageOffset) {
            this.pageOffset = pageOffset;
      }

      public String getName() {
            return name;
      }

      public void setName(String name) {
            this.name = name;
      }

      public String getCode() {
            return code;
      }

      public void setCode(String code) {
            this.code = code;
      }

      public String getDescription() {
            return description;
      }

      public void setDescription(String description) {
            this.description = description;
      }

      /**
       * Returns the set itself, so adding to it changes this filter.
       */
      public Set<String> getTags() {
            return tags;
      }

      public void setTags(Set<String> tags) {
            this.tags = tags;
      }

      public Date getStartDate() {
            return startDate;
      }

      public CourseStatus[] getStatuses() {
            return statuses;
      }

      public void setStatuses(CourseStatus[] statuses) {
            this.statuses = statuses;
      }

      public Module getFormat() {
            return format;
      }

      public void setFormat(Module format) {
            this.format = format;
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

      public String[] getLabels() {
            return labels;
      }

      /**
       * Stores the caller's array without copying, so later writes to that array show through
       * getLabels.
       */
      public void setLabels(String[] labels) {
            this.labels = labels;
      }

      public Set<String> getExcludedTags() {
            return excludedTags;
      }

      /**
       * Replaces the default empty set; passing null makes getExcludedTags return null.
       */
      public void setExcludedTags(Set<String> excludedTags) {
            this.excludedTags = excludedTags;
      }
      
      
      
      
      
      
      
      
      
}
