/*
 * Computes a percent-complete figure for one transcript entry by building up two running sums,
 * earned and total, in the constructor and dividing them in getPercentComplete. The constructor
 * loads the course and approval entry, follows a SHARED entry to its linked entry, then picks one
 * of three paths by course mode and whether sections exist. The linked path builds one child
 * instance per section key and folds each child's sums into the parent, so a calculation can
 * recurse through several levels. Each unit of credit is the shared static fullValue.
 */
package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseCache2;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.CourseAttempt;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.appl.catalog.cache.CatalogSectionDao;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.transcript.course.CourseCompletionScore;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ZPTPercentageOfCompletenessLO 
{
  private static final String warningMessageFormat = "".intern();
  
  private final Course course;
  /**
   * Not final because a SHARED entry is swapped for its linked entry during construction.
   */
  private TranscriptEntry3 entry;
  private Double total;
  private Double earned;
  /**
   * Set only on the non-root path that has sections; a parent reads it through isDefaulted to skip
   * the acceptability check for this child.
   */
  private boolean defaulted;
  private boolean inheritsCompletion;  // Set to true if a shared entry's linked entry has a complete status
  /**
   * Static and mutable, so changing it changes the unit added by every instance, including
   * children built later.
   */
  public static Double fullValue = 1.0;

  public ZPTPercentageOfCompletenessLO(ContextManager cm, java.sql.Connection con, String approvalId, String anchorEntryId, CourseCache2 aCache)
  {
    this.total = 0.0;
    this.earned = 0.0;
    this.defaulted = false;
    this.inheritsCompletion = false;
    
    final AccessContext tac = cm.getAccessContext();
    
    this.course = tac.getCourse(con, anchorEntryId);
    
    ApprovalDao aDao = new ApprovalDao(con, tac);
    entry = (TranscriptEntry3) aDao.findById(approvalId).orNull();
    
    
    List<?> cses = new ArrayList<>();
    
    if (cm.isSectionsEnabled())
    {
      // Sections are fetched for the entry before any SHARED substitution, so they belong to the
      // original approval entry.
      cses = (new CatalogSectionDao(con)).getSections(cm, aCache, entry, false);
    }
    
    if (entry.getStatus() == CourseStatus.SHARED)
    {
      String oldEntryId = entry.getLinkedId();
      
      TranscriptEntry3 linkedEntry = aCache.getEntry(entry.getLinkedId());
      
      if (linkedEntry == null)
      {
        // The shared entry is kept when its linked entry is missing from the cache, and
        // inheritsCompletion stays false.
        LoggerFactory.getLogger().log(LogLevel.WARNING, String.format(warningMessageFormat, approvalId, oldEntryId));
      }
      else
      {
        entry = linkedEntry;

        if (CourseStatus.isComplete(entry.getStatus()))
        {
          inheritsCompletion = true;
        }
      }
    }
    
    // Root mode with sections goes to accumulateSections, root mode without sections goes to
    // accumulateLinked, and every other mode is handled below.
    if (!cses.isEmpty() && Module.ROOT.equals(course.getMode()))
    {
      accumulateSections(course);
    }
    else if (Module.ROOT.equals(course.getMode()))
    {
      accumulateLinked(cm, tac, con, course, aCache);
    }
    else 
    {
      // for non-guest mode courses don't care about sections defaulting
      if (!cses.isEmpty())
      {
        // With fullValue 1.0 this leaves earned 1.0 and total 1.0, which gives 100 percent
        // regardless of the entry's status.
        addFullValue();
        defaulted = true;
        
        return;
      }
      
      // Earned is 0.0 or the full value while total is the full value, so a completed entry gives
      // 100 and any other gives 0.
      earned = earnedValue();
      total = getFullValue();
    }
  }

  private void addFullValue()
  {
    earned = earned.doubleValue() + getFullValue();
    total = total.doubleValue() + getFullValue();
  }
  
  private void accumulateSections(Course aCourse)
  {
    // Only the course at index 0 is accumulated
    if (aCourse.getIndex() == 0)
    {
      // Only index 0 reaches this lookup; other indices add nothing, leaving total at 0.0, which
      // getPercentComplete turns into 0.0.
      LearningSession ce = findCourseRecord(aCourse);
      
      if (ce != null && !Validate.isEmpty(ce.getSections()))
      {
        // Example: three required sections and threshold 2.0 give earned 5.0 and total 5.0; this
        // path always adds equal amounts to both sums.
        ce.getSections().stream().filter(CourseAttempt::isRequired).forEach(this::addFullValueFor);
        
        earned = earned.doubleValue() + ce.getThreshold();
        total = total.doubleValue() + ce.getThreshold();
        return;
      }
      
      // Without a record or sections, default to the full value
      addFullValue();
    }
  }
  
  private Double earnedValue()
  {
    
    // A linked entry that was complete counts even if its own status check here would fail.
    if (!CourseStatus.isComplete(entry.getStatus()) && !inheritsCompletion)
    {
      return 0.0;
    }
    
    return getFullValue();
  }
  
  private Double getFullValue() {
    return fullValue ;
}

private void accumulateLinked(ContextManager cm, AccessContext tac, java.sql.Connection con, Course aCourse, CourseCache2 aCache)
  {
    LearningSession ce = findCourseRecord(aCourse);
    
    // With no course record nothing is added, so the root-mode result is 0.0.
    if (ce != null)
    {
      boolean anyMin = false;
      double minScores = 0.0;
      double cThreshold = ce.getThreshold();
      
        // Without sections, default to the full value
        if (Validate.isEmpty(ce.getSections()))
        {
          addFullValue();
          return;
        }
        
        Map<String, ChargeItem> sMap = mapSectionsByKey(ce.getSections());
        
        // Map each section key to its most recent transcript entry
        List<TranscriptEntry3> entries = (new EntryQuery(cm, con)).withUser(entry.getUserId()).findEntries(entry.getId())
        		.stream().map(TranscriptRecord.TO_ENTRY).collect(Collectors.toList());
        
        // Section keys with no matching entry are left out, so the lookup below returns null for
        // them.
        Map<String , TranscriptEntry3> aMap = latestEntriesByKey(sMap.keySet(), entries);
        
        // The section courses are loaded before the loop, which builds one child per key.
        tac.loadCourses(con, sMap.keySet());
        
        for (String oId : sMap.keySet())
        {
          boolean includeInCalc = true;
          TranscriptEntry3 oEntry = aMap.get(oId);
          
          if (oEntry == null)
          {
            continue;
          }
          
          // Each child runs the full constructor again for its own entry, which may itself recurse
          // into further sections.
          ZPTPercentageOfCompletenessLO aChild = createChild(cm, con, oId, oEntry, aCache);
          
          LanguageBundleService associatedLanguageBundleService = new LanguageBundleService(con, cm, null);
          
	      // Defaulted children and parents that inherit completion are counted as acceptable
	      // without checking the completion rule.
	      if (!aChild.isDefaulted() && !inheritsCompletion)
	      {
	        includeInCalc = CourseCompletionScore.isAcceptable(associatedLanguageBundleService, aChild.course, oEntry, ce.getCompletionRule());
	      }
          
          ChargeItem si = sMap.get(oId);
          
          if (si == null)
          {
            continue;
          }
          
          if (si.isRequired())
          {
            // A required section always adds its child's total but adds earned only when
            // acceptable, so an unacceptable child lowers the percentage.
            earned = earned + (includeInCalc ? aChild.earned : 0.0);
            total = total + aChild.total;
            continue;
          }
          
          if (cThreshold > 0.0)
          {
            anyMin = true;
            
            // Optional sections only count when the record has a positive threshold; their earned
            // values are pooled, not added directly.
            minScores += (includeInCalc ? aChild.earned : 0.0);
          }
        }
        
        if (anyMin)
        {
          // Example: threshold 2.0 and three acceptable optional children earning 1.0 each give
          // minScores 3.0, so earned and total both rise by 2.0; with one such child earned rises
          // by 1.0 and total by 2.0.
          earned = earned + Math.min(cThreshold, minScores);
          total = total + cThreshold;
        }
    }
  }
  
  
  public Double getPercentComplete()
  {
    if (Module.ROOT.equals(course.getMode()))
    {
    	Double percentCompleteCalculated = 0.0;
      if(total > 0) {
    	  // Example: earned 3.0 and total 4.0 give 75.0, which is then capped at
    	  // CourseCompletionScore.maxScore.
    	  percentCompleteCalculated = (earned * 100) / total;
      }
     return Math.min(percentCompleteCalculated, CourseCompletionScore.maxScore) ;
    }
    
    // The non-root paths always add at least one full value to total, so this division has a
    // non-zero divisor while fullValue is non-zero.
    Double percentComplete = (earned * 100) / total;
    
    return Math.min(percentComplete, CourseCompletionScore.maxScore);
  }
  
  private ZPTPercentageOfCompletenessLO createChild( ContextManager cm, java.sql.Connection con, String approvalId, TranscriptEntry3 vEntry, CourseCache2 aCache)
  {
   // For a SHARED entry the child is built from the linked id instead of the entry's own id.
   final String courseId = vEntry.getStatus() != CourseStatus.SHARED? 
        vEntry.getId() : vEntry.getLinkedId();
    
    ZPTPercentageOfCompletenessLO aChild =
        new ZPTPercentageOfCompletenessLO(cm, con, courseId, approvalId, aCache);
    return aChild;
  }
  
  private LearningSession findCourseRecord(Course aCourse)
  {
    if (entry == null)
    {
      return null;
    }
    
    // The course must be a CourseCatalog and the found entry a LearningSession, or these casts
    // throw ClassCastException.
    CatalogEntry rv = (CatalogEntry) ((CourseCatalog) aCourse).findCatalogEntry(entry.getCatalogEntryId()).orNull();
    
    if (rv == null)
    {
      return null;
    }
    
    return (LearningSession) rv;
  }

  
  private static Map<String, ChargeItem> mapSectionsByKey(List<ChargeItem> service)
  {
    if (Validate.isEmpty(service))
    {
      return new HashMap<String, ChargeItem>();
    }
    
    // Collectors.toMap throws IllegalStateException if two sections share a section id.
    return service.stream().collect(Collectors.toMap(CourseAttempt::getSectionId, Function.identity()));
  }
  
  private static Map<String, TranscriptEntry3> latestEntriesByKey(Set<String> keySet, List<TranscriptEntry3> service)
  {
    Map<String, TranscriptEntry3> rv = new HashMap<String, TranscriptEntry3>();
    
    for (String key : keySet)
    {
      TranscriptEntry3 found = null;
      
      for (TranscriptEntry3 entry : service)
      {
        // Ids are compared as strings, so "9" beats "10"; the latest entry is the
        // lexicographically greatest id for each key.
        if (key.equals(entry.getSectionId()) && (found == null || entry.getId().compareTo(found.getId()) > 0))
        {
          found = entry;
        }
      }
      
      if (found != null)
      {
        rv.put(key, found);
      }
    }
    
    return rv;
  }
  
  
  public boolean isDefaulted()
  {
    return defaulted;
  }
  
  private void addFullValueFor(ChargeItem aSection)
  {
    // The section is ignored; each call adds exactly one full value to earned and total.
    addFullValue();
  }
}
