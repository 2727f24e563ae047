/*
 * Builds an HTML string for a course by rendering each catalog attribute group in the map's
 * iteration order through a GroupRenderer at heading level H3, then appending a records table when
 * extra data was supplied. The course supplies the resource bundle, which is read once at
 * construction, plus the display context, view context, display options and connection.
 * setExtraData must be called before render for the records section to appear; without it only the
 * groups are output.
 */
package com.lorlator.view.coursehome;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.af.resource.Record;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute3;
import com.lorlator.appl.course.delivery.Course;
import com.lorlator.appl.enrollment.Section;
import com.lorlator.screen.HeadingLevel;
import com.lorlator.view.course.catalog.GroupRenderer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Renders course details grouped by catalog attribute, optionally followed by a records section.
 */
public class CourseDetailsRenderer {
   final Course course;
   final Map<CatalogAttribute, List<? extends CatalogEntry>> groupedItems;
   private final boolean verbose;
   private final List<Section> sections;
   private final ResourceBundle bundle;
   /**
    * Set only by setExtraData; while it is false, render ignores the three extra fields below,
    * which stay null.
    */
   private boolean hasExtraData = false;
   private List<Record> extraRows;
   private Map<String, String> extraLabels;
   private ListMultimap<String, DynamicAttribute3> extraAttributes;

   public CourseDetailsRenderer(Course course, Map<CatalogAttribute, List<? extends CatalogEntry>> groupedItems, boolean verbose, List<Section> sections) {
      this.course = course;
      this.groupedItems = groupedItems;
      this.verbose = verbose;
      this.sections = sections;
      this.bundle = course.getResourceBundle();
   }

   public String render() {
      StringBuilder builder = new StringBuilder();
      String[] flags = StringUtil.getFlags();
      Iterator iterator = this.groupedItems.entrySet().iterator();

      Map.Entry entry;
      do {
         if(!iterator.hasNext()) {
            break;
         }

         entry = (Map.Entry)iterator.next();
         // Each group is rendered into its own builder and then appended, so the output order
         // follows the map's entry-set iteration order.
         String group = this.renderGroup((CatalogAttribute)entry.getKey(), (List)entry.getValue());
         builder.append(group);
      } while(flags == null);

      if(this.hasExtraData) {
         RecordsSection section = new RecordsSection(this.course.getConnection(), this.extraRows, this.extraLabels, this.extraAttributes);
         builder.append(section.render(this.course.getViewContext()));
      }

      return builder.toString();
   }

   private String renderGroup(CatalogAttribute attribute, List<? extends CatalogEntry> entries) {
      // GroupRenderer writes into the supplied builder rather than returning text, and the
      // headings it produces use level H3.
      StringBuilder builder = new StringBuilder();
      (new GroupRenderer(this.course.getDisplayContext(), attribute, this.bundle, entries, builder, this.verbose, this.sections)).render(this.course.getViewContext(), this.course.getDisplayOptions(), HeadingLevel.H3);
      return builder.toString();
   }

   public final void setExtraData(List<Record> extraRows, Map<String, String> extraLabels, ListMultimap<String, DynamicAttribute3> extraAttributes) {
      // Calling this again replaces the earlier values, and the flag is never reset, so once set
      // the records section stays enabled for every later render.
      this.hasExtraData = true;
      this.extraRows = extraRows;
      this.extraLabels = extraLabels;
      this.extraAttributes = extraAttributes;
   }
}
