/*
 * Decides whether a learner may enroll in each session or section of one catalog course. The
 * constructor gathers everything once: transcript progress and per-child restrictions through
 * ProgressCache, whether the learner already attended, and a PageRule per key built from the given
 * sessions and sections. isEligible then reads those maps by item key. It rejects closed or
 * attended courses and, in strict mode for limited courses, applies a pending-approval capacity
 * check. Otherwise it combines the rule's active flag with the restriction check. The
 * SessionLookup passed in is shared with every rule and has the CourseSection children of the
 * course map registered on it.
 */
package com.lorlator.appl.enrollment2;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseItemCache;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.navigation.ApprovalStatus;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.NavPageLookup;
import com.lorlator.appl.navigation.PageRule;
import com.lorlator.appl.navigation.Rule2;
import com.lorlator.appl.navigation.SessionLookup;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.tree.TreeNode;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.approval.ApprovalCounter;
import com.lorlator.dao.appl.course.progress.TranscriptLoader;
import com.lorlator.hierarchy.Clock;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogItemRenderer;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EligibilityChecker {
   private Connection connection;
   private ContextManager session;
   private CatalogItem course;
   /**
    * Set in the constructor from the learner's course record and read by buildRules and
    * isEligible; false when there is no learner or no record.
    */
   private boolean attended;
   /**
    * Turns on the approval-capacity branch of isEligible.
    */
   private boolean strict;
   /**
    * Session rules are added first, then any section rule with the same key from PageRule.build
    * replaces them.
    */
   private Map<String, PageRule> ruleMap;
   /**
    * Keyed by the values ItemCodeFunction gives for the children; a key absent here passes null to
    * isBlocked.
    */
   private Map<String, Restriction> restrictionMap;
   private ProgressCache loader;
   private Optional<UserAssignment> learner;
   private SessionLookup cache;
   private final Map<String, CatalogItem> courses;
   private final Multimap<String, Rule2> enrollments;
   /**
    * Set once by the static initializer and reported from the constructor when page contexts are
    * null.
    */
   private static final String REPORT_TEXT;

   static {
      // decodes the report text
      char[] chars = "".toCharArray();
      int index = 0;
      boolean decodeNext = chars.length <= 1;
      String decoded;
      while(true) {
         if(decodeNext) {
            int key;
            // Each character is XORed with 57 combined with a key chosen by its position modulo 7.
            switch(index % 7) {
               case 0:
                  key = 159;
                  break;
               case 1:
                  key = 7;
                  break;
               case 2:
                  key = 219;
                  break;
               case 3:
                  key = 251;
                  break;
               case 4:
                  key = 6;
                  break;
               case 5:
                  key = 183;
                  break;
               default:
                  key = 207;
                  break;
            }
            chars[index] = (char)(chars[index] ^ (57 ^ key));
            index++;
         }
         if(chars.length <= index) {
            decoded = new String(chars).intern();
            break;
         }
         decodeNext = true;
      }
      REPORT_TEXT = decoded;
   }


   public EligibilityChecker(Connection connection, ContextManager session, CatalogItem course, List<CourseSection> children, List<CourseSession> sessions, Optional<UserAssignment> learner, boolean strict, SessionLookup cache, Map<String, CatalogItem> courses, Multimap<String, Rule2> enrollments) {
      ViewContext[] contexts = Restriction.getPageContexts();
      this.connection = connection;
      this.session = session;
      this.course = course;
      this.learner = learner;
      this.strict = strict;
      this.courses = courses;
      this.enrollments = enrollments;
      TranscriptLoader transcriptLoader = new TranscriptLoader(connection);
      // Only shared courses load transcript progress; others pass an empty list, so their
      // restrictions are built without progress.
      Collection courseProgress = course.isShared()? transcriptLoader.load(course.getKey()):Lists.newArrayList();
      this.loader = new ProgressCache(connection, session.getSettings().getDefaults());
      this.restrictionMap = this.loader.load(courseProgress, FluentIterable.from(children).transform(new ItemCodeFunction(this)).toSet());
      // Without a learner there is no course cache and no record, so attended stays false.
      CourseItemCache courseCache = learner.isPresent()?((UserAssignment)learner.get()).getCourseCache(session, session.getLearnerId()):null;
      CourseEnrollment courseRecord = courseCache == null?null:courseCache.findItemByKey(connection, course.getKey());
      this.attended = courseRecord == null?false:courseRecord.checkAttended(connection, courseCache);
      this.cache = cache;
      // Must come after courses is assigned, because collectItems reads it.
      cache.register(this.collectItems());
      // When the defaults are restricted, a record with status ATTENDED counts as attended even if
      // checkAttended returned false.
      if(session.getSettings().getDefaults().isRestricted() && !this.attended && courseRecord != null) {
         this.attended = courseRecord.getStatus() == CourseStatus.ATTENDED;
      }

      // Runs after attended and cache are settled, because buildRules passes both into each
      // PageRule.
      this.ruleMap = this.buildRules(sessions);
      // For system pages the course must be a CourseDetails so its open-enrollment flag can be
      // passed; other pages pass true.
      this.ruleMap.putAll(PageRule.build(children, Clock.now(), false, true, course.getPage().isSystem()?((CourseDetails)course).isOpenEnrollment():true, cache));
      if(contexts == null) {
         ViewContext.report(REPORT_TEXT);
      }
   }

   public List<CourseSection> collectItems() {
      ViewContext[] contexts = Restriction.getPageContexts();
      List items = Lists.newArrayList();
      Iterator courseIterator = this.courses.values().iterator();

      // without page contexts only the first entry of each loop is read
      while(courseIterator.hasNext()) {
         CatalogItem item = (CatalogItem)courseIterator.next();
         if(!(item instanceof CourseRecord)) {
            Map children = item.getChildren();
            if(children != null) {
               Iterator childIterator = children.values().iterator();

               while(childIterator.hasNext()) {
                  CourseItem child = (CourseItem)childIterator.next();
                  if(child instanceof CourseSection) {
                     items.add((CourseSection)child);
                  }
                  if(contexts == null) {
                     break;
                  }
               }
            }
         }
         if(contexts == null) {
            break;
         }
      }

      return items;
   }

   public SessionLookup getContext() {
      return this.cache;
   }

   public boolean isEligible(CourseItem session) {
      String key = session.getKey();
      PageRule rule = (PageRule)this.ruleMap.get(key);
      // Home-page courses get no details, so only the attended flag can reject them below.
      CourseDetails details = this.course.getPage() != NavPage.homePage?(CourseDetails)this.course:null;
      // Courses whose page is in the set skip this closed or attended rejection entirely.
      if(!this.course.getPage().isInSet() && (details != null && details.isClosed() || this.attended)) {
         return false;
      } else {
         // Every key that gets here needs an entry in ruleMap, since rule is used without a null
         // check.
         int capacity = rule.getCapacity();
         // A capacity of 9999 or an ACTIVE_AND_PENDING_APPROVAL section falls through to the
         // rule-based check.
         if(this.strict && this.course.isLimited() && session instanceof CourseSection && ((CourseSection)session).getApprovalState() != ApprovalStatus.ACTIVE_AND_PENDING_APPROVAL && capacity != 9999) {
            int courseKey = ApprovalCounter.countPending(this.session.getOwner(), this.connection, this.course.getKey(), key);
            int sessionKey = ApprovalCounter.subtractFloor(capacity, courseKey);
            // Reduces to this: true when capacity and the pending count are both 0, otherwise true
            // only when sessionKey is positive. For example, capacity 4 with sessionKey 0 gives
            // false.
            return capacity != 0 && sessionKey == 0?false:(capacity == 0 && courseKey == 0?true:(capacity == 0 && sessionKey == 0?false:(sessionKey > 0?true:false)));
         } else {
            String courseKey1 = this.course.getKey();
            // Needs a present learner, because Optional.get throws IllegalStateException when the
            // learner is absent.
            return rule.isActive() && !this.loader.isBlocked(courseKey1, key, (UserAssignment)this.learner.get(), (Restriction)this.restrictionMap.get(key));
         }
      }
   }

   private Map<String, PageRule> buildRules(List<CourseSession> sessions) {
      HashMap ruleMap = new HashMap();
      NavPageLookup lookup = NavPageLookup.of(this.enrollments);
      ViewContext[] contexts = Restriction.getPageContexts();
      Iterator sessionIterator = sessions.iterator();

      while(sessionIterator.hasNext()) {
         CourseSession session = (CourseSession)sessionIterator.next();
         // The course must be a CourseRecord for the duration cast on the next line.
         TreeNode details = CatalogItemRenderer.buildNode((CatalogItemRenderer)null, (CatalogItem)this.course, (CourseItem)session, (ContextManager)this.session, this.connection, false, this.courses, lookup);
         ruleMap.put(session.getKey(), new PageRule(false, ((CourseRecord)this.course).getDuration(), session, details, Clock.now(), this.attended, this.cache, true, false));
         // With null page contexts only the first session gets a rule.
         if(contexts == null) {
            break;
         }
      }

      return ruleMap;
   }

   public Optional<UserAssignment> getLearner() {
      return this.learner;
   }
}
