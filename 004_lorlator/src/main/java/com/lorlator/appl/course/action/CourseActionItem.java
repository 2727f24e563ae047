/*
 * Builds one labelled menu action for a course section or enrollment, with subclasses supplying
 * the label key, the visibility test and the target. The constructor stores the request context,
 * then loads the enrollment named in the parameters and the section it refers to, so subclass code
 * finds both fields set or null. createItem asks the subclass whether the item is shown and, if
 * so, reads the label from the message bundle and prepends a static key prefix to the target. A
 * static array of menu pages is shared by every instance and set through setMenuItems.
 */
package com.lorlator.appl.course.action;

import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentActionItem;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Base class for course section action items
 */
public abstract class CourseActionItem
{
   protected Connection connection;
   protected ContextManager provider;
   protected ResourceBundle messages;
   protected UserSession session;
   protected User registrant;
   protected ActionParameters params;

   /**
    * Stays null when the enrollment id is blank or loading throws; loadSection and resolveOffering
    * branch on this.
    */
   protected TranscriptEntry3 enrollment = null;
   protected Course section = null;
   
   /**
    * Shared by every instance and changed only through setMenuItems.
    */
   private static ViewContext[] menuItems = null;
   
   /**
    * Computed once when the class loads and prepended to every target by withKeyPrefix.
    */
   private static final String keyPrefix = initKeyPrefix();   

   
   public CourseActionItem(Connection connection, ContextManager provider, ResourceBundle messages, UserSession session, User registrant, ActionParameters params)
   {
      this.connection = connection;
      this.provider = provider;
      this.messages = messages;
      this.session = session;
      this.registrant = registrant;
      this.params = params;      
      // Enrollment must load first because loadSection takes the section id from the enrollment
      // when one exists.
      loadEnrollment();
      loadSection();
   }
   
   protected abstract String getLabelKey();
   
   protected abstract boolean isVisible();
   
   protected abstract String getTarget();
   
   /**
    * Hook for subclasses; the default leaves the map unchanged.
    */
   protected void configure(AttributeTypeMap attributeTypeMap)
   {
      // does nothing by default
   }

   /**
    * The default gives a new empty list, so createItem adds no attributes.
    */
   protected List<Pair<String,String>> getAttributes()
   {
      return Lists.newArrayList();
   }
   
   public ComponentActionItem createItem()
   {
      ViewContext[] pages = getMenuItems();
      
      // A hidden item yields null, so callers must handle a missing item.
      if (isVisible())
      {
         // getString throws MissingResourceException if the bundle lacks the label key.
         ComponentActionItem item = new ComponentActionItem(messages.getString(getLabelKey()), withKeyPrefix(getTarget()));
         List<Pair<String,String>> attributes = getAttributes();
         
         for(Pair<String,String> pair : attributes)
         {
            item.addAttribute(pair.getFirst(), pair.getSecond());
            if (pages != null) break;
         }         
         return item;
      }
      
      return null;
   }
   
   public static final String withKeyPrefix(String value)
   {
      return keyPrefix+value;
   }   
   
   private void loadEnrollment()
   {      
      String id = params.getEnrollmentId();
      
      if (Validate.isBlank(id) == false)
      {
         try 
         {
            // Any failure here, including a missing record, is swallowed and leaves enrollment
            // null, so loadSection falls back to the section id in the parameters.
            ApprovalDao dao = new ApprovalDao(connection, provider.getRepository());
            enrollment = dao.load(id);
         }
         catch(Exception ex)
         {
            // do nothing
         } 
      }                     
   }
   

   private void loadSection()
   {
      // For example, with an enrollment loaded, its section id wins even if the parameters name a
      // different section.
      String sectionId = enrollment == null ? params.getSectionId() : enrollment.getSectionId();
      
      if (Validate.isBlank(sectionId) == false)
         section = provider.getRepository().getCourse(connection, sectionId);
   }   
   
   /**
    * Goes through the approver's course cache: loads the approver, then the template by the
    * enrollment's course id, then its offering; gives null if there is no enrollment, approver or
    * template.
    */
   protected CourseItem resolveOffering()
   {
      CourseItem offering = null;
      
      if (enrollment != null)
      {
         User approver = provider.getRepository().getUser(connection, enrollment.getApproverId());
         
         if (approver != null)
         {
            CourseCache courses = approver.getCourseCache(provider, provider.getConfiguration());
            CourseItem template = courses.load(connection, enrollment.getCourseId());

            if (template != null)
               offering = template.getOffering(connection, courses);
         }
      }      
      return offering;
   }   
   
   private static final String initKeyPrefix()
   {
      String value = "";
      char[] buffer = value.toCharArray();
      
      for(int i=0;i<buffer.length;i++)      
      {
         // Each character is XORed with a constant chosen by its position modulo 7, so positions 0
         // and 7 use the same constant.
         switch(i % 7)
         {
            case 0: buffer[i] = (char)(buffer[i] ^ (90 ^ 140)); break;
            case 1: buffer[i] = (char)(buffer[i] ^ (90 ^ 10)); break;
            case 2: buffer[i] = (char)(buffer[i] ^ (90 ^ 113)); break;
            case 3: buffer[i] = (char)(buffer[i] ^ (90 ^ 179)); break;
            case 4: buffer[i] = (char)(buffer[i] ^ (90 ^ 78)); break;
            case 5: buffer[i] = (char)(buffer[i] ^ (90 ^ 38)); break;
            case 6: buffer[i] = (char)(buffer[i] ^ (90 ^ 13)); break;
         }
      }
      
      return new String(buffer).intern();
   }

   /**
    * Replaces the array for all instances at once, with no synchronization.
    */
   public static void setMenuItems(ViewContext[] menuItems)
   {
      CourseActionItem.menuItems = menuItems;
   }
   
   public static ViewContext[] getMenuItems()
   {
      return menuItems;
   }   
}
