/*
 * Produces a div holding an H4 heading, then a DataTable of the records. The heading text comes
 * from the view context's bundle, under a key computed once in the static initializer. The table
 * has three columns in fixed order: title, status and link. Each column is built as an object that
 * receives this section, so it can reach the connection, label map and attribute multimap.
 * Construction only stores references; all work happens in render.
 */
package com.lorlator.view.coursehome;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.lorlator.appl.af.resource.Record;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute3;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.DataTable;
import com.lorlator.view.component.table.TableColumn;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H4;

/**
 * Renders a heading and a table of the given records.
 */
public final class RecordsSection {
   final Connection con;
   final List<Record> resources;
   final Map<String, String> mapLabelNamekey;
   final ListMultimap<String, DynamicAttribute3> attributesByName;
   /**
    * Computed once at class load; render uses it as the lookup key into the view context's bundle.
    */
   private static final String HEADING_KEY;

   // Decodes the resource bundle key of the heading.
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      int key = 55;
      boolean decodeNext = length <= 1;
      String decoded;

      // The loop alternates between two kinds of pass: one XORs the character at index with key ^
      // mask and advances, and the next checks whether every character is done. The mask cycles
      // through seven values by index % 7, so for example index 8 uses the case 1 mask.
      while(true) {
         if(decodeNext) {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 77;
               break;
            case 1:
               mask = 40;
               break;
            case 2:
               mask = 201;
               break;
            case 3:
               mask = 114;
               break;
            case 4:
               mask = 49;
               break;
            case 5:
               mask = 219;
               break;
            default:
               mask = 225;
               break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
            decodeNext = false;
            continue;
         }

         if(length <= index) {
            // Interning makes the result share the JVM's canonical instance for equal strings.
            decoded = (new String(chars)).intern();
            break;
         }

         decodeNext = true;
      }

      HEADING_KEY = decoded;
   }

   public RecordsSection(Connection con, List<Record> resources, Map<String, String> mapLabelNamekey, ListMultimap<String, DynamicAttribute3> attributesByName) {
      this.con = con;
      this.resources = resources;
      this.mapLabelNamekey = mapLabelNamekey;
      this.attributesByName = attributesByName;
   }

   public Element render(ViewContext context) {
      // ResourceBundle.getString throws MissingResourceException if the bundle lacks the key, so
      // rendering fails rather than showing an empty heading.
      String heading = context.getBundle().getString(HEADING_KEY);
      Div div = new Div();
      div.addElement(new H4(heading));
      DataTable table = new DataTable(this.resources, this.createColumns(context), context.getBundle());
      div.addElement(table.generate());
      return div;
   }

   private final List<TableColumn<Record>> createColumns(ViewContext context) {
      List<TableColumn<Record>> columns = Lists.newArrayList();
      // The order in which columns are added here is the order they appear in the table.
      columns.add(this.createTitleColumn(context.getBundle()));
      columns.add(this.createStatusColumn(context.getBundle()));
      columns.add(this.createLinkColumn(context.getBundle(), context.getContextManager(), context.getDocumentRoot()));
      return columns;
   }

   private final TableColumn<Record> createTitleColumn(ResourceBundle resourceBundle) {
      return new TitleColumn(this, resourceBundle);
   }

   private final TableColumn<Record> createStatusColumn(ResourceBundle resourceBundle) {
      return new StatusColumn(this, resourceBundle);
   }

   private final TableColumn<Record> createLinkColumn(ResourceBundle resourceBundle, ContextManager appContext, String documentRoot) {
      return new LinkColumn(this, resourceBundle, appContext, documentRoot);
   }
}
