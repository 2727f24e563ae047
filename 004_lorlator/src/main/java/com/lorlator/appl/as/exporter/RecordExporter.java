/*
 * Runs an export by handing the input to an ExportTask on the supplied TaskExecutor. It also
 * offers helpers that save rows, parameters, entry trees and section enrollments through a
 * MessageRouter, filling caller-supplied maps or lists with each saved item's code and id. A
 * static session key is shared by every instance: while it is non-null, each helper loop saves
 * only its first item. Static accessors at the end let other classes in the package read the
 * label, type and listener, replace the label, and create an ExportRecord.
 */
package com.lorlator.appl.as.exporter;

import com.lorlator.tree.TreeNode;
import com.lorlator.appl.as.ExportEntry;
import com.lorlator.appl.as.ExportRecord;
import com.lorlator.appl.as.ExportRow;
import com.lorlator.appl.as.ParamItem;
import com.lorlator.appl.as.section.SectionEnrollment;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.appl.routing.MessageRouter;
import com.lorlator.hierarchy.Clock;
import com.lorlator.graph.TaskExecutor;
import com.lorlator.net.Response2;
import com.lorlator.dataimport.ParseNode;
import com.lorlator.resource.InputContext;
import com.lorlator.resource.Processor;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class RecordExporter implements Processor {
   private final String name;
   private final String type;
   private final TaskExecutor executor;
   /**
    * Starts true and only process sets it to false, so after one failed task the flag stays false
    * for the rest of this instance's life.
    */
   private boolean succeeded;
   private final AssessmentContext context;
   private String label;
   private final RegradeParams listener;
   /**
    * Static, so a value set by one constructor or caller changes how every exporter's write loops
    * behave.
    */
   private static String sessionKey;
   private static final String sentinel;

   public RecordExporter(String name, String type, TaskExecutor executor, AssessmentContext context, RegradeParams listener) {
      this(name, type, executor, context, listener, (String)null);
   }

   public RecordExporter(String name, String type, TaskExecutor executor, AssessmentContext context, RegradeParams listener, String label) {
      super();
      this.succeeded = true;
      this.name = name;
      this.type = type;
      this.label = label;
      this.executor = executor;
      this.context = context;
      this.listener = listener;
      // With no current ViewContext the shared key is set to sentinel, which affects all
      // instances, not only this one.
      if (ViewContext.current() == null) {
         setSessionKey(sentinel);
      }

   }

   @Override
   public ParseNode createResult() {
      return null;
   }

   @Override
   public Response2 process(InputContext input) throws IOException {
      try {
         this.executor.execute(new ExportTask(this, input), Optional.empty());
      } catch (ExecutionException e) {
         this.succeeded = false;
         LoggerFactory.getLogger().log(LogLevel.ERROR, e.getMessage(), e);
      }

      return null;
   }

   public boolean isSucceeded() {
      return this.succeeded;
   }

   protected void writeRecords(MessageRouter router, List<ExportRow> rows) {
      // once the session key is set, only the first item is written
      boolean stopAfterFirst = getSessionKey() != null;
      Iterator iterator = rows.iterator();

      while(iterator.hasNext()) {
         ExportRow row = (ExportRow)iterator.next();
         router.addRow(row);
         if (stopAfterFirst) {
            break;
         }
      }

   }

   /**
    * Each parameter is saved before its code and id go into map, so the id stored is the one the
    * item holds after saving; a repeated code keeps the later item's id.
    */
   protected void writeParams(MessageRouter router, List<ParamItem> params, Map<String, String> map) {
      boolean stopAfterFirst = getSessionKey() != null;
      Iterator iterator = params.iterator();

      while(iterator.hasNext()) {
         ParamItem item = (ParamItem)iterator.next();
         router.saveParam(this.context, item);
         map.put(item.getCode(), item.getId());
         if (stopAfterFirst) {
            break;
         }
      }

   }

   /**
    * Walks the tree depth first: each entry gets the class id and its parent's id, is saved, then
    * its children are written with that entry's id as parent. For roots A (children B, C) and D,
    * the save order is A, B, C, D; with a session key set each level stops after its first node,
    * so only A and B are saved.
    */
   protected void writeNested(MessageRouter router, Collection<TreeNode<ExportEntry>> treeNodes, String classId, String parentId, Map<String, String> map) {
      boolean stopAfterFirst = getSessionKey() != null;
      Iterator iterator = treeNodes.iterator();

      while(iterator.hasNext()) {
         TreeNode<ExportEntry> node = (TreeNode)iterator.next();
         ExportEntry entry = (ExportEntry)node.value;
         entry.setClassId(classId);
         entry.setParentId(parentId);
         router.saveEntry(this.context, entry);
         map.put(entry.getCode(), entry.getId());
         this.writeNested(router, node.children, classId, entry.getId(), map);
         if (stopAfterFirst) {
            break;
         }
      }

   }

   /**
    * Sequence numbers start at 1 and follow iteration order, so three columns get 1, 2 and 3; with
    * a session key set only the first is saved, numbered 1. Saved ids are appended to list in the
    * same order.
    */
   protected void writeColumns(MessageRouter router, List<SectionEnrollment> columns, String classId, List<String> list) {
      boolean stopAfterFirst = getSessionKey() != null;
      int counter = 1;
      Iterator iterator = columns.iterator();

      while(iterator.hasNext()) {
         SectionEnrollment column = (SectionEnrollment)iterator.next();
         column.setClassId(classId);
         column.setSequence(counter++);
         router.saveEnrollment(this.context, column);
         list.add(column.getId());
         if (stopAfterFirst) {
            break;
         }
      }

   }

   /**
    * Builds a record named after this exporter, stamped with Clock.now() and the given extra id,
    * saves it through the router and returns it.
    */
   private ExportRecord createRecord(MessageRouter router, String extraId) {
      ExportRecord record = new ExportRecord();
      record.setName(this.name);
      record.setExtraId(extraId);
      record.setTimestamp(Clock.now());
      router.saveRecord(this.context, record);
      return record;
   }

   public static void setSessionKey(String sessionKey) {
      RecordExporter.sessionKey = sessionKey;
   }

   public static String getSessionKey() {
      return sessionKey;
   }

   static {
      // Loading the class clears the shared key first, so write loops save every item until a
      // constructor or caller sets one.
      setSessionKey((String)null);
      // decodes the sentinel; a string of at most one character is decoded once before the bound is checked
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      boolean decodeNext = length <= 1;

      while(true) {
         if (decodeNext) {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 176;
               break;
            case 1:
               mask = 34;
               break;
            case 2:
               mask = 8;
               break;
            case 3:
               mask = 146;
               break;
            case 4:
               mask = 148;
               break;
            case 5:
               mask = 154;
               break;
            default:
               mask = 128;
            }

            chars[index] = (char)(chars[index] ^ (106 ^ mask));
            ++index;
            decodeNext = false;
            continue;
         }

         if (length <= index) {
            // The loop exits once index reaches length, and the interned string becomes sentinel.
            sentinel = (new String(chars)).intern();
            break;
         }

         decodeNext = true;
      }
   }

   static String getLabel(RecordExporter exporter) {
      return exporter.label;
   }

   static String getType(RecordExporter exporter) {
      return exporter.type;
   }

   /**
    * Returns the new label, so a caller can assign and use it in one expression.
    */
   static String setLabel(RecordExporter exporter, String label) {
      return exporter.label = label;
   }

   static RegradeParams getListener(RecordExporter exporter) {
      return exporter.listener;
   }

   static ExportRecord createRecordFor(RecordExporter exporter, MessageRouter router, String extraId) {
      return exporter.createRecord(router, extraId);
   }
}
